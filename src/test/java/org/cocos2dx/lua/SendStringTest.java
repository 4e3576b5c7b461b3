/*
 * Tests how AppActivity.sendString handles its command text: pay items, "more", "exit" and
 * anything else. Lua calls are read back from the stub bridge's log lines under its TAG, and
 * luaCalls() drains the main looper first so queued work has run. Billing answers come from the
 * stub PaymentActivity's static flag, which tearDown resets so one test's billed state cannot leak
 * into the next. tearDown skips destroy when a test has already destroyed the activity.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import mp.PaymentActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendStringTest {
    private final ActivityController<AppActivity> controller = AppActivityStartTest.launch();
    private final AppActivity activity = controller.get();

    @After
    public void tearDown() {
        PaymentActivity.setBilled(false);
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
    }

    private static List<String> luaCalls() {
        // LocalBroadcastManager delivers through a main-thread handler, so without idling, a
        // relayed billing result would not yet have reached its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void unpaidPurchaseCreditsNothing() {
        AppActivity.sendString("pay1");
        // The stub answers failed by default, and PaymentStatusReceiver drops that status, so Lua
        // gets no payBack.
        assertEquals(List.of(), luaCalls());
    }

    @Test
    public void billedPurchasesCallLuaPayBackWithTheItem() {
        PaymentActivity.setBilled(true);
        AppActivity.sendString("pay1");
        AppActivity.sendString("pay9");
        // Each billed item reaches Lua as payBack with its own name, in request order.
        assertEquals(List.of("payBack(\"pay1\")", "payBack(\"pay9\")"), luaCalls());
    }

    @Test
    public void destroyedActivityGetsNoPayBack() {
        PaymentActivity.setBilled(true);
        // Even when billed, a purchase made after destroy must produce no payBack.
        controller.destroy();
        AppActivity.sendString("pay1");
        assertEquals(List.of(), luaCalls());
    }

    @Test
    public void moreGamesOpensTheStorePageOrLaunchesTheInstalledApp() {
        AppActivity.sendString("more");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://play.cn", view.getDataString());

        // Registers com.egame with a launcher activity so a launch intent can be resolved for it;
        // "more" then starts that activity instead of the page.
        PackageInfo egame = new PackageInfo();
        egame.packageName = "com.egame";
        ComponentName main = new ComponentName("com.egame", "com.egame.Main");
        shadowOf(activity.getPackageManager()).installPackage(egame);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        AppActivity.sendString("more");
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void exitConfirmedSetsTheDayAlarmAndEndsLua() {
        AppActivity.sendString("exit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Confirming exit schedules an alarm 86400000 ms ahead (24 × 60 × 60 × 1000, one day). It
        // carries ACTION_TIME, the action whose notification NotificationAndDeviceTest checks.
        assertEquals(ShadowSystem.currentTimeMillis() + 86400000L, alarm.getTriggerAtMs(), 1000);
        assertEquals("ACTION_TIME", shadowOf(alarm.operation).getSavedIntent().getAction());
        assertEquals(List.of("toEnd(\"\")"), luaCalls());
    }

    @Test
    public void exitCancelledClosesTheDialogOnly() {
        AppActivity.sendString("exit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancel only dismisses the dialog: no alarm is set and Lua gets no call.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertEquals(List.of(), luaCalls());
    }

    @Test
    public void otherTextIsToasted() {
        AppActivity.sendString("hello");
        // Unrecognised command text is shown verbatim as a toast.
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
