// Stand-in for Fortumo billing's utilities (a billing service, not served): it keeps the permission
// that payment-status broadcasts are sent with, and names the payment statuses.
package mp;

import android.content.Context;

public class MpUtils {
    public static final String PAYMENT_BROADCAST_ACTION = "mp.info.PAYMENT_STATUS_CHANGED";
    public static final int MESSAGE_STATUS_BILLED = 2;
    public static final int MESSAGE_STATUS_FAILED = 3;

    static String broadcastPermission;

    public static void enablePaymentBroadcast(Context context, String permission) {
        broadcastPermission = permission;
    }
}
