/*
 * The backend's stand-in, for running and testing the app on one machine: one JDK HTTP server on
 * loopback that answers the app's API calls (pc.example), its direct calls to the other hosts, the
 * web pages and files those hosts serve, and (through ChatRelay) the chat relay. The app reaches it
 * when the system property gcwds.server holds its address, e.g. http://127.0.0.1:8080.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the stand-in on a port (0 = a free one), reads each request's fields (query, form or
 * multipart) and hands it to BackendApi, then to BackendPages.
 */
public class BackendServer {
	private final HttpServer http;
	private final ExecutorService executor;
	private final BackendStore store;
	private final BackendApi api;
	private final BackendPages pages;

	private BackendServer(int port) throws IOException {
		store = new BackendStore(BackendStore.findDataDir());
		api = new BackendApi(store);
		pages = new BackendPages(store);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		ChatRelay.install(http);
		store.makePublicChatAccounts();
		http.start();
	}

	/** Starts a server in this process; tests pass 0 and read the port back. */
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("backend stand-in listening on http://127.0.0.1:" + server.port()
				+ "  (start the app with -Dgcwds.server=http://127.0.0.1:" + server.port() + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req req = new Req(ex);
			Reply reply;
			synchronized (store) {
				Map<String, Object> json = api.call(req);
				reply = json != null ? Reply.json(json) : pages.serve(req);
			}
			send(ex, req, reply);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, null, Reply.text(500, "server error: " + e));
			} catch (Exception ignored) {
				// the reply was already under way
			}
		} finally {
			ex.close();
		}
	}

	/** Writes a reply; a file honours "Range: bytes=a-[b]" with 206. */
	private static void send(HttpExchange ex, Req req, Reply reply) throws IOException {
		reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
		if (reply.type != null)
			ex.getResponseHeaders().set("Content-Type", reply.type);
		long total = reply.file != null ? reply.file.length() : reply.body != null ? reply.body.length : -1;
		if (total < 0) {
			ex.sendResponseHeaders(reply.status, -1);
			return;
		}
		long from = 0, to = total - 1;
		int status = reply.status;
		String range = req == null ? null : req.headers.get("range");
		if (status == 200 && reply.file != null) {
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
				String[] ends = range.substring(6).split("-", -1);
				try {
					if (ends[0].isEmpty()) {
						from = Math.max(0, total - Long.parseLong(ends[1]));
					} else {
						from = Long.parseLong(ends[0]);
						if (!ends[1].isEmpty())
							to = Math.min(to, Long.parseLong(ends[1]));
					}
					if (from > to || from >= total) {
						ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
						ex.sendResponseHeaders(416, -1);
						return;
					}
					status = 206;
					ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
				} catch (NumberFormatException e) {
					from = 0;
					to = total - 1;
				}
			}
		}
		long length = to - from + 1;
		boolean head = req != null && "HEAD".equals(req.method);
		ex.sendResponseHeaders(status, head ? -1 : (length == 0 ? -1 : length));
		if (head || length == 0)
			return;
		OutputStream out = ex.getResponseBody();
		if (reply.file != null) {
			try (RandomAccessFile in = new RandomAccessFile(reply.file, "r")) {
				in.seek(from);
				byte[] buffer = new byte[64 * 1024];
				long left = length;
				while (left > 0) {
					int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
					if (n < 0)
						break;
					out.write(buffer, 0, n);
					left -= n;
				}
			}
		} else {
			out.write(reply.body, (int) from, (int) length);
		}
		out.close();
	}

	/** One request: its path without the leading slash, its fields and its file parts. */
	static final class Req {
		final String method;
		final String path;
		/** "http://" + the Host the client used, so the URLs handed out reach this server again. */
		final String base;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, Part> files = new HashMap<>();
		final Map<String, String> headers = new HashMap<>();

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			String p = ex.getRequestURI().getPath();
			path = p.startsWith("/") ? p.substring(1) : p;
			ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
			String host = headers.get("host");
			base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
			parseForm(ex.getRequestURI().getRawQuery(), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = headers.getOrDefault("content-type", "");
			if (type.toLowerCase().startsWith("multipart/")) {
				parseMultipart(body, type);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
		}

		String get(String name) {
			return params.get(name);
		}

		String str(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		int num(String name) {
			try {
				return Integer.parseInt(str(name));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		double dbl(String name) {
			try {
				return Double.parseDouble(str(name));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		private static void parseForm(String text, Map<String, String> into) {
			if (text == null || text.isEmpty())
				return;
			for (String pair : text.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}

		/** Splits a multipart/form-data body at its boundary; parts with a filename are files. */
		private void parseMultipart(byte[] body, String type) {
			String boundary = null;
			for (String piece : type.split(";")) {
				piece = piece.trim();
				if (piece.toLowerCase().startsWith("boundary="))
					boundary = piece.substring(9).replace("\"", "");
			}
			if (boundary == null)
				return;
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, delimiter, 0);
			while (at >= 0) {
				int start = at + delimiter.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
					break;
				if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n')
					start += 2;
				int next = indexOf(body, delimiter, start);
				if (next < 0)
					break;
				int end = next;
				if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
					end -= 2;
				int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (split >= 0 && split < end) {
					String head = new String(body, start, split - start, StandardCharsets.UTF_8);
					byte[] content = java.util.Arrays.copyOfRange(body, split + 4, Math.max(split + 4, end));
					String name = attribute(head, "name");
					String filename = attribute(head, "filename");
					if (name != null) {
						if (filename != null)
							files.put(name, new Part(filename, content));
						else
							params.put(name, new String(content, StandardCharsets.UTF_8));
					}
				}
				at = next;
			}
		}

		private static String attribute(String head, String key) {
			for (String line : head.split("\r\n")) {
				if (!line.toLowerCase().startsWith("content-disposition"))
					continue;
				for (String piece : line.split(";")) {
					piece = piece.trim();
					if (piece.startsWith(key + "="))
						return piece.substring(key.length() + 1).replace("\"", "");
				}
			}
			return null;
		}

		private static int indexOf(byte[] data, byte[] what, int from) {
			outer:
			for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
				for (int j = 0; j < what.length; j++)
					if (data[i + j] != what[j])
						continue outer;
				return i;
			}
			return -1;
		}
	}

	/** A file part of a multipart request. */
	static final class Part {
		final String filename;
		final byte[] data;

		Part(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	/** What to send back: JSON, a page, a redirect, bytes or a file. */
	static final class Reply {
		int status = 200;
		String type;
		byte[] body;
		File file;
		final Map<String, String> headers = new LinkedHashMap<>();

		static Reply json(Object value) {
			Reply r = bytes(ChatJson.write(value).getBytes(StandardCharsets.UTF_8),
					"application/json; charset=UTF-8");
			r.headers.put("Cache-Control", "no-store");
			return r;
		}

		static Reply html(String html) {
			Reply r = bytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
			r.headers.put("Cache-Control", "no-store");
			return r;
		}

		static Reply text(int status, String text) {
			Reply r = bytes(text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
			r.status = status;
			return r;
		}

		static Reply redirect(String url) {
			Reply r = text(302, url);
			r.headers.put("Location", url);
			return r;
		}

		static Reply bytes(byte[] body, String type) {
			Reply r = new Reply();
			r.body = body;
			r.type = type;
			return r;
		}

		static Reply file(File file) {
			Reply r = new Reply();
			r.file = file;
			r.type = contentType(file.getName());
			return r;
		}

		static String contentType(String name) {
			String n = name.toLowerCase();
			if (n.endsWith(".png"))
				return "image/png";
			if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
				return "image/jpeg";
			if (n.endsWith(".mp4"))
				return "video/mp4";
			if (n.endsWith(".apk"))
				return "application/vnd.android.package-archive";
			return "application/octet-stream";
		}
	}

	/** Builds a JSON object from key, value pairs, keeping their order. */
	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}
}
