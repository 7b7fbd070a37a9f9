// Part of the replacement of the app's API server: one request's parameters, read from the query string and
// from a multipart/form-data body (what commons-httpclient's MultipartRequestEntity sends) or a urlencoded one.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {
	/** An uploaded file part. */
	public record Upload(String filename, byte[] data) {
	}

	public final String method;
	/** The path after ApiServer.PREFIX, e.g. "/share123". */
	public final String path;
	/** The path after the route's prefix, e.g. "123" for route "/share". */
	public final String rest;
	public final Map<String, String> fields = new LinkedHashMap<>();
	public final Map<String, Upload> files = new LinkedHashMap<>();

	public Request(String method, String path, String rest) {
		this.method = method;
		this.path = path;
		this.rest = rest;
	}

	/** The field's value, "" when absent. */
	public String param(String name) {
		String value = fields.get(name);
		return value == null ? "" : value;
	}

	static Request parse(HttpExchange ex, String rest) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith(ApiServer.PREFIX))
			path = path.substring(ApiServer.PREFIX.length());
		Request req = new Request(ex.getRequestMethod(), path, rest);
		req.parseUrlencoded(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || body.length == 0)
			return req;
		String lower = type.toLowerCase();
		if (lower.startsWith("multipart/form-data"))
			req.parseMultipart(body, boundary(type));
		else if (lower.startsWith("application/x-www-form-urlencoded"))
			req.parseUrlencoded(new String(body, StandardCharsets.ISO_8859_1));
		return req;
	}

	private void parseUrlencoded(String text) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (!name.isEmpty())
				fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static String boundary(String contentType) {
		int at = contentType.toLowerCase().indexOf("boundary=");
		if (at < 0)
			throw new IllegalArgumentException("multipart without boundary: " + contentType);
		String b = contentType.substring(at + "boundary=".length());
		int semi = b.indexOf(';');
		if (semi >= 0)
			b = b.substring(0, semi);
		b = b.trim();
		if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\""))
			b = b.substring(1, b.length() - 1);
		return b;
	}

	/** Parts: "--boundary" CRLF headers CRLF CRLF body CRLF, ..., "--boundary--". */
	private void parseMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break; // closing delimiter
			int headersEnd = indexOf(body, headEnd, start);
			if (headersEnd < 0)
				break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			int dataStart = headersEnd + headEnd.length;
			int dataEnd = indexOf(body, next, dataStart);
			if (dataEnd < 0)
				break;
			byte[] data = Arrays.copyOfRange(body, dataStart, dataEnd);
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			if (name != null) {
				if (filename != null)
					files.put(name, new Upload(filename, data));
				else
					fields.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = dataEnd + 2;
		}
	}

	private static String attribute(String headers, String key) {
		Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
