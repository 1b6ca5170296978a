/*
 * Stand-in for the quote API (dev.markitondemand.com, Api/v2/Quote/jsonp): the quote of one
 * security listed in stubs/securities.csv, its changes, market cap and time computed from that
 * row, wrapped in the callback that the caller names.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class QuoteServer implements HttpHandler {
	private final List<String[]> securities;

	QuoteServer(List<String[]> securities) {
		this.securities = securities;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = StubServers.params(exchange);
		String symbol = p.getOrDefault("symbol", "");
		Map<String, Object> quote = new LinkedHashMap<String, Object>();
		String[] row = null;
		for (String[] security : securities) {
			if (security[0].equalsIgnoreCase(symbol)) {
				row = security;
			}
		}
		if (row == null) {
			quote.put("Message", "No symbol matches found for " + symbol
					+ ". Try another symbol such as MSFT or AAPL, or use the Lookup API.");
		} else {
			// Prices, change and volume come from this fixed CSV row, so repeated calls for a
			// symbol return the same figures and only Timestamp and MSDate follow the clock,
			// unlike the live quote API, whose figures move with the market.
			double last = Double.parseDouble(row[6]);
			double previous = Double.parseDouble(row[8]);
			double yearStart = Double.parseDouble(row[9]);
			Date now = new Date();
			SimpleDateFormat time = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
			time.setTimeZone(TimeZone.getTimeZone("UTC"));
			quote.put("Status", "SUCCESS");
			quote.put("Name", row[1]);
			quote.put("Symbol", row[0]);
			quote.put("LastPrice", last);
			quote.put("Change", round(last - previous, 2));
			quote.put("ChangePercent", round((last - previous) / previous * 100, 6));
			quote.put("Timestamp", time.format(now));
			quote.put("MSDate", round(now.getTime() / 86400000.0 + 25569, 6));
			quote.put("MarketCap", Math.round(last * Long.parseLong(row[10])));
			quote.put("Volume", Long.parseLong(row[7]));
			quote.put("ChangeYTD", round(last - yearStart, 2));
			quote.put("ChangePercentYTD", round((last - yearStart) / yearStart * 100, 6));
			quote.put("High", Double.parseDouble(row[4]));
			quote.put("Low", Double.parseDouble(row[5]));
			quote.put("Open", Double.parseDouble(row[3]));
		}
		String callback = p.getOrDefault("callback", "callback");
		StubServers.reply(exchange, callback + "(" + StubServers.json(quote) + ")");
	}

	private static double round(double value, int places) {
		double scale = Math.pow(10, places);
		return Math.round(value * scale) / scale;
	}
}
