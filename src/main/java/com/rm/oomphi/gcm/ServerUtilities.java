package com.rm.oomphi.gcm;

import android.os.Environment;

import com.rm.oomphi.Common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls on the application server. Its address is the system property server.url, by default
 * Constants.SERVER_URL.
 */
public final class ServerUtilities {

	private ServerUtilities() {
	}

	/** Reserves a username: "accepted", or another word when it is taken. */
	public static String registration(String user) throws IOException {
		// Every value is URL-encoded, so names with spaces or '&' stay one parameter.
		return reply(open("register?user=" + encode(user)));
	}

	/** "accepted" when a user of that name exists. */
	public static String add(String user) throws IOException {
		return reply(open("add?user=" + encode(user)));
	}

	/** Pushes msg from this user to each chat id of to, which are joined by '/'. */
	public static String send(String msg, String to) throws IOException {
		// The sender is the stored chat id, so sign-up must have set it first, or encoding null
		// throws.
		return reply(open("send?msg=" + encode(msg) + "&to=" + encode(to) + "&from="
				+ encode(Common.getChatId())));
	}

	public static String upload(String name) throws IOException {
		HttpURLConnection conn = open("upload?name=" + encode(name));
		conn.setDoOutput(true);
		// The clip is sent as the PUT body, read from the Oomphi folder under the same name.
		conn.setRequestMethod("PUT");
		try (OutputStream out = conn.getOutputStream()) {
			copy(new FileInputStream(new File(folder(), name)), out);
		}
		// An error status makes getInputStream throw IOException here, not return a reply.
		return reply(conn);
	}

	/** Fetches the file into the Oomphi folder: "Success", or "error" on any failure. */
	public static String download(String name) {
		try {
			HttpURLConnection conn = open("download?name=" + encode(name));
			// Checked before opening the file, so a refused download leaves no empty file behind.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "error";
			// The folder may not exist before the first clip arrives.
			folder().mkdirs();
			try (OutputStream out = new FileOutputStream(new File(folder(), name))) {
				copy(conn.getInputStream(), out);
			}
			return "Success";
		} catch (IOException e) {
			return "error";
		}
	}

	public static String delete(String name) throws IOException {
		return reply(open("delete?name=" + encode(name)));
	}

	private static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "Oomphi");
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
	}

	private static HttpURLConnection open(String path) throws IOException {
		// Read on every call, so a new server.url takes effect on the next request.
		String base = System.getProperty("server.url", Constants.SERVER_URL);
		// With base B, add("bob") opens B + "/add?user=bob".
		return (HttpURLConnection) new URL(base + "/" + path).openConnection();
	}

	private static String reply(HttpURLConnection conn) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The whole body is buffered and decoded as UTF-8.
		copy(conn.getInputStream(), body);
		return body.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Closes the input only; callers close the output themselves.
		try (InputStream input = in) {
			byte[] buffer = new byte[8192];
			// read() with a non-empty buffer returns at least 1 byte or -1 at end of stream.
			for (int n; (n = input.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		}
	}
}
