// Stand-in for Fortumo billing's activity (a billing service, not rebuilt): a payment is answered
// at once with the payment-status broadcast, unpaid (failed) unless a test has called setBilled(true).
package mp;

import android.app.Activity;
import android.content.Intent;

public class PaymentActivity extends Activity {
    private static boolean billed;

    /** For tests only: makes the following payments answer billed. */
    public static void setBilled(boolean answerBilled) {
        billed = answerBilled;
    }

    protected void makePayment(PaymentRequest request) {
        Intent intent = new Intent(MpUtils.PAYMENT_BROADCAST_ACTION);
        intent.putExtra("billing_status", billed ? MpUtils.MESSAGE_STATUS_BILLED : MpUtils.MESSAGE_STATUS_FAILED);
        intent.putExtra("service_id", request.serviceId);
        intent.putExtra("product_name", request.productName);
        sendBroadcast(intent, MpUtils.broadcastPermission);
    }
}
