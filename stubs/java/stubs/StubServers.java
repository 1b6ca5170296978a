/*
 * Stand-in for the three outside servers that the app calls, run on this machine for the tests and
 * the start command. Port 80 serves the app's own backend (Backend, stock_app/*.php on
 * stockapp.example), the quote API (QuoteServer) and the symbol lookup (LookupServer); port 443
 * serves the same Backend over TLS for api.example. stubs/hosts maps those host names to
 * 127.0.0.1; the TLS key is the build's keystore, the one javax.net.ssl.trustStore names.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {
	private HttpServer http;
	private HttpsServer https;

	public void start() throws Exception {
		List<String[]> securities = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get("stubs", "securities.csv"))) {
			if (!line.startsWith("symbol,")) {
				securities.add(line.split(","));
			}
		}
		Backend backend = new Backend();
		InetAddress loopback = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		http.createContext("/stock_app/", backend);
		http.createContext("/Api/v2/Quote/", new QuoteServer(securities));
		http.createContext("/autoc.finance.yahoo.com/", new LookupServer(securities));
		https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/stock_app/", backend);
		http.start();
		https.start();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	private static SSLContext tls() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	/** The query's fields, then the form body's, decoded. A field sent without a value reads "". */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Charset charset = StandardCharsets.UTF_8;
		if (type != null && type.contains("charset=")) {
			charset = Charset.forName(type.substring(type.indexOf("charset=") + 8).trim());
		}
		decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset, params);
		return params;
	}

	private static void decode(String form, Charset charset, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
		}
	}

	static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Writes maps, lists, strings and numbers as JSON. */
	static String json(Object value) {
		StringBuilder out = new StringBuilder();
		if (value instanceof Map) {
			out.append('{');
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':')
						.append(json(entry.getValue()));
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			for (Object item : (List<?>) value) {
				out.append(out.length() > 1 ? "," : "").append(json(item));
			}
			out.append(']');
		} else if (value instanceof Double) {
			out.append(BigDecimal.valueOf((Double) value).stripTrailingZeros().toPlainString());
		} else if (value instanceof Number) {
			out.append(value);
		} else {
			out.append('"');
			for (char c : String.valueOf(value).toCharArray()) {
				if (c == '"' || c == '\\') {
					out.append('\\').append(c);
				} else if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
			out.append('"');
		}
		return out.toString();
	}
}
