/*
 * Turns incoming push messages into system notifications and reports whether push is enabled.
 * onMessage drops messages with empty text, picks a title, and passes the message id and action
 * URI from the map to sendNotification. sendNotification builds an auto-cancelling notification
 * whose tap opens NewMapActivity, adding the id and URI only when the URI has the prefix the code
 * checks. startPush returns the PushConfig flag, and clearNotification removes all of the app's
 * notifications.
 */
package com.autonavi.services.push.notification.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.minimap.common.R;

import java.util.Map;

public class PushManager{
  public static final boolean startPush(Context context) {
    return startPush(context, false);
  }

  public static final boolean startPush(Context context, boolean isSdkSwitchDefaultOpen) {
   return PushConfig.getPushEnable();
  }

  public static void clearNotification(){
    NotificationManager notificationManager = (NotificationManager) AMapAppGlobal.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    try {
      // A SecurityException from cancelAll is caught and ignored, so callers never see it.
      notificationManager.cancelAll();
    } catch(SecurityException e) {

    }
  }
  
  public static void onMessage(Context context, String customContent, String message, Map<String, String> map){
    if(TextUtils.isEmpty(message)){
      return;
    }
    // An empty customContent falls back to a two-space title rather than no title.
    String alert = !TextUtils.isEmpty(customContent) ? customContent : "  ";
    sendNotification(context, map.get("msgId"), alert, message, map.get("actionUri"));
  }


  @TargetApi(Build.VERSION_CODES.JELLY_BEAN) private static void sendNotification(Context context,
      String msgId, String title, String message, String actionUri) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    builder.setAutoCancel(true);
    builder.setContentTitle(title);
    builder.setTicker(message);
    builder.setContentText(message);
    builder.setSmallIcon(R.drawable.notification_icon);
    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.v3_icon));
    // DEFAULT_ALL applies the system's default sound, vibration and lights.
    builder.setDefaults(Notification.DEFAULT_ALL);
    // On Android 8 and later the notification is posted to the channel with this id.
    builder.setChannelId("100000");
    
    Intent notificationIntent = new Intent();
    // An empty actionUri, or one without the prefix, just opens NewMapActivity marked as coming
    // from push, without the message id or URI.
    if(TextUtils.isEmpty(actionUri) || !actionUri.startsWith("xiangyuecheyyd")) {
      notificationIntent.setPackage(context.getPackageName());
      notificationIntent.setClassName(context.getApplicationContext(), NewMapActivity.class.getName());
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      notificationIntent.putExtra("com.autonavi.bundle.notification.INTENT.KEY", "INTENT.FROM.PUSH");
    } else if (actionUri.startsWith("xiangyuecheyyd")) {
      notificationIntent.setPackage(context.getPackageName());
      notificationIntent.setClassName(context.getApplicationContext(), NewMapActivity.class.getName());
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      notificationIntent.putExtra("owner", "umengPush");
      notificationIntent.putExtra("com.autonavi.bundle.notification.INTENT.KEY", "INTENT.FROM.PUSH");
      notificationIntent.putExtra("key_message_id", msgId);
      notificationIntent.setData(Uri.parse(actionUri));
    }else {
      notificationIntent.setAction(Intent.ACTION_VIEW);
      notificationIntent.setData(Uri.parse(actionUri));
    }
    // PendingIntents match on component and data, not extras, so intents without data share one
    // PendingIntent, and FLAG_UPDATE_CURRENT gives it the newest extras.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentIntent(pendingIntent);
    Notification notification = builder.build();
    NotificationManager notificationManager = (NotificationManager) AMapAppGlobal.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    // The time-based id, cut to its low 32 bits, usually differs between calls, so a new
    // notification is added instead of replacing the last one.
    notificationManager.notify((int) System.currentTimeMillis(), notification);
  }
}
