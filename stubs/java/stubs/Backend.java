/*
 * Stand-in for the app's own backend, the stock_app/*.php endpoints: users, watchlists, holdings
 * and chat messages kept in memory while it runs. Each reply is {"response":{...}} with the
 * messages that the app compares.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Backend implements HttpHandler {
	private static final String[] WATCH_FIELDS = { "Name", "Symbol", "LastPrice", "Open", "Volume",
			"changeYTD", "ChangePercentYTD", "High", "Low" };
	private static final String[] BUY_FIELDS = { "Name", "Symbol", "price", "stock_buy_count",
			"volume", "changeYTD", "ChangePercentYTD", "open", "high", "low", "bought_price" };

	private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Map<String, Map<String, String>>> watchlists = new HashMap<String, Map<String, Map<String, String>>>();
	private final Map<String, Map<String, Map<String, String>>> holdings = new HashMap<String, Map<String, Map<String, String>>>();
	private final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = StubServers.params(exchange);
		String path = exchange.getRequestURI().getPath();
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		switch (path.substring(path.lastIndexOf('/') + 1)) {
		case "reg_users.php":
			register(p, r);
			break;
		case "login_user.php":
			login(p, r);
			break;
		case "add_stock_info.php":
			Map<String, Map<String, String>> watchlist = of(watchlists, p.get("usr_id"));
			if (watchlist.containsKey(p.get("Symbol"))) {
				r.put("msg", "Information with this symbol already exists");
			} else {
				watchlist.put(p.get("Symbol"), copy(p, WATCH_FIELDS));
				r.put("msg", "Information added Successfully");
			}
			break;
		case "get_stock_info.php":
			list(of(watchlists, p.get("usr_id")), r);
			break;
		case "add_stockBuy_info.php":
			buy(of(holdings, p.get("usr_id")), p, r);
			break;
		case "sell_stock.php":
			Map<String, String> holding = of(holdings, p.get("usr_id")).get(p.get("Symbol"));
			if (holding == null) {
				r.put("msg", "No stock with this symbol");
			} else {
				holding.put("stock_buy_count", p.get("stock_buy_count"));
				r.put("msg", "Stock sell information updated successfully");
			}
			break;
		case "get_looser_gainer.php":
			list(of(holdings, p.get("usr_id")), r);
			break;
		case "get_msg.php":
			r.put("code", "200");
			r.put("chat_info", messages);
			break;
		case "add_msg.php":
			sendMessage(p, r);
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		Map<String, Object> response = new HashMap<String, Object>();
		response.put("response", r);
		StubServers.reply(exchange, StubServers.json(response));
	}

	private void register(Map<String, String> p, Map<String, Object> r) {
		if (user(p.get("email")) != null) {
			r.put("msg", "Email already registered");
			return;
		}
		Map<String, String> user = copy(p, new String[] { "fullname", "email", "password", "country" });
		user.put("usr_id", String.valueOf(users.size() + 1));
		users.put(user.get("usr_id"), user);
		r.put("msg", "User Successfully Added");
	}

	private void login(Map<String, String> p, Map<String, Object> r) {
		Map<String, String> user = user(p.get("email"));
		if (user != null && user.get("password").equals(p.get("password"))) {
			r.put("msg", "login successful");
			r.put("usr_id", user.get("usr_id"));
		} else {
			r.put("msg", "Invalid Email or Password");
		}
	}

	/** A first buy adds the holding; a later one takes the posted total count and adds the cost. */
	private void buy(Map<String, Map<String, String>> owned, Map<String, String> p, Map<String, Object> r) {
		Map<String, String> holding = owned.get(p.get("Symbol"));
		if (holding == null) {
			holding = copy(p, BUY_FIELDS);
			holding.put("Volume", holding.remove("volume"));
			owned.put(p.get("Symbol"), holding);
			r.put("msg", "Information added Successfully");
		} else {
			holding.put("stock_buy_count", p.get("stock_buy_count"));
			holding.put("bought_price", new BigDecimal(holding.get("bought_price"))
					.add(new BigDecimal(p.get("bought_price"))).toPlainString());
			r.put("msg", "Stock buy information updated successfully");
		}
	}

	private void sendMessage(Map<String, String> p, Map<String, Object> r) {
		Map<String, String> user = users.get(p.get("usr_id"));
		if (user == null) {
			r.put("code", "404");
			r.put("msg", "Unknown user");
			return;
		}
		Map<String, String> message = new LinkedHashMap<String, String>();
		message.put("usr_id", user.get("usr_id"));
		message.put("username", user.get("fullname"));
		message.put("message", p.get("msg"));
		message.put("msg_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		messages.add(message);
		r.put("code", "200");
		r.putAll(message);
	}

	private Map<String, String> user(String email) {
		for (Map<String, String> user : users.values()) {
			if (user.get("email").equalsIgnoreCase(email)) {
				return user;
			}
		}
		return null;
	}

	private static void list(Map<String, Map<String, String>> rows, Map<String, Object> r) {
		r.put("msg", rows.isEmpty() ? "No records found" : "Records found");
		r.put("stock_info", new ArrayList<Object>(rows.values()));
	}

	private static Map<String, Map<String, String>> of(Map<String, Map<String, Map<String, String>>> all,
			String userId) {
		return all.computeIfAbsent(userId, id -> new LinkedHashMap<String, Map<String, String>>());
	}

	private static Map<String, String> copy(Map<String, String> p, String[] fields) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (String field : fields) {
			row.put(field, p.getOrDefault(field, ""));
		}
		return row;
	}
}
