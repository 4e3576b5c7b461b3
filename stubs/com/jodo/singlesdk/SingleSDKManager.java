// Stand-in for the publisher SDK (not served): started and stopped with the activity, does nothing.
package com.jodo.singlesdk;

import android.app.Activity;

public class SingleSDKManager {
    public static void init(Activity activity) {
    }

    public static void destroy() {
    }
}
