package wxga.lanroren.cn.web;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.umeng.socialize.ShareAction;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Test support: notes the web page of each share that the screen hands to the Umeng stand-in, which then runs it. */
@Implements(ShareAction.class)
public class ShadowShareAction {
    static String url;
    static String title;
    @RealObject
    private ShareAction real;

    @Implementation
    protected void open() {
        Object web = ReflectionHelpers.getField(real, "media");
        url = ReflectionHelpers.getField(web, "url");
        title = ReflectionHelpers.getField(web, "title");
        reflector(Opener.class, real).open();
    }

    @ForType(ShareAction.class)
    interface Opener {
        @Direct
        void open();
    }
}
