/*
 * Shows one notification with a custom layout holding a percentage label and a progress bar, then
 * lets callers refresh it and later attach a tap action. show must run first, because update and
 * updateIntent use the static views, notify and notifyMgr that it creates. Every call posts under
 * the same NOTIFY_ID, so each post replaces the one notification already shown.
 */
package util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.example.sharedpraking.R;

public final class NotifyUtils {

	private static RemoteViews views;
	private static final int NOTIFY_ID = 12345;
	private NotifyUtils()
	{}
	
	private static NotificationManager notifyMgr;
	private static Notification notify;
	private static final String UPGRADE_FILE = Environment
			.getExternalStorageDirectory()
			+ "/SharePark/upgrade/"
			+ "ShareParking.apk";
	public static void update(int progress,int len)
	{
		// Integer math, with the multiply done before the divide: progress 37 and len 200 give
		// 3700/200 = 18 "%". A len of 0 throws ArithmeticException.
		views.setTextViewText(R.id.textView1,progress*100/len+"%");
		views.setProgressBar(R.id.progressBar1, len, progress, false);
		notifyMgr.notify(NOTIFY_ID, notify);
	}
			
	public static void updateIntent(Context context,Intent intent)
	{
		PendingIntent pit = PendingIntent.getActivity(context, 0, intent, 0);
		notify.contentIntent=pit;
		// The assignment replaces any flags already set, so the notification is removed when the
		// user taps it.
		notify.flags=Notification.FLAG_AUTO_CANCEL;
		notifyMgr.notify(NOTIFY_ID, notify);
	}

	public static void show(Context context)
	{
		Intent intent = new Intent();
		
		PendingIntent pit = PendingIntent.getActivity(context, 0, intent, 0);

		views = new RemoteViews(context.getPackageName(), R.layout.custom_notify);
		notify = new NotificationCompat.Builder(context)
				.setSmallIcon(
						R.drawable.sharedpraking)
						.setTicker("享车位")
						.setWhen(System.currentTimeMillis())
						.setContent(views).setContentIntent(pit).getNotification();
		notifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyMgr.notify(NOTIFY_ID, notify);
	}
}
