/*
 * Robolectric tests of AppActivity's static helpers: alarm notifications, version code and key id,
 * device id, Wi-Fi check, country index and SD-card path. JUnit makes a new instance per test, so
 * the field initialisers give each test a freshly launched activity, and tearDown destroys it.
 * Each test seeds device state through Robolectric shadows and then calls the static helper, so
 * the expected values follow only from what that test set.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.util.Base64;

import org.cocos2dx.blueseyefighters.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NotificationAndDeviceTest {
    private final ActivityController<AppActivity> controller = AppActivityStartTest.launch();
    private final AppActivity activity = controller.get();

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Runs the trigger, then idles the main looper so any queued broadcast delivery has finished,
     * and returns what now sits under notification id 10. Both notifications checked here use that
     * id, so the second call sees the replacement.
     */
    private Notification notificationAfter(Runnable send) {
        send.run();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
    }

    @Test
    public void lifeAlarmPostsTheNotificationThatOpensTheGame() throws Exception {
        AppActivity.setAlarmNotif(60);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // The 60 is checked as seconds: the trigger should be about now + 60 × 1000 = 60000 ms,
        // with 1000 ms of slack for time passing between the call and this read.
        assertEquals(ShadowSystem.currentTimeMillis() + 60000L, alarm.getTriggerAtMs(), 1000);

        Notification life = notificationAfter(() -> {
            try {
                // Fires the alarm's PendingIntent by hand, as the alarm would at trigger time.
                // Runnable cannot throw the checked exception, so it is rethrown as an
                // AssertionError.
                alarm.operation.send();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(R.drawable.icon, life.icon);
        assertEquals(activity.getString(R.string.app_name), life.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("体力已恢复！", life.tickerText.toString());
        assertEquals("游戏中体力已满，赶紧来守卫地球吧！", life.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.FLAG_AUTO_CANCEL, life.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(AppActivity.class.getName(),
                shadowOf(life.contentIntent).getSavedIntent().getComponent().getClassName());

        // An explicit ACTION_TIME broadcast must give the second text; ACTION_TIME is the action
        // the exit flow schedules a day ahead.
        Notification time = notificationAfter(() ->
                activity.sendBroadcast(new Intent(activity, AlarmReceiver.class).setAction("ACTION_TIME")));
        assertEquals("准备战斗！", time.tickerText.toString());
        assertEquals("来等什么，赶紧来守卫地球吧！", time.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void versionCodeAndKeyIdComeFromThePackage() throws Exception {
        assertEquals(1, AppActivity.getVersionCode());

        // A few fixed bytes are installed as the package's only signature. getKeyId() must return
        // the Base64 of their SHA-1 digest, which the expected value computes independently.
        byte[] certificate = {0x30, 0x2a, 0x01, 0x7f, 0x10, 0x55};
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature(certificate)};
        String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate));
        assertEquals(expected, AppActivity.getKeyId());
    }

    @Test
    public void deviceIdJoinsWifiMacImeiAndImsiWithWifiOnOrOff() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(tm).setSubscriberId("310260000000000");
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf(wifi).setConnectionInfo(info);

        wifi.setWifiEnabled(true);
        // Expected id = MAC without colons (0a1b2c3d4e5f) + IMEI + IMSI, joined in that order with
        // no separator.
        assertEquals("0a1b2c3d4e5f356938035643809310260000000000", AppActivity.getDeviveId());
        wifi.setWifiEnabled(false);
        // The id is the same with Wi-Fi off, and the next check shows that getDeviveId() did not
        // leave Wi-Fi switched on.
        assertEquals("0a1b2c3d4e5f356938035643809310260000000000", AppActivity.getDeviveId());
        assertFalse(wifi.isWifiEnabled());

        shadowOf(info).setMacAddress(null);
        // With no MAC the id is just IMEI + IMSI, not the text null.
        assertEquals("356938035643809310260000000000", AppActivity.getDeviveId());
    }

    @Test
    public void connectedOnlyOnWifi() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(true, AppActivity.isConnect());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Only a connected Wi-Fi network counts; a connected mobile network gives false.
        assertEquals(false, AppActivity.isConnect());
    }

    @Test
    @Config(qualifiers = "in-rID")
    public void countryIndexBySimThenLocale() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("br");
        // A known SIM country wins over the in-rID locale: br gives 2.
        assertEquals(2, AppActivity.getCountryIsoIndex());
        shadowOf(tm).setSimCountryIso("");
        // An empty SIM country falls back to the locale, Indonesian from the test's qualifiers,
        // which gives 6.
        assertEquals(6, AppActivity.getCountryIsoIndex());
        shadowOf(tm).setSimCountryIso("fr");
        assertEquals(1, AppActivity.getCountryIsoIndex());
    }

    @Test
    public void sdCardPathOnlyWhenMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), AppActivity.getSDCardPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Once the state is not mounted, the path is null rather than a directory.
        assertNull(AppActivity.getSDCardPath());
    }
}
