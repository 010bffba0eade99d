// Stand-in for the theme server, which can't be had here: serves stubs/themes/ on loopback.
package themeserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;

/** GET themes?page=P&size=N: that slice of the catalogue's themes; posters: its posters; else a file. */
public class ThemeServer {
	public static HttpServer start(int port) throws IOException {
		Path dir = Paths.get("stubs", "themes");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath().substring(1);
			int code = 200;
			byte[] body;
			try {
				JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(dir.resolve("catalogue.json")), "UTF-8"));
				if (path.equals("themes")) {
					String query = exchange.getRequestURI().getQuery();
					int page = Integer.parseInt(query.replaceAll(".*page=(\\d+).*", "$1"));
					int size = Integer.parseInt(query.replaceAll(".*size=(\\d+).*", "$1"));
					JSONArray themes = catalogue.getJSONArray("themes"), slice = new JSONArray();
					for (int i = (page - 1) * size; i < Math.min(page * size, themes.length()); i++) {
						slice.put(themes.get(i));
					}
					body = slice.toString().getBytes("UTF-8");
				} else if (path.equals("posters")) {
					body = catalogue.getJSONArray("posters").toString().getBytes("UTF-8");
				} else {
					body = Files.readAllBytes(dir.resolve(path));
				}
			} catch (Exception e) {
				code = e instanceof NoSuchFileException ? 404 : 400;
				body = e.toString().getBytes("UTF-8");
			}
			exchange.sendResponseHeaders(code, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
