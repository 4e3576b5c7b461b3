/*
 * Hosts the Cocos2d-x game and serves as the Java side of the Lua bridge. Lua calls the static
 * methods, which all use s_instance and the alarm fields set in onCreate, so none may run before
 * onCreate. A purchase goes from sendString("payN") to pay, which builds a PaymentRequest from
 * three position-aligned product arrays. The result comes back as a local broadcast to
 * MybillingReceiver, which maps the service id to a product number for payBack, and payBack calls
 * the Lua function payBack on the GL thread. Alarms set here fire AlarmReceiver, and onCreate
 * cancels both alarms and their notification on every launch.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.Toast;

import com.jodo.singlesdk.SingleSDKManager;
import com.umeng.analytics.MobclickAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import mp.MpUtils;
import mp.PaymentRequest;

import org.cocos2dx.blueseyefighters.Manifest;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Service_Ids, In_App_Secrets and productNames are indexed together by product number minus
     * one, and each must hold payCount entries; several products share a service id.
     */
    private static String[] Service_Ids = {"YOUR_SERVICE_ID_1", "YOUR_SERVICE_ID_2", "YOUR_SERVICE_ID_2", "YOUR_SERVICE_ID_3", "YOUR_SERVICE_ID_3", "YOUR_SERVICE_ID_3", "YOUR_SERVICE_ID_4", "YOUR_SERVICE_ID_2", "YOUR_SERVICE_ID_5", "YOUR_SERVICE_ID_2", "YOUR_SERVICE_ID_2", "YOUR_SERVICE_ID_2", "YOUR_SERVICE_ID_3", "YOUR_SERVICE_ID_6", "YOUR_SERVICE_ID_4", "YOUR_SERVICE_ID_2", "YOUR_SERVICE_ID_3", "YOUR_SERVICE_ID_4", "YOUR_SERVICE_ID_1", "YOUR_SERVICE_ID_2"};
    private static String[] In_App_Secrets = {"YOUR_IN_APP_SECRET_1", "YOUR_IN_APP_SECRET_2", "YOUR_IN_APP_SECRET_2", "YOUR_IN_APP_SECRET_3", "YOUR_IN_APP_SECRET_3", "YOUR_IN_APP_SECRET_3", "YOUR_IN_APP_SECRET_4", "YOUR_IN_APP_SECRET_2", "YOUR_IN_APP_SECRET_5", "YOUR_IN_APP_SECRET_2", "YOUR_IN_APP_SECRET_2", "YOUR_IN_APP_SECRET_2", "YOUR_IN_APP_SECRET_3", "YOUR_IN_APP_SECRET_6", "YOUR_IN_APP_SECRET_4", "YOUR_IN_APP_SECRET_2", "YOUR_IN_APP_SECRET_3", "YOUR_IN_APP_SECRET_4", "YOUR_IN_APP_SECRET_1", "YOUR_IN_APP_SECRET_2"};
    private static String[] productNames = {"Super gift", "Treasure search", "Buy more lives", "N-Bomb*10", "Shields*10", "Glory", "Star of Phoenix", "Upgrade Equipment from 2 to 3", "Upgrade Equipment from 3 to 4", "Relive", "Upgrade Equipment from 1 to 2", "Upgrade Equipment from 2 to 3", "Upgrade Equipment from 3 to 4", "Upgrade Equipment from 4 to 5", "Upgrade All", "Upgrade Equipment from 1 to 2", "Upgrade Equipment from 2 to 3", "Upgrade Equipment from 3 to 4", "Upgrade Equipment from 4 to 5", "Enlarge warehouse"};
    static AlarmManager am;
    private static PendingIntent pendingIntent1;
    static PendingIntent pendingIntent2;
    public static AppActivity s_instance;
    private static int s_payID = -1;
    /**
     * Filled once in onCreate from the Wi-Fi address and served from here afterwards.
     */
    static String hostIPAddress = "0.0.0.0";
    /**
     * Upper bound for the product-number searches in sendString and MybillingReceiver, so it must
     * not exceed the array lengths.
     */
    static int payCount = 20;
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Aligned by position with currencyCodes; getCountryIsoIndex returns a 1-based position in
     * these arrays, and 1 means DEFAULT.
     */
    private static String[] countryCodes = {"DEFAULT", "BR", "IN", "IQ", "RU", "ID"};
    private static String[] currencyCodes = {"USD", "BRL", "INR", "IQD", "RUB", "IDR"};
    /**
     * Created with the activity so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver billingReceiver = new MybillingReceiver(this);

    private static native boolean nativeIsDebug();

    private static native boolean nativeIsLandScape();

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the PendingIntents below and every static bridge method depend on it.
        s_instance = this;
        SingleSDKManager.init(this);
        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Both PendingIntents use request code 0 but stay distinct because their actions differ,
        // and cancelling each one clears an alarm left from an earlier run so it does not fire
        // while the game is open.
        Intent intent = new Intent(s_instance, AlarmReceiver.class);
        intent.setAction("ACTION_LIFE");
        pendingIntent1 = PendingIntent.getBroadcast(s_instance, 0, intent, 0);
        am.cancel(pendingIntent1);
        Intent intent2 = new Intent(s_instance, AlarmReceiver.class);
        intent2.setAction("ACTION_TIME");
        pendingIntent2 = PendingIntent.getBroadcast(s_instance, 0, intent2, 0);
        am.cancel(pendingIntent2);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10);
        MpUtils.enablePaymentBroadcast(this, Manifest.permission.PAYMENT_BROADCAST_PERMISSION);
        // Payment results arrive as local broadcasts with this action, and MybillingReceiver turns
        // them into product numbers.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.billingReceiver, new IntentFilter("Fortumo-Billing-Result"));
        // The native side picks the orientation, and the sensor variants still allow flipping
        // within landscape or portrait.
        if (nativeIsLandScape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // In debug builds the screen stays on. Without Wi-Fi or Ethernet, a dialog that cannot be
        // cancelled blocks play, and its only button opens Wi-Fi settings and ends the process.
        if (nativeIsDebug()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (!isNetworkConnected()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Warning");
                builder.setMessage("Open Wifi for debuging...");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        AppActivity.this.finish();
                        System.exit(0);
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        }
        // Read only here, and getLocalIpAddress returns this cached value.
        hostIPAddress = getHostIpAddress();
    }

    /**
     * Counts only Wi-Fi and Ethernet as connected, so a device on mobile data alone gets false. It
     * also returns false when there is no active network or no ConnectivityManager.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            ArrayList<Integer> networkTypes = new ArrayList<>();
            networkTypes.add(ConnectivityManager.TYPE_WIFI);
            // If the field is absent the list holds Wi-Fi only, and an access failure is rethrown
            // unchecked.
            try {
                // TYPE_ETHERNET is looked up reflectively
                networkTypes.add(ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET").getInt(null));
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException iae) {
                throw new RuntimeException(iae);
            }
            return networkInfo != null && networkTypes.contains(networkInfo.getType());
        }
        return false;
    }

    public String getHostIpAddress() {
        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        return String.valueOf(ip & 255) + "." + ((ip >>> 8) & 255) + "." + ((ip >>> 16) & 255) + "." + ((ip >>> 24) & 255);
    }

    /**
     * Turns a payment-result broadcast into a 1-based product number for payBack.
     */
    private class MybillingReceiver extends BroadcastReceiver {
        private Activity parentActivity;

        private MybillingReceiver(Activity parentActivity) {
            this.parentActivity = parentActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String credit_amount = intent.getStringExtra("credit_amount");
            String credit_name = intent.getStringExtra("credit_name");
            String message_id = intent.getStringExtra("message_id");
            String payment_code = intent.getStringExtra("payment_code");
            String price_amount = intent.getStringExtra("price_amount");
            String price_currency = intent.getStringExtra("price_currency");
            String product_name = intent.getStringExtra("product_name");
            String service_id = intent.getStringExtra("service_id");
            String user_id = intent.getStringExtra("user_id");
            StringBuilder details = new StringBuilder();
            details.append(String.format("price_amount: %s \nservice_id: %s \n user_id: %s \nproduct_name: %s \nprice_currency: %s \nmessage_id: %s \ncredit_amount: %s \ncredit_name: %s \npayment_code: %s \n", price_amount, service_id, user_id, product_name, price_currency, message_id, credit_amount, credit_name, payment_code));
            // index stays 0 when none of the first payCount service ids matches, and payBack
            // ignores 0. Otherwise it is the 1-based position of the first match, so a service id
            // stored more than once always maps to its lowest position: an id at indexes 0 and 18
            // yields 1.
            int index = 0;
            int i = 0;
            while (true) {
                if (i >= AppActivity.payCount) {
                    break;
                } else if (!service_id.equals(AppActivity.Service_Ids[i])) {
                    i++;
                } else {
                    index = i + 1;
                    break;
                }
            }
            AppActivity.payBack(index);
        }
    }

    public static String getLocalIpAddress() {
        return hostIPAddress;
    }

    /**
     * Returns null when external storage is not mounted, so callers must handle null.
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getPath() : null;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests RGB565 with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so analytics sessions open and close with the activity.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the billing receiver before the base teardown, which balances the
        // registration in onCreate.
        SingleSDKManager.destroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.billingReceiver);
        super.onDestroy();
    }

    /**
     * id is a 1-based product number from 1 to payCount, and any value outside that range throws
     * on the array reads. For pay(3), the analytics event is Galaxyfighters10 and the request uses
     * index 2 and the name Buy more lives.
     */
    static void pay(int id) {
        // Analytics event number for each product id
        int[] eventNumbers = {8, 9, 10, 11, 12, 2, 7, 20, 13, 1, 17, 19, 3, 4, 5, 18, 16, 15, 6, 14};
        MobclickAgent.onEvent(s_instance, "Galaxyfighters" + eventNumbers[id - 1]);
        int index = id - 1;
        PaymentRequest.PaymentRequestBuilder builder = new PaymentRequest.PaymentRequestBuilder();
        builder.setService(Service_Ids[index], In_App_Secrets[index]);
        builder.setDisplayString(productNames[index]);
        builder.setProductName(productNames[index]);
        // Consumable, so the same product can be bought again.
        builder.setConsumable(true);
        PaymentRequest pr = builder.build();
        // The outcome does not return here; it arrives later through MybillingReceiver.
        s_instance.makePayment(pr);
    }

    /**
     * Runs on the UI thread because it may show dialogs and toasts. Commands are matched in order:
     * pay1 to payN by exact text, then more, then exit. Anything else, including pay0 or a number
     * above payCount, is shown as a toast.
     */
    public static void sendString(final String str) {
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int id = 0;
                for (int i = 1; i <= AppActivity.payCount; i++) {
                    if (str.equals("pay" + i)) {
                        id = i;
                        break;
                    }
                }
                if (id > 0) {
                    AppActivity.pay(id);
                } else if (str.equals("more")) {
                    try {
                        // If starting the other package's launch activity fails for any reason,
                        // the catch opens a web page instead.
                        Intent intent = AppActivity.s_instance.getPackageManager().getLaunchIntentForPackage("com.egame");
                        AppActivity.s_instance.startActivity(intent);
                    } catch (Exception e) {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        intent2.setData(Uri.parse("http://play.cn"));
                        AppActivity.s_instance.startActivity(intent2);
                    }
                } else if (str.equals("exit")) {
                    new AlertDialog.Builder(AppActivity.s_instance).setTitle("确认").setMessage("确定退出游戏吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs on the GL thread together with the Lua call. Since set replaces
                            // any pending alarm for the same PendingIntent, repeated exits keep
                            // only the latest one-day ACTION_TIME reminder.
                            AppActivity.s_instance.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppActivity.am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AppActivity.pendingIntent2);
                                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("toEnd", "");
                                }
                            });
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    Toast.makeText(AppActivity.s_instance, str, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Forwards an analytics event name from Lua unchanged.
     */
    public static void umengEvent(String str) {
        MobclickAgent.onEvent(s_instance, str);
    }

    /**
     * Only ids above zero are reported: for id 5 the analytics event is succeed5 and Lua's payBack
     * receives pay5. The Lua call is posted to the GL thread because the broadcast arrives on the
     * main thread.
     */
    public static void payBack(int id) {
        if (id > 0) {
            MobclickAgent.onEvent(s_instance, "succeed" + id);
            final String str = "pay" + id;
            s_instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("payBack", str);
                }
            });
        }
    }

    /**
     * Returns the Base64 SHA-1 digest of the first signing certificate, with spaces and line
     * breaks removed because Base64.DEFAULT wraps lines and ends with a newline. It returns an
     * empty string if there are no signatures or either lookup fails.
     */
    public static String getKeyId() {
        String key = "";
        try {
            PackageInfo info = s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures.length != 0) {
                Signature signature = signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                key = key.replaceAll(" ", "").replaceAll("\n", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e2) {
        }
        return key;
    }

    /**
     * Falls back to 1 when the package lookup fails.
     */
    public static int getVersionCode() {
        int versionCode = 1;
        PackageManager packageManager = s_instance.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(s_instance.getPackageName(), 0);
            versionCode = packInfo.versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return versionCode;
        }
    }

    public static boolean isConnect() {
        return s_instance.isNetworkConnected();
    }

    /**
     * Joins the Wi-Fi MAC, IMEI and IMSI in that order, skipping any that are null, then drops
     * colons. For example, MAC aa:bb:cc:dd:ee:ff with IMEI 123 and no IMSI gives aabbccddeeff123.
     * Any failure in the Wi-Fi part leaves the MAC empty.
     */
    public static String getDeviveId() {
        String mac = "";
        TelephonyManager telephonyManager = (TelephonyManager) s_instance.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        String imsi = telephonyManager.getSubscriberId();
        try {
            WifiManager wifiMgr = (WifiManager) s_instance.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                if (wifiInfo != null) {
                    mac = wifiInfo.getMacAddress();
                }
            } else {
                // When Wi-Fi is off, it is switched on only long enough to read the MAC and then
                // switched off again.
                wifiMgr.setWifiEnabled(true);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                if (wifiInfo != null) {
                    mac = wifiInfo.getMacAddress();
                }
                wifiMgr.setWifiEnabled(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String deviceId = "";
        if (mac != null) {
            deviceId = mac;
        }
        if (imei != null) {
            deviceId = deviceId + imei;
        }
        if (imsi != null) {
            deviceId = deviceId + imsi;
        }
        return deviceId.replace(":", "");
    }

    /**
     * time is in seconds and the product is computed in int, so values up to 2147483 keep the
     * delay positive. Reusing pendingIntent1 replaces the pending ACTION_LIFE alarm:
     * setAlarmNotif(3600) followed by setAlarmNotif(60) leaves only the one-minute alarm.
     */
    public static void setAlarmNotif(int time) {
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (time * 1000), pendingIntent1);
    }

    /**
     * Uses the SIM country and falls back to the locale's country when that is empty, then
     * compares it case-insensitively with countryCodes from position 1 on. A match returns its
     * 1-based position, so BR gives 2 and ID gives 6, and no match gives 1, the DEFAULT entry.
     */
    public static int getCountryIsoIndex() {
        String cc = "";
        TelephonyManager tm = (TelephonyManager) s_instance.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            cc = tm.getSimCountryIso();
        }
        if (cc.equals("")) {
            cc = s_instance.getResources().getConfiguration().locale.getCountry();
        }
        for (int id = 1; id < 6; id++) {
            if (cc.equalsIgnoreCase(countryCodes[id])) {
                return id + 1;
            }
        }
        return 1;
    }
}
