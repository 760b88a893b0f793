/*
 * Stand-in for the park feed server (http://<host>/xml.php?method=...) that the app reads from.
 * The real server is not available; this small replacement serves the same methods in the shapes
 * the app's parsers (com.renvotro.parser.*) read, computed from a data file (default
 * stubs/parkfeed.xml) and the request. Waits posted with setwait/setwaitrest are kept in memory
 * and served by every later read until the data is loaded again. Icon URLs in the data point at
 * /icon.png, answered with the placeholder image next to the data file (stubs/icon.png).
 *
 * Only JDK classes are used, and the data file is read with the tiny reader below rather than a
 * javax.xml factory, so it behaves the same inside Robolectric's sandbox class loader.
 */
package parkfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParkFeedServer {

    /** Default data file, relative to the project directory (the working directory of tests). */
    public static final String DEFAULT_DATA = "stubs/parkfeed.xml";
    public static final int PORT = 80;

    // Output element -> data file attribute, in the order they are written.
    private static final String[][] STUDIO = {
        {"studioid", "id"}, {"studioname", "name"}, {"indendependent", "independent"}};
    private static final String[][] PARK = {
        {"parkid", "id"}, {"parkname", "name"}, {"parkicon", "icon"}, {"parkstart", "start"},
        {"parkclose", "close"}, {"parkopen", "open"}, {"latitude", "lat"}, {"longitude", "lon"}};
    private static final String[][] LAND = {{"landid", "id"}, {"landname", "name"}};
    private static final String[][] RIDE_IN_LIST = {
        {"rideid", "id"}, {"ridename", "name"}, {"ridewaittime", "wait"},
        {"longitude", "lon"}, {"latitude", "lat"}};
    private static final String[][] RIDE = {
        {"rideid", "id"}, {"ridename", "name"}, {"rideicon", "icon"}, {"ridewaittime", "wait"},
        {"ridedesc", "desc"}, {"longitude", "lon"}, {"latitude", "lat"}, {"ridelength", "length"},
        {"fastpass", "fastpass"}, {"height", "height"}, {"age", "age"}};
    private static final String[][] RESTAURANT = {
        {"restid", "id"}, {"restname", "name"}, {"resticon", "icon"}, {"service", "service"},
        {"restdesc", "desc"}, {"waittime", "wait"}, {"longitude", "lon"}, {"latitude", "lat"}};

    // Data file schema: the fields each element must have and the children it may have.
    private static final Map<String, String[][]> FIELDS = Map.of(
        "feed", new String[0][], "studio", STUDIO, "park", PARK, "land", LAND,
        "ride", RIDE, "restaurant", RESTAURANT);
    private static final Map<String, List<String>> CHILDREN = Map.of(
        "feed", List.of("studio"), "studio", List.of("park"),
        "park", List.of("land", "restaurant"), "land", List.of("ride", "restaurant"),
        "ride", List.of(), "restaurant", List.of());

    private static final Pattern TAG = Pattern.compile(
        "<(/?)([A-Za-z_][\\w.-]*)((?:\\s+[\\w.-]+\\s*=\\s*\"[^\"]*\")*)\\s*(/?)>");
    private static final Pattern ATTR = Pattern.compile("([\\w.-]+)\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#x[0-9a-fA-F]+|lt|gt|amp|quot|apos);");
    private static final Pattern INT = Pattern.compile("-?[0-9]{1,6}");

    private static final Object LOCK = new Object();
    private static HttpServer server;
    private static Node feed;      // guarded by LOCK
    private static byte[] icon;    // guarded by LOCK; null if there is no icon file

    /** Runs the server until the process is killed. Optional argument: the data file. */
    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? args[0] : DEFAULT_DATA);
        System.out.println("park feed stand-in listening on 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }

    /** Starts the server (once) and loads the default data file. */
    public static synchronized void start() {
        start(DEFAULT_DATA);
    }

    /**
     * The first call binds 127.0.0.1:80; every call (re)loads the data from the given file, dropping
     * waits posted earlier. If the port is already held by this server started from another class
     * loader (another Robolectric sandbox), that server is asked to reload the file instead.
     */
    public static synchronized void start(String dataFile) {
        Path path = Paths.get(dataFile).toAbsolutePath();
        load(path);
        if (server != null) {
            return;
        }
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(
                InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), PORT), 50);
        } catch (BindException e) {
            reloadRunningServer(path, e);
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.createContext("/", ParkFeedServer::handle);
        s.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "parkfeed");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
    }

    /** Stops the server, so that the app's downloads fail; the next start binds again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void load(Path path) {
        Node root;
        byte[] png = null;
        try {
            root = parse(Files.readString(path, StandardCharsets.UTF_8));
            if (!root.tag.equals("feed")) {
                throw new IllegalArgumentException("the root element must be <feed>");
            }
            check(root, new HashMap<>());
            Path iconFile = path.resolveSibling("icon.png");
            if (!Files.isRegularFile(iconFile)) {
                iconFile = Paths.get("stubs/icon.png");
            }
            if (Files.isRegularFile(iconFile)) {
                png = Files.readAllBytes(iconFile);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + path, e);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(path + ": " + e.getMessage(), e);
        }
        synchronized (LOCK) {
            feed = root;
            icon = png;
        }
    }

    private static void reloadRunningServer(Path path, BindException cause) {
        try {
            URL url = new URL("http://127.0.0.1:" + PORT + "/reload?file="
                + URLEncoder.encode(path.toString(), StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            c.setRequestMethod("POST");
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            int code = c.getResponseCode();
            c.disconnect();
            if (code != 200) {
                throw new IllegalStateException("port " + PORT + " is taken; reload answered " + code);
            }
        } catch (IOException e) {
            IllegalStateException ise = new IllegalStateException(
                "port " + PORT + " is taken by something other than the park feed stand-in", e);
            ise.addSuppressed(cause);
            throw ise;
        }
    }

    // ---- HTTP ----

    private record Reply(int status, String type, byte[] body) {
        static Reply xml(String text) {
            return new Reply(200, "text/xml; charset=UTF-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + text).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=UTF-8",
                (text + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            try (InputStream in = ex.getRequestBody()) {
                in.readAllBytes();
            }
            Reply reply;
            try {
                reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                    query(ex.getRequestURI().getRawQuery()));
            } catch (RuntimeException e) {
                reply = Reply.text(500, "error: " + e);
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
                ex.sendResponseHeaders(reply.status(), -1);
            } else {
                ex.sendResponseHeaders(reply.status(), reply.body().length);
                ex.getResponseBody().write(reply.body());
            }
        } catch (IOException | RuntimeException e) {
            // The client went away or the exchange broke; nothing more to do for it.
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8).trim());
            } catch (IllegalArgumentException e) {
                q.put("", "bad encoding"); // marks the request as bad, see route
            }
        }
        return q;
    }

    private static Reply route(String method, String path, Map<String, String> q) {
        if (q.containsKey("")) {
            return Reply.text(400, "bad query string");
        }
        switch (path) {
            case "/xml.php":
                synchronized (LOCK) {
                    return answer(q);
                }
            case "/icon.png":
                synchronized (LOCK) {
                    return icon == null ? Reply.text(404, "no icon file")
                        : new Reply(200, "image/png", icon);
                }
            case "/reload":
                if (!method.equalsIgnoreCase("POST") || q.get("file") == null) {
                    return Reply.text(400, "POST /reload?file=<data file>");
                }
                try {
                    load(Paths.get(q.get("file")));
                    return Reply.text(200, "reloaded");
                } catch (RuntimeException e) {
                    return Reply.text(400, "cannot load: " + e.getMessage());
                }
            default:
                return Reply.text(404, "not found: " + path);
        }
    }

    private static Reply answer(Map<String, String> q) {
        String method = q.getOrDefault("method", "");
        StringBuilder out = new StringBuilder();
        switch (method) {
            case "getpark":
                out.append("<studios>\n");
                for (Node studio : feed.children("studio")) {
                    out.append("<studio>\n");
                    fields(out, studio, STUDIO); // the flag comes before the first park
                    for (Node park : studio.children("park")) {
                        item(out, "park", park, PARK);
                    }
                    out.append("</studio>\n");
                }
                return Reply.xml(out.append("</studios>\n").toString());
            case "getride":
            case "getrest": {
                boolean rides = method.equals("getride");
                Node park = find("park", q.get("parkid"));
                out.append("<lands>\n");
                for (Node land : park == null ? List.<Node>of() : park.children("land")) {
                    List<Node> items = land.children(rides ? "ride" : "restaurant");
                    if (items.isEmpty()) {
                        continue; // a land is listed only with something to show in it
                    }
                    out.append("<land>\n");
                    fields(out, land, LAND);
                    for (Node n : items) {
                        item(out, rides ? "ride" : "restaurant", n, rides ? RIDE_IN_LIST : RESTAURANT);
                    }
                    out.append("</land>\n");
                }
                return Reply.xml(out.append("</lands>\n").toString());
            }
            case "getindrest": {
                Node park = find("park", q.get("parkid"));
                out.append("<restaurants>\n");
                for (Node n : park == null ? List.<Node>of() : park.all("restaurant")) {
                    item(out, "restaurant", n, RESTAURANT);
                }
                return Reply.xml(out.append("</restaurants>\n").toString());
            }
            case "getridedetail":
            case "getrestdetail": {
                boolean ride = method.equals("getridedetail");
                Node n = find(ride ? "ride" : "restaurant", q.get(ride ? "rideid" : "restid"));
                String root = ride ? "rides" : "restaurants";
                out.append('<').append(root).append(">\n");
                if (n != null) {
                    item(out, ride ? "ride" : "restaurant", n, ride ? RIDE : RESTAURANT);
                }
                return Reply.xml(out.append("</").append(root).append(">\n").toString());
            }
            case "setwait":
            case "setwaitrest": {
                boolean ride = method.equals("setwait");
                String id = q.get(ride ? "rideid" : "restid");
                String wait = q.get("wait");
                if (id == null || id.isEmpty() || wait == null || !INT.matcher(wait).matches()
                        || Integer.parseInt(wait) < -1) {
                    return Reply.text(400, "need " + (ride ? "rideid" : "restid")
                        + " and wait (whole minutes, -1 for closed)");
                }
                Node n = find(ride ? "ride" : "restaurant", id);
                if (n == null) {
                    return Reply.text(404, "no " + (ride ? "ride " : "restaurant ") + id);
                }
                n.attrs.put("wait", String.valueOf(Integer.parseInt(wait)));
                return Reply.text(200, "wait of " + (ride ? "ride " : "restaurant ") + id
                    + " is now " + n.attrs.get("wait"));
            }
            default:
                return Reply.text(400, "unknown method: " + method);
        }
    }

    private static Node find(String tag, String id) {
        if (id == null) {
            return null;
        }
        for (Node n : feed.all(tag)) {
            if (n.attrs.get("id").equals(id)) {
                return n;
            }
        }
        return null;
    }

    private static void item(StringBuilder out, String tag, Node n, String[][] table) {
        out.append('<').append(tag).append(">\n");
        fields(out, n, table);
        out.append("</").append(tag).append(">\n");
    }

    private static void fields(StringBuilder out, Node n, String[][] table) {
        for (String[] f : table) {
            out.append('<').append(f[0]).append('>').append(escape(n.attrs.get(f[1])))
                .append("</").append(f[0]).append(">\n");
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");
    }

    // ---- data file ----

    /** An element of the data file: its tag, attributes and child elements (text is not kept). */
    private static final class Node {
        final String tag;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<Node> kids = new ArrayList<>();

        Node(String tag) {
            this.tag = tag;
        }

        List<Node> children(String t) {
            List<Node> list = new ArrayList<>();
            for (Node k : kids) {
                if (k.tag.equals(t)) {
                    list.add(k);
                }
            }
            return list;
        }

        /** All elements with the given tag below this one, in document order. */
        List<Node> all(String t) {
            List<Node> list = new ArrayList<>();
            for (Node k : kids) {
                if (k.tag.equals(t)) {
                    list.add(k);
                }
                list.addAll(k.all(t));
            }
            return list;
        }
    }

    /** Reads elements and attributes; comments, the XML declaration and whitespace are skipped. */
    private static Node parse(String text) {
        text = text.replaceAll("(?s)<!--.*?-->|<\\?.*?\\?>", " ");
        Deque<Node> open = new ArrayDeque<>();
        Node root = null;
        Matcher m = TAG.matcher(text);
        int pos = 0;
        while (m.find()) {
            if (!text.substring(pos, m.start()).isBlank()) {
                throw new IllegalArgumentException("unexpected text before " + m.group());
            }
            pos = m.end();
            if (m.group(1).isEmpty()) {
                Node n = new Node(m.group(2));
                Matcher a = ATTR.matcher(m.group(3));
                while (a.find()) {
                    if (n.attrs.put(a.group(1), unescape(a.group(2))) != null) {
                        throw new IllegalArgumentException("repeated attribute in " + m.group());
                    }
                }
                if (open.isEmpty()) {
                    if (root != null) {
                        throw new IllegalArgumentException("second root element " + m.group());
                    }
                    root = n;
                } else {
                    open.peek().kids.add(n);
                }
                if (m.group(4).isEmpty()) {
                    open.push(n);
                }
            } else if (!m.group(3).isEmpty() || !m.group(4).isEmpty()
                    || open.isEmpty() || !open.pop().tag.equals(m.group(2))) {
                throw new IllegalArgumentException("unmatched " + m.group());
            }
        }
        if (!text.substring(pos).isBlank() || !open.isEmpty() || root == null) {
            throw new IllegalArgumentException("not a complete element tree");
        }
        return root;
    }

    private static String unescape(String s) {
        Matcher m = ENTITY.matcher(s);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String e = m.group(1);
            String r = switch (e) {
                case "lt" -> "<";
                case "gt" -> ">";
                case "amp" -> "&";
                case "quot" -> "\"";
                case "apos" -> "'";
                default -> new String(Character.toChars(e.startsWith("#x")
                    ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))));
            };
            m.appendReplacement(out, Matcher.quoteReplacement(r));
        }
        return m.appendTail(out).toString();
    }

    /** Checks the element tree against the schema; ids are unique per element kind. */
    private static void check(Node n, Map<String, Set<String>> ids) {
        String where = "<" + n.tag + (n.attrs.containsKey("id") ? " id=\"" + n.attrs.get("id") + "\"" : "") + ">";
        for (String[] f : FIELDS.get(n.tag)) {
            if (!n.attrs.containsKey(f[1])) {
                throw new IllegalArgumentException(where + " lacks attribute " + f[1]);
            }
        }
        if (n.attrs.containsKey("wait") && !INT.matcher(n.attrs.get("wait")).matches()) {
            throw new IllegalArgumentException(where + " wait is not a whole number");
        }
        if (n.attrs.containsKey("id") && !ids.computeIfAbsent(n.tag, k -> new HashSet<>()).add(n.attrs.get("id"))) {
            throw new IllegalArgumentException("repeated " + where);
        }
        for (Node k : n.kids) {
            if (!CHILDREN.get(n.tag).contains(k.tag)) {
                throw new IllegalArgumentException("<" + k.tag + "> is not allowed in " + where);
            }
            check(k, ids);
        }
    }
}
