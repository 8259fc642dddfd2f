package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's HTTP server, which can't be had here. It keeps the registered names and
 * the uploaded clips in memory. Its outbox stands in for the push service: each push of send is
 * recorded there and printed, to be handed to the recipient's GcmBroadcastReceiver as the
 * com.google.android.c2dm.intent.RECEIVE broadcast with extras "msg" and "chatId".
 * Run: java -cp target/classes server.AppServer PORT
 */
public class AppServer {

	/** A clip named like "x*2,3*.mp4" goes to 2 recipients at speed 3. */
	private static final Pattern RECIPIENTS = Pattern.compile("\\*(\\d+),\\d+\\*\\.mp4$");

	/** Each push: recipient, msg, sender. */
	public final List<String[]> outbox = Collections.synchronizedList(new ArrayList<String[]>());
	private final Set<String> users = new HashSet<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, Integer> deletesLeft = new HashMap<>();
	private final HttpServer http;

	public static void main(String[] args) throws IOException {
		AppServer server = new AppServer(Integer.parseInt(args[0]));
		System.out.println("App server stand-in on http://127.0.0.1:" + server.port());
	}

	public AppServer(int port) throws IOException {
		// The two welcome videos that Registration's first messages name.
		for (String welcome : new String[] { "OomphiTeam_00-00-0000_00.00.01*1,0*.mp4",
				"OomphiTeam_00-00-0000_00.00.02*1,4*.mp4" })
			files.put(welcome, "placeholder clip".getBytes(StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
		}
		String name = query.get("name");
		String user = query.get("user");
		byte[] body = null;
		switch (exchange.getRequestURI().getPath()) {
		case "/register":
			body = text(users.add(user) ? "accepted" : "taken");
			break;
		case "/add":
			body = text(users.contains(user) ? "accepted" : "unknown");
			break;
		case "/send":
			for (String to : query.get("to").split("/")) {
				outbox.add(new String[] { to, query.get("msg"), query.get("from") });
				System.out.println("push to " + to + ": msg=" + query.get("msg") + " chatId="
						+ query.get("from"));
			}
			body = text("sent");
			break;
		case "/upload":
			files.put(name, exchange.getRequestBody().readAllBytes());
			Matcher m = RECIPIENTS.matcher(name);
			deletesLeft.put(name, m.find() ? Integer.parseInt(m.group(1)) : 1);
			body = text("Succesful upload!");
			break;
		case "/download":
			body = files.get(name);
			break;
		case "/delete":
			// Each recipient deletes once; the last delete removes the clip.
			if (deletesLeft.merge(name, -1, Integer::sum) <= 0) {
				files.remove(name);
				deletesLeft.remove(name);
			}
			body = text("deleted");
			break;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static byte[] text(String reply) {
		return reply.getBytes(StandardCharsets.UTF_8);
	}
}
