/*
 * Builds the mobile-site URLs, appending the passkey held in the static mUrlFin that DataCenter
 * sets and clears.
 */
package com.rallarix.gksandroid.data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlMapping {
    private static final String mUrlBase = "https://gks.gs/mob/";
    public static String mUrlFin = null;

    public static String getUrlLastTorrent() {
        return mUrlBase + "?k=" + mUrlFin;
    }

    /**
     * The same URL with the passkey hidden, for the log
     */
    public static String getUrlLastTorrentSansCle() {
        // Example: with mUrlFin "abc", "...?k=abc" becomes "...?k=***".
        return getUrlLastTorrent().replace("k=" + mUrlFin, "k=***");
    }

    /**
     * Retourne l'url de recherche
     *
     * @param text
     * @return
     */
    public static String getUrlRecherche(String text) {
        try {
            // Example: "a b&c" becomes "a+b%26c"; UTF-8 is a required Java charset.
            text = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            text = text.replace(" ", "+");
        }
        return mUrlBase + "searchs.php?k=" + mUrlFin + "&search=" + text;
    }
}
