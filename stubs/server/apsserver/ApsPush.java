// Stand-in for the app's push server (ConstUrl.PUSH_WS): checks the user named in the URL, sends the
// heartbeat (type -1, body = interval in seconds) and forwards the messages posted to /admin/push.
package apsserver;

import com.google.gson.JsonObject;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

public class ApsPush extends WebSocketServer {
	public static final int PORT = 8080;
	static final String PATH = ApsServer.APS + "/push.ws";

	private final Map<WebSocket, String> mUsers = new ConcurrentHashMap<>();
	private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor();
	private final int mHeartbeat;

	public ApsPush(int heartbeatSeconds) {
		super(new InetSocketAddress(ApsServer.HOST, PORT));
		mHeartbeat = heartbeatSeconds;
		mTimer.scheduleAtFixedRate(() -> mUsers.keySet().forEach(c -> message(c, "-1", String.valueOf(mHeartbeat))),
				mHeartbeat, mHeartbeat, TimeUnit.SECONDS);
	}

	/** Refuses the handshake for another path, an unknown user or a wrong password. */
	@Override
	public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)
			throws InvalidDataException {
		if (user(request) == null) {
			throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "unknown user or wrong password");
		}
		return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
	}

	private static JsonObject user(ClientHandshake handshake) {
		String res = handshake.getResourceDescriptor();
		int q = res.indexOf('?');
		Map<String, String> p = ApsServer.params(q < 0 ? null : res.substring(q + 1));
		JsonObject u = ApsServer.users.get(p.getOrDefault("userName", ""));
		boolean ok = (q < 0 ? res : res.substring(0, q)).equals(PATH) && u != null
				&& ApsServer.s(u, "password").equalsIgnoreCase(p.getOrDefault("password", ""));
		return ok ? u : null;
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		mUsers.put(conn, ApsServer.s(user(handshake), "phoneNo"));
		message(conn, "-1", String.valueOf(mHeartbeat));
	}

	int send(String type, String body, String user) {
		int n = 0;
		for (Map.Entry<WebSocket, String> e : mUsers.entrySet()) {
			if (user == null || user.isEmpty() || user.equals(e.getValue())) {
				n += message(e.getKey(), type, body) ? 1 : 0;
			}
		}
		return n;
	}

	/** The JSON that main.vo.PushMessageVo reads. */
	private boolean message(WebSocket conn, String type, String body) {
		if (!conn.isOpen()) return false;
		conn.send(ApsServer.o("messageId", UUID.randomUUID().toString(), "messageType", type, "messageBody", body,
				"messageCreateDateTime", System.currentTimeMillis()).toString());
		return true;
	}

	void shutdown() {
		mTimer.shutdownNow();
		try {
			stop(1000);
			// 1.3.0's stop leaves the closed channel on its selector, which keeps the port bound: close the selector too
			java.lang.reflect.Field selector = WebSocketServer.class.getDeclaredField("selector");
			selector.setAccessible(true);
			((java.nio.channels.Selector) selector.get(this)).close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		mUsers.remove(conn);
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn != null) mUsers.remove(conn);
	}
}
