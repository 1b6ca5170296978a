/*
 * Stand-in for the symbol lookup (d.yimg.com, autoc.finance.yahoo.com/autoc): the securities listed
 * in stubs/securities.csv whose symbol starts with the query or whose name contains it, any case,
 * wrapped in the callback that the caller names.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class LookupServer implements HttpHandler {
	private final List<String[]> securities;

	LookupServer(List<String[]> securities) {
		this.securities = securities;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = StubServers.params(exchange);
		String query = p.getOrDefault("query", "");
		String q = query.toUpperCase(Locale.ROOT);
		List<Object> results = new ArrayList<Object>();
		for (String[] security : securities) {
			if (!q.isEmpty() && (security[0].toUpperCase(Locale.ROOT).startsWith(q)
					|| security[1].toUpperCase(Locale.ROOT).contains(q))) {
				Map<String, String> result = new LinkedHashMap<String, String>();
				result.put("symbol", security[0]);
				result.put("name", security[1]);
				result.put("typeDisp", security[2]);
				results.add(result);
			}
		}
		Map<String, Object> set = new LinkedHashMap<String, Object>();
		set.put("Query", query);
		set.put("Result", results);
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("ResultSet", set);
		String callback = p.getOrDefault("callback", "callback");
		StubServers.reply(exchange, callback + "(" + StubServers.json(body) + ")");
	}
}
