/*
 * Stand-in for SharePoint Online's REST API and its OAuth token endpoint, for tests and local
 * runs. It serves the two calls that PBFolderSizeDetails makes, with sizes computed from a folder
 * on disk (one sub-folder per site, such as personal/alice_example_com), and accepts only the
 * bearer tokens that its own token endpoint issued. It is not SharePoint.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class SharePointStandIn {

	private final Path root;
	private final long quota;
	private final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();

	private SharePointStandIn(Path root, long quota) {
		this.root = root;
		this.quota = quota;
	}

	/**
	 * Usage: SharePointStandIn <port> <folder> <quota in bytes>; serves on 127.0.0.1 until
	 * stopped. The token endpoint is http://127.0.0.1:<port>/common/oauth2/token.
	 */
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]), Long.parseLong(args[2]));
		System.out.println("SharePoint stand-in on http://127.0.0.1:" + args[0]);
	}

	/** Port 0 picks a free port. */
	public static HttpServer start(int port, Path root, long quota) throws IOException {
		SharePointStandIn standIn = new SharePointStandIn(root, quota);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				standIn.handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// Any non-empty client_id, client_secret, refresh_token and resource get a token here;
		// none is checked, unlike the real endpoint, which validates each.
		if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/oauth2/token")) {
			refreshToken(exchange);
			return;
		}
		String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		// Issued tokens live only in this process's memory and never expire, unlike real
		// SharePoint access tokens, which expire.
		if (!issuedTokens.contains(StringUtils.removeStart(authorization, "Bearer "))) {
			send(exchange, 401, new JSONObject().put("error", "invalid_token"));
			return;
		}
		int api = path.indexOf("/_api/");
		Path site = folder(path.substring(0, Math.max(api, 0)));
		String call = api < 0 ? "" : path.substring(api + "/_api/".length());
		Path pbFolder = folder(String.valueOf(StringUtils.substringBetween(call, "getFolderByServerRelativeUrl('", "')")));
		if (api < 0 || !Files.isDirectory(site)) {
			send(exchange, 404, new JSONObject().put("error", "site not found"));
		} else if (call.equals("site/usage")) {
			long storage = size(site);
			JSONObject usage = new JSONObject().put("Storage", storage).put("StoragePercentageUsed", storage * 100.0 / quota);
			send(exchange, 200, new JSONObject().put("d", new JSONObject().put("Usage", usage)));
		} else if (call.startsWith("web/getFolderByServerRelativeUrl('") && Files.isDirectory(pbFolder)) {
			JSONObject metrics = new JSONObject().put("TotalFileStreamSize", size(pbFolder));
			send(exchange, 200, new JSONObject().put("d", new JSONObject().put("StorageMetrics", metrics)));
		} else {
			send(exchange, 404, new JSONObject().put("error", "folder not found"));
		}
	}

	/** grant_type=refresh_token with client_id, client_secret, refresh_token and resource. */
	private void refreshToken(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(readAll(exchange), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			form.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
		}
		if (!"refresh_token".equals(form.get("grant_type")) || StringUtils.isEmpty(form.get("client_id"))
				|| StringUtils.isEmpty(form.get("client_secret")) || StringUtils.isEmpty(form.get("refresh_token"))
				|| StringUtils.isEmpty(form.get("resource"))) {
			send(exchange, 400, new JSONObject().put("error", "invalid_grant"));
			return;
		}
		String accessToken = UUID.randomUUID().toString();
		issuedTokens.add(accessToken);
		// The reply carries no expires_in or other expiry fields, which the real token endpoint
		// includes.
		send(exchange, 200, new JSONObject().put("token_type", "Bearer").put("access_token", accessToken)
				.put("refresh_token", UUID.randomUUID().toString()));
	}

	private Path folder(String serverRelativeUrl) {
		return root.resolve(StringUtils.removeStart(serverRelativeUrl, "/")).normalize();
	}

	private static long size(Path folder) throws IOException {
		try (Stream<Path> files = Files.walk(folder)) {
			return files.filter(Files::isRegularFile).mapToLong(file -> file.toFile().length()).sum();
		}
	}

	private static byte[] readAll(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int read; (read = exchange.getRequestBody().read(buffer)) > 0;) {
			body.write(buffer, 0, read);
		}
		return body.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
		byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;odata=verbose");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
