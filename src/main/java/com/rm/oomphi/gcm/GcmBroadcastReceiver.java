/*
 * Every incoming intent is sorted by its GCM message type. Send-error and deleted types only post
 * a plain notification. Any other type carries a chat message: "addme" posts a friend-request
 * notification, and any other text is taken as a video name. For a video, download runs
 * ServerUtilities.download on a background thread, then on the main thread stores an inbox row and
 * posts a notification. After a successful download it starts a second task that deletes the file
 * on the server. The fields set in onReceive are read later by that callback, so they carry the
 * message from the receive step to the result step.
 */
package com.rm.oomphi.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rm.oomphi.Common;
import com.rm.oomphi.DataProvider;
import com.rm.oomphi.MainActivity;
import com.rm.oomphi.R;

/**
 * Receives GCM messages while holding a partial wake lock, downloads the
 * announced video, stores the message and posts a notification.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GcmBroadcastReceiver";
    /**
     * Kept as fields so sendNotification and the download callback can still reach system services
     * and the content provider after onReceive has returned.
     */
    Context ctx;
    ContentResolver cr;
    String msg;
    String from;
    String to;
    String contactName;
    /**
     * For a video message this lock is acquired twice. The finally block drops one hold, and
     * onPostExecute drops the other, so the device stays awake until the download result is
     * handled.
     */
    WakeLock mWakeLock;

    @Override
    public void onReceive(Context context, Intent intent) {

        ctx = context;
        cr = context.getContentResolver();

		PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		mWakeLock.acquire();

		try {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			// getMessageType reads the GCM type from the intent, and the branches below compare it
			// against the library constants.
			String messageType = gcm.getMessageType(intent);

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification("Send error", false);
				
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification("Deleted messages on server", false);

			} else {
				/*
				 * Any other message type is treated as a chat message: either
				 * a friend request ("addme") or the name of a video to download.
				 */
                msg = intent.getStringExtra("msg");
                from = intent.getStringExtra("chatId");
                to = Common.getChatId();

                // The comparison is exact and case-sensitive, so only the literal "addme" counts
                // as a friend request.
                if (!msg.equals("addme")){

                    contactName = from;
                    // A profile holds only the chat id, so contactName ends up equal to the
                    // sender's chat id.
                    Cursor c = context.getContentResolver().query(DataProvider.CONTENT_URI_PROFILE,new String[]{"chat_id"},
                            "chat_id = ?", new String[]{from},null);
                    if (c != null){
                        if (c.moveToFirst())
                            contactName = c.getString(0);

                        c.close();
                    }
                    // The download runs asynchronously, so it holds the wake lock once more until
                    // it finishes.
                    mWakeLock.acquire();
                    download(msg);

                } else { // addme
                        sendNotification(from + " added you as a friend", true);
                }

				// The result code is set only on this chat branch; the error and deleted branches
				// leave it as it was.
				setResultCode(Activity.RESULT_OK);
			}
			
		}
		finally {
			// Running in finally balances the first acquire even if a step above throws; the extra
			// hold taken for a download is not touched here.
			mWakeLock.release();
		}

    }

    // Put the message into a notification and post it.
	/* When the boolean is true, tapping the notification opens MainActivity. */

	private void sendNotification(String msg, boolean discard) {
		NotificationManager notificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder =
				new Notification.Builder(ctx).setAutoCancel(true)
				.setSmallIcon(R.drawable.oomphi)
				.setContentTitle(ctx.getString(R.string.app_name))
				.setContentText(msg);

        /* Set sound */
        if (!TextUtils.isEmpty(Common.getRingtone()))
            builder.setSound(Uri.parse(Common.getRingtone()));

        /* Set intent */
        if (discard){
            Intent openAppIntent = new Intent(ctx, MainActivity.class);
            openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent, which is updated rather than duplicated.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, openAppIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
        }
		// With the fixed id 1, each new notification replaces the one before it instead of
		// stacking.
		notificationManager.notify(1, builder.getNotification());
	}

    private void download (final String name) {

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {

                String msg = null;
                try {

                    // The returned string is later compared with "Success". Any other result, an
                    // exception message or null, takes the fallback path.
                    msg = ServerUtilities.download(name);

                } catch (Exception ex) {
                    // A failure is reported as the exception message, which may be null.
                    msg = ex.getMessage();
                }
                return msg;
            }

                @Override
                protected void onPostExecute(String msg) {
                    // On success the row stores the bare video name, for example "clip1".
                    // Otherwise the name is appended without a space, so the same message is
                    // stored as "Tap to download!clip1".
                    if ("Success".equals(msg)){
                        /* Insert to inbox */
                        ContentValues values = new ContentValues(1);
                        values.put("msg", GcmBroadcastReceiver.this.msg);
                        values.put("from_cid", GcmBroadcastReceiver.this.from);
                        values.put("to_cid", Common.getChatId());
                        cr.insert(DataProvider.CONTENT_URI_MESSAGES, values);
                        /* Send notification */
                        sendNotification(contactName + ": " + "New video!", true);
                        /* Delete from server once downloaded */
                        delete(GcmBroadcastReceiver.this.msg);
                    }
                    else {
                        ContentValues values = new ContentValues(1);
                        values.put("msg", "Tap to download!"+ GcmBroadcastReceiver.this.msg);
                        values.put("from_cid", GcmBroadcastReceiver.this.from);
                        values.put("to_cid", Common.getChatId());
                        cr.insert(DataProvider.CONTENT_URI_MESSAGES, values);
                        sendNotification(contactName + ": " + "Tap to download new video!", true);
                    }
                    // This runs after either branch, so it drops the second hold whatever the
                    // download result was.
                    mWakeLock.release();
            }
        }.execute(null, null, null);
    }

    private static void delete (final String name) {
        // The result of doInBackground is returned but never read, because this task has no
        // onPostExecute.
        new AsyncTask<Void, Void, String>() {

        @Override
        protected String doInBackground(Void... params) {

            String msg = null;
            try {
                msg = ServerUtilities.delete(name);

            } catch (Exception ex) {
                msg = ex.getMessage();
            }
            return msg;
        }

        }.execute(null, null, null);
    }
}
