package com.rallarix.gksandroid.data;

import android.util.Log;
import android.util.Pair;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NetworkConnection {

    /**
     * Posts the login form and extracts the passkey between "k=" and the next double quote. For
     * example, a body containing ?k=abc" yields "abc". If "k=" is absent (login refused), it throws
     * HttpRequestException. With no closing quote, charAt throws StringIndexOutOfBoundsException.
     */
    public static String connexion(String login, String pwd) {
        String cle = "";
        char c;
        Map<String, String> bodyKeyValues = new HashMap<String, String>();
        bodyKeyValues.put("loginpost", "loginpost");
        bodyKeyValues.put("username", login);
        bodyKeyValues.put("password", pwd);
        bodyKeyValues.put("submit", "submit-value");
        String body = HttpRequest.post("https://gks.gs/mob/").form(bodyKeyValues).body();
        // La clé se trouve entre "k=" et le guillemet suivant
        int index = body.indexOf("k=") + 2;
        if (index < 2) {
            throw new HttpRequest.HttpRequestException(new IOException("Pas de clé : connexion refusée"));
        }
        while ((c = body.charAt(index)) != '"') {
            cle += c;
            index++;
        }
        return cle;
    }

    /**
     * Permet de récupérer une liste d'objet torrent contenue sur @url
     *
     * @param url
     * @return ArrayList<Torrent>
     * @throws IOException
     */
    public static ArrayList<Torrent> getListTorrent(String url) throws IOException {
        ArrayList<Torrent> torrs = new ArrayList<Torrent>();

        Elements listTorrent;

        // "abs:href" makes jsoup resolve relative links against the page URL.
        listTorrent = Jsoup.connect(url).get().select("ul[data-role=listview] > li");

        Torrent torr;

        for (Element s : listTorrent) {
            torr = new Torrent();
            torr.setLink(s.select("a").first().attr("abs:href"));
            torr.setTitle(s.text());
            torrs.add(torr);
        }
        return torrs;
    }

    /**
     * Returns (links, titles) with matching indexes. The first list item must have inner HTML
     * exactly "Torrents", otherwise IOException, as for a page with no list item.
     */
    public static Pair<List<String>, List<String>> getListsTorrent(String url) throws IOException {
        // Initialisation

        List<String> texts = new ArrayList<String>();
        List<String> links = new ArrayList<String>();

        Elements listTorrent;

        listTorrent = Jsoup.connect(url).get().select("ul[data-role=listview] > li");

        if (listTorrent.isEmpty() || !listTorrent.get(0).html().equals("Torrents")) {
            throw new IOException("Pas de liste de torrents");
        } else {
            // The header item is dropped so that index 0 is the first torrent.
            listTorrent.remove(0);

            for (Element s : listTorrent) {
                try {
                    // An item without an <a> or a <p> makes first() return null. That
                    // NullPointerException is turned into IOException "Pas de résultat".
                    links.add(s.select("a").first().attr("abs:href"));
                    texts.add(s.select("p").first().text());
                } catch (NullPointerException e) {
                    throw new IOException("Pas de résultat");
                }

            }
        }
        return new Pair<List<String>, List<String>>(links, texts);
    }

    /**
     * permet de récupérer le torrent contenu sur @url son titre qu'il aura ( le titre n'est pas automatiquement récupéré)
     * </p>
     * ATTENTION ! Le titre entré ne sera pas vérifié
     *
     * @param title , le titre à donner au torrent
     * @param url
     * @return
     * @throws IOException
     */
    public static Torrent getTorrent(String title, String url) throws IOException {

        Torrent torr = new Torrent();
        Document doc = Jsoup.connect(url).get();
        Log.w("GETTORRENT", doc.select("ul[data-role=listview]").html());

        torr.setTitle(title);
        // The description is the raw inner HTML of the listview, later shown as HTML in a WebView.
        torr.setDescription(doc.select("ul[data-role=listview]").html());
        try {
            torr.setLink(doc.select("#torrentautoget").first().attr("abs:href"));
        } catch (NullPointerException e) {
            // Pas d'élément #torrentautoget
            throw new IOException("Pas de lien AutoGet");
        }
        return torr;
    }
}
