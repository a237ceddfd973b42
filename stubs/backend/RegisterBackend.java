// Stand-in for the channel's backend (it can't be had here): answers register.asp with 200 and
// appends each registration as a line "email<TAB>regid<TAB>type" to a file.
// Start: java stubs/backend/RegisterBackend.java [port] [file]   (80 and registrations.txt by default)
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class RegisterBackend {
	public static HttpServer start(int port, Path file) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/website/android/app/register.asp", exchange -> {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			String line = query.get("email") + "\t" + query.get("regid") + "\t" + query.get("type") + "\n";
			synchronized (RegisterBackend.class) {
				Files.writeString(file, line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			System.out.print("register.asp: " + line);
			byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80, Path.of(args.length > 1 ? args[1] : "registrations.txt"));
	}
}
