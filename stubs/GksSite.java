// A stand-in for the site's mobile pages (https://gks.gs/mob/), for tests and tries on this machine.
// Not the site: a small HTTPS server on 127.0.0.1:443 that computes every page from a data file.
// Run: java stubs/GksSite.java KEYSTORE.p12 PASSWORD [DATA, default stubs/site.txt]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GksSite {

    record User(String login, String password, String passkey) {}

    record Torrent(int id, String title, String description) {}

    static final List<User> users = new ArrayList<>();
    static final List<Torrent> torrents = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of(args.length > 2 ? args[2] : "stubs/site.txt"), UTF_8)) {
            String[] f = line.split("\t");
            if (f[0].equals("user")) {
                users.add(new User(f[1], f[2], f[3]));
            } else if (f[0].equals("torrent")) {
                torrents.add(new Torrent(Integer.parseInt(f[1]), f[2], f[3]));
            }
        }
        torrents.sort(Comparator.comparingInt(Torrent::id).reversed()); // newest first

        char[] password = args[1].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args[0]))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/mob/", GksSite::handle);
        server.start();
        System.out.println("GksSite ready on https://gks.gs/mob/");
    }

    static void handle(HttpExchange ex) throws IOException {
        String page;
        int status = 200;
        if (ex.getRequestMethod().equals("POST")) {
            page = login(params(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        } else {
            Map<String, String> query = params(ex.getRequestURI().getRawQuery());
            String key = query.get("k");
            String path = ex.getRequestURI().getPath();
            if (users.stream().noneMatch(u -> u.passkey().equals(key))) {
                page = page("<p>Connectez-vous</p>");
            } else if (path.equals("/mob/")) {
                page = list(torrents, key);
            } else if (path.equals("/mob/searchs.php")) {
                String search = query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
                page = list(torrents.stream().filter(t -> t.title().toLowerCase(Locale.ROOT).contains(search))
                        .collect(Collectors.toList()), key);
            } else if (path.equals("/mob/torrent.php")) {
                page = detail(query.get("id"), key);
            } else {
                page = "Page introuvable";
                status = 404;
            }
        }
        byte[] body = page.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Right credentials: a page whose links carry the passkey; wrong ones: a page with no key. */
    static String login(Map<String, String> form) {
        for (User u : users) {
            if (u.login().equals(form.get("username")) && u.password().equals(form.get("password"))) {
                return "<html><body><a href=\"./?k=" + u.passkey() + "\">Torrents</a>"
                        + " <a href=\"searchs.php?k=" + u.passkey() + "\">Recherche</a></body></html>";
            }
        }
        return page("<p>Identifiants incorrects.</p>");
    }

    static String list(List<Torrent> shown, String key) {
        StringBuilder items = new StringBuilder("<li>Torrents</li>");
        for (Torrent t : shown) {
            items.append("<li><a href=\"torrent.php?id=").append(t.id()).append("&amp;k=").append(key)
                    .append("\"><p>").append(escape(t.title())).append("</p></a></li>");
        }
        if (shown.isEmpty()) {
            items.append("<li>Aucun torrent trouvé</li>");
        }
        return listview(items.toString());
    }

    static String detail(String id, String key) {
        for (Torrent t : torrents) {
            if (String.valueOf(t.id()).equals(id)) {
                return listview("<li>" + escape(t.title()) + "</li><li>" + t.description() + "</li>")
                        .replace("</body>", "<a id=\"torrentautoget\" href=\"autoget.php?id=" + t.id()
                                + "&amp;k=" + key + "\">AutoGet</a></body>");
            }
        }
        return listview("<li>Torrent introuvable</li>");
    }

    static String listview(String items) {
        return page("<ul data-role=\"listview\">" + items + "</ul>");
    }

    static String page(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>GKS</title></head><body>" + body
                + "</body></html>";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Map<String, String> params(String encoded) {
        Map<String, String> map = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return map;
    }
}
