package com.nortevia.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the app's server, which cannot be had: plain JDK, state in memory, on 127.0.0.1.
 * The app reaches it through the JVM proxy settings (http[s].proxyHost=127.0.0.1, http[s].proxyPort=port):
 * the port takes plain requests and CONNECT tunnels, whose TLS ends here with the certificate of
 * KEYSTORE (made by keytool on first start, for the app's https hosts; the device trusts it). It routes by
 * path whatever the host, folding doubled slashes, and reads parameters from the query
 * and from form or multipart bodies. Replies are JSON (UTF-8, no-cache) unless noted.
 *
 * Session: login and registration set the cookies JSESSIONID, userId and signature; a request is in
 * the session if its JSESSIONID or its signature cookie is known, else it gets HTTP 419 (except
 * login, registration, sendSMSAction, validMobilePhone, judgeVersion, download.action, taskhub.apk
 * and the help and agreement pages). The current company is the user's last one (changeLastCompany).
 *
 * Calls no present caller makes, with the keys this server uses:
 * - temporaryFileUpload.action: multipart POST with one file part; answers text/plain, the file id.
 * - android/generatePreOrderAlipay.action {companyName (optional)} → {result, orderId, orderStatus "unpaid"}.
 * - adminiAdd/orderProcessingAlipay.action {orderId, resultStatus (the payment service's answer,
 *   "paid" or "unpaid")} → {result (true once paid), orderId, orderStatus "paid"/"unpaid", company
 *   {companyId, companyName, baseUser {userId}} or null}. Only a paid order makes a company, once,
 *   managed by the session's user and named companyName, else after the user; it becomes current.
 * - android/validMobilePhone.action {mobilephone} → {status "y" (free) / "n" (registered)}.
 * - myTaskNum.action → {count} (my unfinished tasks); feed/countUnreadFeeds.action → {count}.
 * - workCenterContinuation/notificationHistory.action → {notifications [{id, notificationTitle,
 *   notificationContent, releaseTime, user {userId, username}}]}, mine in the current company, newest first.
 * - archive.action {projectId} → {result}.
 */
public final class BackendServer {

	/** The stand-in's key and certificate, PKCS12, password "backend"; also the device's trust store. */
	public static final String KEYSTORE = "target/backend.p12";
	private final ServerSocket front;
	private final HttpServer http;
	private final KeyManager[] keys = keys();
	private final Backend backend = new Backend();

	private BackendServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
		front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!front.isClosed())
				try {
					Socket client = front.accept();
					new Thread(() -> relay(client)).start();
				} catch (IOException e) {
					// closed by stop()
				}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/** The stand-in's key for TLS, from KEYSTORE, which keytool makes if it is not there yet. */
	private static KeyManager[] keys() throws Exception {
		File ks = new File(KEYSTORE);
		if (!ks.exists()) {
			ks.getAbsoluteFile().getParentFile().mkdirs();
			new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
					"-keystore", KEYSTORE, "-storetype", "PKCS12", "-storepass", "backend", "-alias", "backend",
					"-keyalg", "EC", "-dname", "CN=taskhub.example", "-validity", "36500",
					"-ext", "san=dns:www.taskhub.example,dns:resource.taskhub.example").inheritIO().start().waitFor();
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, "backend".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, "backend".toCharArray());
		return keys.getKeyManagers();
	}

	/**
	 * One connection to the port. A CONNECT is answered and its TLS ended here; the requests inside
	 * are relayed like plain ones. A plain request goes to the HTTP server with its path's leading
	 * slashes folded (the server refuses "//x") and with Connection: close, one request a connection.
	 */
	private void relay(Socket client) {
		try (client) {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int c; !bytes.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n") && (c = in.read()) >= 0;)
				bytes.write(c);
			String head = bytes.toString(StandardCharsets.ISO_8859_1);
			if (head.startsWith("CONNECT ")) {
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				// TLS from the security provider of the moment (the host's, once it has installed its own)
				SSLContext tls = SSLContext.getInstance("TLS");
				tls.init(keys, null, null);
				SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
				tunnel.setUseClientMode(false);
				relay(tunnel);
				return;
			}
			try (Socket server = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
				server.getOutputStream().write(head.replaceFirst("^(\\S+ )(\\w+://[^/ ]*)?/*", "$1$2/")
						.replaceFirst("\r\n", "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
				new Thread(() -> pipe(in, server)).start();
				pipe(server.getInputStream(), client);
			}
		} catch (Exception e) {
			// the other end went away, or the handshake failed
		}
	}

	/** Copies until the input ends, then ends the output. */
	private static void pipe(InputStream in, Socket to) {
		try {
			OutputStream out = to.getOutputStream();
			in.transferTo(out);
			to.shutdownOutput();
		} catch (IOException e) {
			// the other end went away
		}
	}

	/** Starts a stand-in on the port (0 = any free port). */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return front.getLocalPort();
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("backend stand-in listening on 127.0.0.1:" + s.port());
	}

	private void handle(HttpExchange x) throws IOException {
		Backend.Req r = new Backend.Req();
		int code = 200;
		Object out;
		try {
			String uri = x.getRequestURI().toString();
			int q = uri.indexOf('?');
			String path = q < 0 ? uri : uri.substring(0, q);
			if (path.matches("(?i)https?://.*")) {
				int slash = path.indexOf('/', path.indexOf("//") + 2);
				path = slash < 0 ? "" : path.substring(slash);
			}
			r.path = path.replaceAll("/+", "/").replaceFirst("^/", "");
			if (q >= 0)
				form(r, uri.substring(q + 1));
			for (String c : x.getRequestHeaders().getOrDefault("Cookie", List.of()))
				for (String kv : c.split(";"))
					if (kv.contains("="))
						r.cookies.put(kv.substring(0, kv.indexOf('=')).trim(), kv.substring(kv.indexOf('=') + 1).trim());
			byte[] body = x.getRequestBody().readAllBytes();
			String type = x.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/"))
				multipart(r, body, type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"));
			else
				form(r, new String(body, StandardCharsets.UTF_8));
			out = backend.dispatch(r);
		} catch (Backend.Http e) {
			code = e.code;
			out = Backend.obj("status", e.code);
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			out = Backend.obj("status", 500);
		}
		byte[] b;
		Headers h = x.getResponseHeaders();
		if (out instanceof Backend.FileRec) {
			b = ((Backend.FileRec) out).data;
			h.set("Content-Type", ((Backend.FileRec) out).mime);
		} else if (out instanceof String) {
			b = ((String) out).getBytes(StandardCharsets.UTF_8);
			h.set("Content-Type", "text/plain;charset=UTF-8");
		} else {
			StringBuilder sb = new StringBuilder();
			json(sb, out);
			b = sb.toString().getBytes(StandardCharsets.UTF_8);
			h.set("Content-Type", "application/json;charset=UTF-8");
		}
		h.set("Cache-Control", "no-cache");
		for (String c : r.setCookies)
			h.add("Set-Cookie", c);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	/** Adds the parameters of a query string or a form body. */
	private static void form(Backend.Req r, String s) {
		for (String kv : s.split("&"))
			if (!kv.isEmpty()) {
				int e = kv.indexOf('=');
				r.p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
						e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
			}
	}

	/** Reads a multipart body: the part with a filename becomes the request's file, others parameters. */
	private static void multipart(Backend.Req r, byte[] body, String boundary) {
		String s = new String(body, StandardCharsets.ISO_8859_1), d = "--" + boundary;
		for (int i = s.indexOf(d); i >= 0;) {
			int head = s.indexOf("\r\n\r\n", i), end = s.indexOf("\r\n" + d, head);
			if (head < 0 || end < 0)
				break;
			String hs = new String(s.substring(i, head).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, head + 4, end);
			String name = hs.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			if (hs.contains("filename=\"")) {
				String file = hs.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1").replaceFirst(".*[/\\\\]", "");
				String mime = java.net.URLConnection.guessContentTypeFromName(file);
				if (mime == null)
					mime = hs.matches("(?is).*content-type:.*")
							? hs.replaceFirst("(?is).*content-type:\\s*([^\\r\\n;]+).*", "$1").trim()
							: "application/octet-stream";
				r.file = Backend.file(file, mime, data);
			} else
				r.p.put(name, new String(data, StandardCharsets.UTF_8));
			i = end + 2;
		}
	}

	private static void json(StringBuilder sb, Object o) {
		if (o instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				json(sb, e.getKey().toString());
				sb.append(':');
				json(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			String sep = "";
			for (Object e : (Collection<?>) o) {
				sb.append(sep);
				json(sb, e);
				sep = ",";
			}
			sb.append(']');
		} else if (o == null || o instanceof Number || o instanceof Boolean)
			sb.append(o);
		else {
			sb.append('"');
			for (char c : o.toString().toCharArray())
				if (c == '"' || c == '\\')
					sb.append('\\').append(c);
				else if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			sb.append('"');
		}
	}
}
