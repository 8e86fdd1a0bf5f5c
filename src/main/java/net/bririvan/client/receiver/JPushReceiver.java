/*
 * Listens for JPush broadcasts and, when the action is a received custom message or a received
 * notification, sends the app-internal "msgPush" broadcast.
 */
package net.bririvan.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Description :  极光推送广播接收器：收到推送消息或通知时，发送应用内广播"msgPush"（首页侧栏显示红点）
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every other JPush action, such as a notification being opened, falls through without
        // sending anything.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
                || JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            Intent msgPush = new Intent("msgPush");
            // Setting the package limits delivery of "msgPush" to receivers inside this app.
            msgPush.setPackage(context.getPackageName());
            context.sendBroadcast(msgPush);
        }
    }
}
