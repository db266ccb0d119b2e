import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's score server, which can't be had here: it listens on 127.0.0.1 only and
 * keeps each user's best submitted score per game while it runs. It answers NetworkClient's
 * requests in its format: one row a line, cells parted by '|', row 0 "true" or "false" and a
 * message, row 1 a place and the number of players. Start: java -cp target/classes ScoreServer [port]
 */
public final class ScoreServer {

	private final Map<String, Map<String, Integer>> games = new HashMap<>();

	public static HttpServer start(int port) throws IOException {
		ScoreServer scores = new ScoreServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/score", scores::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		start(port);
		System.out.println("Score server stand-in on http://127.0.0.1:" + port + "/score");
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) query.put(pair.substring(0, equals), pair.substring(equals + 1));
		}
		Map<String, Integer> game = games.computeIfAbsent(query.get("gid"), id -> new HashMap<>());
		String reply = "submit".equals(query.get("action")) ? submit(game, query) : ranking(game, query);
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String submit(Map<String, Integer> game, Map<String, String> query) {
		String value = query.get("value");
		if (!"score".equals(query.get("key")) || value == null || !value.matches("\\d{1,9}")) {
			return "false|Your score was not accepted. For help, please write to us at\n0|0\n";
		}
		game.merge(query.get("uid"), Integer.valueOf(value), Math::max);
		return "true|Score submitted!\n" + place(game, Integer.parseInt(value)) + "|" + game.size() + "\n";
	}

	// the sent score's place among the kept ones, then the best count players ("-" for an empty place)
	private static String ranking(Map<String, Integer> game, Map<String, String> query) {
		int score = Integer.parseInt(query.get("score"));
		List<Map.Entry<String, Integer>> best = new ArrayList<>(game.entrySet());
		best.sort((a, b) -> b.getValue() - a.getValue());
		StringBuilder reply = new StringBuilder("true|Ranking\n" + place(game, score) + "|" + game.size() + "\n");
		for (int i = 0; i < Integer.parseInt(query.get("count")); i++) {
			reply.append(i < best.size() ? best.get(i).getKey() + "|" + best.get(i).getValue() : "-|0").append('\n');
		}
		return reply.toString();
	}

	private static int place(Map<String, Integer> game, int score) {
		int place = 1;
		for (int kept : game.values()) if (kept > score) place++;
		return place;
	}
}
