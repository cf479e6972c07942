/*
 * Posts an ongoing status bar notification naming the playing story, which reopens NewsActivity
 * when tapped. The constructor posts it and removeNotification takes it down, both through
 * notification id 0, so each new one replaces the last.
 */
package com.renlavex.fm.media.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.news.activity.NewsActivity;

/** 媒体文件播放时的notification */
public class MeidaNotification {

	
	public MeidaNotification(Context context, String story_name ) {
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher2);
		notificationBuilder.setContentTitle("儿童故事电台");
		notificationBuilder.setContentText("歌曲名："+story_name); 
		
		
		Notification notification = notificationBuilder.build();
		// Assigned after build, replacing the flags build set, to mark the notification as an
		// ongoing event the user cannot clear.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		
		Intent intent = new Intent(context, NewsActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
		// Together with CLEAR_TOP, this brings an existing NewsActivity forward and reuses it
		// instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 


		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0 );
		notification.contentIntent = contentIntent;

		NotificationManager mnotiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mnotiManager.notify(0, notification);
	}
	
	 // 删除通知栏图标
    public static void removeNotification(Context context) { 
         NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
         manager.cancel(0); 
    }

}
