// Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer), a map renderer that is not
// served. initialize keeps the application context, which BitmapDescriptorFactory reads resources
// from.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context applicationContext) {
        context = applicationContext;
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return context;
    }
}
