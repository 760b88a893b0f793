/*
 * Stand-in for the park feed server (http://<host>/xml.php?method=...) that the app reads from.
 * The real server can't be had; this small replacement serves the same methods in the shapes the
 * app's parsers (com.renvotro.parser.*) read, computed from a data file (default stubs/parkfeed.xml)
 * and the request. Waits posted with setwait/setwaitrest are kept in memory and served by every later
 * read until the data is loaded again. Icon URLs in the data point at /icon.png, answered with the
 * placeholder image stubs/icon.png.
 */
package parkfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParkFeedServer {

	public static final String DEFAULT_DATA = "stubs/parkfeed.xml";

	// Answer element -> data file attribute, in the order the parsers' documents list them.
	private static final String[][] STUDIO = { { "studioid", "id" }, { "studioname", "name" },
			{ "indendependent", "independent" } };
	private static final String[][] PARK = { { "parkid", "id" }, { "parkname", "name" }, { "parkicon", "icon" },
			{ "parkstart", "start" }, { "parkclose", "close" }, { "parkopen", "open" }, { "latitude", "lat" },
			{ "longitude", "lon" } };
	private static final String[][] LAND = { { "landid", "id" }, { "landname", "name" } };
	private static final String[][] RIDE_IN_LIST = { { "rideid", "id" }, { "ridename", "name" },
			{ "ridewaittime", "wait" }, { "longitude", "lon" }, { "latitude", "lat" } };
	private static final String[][] RIDE = { { "rideid", "id" }, { "ridename", "name" }, { "rideicon", "icon" },
			{ "ridewaittime", "wait" }, { "ridedesc", "desc" }, { "longitude", "lon" }, { "latitude", "lat" },
			{ "ridelength", "length" }, { "fastpass", "fastpass" }, { "height", "height" }, { "age", "age" } };
	private static final String[][] RESTAURANT = { { "restid", "id" }, { "restname", "name" },
			{ "resticon", "icon" }, { "service", "service" }, { "restdesc", "desc" }, { "waittime", "wait" },
			{ "longitude", "lon" }, { "latitude", "lat" } };

	private static HttpServer server;
	private static Element feed;
	private static byte[] icon;

	/** Serves on 127.0.0.1:80 until the process is killed. Optional argument: the data file. */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : DEFAULT_DATA);
		System.out.println("park feed stand-in listening on 127.0.0.1:80");
		Thread.currentThread().join();
	}

	public static void start() {
		start(DEFAULT_DATA);
	}

	/** The first call binds 127.0.0.1:80; every call (re)loads the data, dropping posted waits. */
	public static synchronized void start(String dataFile) {
		try {
			Element root = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
					.parse(new File(dataFile)).getDocumentElement();
			byte[] png = Files.readAllBytes(Paths.get(dataFile).resolveSibling("icon.png"));
			synchronized (ParkFeedServer.class) {
				feed = root;
				icon = png;
			}
			if (server == null) {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
				server.createContext("/", ParkFeedServer::handle);
				server.setExecutor(Executors.newFixedThreadPool(4, r -> {
					Thread t = new Thread(r, "parkfeed");
					t.setDaemon(true);
					return t;
				}));
				server.start();
			}
		} catch (Exception e) {
			throw new IllegalStateException("park feed stand-in: " + e, e);
		}
	}

	/** Stops the server, so that the app's downloads fail; the next start binds again. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		int status = 200;
		String type = "text/xml; charset=UTF-8";
		byte[] body;
		synchronized (ParkFeedServer.class) {
			if (ex.getRequestURI().getPath().equals("/icon.png")) {
				// Not image/png: the details screens cast URL.getContent() to an InputStream, which
				// Android gives for any type but the JVM host only for types it has no handler for.
				type = "application/octet-stream";
				body = icon;
			} else if (!ex.getRequestURI().getPath().equals("/xml.php")) {
				status = 404;
				body = new byte[0];
			} else if (q.getOrDefault("method", "").startsWith("setwait")) {
				status = setWait(q) ? 200 : 404;
				body = new byte[0];
			} else {
				String answer = answer(q);
				status = answer == null ? 400 : 200;
				body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Stores a posted wait; false for an unknown ride or restaurant. */
	private static boolean setWait(Map<String, String> q) {
		boolean ride = q.get("method").equals("setwait");
		Element e = find(ride ? "ride" : "restaurant", q.get(ride ? "rideid" : "restid"));
		if (e == null || q.get("wait") == null)
			return false;
		e.setAttribute("wait", q.get("wait"));
		return true;
	}

	/** The document a read method answers, or null for an unknown method. */
	private static String answer(Map<String, String> q) {
		String method = q.getOrDefault("method", "");
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		switch (method) {
		case "getpark":
			out.append("<studios>\n");
			for (Element studio : children(feed, "studio")) {
				out.append("<studio>\n");
				fields(out, studio, STUDIO); // the independent flag comes before the first park
				for (Element park : children(studio, "park"))
					item(out, "park", park, PARK);
				out.append("</studio>\n");
			}
			return out.append("</studios>\n").toString();
		case "getride":
		case "getrest": {
			boolean rides = method.equals("getride");
			Element park = find("park", q.get("parkid"));
			out.append("<lands>\n");
			for (Element land : park == null ? new ArrayList<Element>() : children(park, "land")) {
				List<Element> items = children(land, rides ? "ride" : "restaurant");
				if (items.isEmpty())
					continue;
				out.append("<land>\n");
				fields(out, land, LAND);
				for (Element e : items)
					item(out, rides ? "ride" : "restaurant", e, rides ? RIDE_IN_LIST : RESTAURANT);
				out.append("</land>\n");
			}
			return out.append("</lands>\n").toString();
		}
		case "getindrest": {
			Element park = find("park", q.get("parkid"));
			out.append("<restaurants>\n");
			if (park != null) {
				NodeList all = park.getElementsByTagName("restaurant");
				for (int i = 0; i < all.getLength(); i++)
					item(out, "restaurant", (Element) all.item(i), RESTAURANT);
			}
			return out.append("</restaurants>\n").toString();
		}
		case "getridedetail":
		case "getrestdetail": {
			boolean ride = method.equals("getridedetail");
			Element e = find(ride ? "ride" : "restaurant", q.get(ride ? "rideid" : "restid"));
			String root = ride ? "rides" : "restaurants";
			out.append('<').append(root).append(">\n");
			if (e != null)
				item(out, ride ? "ride" : "restaurant", e, ride ? RIDE : RESTAURANT);
			return out.append("</").append(root).append(">\n").toString();
		}
		default:
			return null;
		}
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				list.add((Element) n);
		return list;
	}

	private static Element find(String tag, String id) {
		NodeList all = feed.getElementsByTagName(tag);
		for (int i = 0; i < all.getLength(); i++)
			if (((Element) all.item(i)).getAttribute("id").equals(id))
				return (Element) all.item(i);
		return null;
	}

	private static void item(StringBuilder out, String tag, Element e, String[][] fields) {
		out.append('<').append(tag).append(">\n");
		fields(out, e, fields);
		out.append("</").append(tag).append(">\n");
	}

	private static void fields(StringBuilder out, Element e, String[][] fields) {
		for (String[] f : fields)
			out.append('<').append(f[0]).append('>')
					.append(e.getAttribute(f[1]).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(f[0]).append(">\n");
	}
}
