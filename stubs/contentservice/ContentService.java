/*
 * Serves JSON, generated JPEG thumbnails and one fixed HTML page from an HttpServer bound to the
 * loopback address. The JSON data file is read again on every request and parsed by the nested
 * JsonReader. handle records each raw path and query in requests, decodes the query parameters,
 * and then routes on the exact path. The change endpoints list the ids of entries whose "changed"
 * value is greater than the ts parameter. The item endpoints keep the entries named in a
 * comma-separated id list and drop "changed". RegisterDevice stores the given id, any other path
 * gets 404, and every exchange is closed in finally.
 */
package contentservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's JSON content web service (which can't be had): answers every URL that
 * UrlFactory builds from a plain JSON data file, read again on every request.
 */
public class ContentService
{
	private static final Pattern THUMB = Pattern.compile("/thumbs/seksoa/(\\d+)/(\\d+)/(\\d+)\\.jpg");

	private static final String COLOPHON = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Colofon</title></head><body>\n"
			+ "<h1>Colofon</h1>\n"
			+ "<p>Seksoa is een app met nieuws, artikelen en een agenda over seksuele gezondheid.</p>\n"
			+ "<p>De inhoud wordt gemaakt door de redactie van Seksoa.</p>\n"
			+ "<p>Contact: <a href=\"mailto:redactie@content-service.example\">redactie@content-service.example</a><br>\n"
			+ "Postbus 1234, 3500 AA Utrecht</p>\n"
			+ "</body></html>\n";

	private final HttpServer server;

	private final File dataFile;

	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final Set<String> devices = Collections.synchronizedSet(new LinkedHashSet<String>());

	private ContentService(HttpServer server, File dataFile)
	{
		this.server = server;
		this.dataFile = dataFile;
	}

	public static ContentService start(int port, File dataFile) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
		final ContentService service = new ContentService(server, dataFile);
		server.createContext("/", exchange -> service.handle(exchange));
		server.start();
		return service;
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public List<String> requests()
	{
		synchronized (requests)
		{
			return new ArrayList<String>(requests);
		}
	}

	public static void main(String[] args)
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dataFile = new File(args.length > 1 ? args[1] : "stubs/contentservice/content.json");
		try
		{
			System.out.println(start(port, dataFile).getPort());
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String path = exchange.getRequestURI().getRawPath();
			String query = exchange.getRequestURI().getRawQuery();
			requests.add(query == null ? path : path + "?" + query);

			Map<String, String> params = new LinkedHashMap<String, String>();
			if (query != null)
			{
				for (String pair : query.split("&"))
				{
					int eq = pair.indexOf('=');
					if (eq >= 0)
						params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}

			Matcher thumb = THUMB.matcher(path);
			if (path.equals("/webservice/JSON/GetChangesAnonymous/") || path.equals("/webservice/JSON/GetChanges/"))
			{
				sendJson(exchange, changes(readData(), Long.parseLong(params.get("ts")), params.get("type")));
			}
			else if (path.equals("/webservice/JSON/GetArticleItems/"))
			{
				sendJson(exchange, items((List<Object>) ((Map<String, Object>) readData().get("articles")).get("items"), params.get("articles")));
			}
			else if (path.equals("/webservice/JSON/GetNewsItems/"))
			{
				sendJson(exchange, items((List<Object>) ((Map<String, Object>) readData().get("news")).get("items"), params.get("newsitems")));
			}
			else if (path.equals("/webservice/JSON/GetEventItems/"))
			{
				sendJson(exchange, items((List<Object>) ((Map<String, Object>) readData().get("events")).get("items"), params.get("events")));
			}
			else if (path.equals("/webservice/JSON/GetCategories/"))
			{
				sendJson(exchange, readData().get("categories"));
			}
			else if (path.equals("/webservice/JSON/GetBannerItems/"))
			{
				sendJson(exchange, items((List<Object>) readData().get("banners"), params.get("banners")));
			}
			else if (path.equals("/webservice/JSON/RegisterDevice/"))
			{
				devices.add(params.get("id"));
				sendJson(exchange, Boolean.TRUE);
			}
			else if (thumb.matches())
			{
				send(exchange, "image/jpeg", thumbnail(Integer.parseInt(thumb.group(1)), Integer.parseInt(thumb.group(2)), Integer.parseInt(thumb.group(3))));
			}
			else if (path.equals("/colofon/"))
			{
				send(exchange, "text/html; charset=utf-8", COLOPHON.getBytes(StandardCharsets.UTF_8));
			}
			else
			{
				exchange.sendResponseHeaders(404, -1);
			}
		}
		finally
		{
			exchange.close();
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> readData() throws IOException
	{
		String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
		return (Map<String, Object>) new JsonReader(text).value();
	}

	/**
	 * Per type the ids of items and removals whose "changed" is after ts. A type with nothing
	 * changed is left out, which the app reads as no changes for that type.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> changes(Map<String, Object> data, long ts, String type)
	{
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		String[][] types = { { "article", "articleItems", "articles" }, { "news", "newsItems", "news" }, { "event", "eventItems", "events" } };
		for (String[] names : types)
		{
			if (type != null && !type.equals(names[0]))
				continue;
			Map<String, Object> section = (Map<String, Object>) data.get(names[2]);
			List<Object> modified = changedIds((List<Object>) section.get("items"), ts);
			List<Object> removed = changedIds((List<Object>) section.get("removed"), ts);
			if (!modified.isEmpty() || !removed.isEmpty())
			{
				Map<String, Object> lists = new LinkedHashMap<String, Object>();
				lists.put("modified", modified);
				lists.put("removed", removed);
				result.put(names[1], lists);
			}
		}
		result.put("nowUnixSeconds", System.currentTimeMillis() / 1000);
		return result;
	}

	@SuppressWarnings("unchecked")
	private List<Object> changedIds(List<Object> entries, long ts)
	{
		List<Object> ids = new ArrayList<Object>();
		for (Object entry : entries)
		{
			Map<String, Object> map = (Map<String, Object>) entry;
			if (((Number) map.get("changed")).longValue() > ts)
				ids.add(map.get("id"));
		}
		return ids;
	}

	/**
	 * The items whose id is in the comma separated list (all of them without a list), without
	 * their "changed" time.
	 */
	@SuppressWarnings("unchecked")
	private List<Object> items(List<Object> all, String ids)
	{
		List<String> wanted = ids == null ? null : Arrays.asList(ids.split(","));
		List<Object> result = new ArrayList<Object>();
		for (Object entry : all)
		{
			Map<String, Object> item = new LinkedHashMap<String, Object>((Map<String, Object>) entry);
			if (wanted != null && !wanted.contains(item.get("id").toString()))
				continue;
			item.remove("changed");
			result.add(item);
		}
		return result;
	}

	private byte[] thumbnail(int width, int height, int id) throws IOException
	{
		BufferedImage image = new BufferedImage(width == 0 ? 400 : width, height == 0 ? 300 : height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.getHSBColor((id * 0.618034f) % 1f, 0.5f, 0.85f));
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private void sendJson(HttpExchange exchange, Object value) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		writeJson(sb, value);
		send(exchange, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void send(HttpExchange exchange, String contentType, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	@SuppressWarnings("unchecked")
	private static void writeJson(StringBuilder sb, Object value)
	{
		if (value instanceof Map)
		{
			sb.append('{');
			String separator = "";
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet())
			{
				sb.append(separator);
				writeJson(sb, entry.getKey());
				sb.append(':');
				writeJson(sb, entry.getValue());
				separator = ",";
			}
			sb.append('}');
		}
		else if (value instanceof List)
		{
			sb.append('[');
			String separator = "";
			for (Object element : (List<Object>) value)
			{
				sb.append(separator);
				writeJson(sb, element);
				separator = ",";
			}
			sb.append(']');
		}
		else if (value instanceof String)
		{
			sb.append('"');
			for (char c : ((String) value).toCharArray())
			{
				if (c == '"' || c == '\\')
					sb.append('\\').append(c);
				else if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
			sb.append('"');
		}
		else
		{
			sb.append(value);
		}
	}

	/**
	 * Reads the data file's JSON: objects become maps, arrays lists, numbers Long or Double.
	 */
	private static class JsonReader
	{
		private final String text;

		private int pos;

		JsonReader(String text)
		{
			this.text = text;
		}

		Object value()
		{
			skipSpace();
			char c = text.charAt(pos);
			if (c == '{')
			{
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				pos++;
				skipSpace();
				if (text.charAt(pos) == '}')
				{
					pos++;
					return map;
				}
				while (true)
				{
					skipSpace();
					String key = string();
					skipSpace();
					pos++; // ':'
					map.put(key, value());
					skipSpace();
					if (text.charAt(pos++) == '}')
						return map;
				}
			}
			if (c == '[')
			{
				List<Object> list = new ArrayList<Object>();
				pos++;
				skipSpace();
				if (text.charAt(pos) == ']')
				{
					pos++;
					return list;
				}
				while (true)
				{
					list.add(value());
					skipSpace();
					if (text.charAt(pos++) == ']')
						return list;
				}
			}
			if (c == '"')
				return string();
			if (text.startsWith("true", pos))
			{
				pos += 4;
				return Boolean.TRUE;
			}
			if (text.startsWith("false", pos))
			{
				pos += 5;
				return Boolean.FALSE;
			}
			if (text.startsWith("null", pos))
			{
				pos += 4;
				return null;
			}
			int start = pos;
			while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
				pos++;
			String number = text.substring(start, pos);
			if (number.matches("-?\\d+"))
				return Long.valueOf(number);
			return Double.valueOf(number);
		}

		private String string()
		{
			StringBuilder sb = new StringBuilder();
			pos++; // opening quote
			while (true)
			{
				char c = text.charAt(pos++);
				if (c == '"')
					return sb.toString();
				if (c != '\\')
				{
					sb.append(c);
					continue;
				}
				char e = text.charAt(pos++);
				switch (e)
				{
				case 'n':
					sb.append('\n');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'u':
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default:
					sb.append(e);
				}
			}
		}

		private void skipSpace()
		{
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
				pos++;
		}
	}
}
