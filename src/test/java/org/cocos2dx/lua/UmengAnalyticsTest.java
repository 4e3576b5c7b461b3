/*
 * Checks that three umengEvent calls are counted once the activity pauses. The count appears under
 * "ekvc" in the SDK's preferences, possibly after pause returns, so the test polls up to 100 × 100
 * ms = 10 s before asserting.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Its own class, so its own JVM: the Umeng SDK keeps the first Application it saw for the whole JVM. */
@RunWith(RobolectricTestRunner.class)
public class UmengAnalyticsTest {
    @Test
    public void eventsAreCountedWhenTheSessionPauses() throws Exception {
        ActivityController<AppActivity> controller = AppActivityStartTest.launch();
        AppActivity.umengEvent("level1");
        AppActivity.umengEvent("level2");
        AppActivity.umengEvent("level3");
        controller.pause();

        SharedPreferences prefs = controller.get().getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE);
        for (int i = 0; i < 100 && !prefs.contains("ekvc"); i++) {
            Thread.sleep(100);
        }
        // String.valueOf accepts whatever type the SDK stored the count as.
        assertEquals("3", String.valueOf(prefs.getAll().get("ekvc")));
        controller.destroy();
    }
}
