package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the push service's client, which is not served here. The push itself is the
 * stand-in app server's outbox (server.AppServer), handed to the app as the RECEIVE broadcast.
 */
public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	/** The type that the push service marks the intent with; unmarked is an ordinary message. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	/** Gives a fresh registration id. */
	public String register(String... senderIds) throws IOException {
		// Sender ids are ignored; the real client gets its id from Google's servers.
		return UUID.randomUUID().toString();
	}
}
