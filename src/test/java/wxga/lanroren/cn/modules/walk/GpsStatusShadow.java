package wxga.lanroren.cn.modules.walk;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Test support: LocationManager as Android gives it to an app that targets SDK 26, as this one
 * does. Robolectric's shadow refuses the GpsStatus listener on SDK 35 whatever the target; Android
 * blocks it only for apps that target SDK 31 and above.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
	}
}
