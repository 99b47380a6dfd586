package cn.lanroren.base.net;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.lanroren.base.net.interfaces.ISFDataListener;

import java.util.function.BooleanSupplier;

/**
 * Test support: a listener that records what an SFAccessQueue call delivers, and idling of the
 * paused main looper until a condition holds (at most 10 s).
 */
public class Reply implements ISFDataListener<Object> {
	public Object data;
	public Integer error;
	public String message;
	public boolean onMainThread;

	@Override
	public void onSuccess(Object data) {
		onMainThread = Looper.myLooper() == Looper.getMainLooper();
		this.data = data;
	}

	@Override
	public void onFailure(int error, String msg) {
		onMainThread = Looper.myLooper() == Looper.getMainLooper();
		this.message = msg;
		this.error = error;
	}

	/** Idles the main looper until the listener has run; returns this. */
	public Reply await() {
		until(() -> data != null || error != null);
		return this;
	}

	public static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
