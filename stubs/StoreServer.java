/*
 * Stand-in for the store's web API at Constants.API_URL, which can't be reached here. It serves
 * the catalogue in a folder: apps.tsv, one app a line (id, name, package, version code, version,
 * icon file, APK file, description), and the icon and APK files themselves.
 *   GET <base>?r=getAppList: a JSON array of the apps
 *   GET <base>?r=getAppDetails&id=N: that app, with its description and the APK's url
 *   GET <base><file>: a file of the folder
 * Anything else answers 404. Run: java stubs/StoreServer.java PORT CATALOGUE_FOLDER
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StoreServer implements HttpHandler {

	private final File mFolder;
	private final HttpServer mServer;

	public StoreServer(int port, File folder) throws IOException {
		mFolder = folder;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/apps/store/";
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		byte[] body = null;
		if (query != null) {
			Map<String, String> params = new HashMap<String, String>();
			for (String pair : query.split("&")) {
				String[] p = pair.split("=", 2);
				params.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
			}
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host")
					+ path.substring(0, path.lastIndexOf('/') + 1);
			String json = answer(params, base);
			body = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
		} else {
			File file = new File(mFolder, new File(path).getName());
			if (file.isFile() && !file.getName().endsWith(".tsv"))
				body = Files.readAllBytes(file.toPath());
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private String answer(Map<String, String> params, String base) throws IOException {
		boolean isList = "getAppList".equals(params.get("r"));
		StringBuilder list = new StringBuilder();
		for (String line : Files.readAllLines(new File(mFolder, "apps.tsv").toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] app = line.split("\t");
			if (isList) {
				list.append(list.length() > 0 ? "," : "").append(toJson(app, base, false));
			} else if ("getAppDetails".equals(params.get("r")) && app[0].equals(params.get("id"))) {
				return toJson(app, base, true);
			}
		}
		return isList ? "[" + list + "]" : null;
	}

	private static String toJson(String[] app, String base, boolean details) {
		StringBuilder json = new StringBuilder("{\"id\":").append(Integer.parseInt(app[0]))
				.append(",\"name\":").append(quote(app[1]))
				.append(",\"packageName\":").append(quote(app[2]))
				.append(",\"vercode\":").append(Integer.parseInt(app[3]))
				.append(",\"version\":").append(quote(app[4]))
				.append(",\"icon\":").append(quote(base + app[5]));
		if (details) {
			json.append(",\"description\":").append(quote(app[7]))
					.append(",\"url\":").append(quote(base + app[6]));
		}
		return json.append('}').toString();
	}

	private static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException {
		StoreServer server = new StoreServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Store stand-in serving " + args[1] + " at " + server.getUrl());
	}

}
