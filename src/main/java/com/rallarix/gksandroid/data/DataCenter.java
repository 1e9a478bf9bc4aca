/*
 * Holds the session (login, passkey, logged flag) and the latest torrent list as two parallel
 * lists, links and titles, where index i of each describes the same torrent. Both the two-argument
 * constructor and connexion copy the passkey into the static UrlMapping.mUrlFin, which every URL
 * built later reads. So a session must be set before init, update or recherche if their URLs are
 * to carry a key. Each of those three starts an AsyncTask that fetches a page through
 * NetworkConnection.getListsTorrent off the UI thread, replaces both lists, and then, back on the
 * UI thread, notifies Observers if still logged in.
 */
package com.rallarix.gksandroid.data;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class DataCenter extends Observable {

    private String login;
    private String passkey;
    private boolean logged;

    /**
     * Each successful fetch assigns new lists instead of filling these, so a list reference
     * obtained earlier keeps its old contents.
     */
    private List<String> mListTorrentLink;
    private List<String> mListTorrentTitre;

    public DataCenter() {
        mListTorrentLink = new ArrayList<String>();
        mListTorrentTitre = new ArrayList<String>();
        logged = false;
    }

    /**
     * Restores a stored session without any network call; logged becomes true without the passkey
     * being checked.
     */
    public DataCenter(String login, String passkey) {
        this();
        this.login = login;
        this.passkey = passkey;
        UrlMapping.mUrlFin = passkey;
        logged = true;
    }

    /**
     * Blocking network call, to be run off the UI thread; if NetworkConnection.connexion throws,
     * no field here has changed yet.
     */
    public void connexion(String login, String pwd) throws HttpRequest.HttpRequestException {
        passkey = NetworkConnection.connexion(login, pwd);
        UrlMapping.mUrlFin = passkey;
        this.login = login;
        logged = true;
    }

    public void init() {
        new DownloadXmlTask().execute();
    }

    public void update() {
        new DownloadXmlTask().execute();
    }

    public void recherche(String text) {
        new DownloadSearch().execute(text);
    }

    public boolean isLogged() {
        return logged;
    }

    public String getLogin() {
        return login;
    }

    public String getPassKey() {
        return passkey;
    }

    /**
     * Clearing mUrlFin makes URLs built afterwards carry the text k=null.
     */
    public void deconnexion() {
        this.login = null;
        this.passkey = null;
        logged = false;
        UrlMapping.mUrlFin = null;
    }

    public List<String> getListTorrentTitre() {
        return mListTorrentTitre;
    }

    public List<String> getListTorrentLink() {
        return mListTorrentLink;
    }

    /**
     * Ignores its arguments and fetches the latest-torrents page.
     */
    private class DownloadXmlTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... vars) {
            try {
                Pair<List<String>, List<String>> c = NetworkConnection.getListsTorrent(UrlMapping.getUrlLastTorrent());
                mListTorrentLink = c.first;
                mListTorrentTitre = c.second;
                Log.w("MAP-URL", UrlMapping.getUrlLastTorrentSansCle());
                return true;
            } catch (IOException e) {
                Log.w("ERROR", e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Observers hear of success and failure alike, but only while logged in; after
            // deconnexion mid-fetch, the lists may still have been replaced.
            if (isLogged()) {
                setChanged();
                notifyObservers();
            }
        }

    }

    private class DownloadSearch extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... vars) {
            try {
                // vars[0] is the text handed to recherche.
                Pair<List<String>, List<String>> c = NetworkConnection.getListsTorrent(UrlMapping.getUrlRecherche(vars[0]));
                mListTorrentLink = c.first;
                mListTorrentTitre = c.second;
                Log.w("MAP-URL", UrlMapping.getUrlLastTorrentSansCle());
                return true;
            } catch (IOException e) {
                Log.w("ERROR", e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (isLogged()) {
                setChanged();
                notifyObservers();
            }
        }

    }

}
