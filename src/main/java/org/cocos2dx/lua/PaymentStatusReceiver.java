/*
 * Relays payment-status broadcasts to listeners inside the app. When billing_status equals the
 * billed code, all extras are copied onto a local "Fortumo-Billing-Result" broadcast; any other
 * status, or none (read as 0), is dropped.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import mp.MpUtils;

public class PaymentStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // only a billed payment is handed on to AppActivity's billing receiver
        if (intent.getIntExtra("billing_status", 0) == MpUtils.MESSAGE_STATUS_BILLED) {
            Intent result = new Intent("Fortumo-Billing-Result");
            result.putExtras(intent);
            LocalBroadcastManager.getInstance(context).sendBroadcast(result);
        }
    }
}
