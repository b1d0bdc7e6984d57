/*
 * Stand-in for the app's coin server, which this repository lacks. It keeps each user's balance
 * (starting from the coin that the app sends on the user's first call) and the tasks each user has
 * done per day. POST /coin/task with the form fields username, password, add_coin, coin and task.
 * Run: java stubs/server/coinserver/CoinServer.java [port]   (default 8765, the app's setting)
 */
package coinserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CoinServer
{
	private final Map<String, Integer> balances = new HashMap<>();
	private final Set<String> tasksDone = new HashSet<>();

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("coin server on port " + server.getAddress().getPort());
	}

	public static HttpServer start(int port) throws IOException
	{
		CoinServer coins = new CoinServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/coin/task", coins::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		byte[] answer = answer(form).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(answer);
		}
	}

	private synchronized String answer(Map<String, String> form)
	{
		String user = form.getOrDefault("username", "");
		if (user.isEmpty())
			return "{\"status\":\"fail\",\"msg\":\"No user name\"}";
		int balance = balances.computeIfAbsent(user, u -> parseInt(form.get("coin")));
		if (!tasksDone.add(user + "\n" + form.get("task") + "\n" + LocalDate.now()))
			return "{\"status\":\"fail\",\"msg\":\"Task already done today\",\"coin\":" + balance + "}";
		int add = parseInt(form.get("add_coin"));
		balance += add;
		balances.put(user, balance);
		return "{\"status\":\"success\",\"msg\":\"\",\"add_coin\":" + add + ",\"coin\":" + balance + "}";
	}

	private static int parseInt(String s)
	{
		try
		{
			return Integer.parseInt(s);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
