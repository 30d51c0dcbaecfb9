// Stand-in for the maker's update server: on 127.0.0.1 at a free port, GET /version.php?plugin=NAME answers
// the version that updates.properties (in the server folder) lists for NAME; no file or no entry: 404.
package standin;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;

public final class UpdateService {
	public static int start(File versions) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/version.php", exchange -> {
			Properties listed = new Properties();
			if (versions.isFile()) {
				try (Reader in = new FileReader(versions)) {
					listed.load(in);
				}
			}
			String query = exchange.getRequestURI().getQuery();
			String version = query != null && query.startsWith("plugin=") ? listed.getProperty(query.substring(7)) : null;
			byte[] body = (version + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(version == null ? 404 : 200, version == null ? -1 : body.length);
			if (version != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		http.start();
		return http.getAddress().getPort();
	}
}
