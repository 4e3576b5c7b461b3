/*
 * Posts a reminder notification when an alarm from AppActivity fires. ACTION_LIFE comes from
 * setAlarmNotif and ACTION_TIME from the exit dialog; any other action leaves both texts empty.
 * The notification always uses id 10, which AppActivity.onCreate cancels, so a new alarm replaces
 * an unread one and launching the game clears it. Tapping it opens AppActivity through a built
 * back stack and dismisses it.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.cocos2dx.blueseyefighters.R;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    @SuppressLint("NewApi")
    public void onReceive(Context context, Intent it) {
        String title = "";
        String content = "";
        if ("ACTION_LIFE".equals(it.getAction())) {
            title = "体力已恢复！";
            content = "游戏中体力已满，赶紧来守卫地球吧！";
        } else if ("ACTION_TIME".equals(it.getAction())) {
            title = "准备战斗！";
            content = "来等什么，赶紧来守卫地球吧！";
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The chosen title is used only as the ticker; the visible title is always the app name.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon).setContentTitle(context.getString(R.string.app_name)).setTicker(title).setContentText(content);
        mBuilder.setAutoCancel(true);
        Intent intent = new Intent(context, AppActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(AppActivity.class);
        stackBuilder.addNextIntent(intent);
        mBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
        mNotificationManager.notify(10, mBuilder.build());
    }
}
