package cz.seltevex.sluzby.core.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import cz.seltevex.sluzby.core.R;

/**
 * Background service for push messages; intents are handled one at a time on a worker thread.
 */
public class GcmIntentService extends IntentService {
	
	/**
	 * A fixed id makes each new notification replace the previous one instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 45;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			sendNotification(extras);
		}
	}

	// Here we show received event as a notification
	private void sendNotification(Bundle extras) {
		// we show notification
		buildNotification(extras);
	}

	/**
	 * extras must not be null; a missing key gives a null title or text.
	 */
	private void buildNotification(Bundle extras) {

		String title = extras.getString("key1");
		String text = extras.getString("key2");

		// Get a reference to the NotificationManager:
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Instantiate the Builder
		NotificationCompat.Builder builder =
			new NotificationCompat.Builder(this)
				.setContentTitle(title)  // Assign a title for the notification
				.setContentText(text)    // The message to display
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_action_done);

		// Build the notification and post it
		notificationManager.notify(NOTIFICATION_ID, builder.build());

	}

}
