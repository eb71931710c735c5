package stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.simple.JSONValue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the BukkitDev files API on 127.0.0.1: every project's newest file is the one given, under the
 * given title. Usage: UpdateServer PORT TITLE FILE
 */
public class UpdateServer {
	public static HttpServer start(int port, String title, File file) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/download";
		// Each file entry has only name and downloadUrl, fewer fields than the real API returns.
		byte[] files = ("[{\"name\":" + JSONValue.toJSONString(title) + ",\"downloadUrl\":\"" + url + "\"}]").getBytes(StandardCharsets.UTF_8);
		http.createContext("/servermods/files", x -> reply(x, files));
		http.createContext("/download", x -> reply(x, Files.readAllBytes(file.toPath())));
		http.start();
		return http;
	}

	private static void reply(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1], new File(args[2]));
	}
}
