/*
 * Drives GKSActivity under Robolectric against a local HTTPS site process that is started once for
 * the class and stopped after all tests. Before each test the static session (GKSActivity.mData,
 * UrlMapping.mUrlFin) is cleared, and every AsyncTask's background work is routed into a queue.
 * settle() then alternates between the main looper and that queue until both are empty, so every
 * network step, and any task it starts, finishes before the assertions run. Preferences are
 * written directly when a test must begin with a saved session.
 */
package com.rallarix.gksandroid.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.rallarix.gksandroid.R;
import com.rallarix.gksandroid.data.UrlMapping;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What a user does in the app, from GKSActivity, against the site's stand-in (stubs/GksSite.java).
 */
@RunWith(RobolectricTestRunner.class)
public class GKSActivityTest {

    /**
     * The titles expected after login or synchronize. They are compared with equals, so their
     * order matters.
     */
    private static final List<String> LATEST = Arrays.asList("Elephants Dream 1080p", "Debian 12.8 DVD arm64",
            "Project Gutenberg - Les Misérables", "Tears of Steel 1080p", "Ubuntu 24.04 desktop amd64", "Sintel 4K",
            "Big Buck Bunny 1080p", "Debian 12.8 netinst amd64");

    private static Process site;

    @BeforeClass
    public static void startSite() throws Exception {
        // Runs the single-file source program with this JVM's own java launcher. The keystore path
        // and its password come from the stub.keystore and stub.password system properties.
        site = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/GksSite.java", System.getProperty("stub.keystore"), System.getProperty("stub.password"))
                .redirectErrorStream(true).start();
        // Blocks until the process prints its first line. Because stderr is merged, a startup
        // error shows up in the assertion message, and a process that exits without output gives
        // null and fails the assertion.
        String ready = new BufferedReader(new InputStreamReader(site.getInputStream())).readLine();
        assertTrue("site stand-in: " + ready, ready != null && ready.contains("ready"));
    }

    @AfterClass
    public static void stopSite() {
        site.destroy();
    }

    /** AsyncTasks' background work, held until settle() runs it, as a slow network would. */
    private static final List<Runnable> background = new ArrayList<Runnable>();

    @Before
    public void freshStart() {
        // As a new process: no session in memory.
        GKSActivity.mData = null;
        // Also static, and searchQueryIsFormEncoded sets it. Clearing it keeps one test's value
        // from leaking into the next.
        UrlMapping.mUrlFin = null;
        background.clear();
        // From here on no AsyncTask work runs until settle() takes it from the queue.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /**
     * The looper is idled first so that pending main-thread work queues its tasks. After each task
     * runs, the looper is idled again so that onPostExecute runs and can queue follow-up work,
     * such as the list download after a login.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        while (!background.isEmpty()) {
            background.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static GKSActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume, and settle() then finishes
        // whatever network work that started.
        GKSActivity activity = Robolectric.buildActivity(GKSActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * commit is used rather than apply so the session is stored before the activity that reads it
     * is built.
     */
    private static void saveSession() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.rallarix.LOGIN", Context.MODE_PRIVATE).edit()
                .putString("com.rallarix.mLOGIN", "alice").putString("com.rallarix.mPASSKEY", "a1b2c3d4e5f6").commit();
    }

    private static GKSActivity startLoggedIn() {
        saveSession();
        return start(null);
    }

    private static List<String> titles(GKSActivity activity) {
        // getItem is cast to String because ListTorrentFragment fills this list with an
        // ArrayAdapter<String> of titles.
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.fragLT_liste_torrent)).getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add((String) adapter.getItem(i));
        }
        return titles;
    }

    private static GKSActivity search(String query) {
        return start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    /**
     * Fills in both fields, clicks the button and settles. The password view is returned so
     * callers can read its error.
     */
    private static EditText login(GKSActivity activity, String pseudo, String password) {
        ((EditText) activity.findViewById(R.id.login_pseudo)).setText(pseudo);
        EditText passwordView = activity.findViewById(R.id.login_password);
        passwordView.setText(password);
        activity.findViewById(R.id.login_connection).performClick();
        settle();
        return passwordView;
    }

    @Test
    public void startsLoggedOutOnTheLoginFormWithTheSearchMenu() {
        GKSActivity activity = start(null);

        // A fresh start with no saved session leaves mData logged out and puts the login form in
        // the fragment container.
        assertFalse(GKSActivity.mData.isLogged());
        View container = activity.findViewById(R.id.actiGM_fragment_container);
        assertNotNull(container.findViewById(R.id.login_pseudo));
        assertNotNull(container.findViewById(R.id.login_password));
        assertNotNull(container.findViewById(R.id.login_connection));
        // The action bar shows the options menu, with the SearchView as its item's action view.
        assertTrue(activity.getWindow().getDecorView().findViewById(R.id.menu_search_item) instanceof SearchView);
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        GKSActivity activity = start(null);
        String required = activity.getString(R.string.error_field_required);

        // Only the password is empty here, so the error lands on the password field.
        EditText password = login(activity, "alice", "");
        assertEquals(required, password.getError().toString());
        password = login(activity, "", "motdepasse");
        assertEquals(required, ((EditText) activity.findViewById(R.id.login_pseudo)).getError().toString());
        // attemptLogin clears earlier errors, so the empty-password error from the previous call
        // is gone and only the pseudo gets one.
        assertNull(password.getError());

        // Wrong password: the login task returns false, no list fragment is shown, and mData stays
        // logged out.
        password = login(activity, "alice", "mauvais");
        assertEquals(activity.getString(R.string.error_incorrect_password), password.getError().toString());
        assertFalse(GKSActivity.mData.isLogged());
        assertNull(activity.findViewById(R.id.fragLT_liste_torrent));
    }

    @Test
    public void loginShowsTheLatestListAndTheSavedSessionSkipsIt() {
        GKSActivity activity = start(null);
        login(activity, "alice", "motdepasse");

        // After a successful login the list holds the latest torrents, and the passkey has been
        // saved to the preferences.
        assertEquals(LATEST, titles(activity));
        assertEquals("a1b2c3d4e5f6", RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.rallarix.LOGIN", Context.MODE_PRIVATE).getString("com.rallarix.mPASSKEY", null));

        // mData is not cleared between the two starts, so this checks that a second activity goes
        // straight to the list without showing the login form.
        GKSActivity restarted = start(null);
        assertNull(restarted.findViewById(R.id.login_pseudo));
        assertEquals(LATEST, titles(restarted));
    }

    @Test
    public void searchShowsMatchesKeepsTheListWithoutAndSynchronizeBringsTheLatestBack() {
        // A search may start a new process, with only the saved session.
        saveSession();
        List<String> debian = Arrays.asList("Debian 12.8 DVD arm64", "Debian 12.8 netinst amd64");
        // Matching ignores case, so "DEBIAN 12" finds both Debian titles, in the same order as in
        // LATEST.
        assertEquals(debian, titles(search("DEBIAN 12")));
        GKSActivity nothing = search("aucun titre");
        // A search with no match leaves the list from the previous search in place, because mData
        // is static and not reset within a test.
        assertEquals(debian, titles(nothing));

        // Synchronize reloads the latest torrents, replacing the search results.
        shadowOf(nothing).clickMenuItem(R.id.menu_synchronize);
        settle();
        assertEquals(LATEST, titles(nothing));
        // The passkey stays out of the system log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Checks every line logged during this test, including those from the searches and the
            // synchronize.
            assertFalse(item.tag + ": " + item.msg, String.valueOf(item.msg).contains("a1b2c3d4e5f6"));
        }
    }

    @Test
    public void tapOnARowShowsItsTorrentAndAutoGetOpensItsLink() {
        GKSActivity activity = startLoggedIn();
        // Clicks the row of "Sintel 4K", which is index 5 in LATEST.
        shadowOf((ListView) activity.findViewById(R.id.fragLT_liste_torrent)).performItemClick(LATEST.indexOf("Sintel 4K"));
        settle();

        WebView description = activity.findViewById(R.id.fragTD_tv_detail_description);
        // As HTML, not as a data: URI, which the '#' of "&#233;" would cut short.
        String html = shadowOf(description).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Sintel 4K") && html.contains("2010"));
        activity.findViewById(R.id.fragTD_btn_download_torrent).performClick();
        // The download button starts an activity whose data is the AutoGet link for the torrent's
        // id, carrying the saved passkey.
        assertEquals("https://gks.gs/mob/autoget.php?id=3&k=a1b2c3d4e5f6",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // A torrent gone from the site since the list came: a page without AutoGet, and nothing shown.
        GKSActivity gone = startLoggedIn();
        // Edits in place the list that getListTorrentLink returns, and expects a click on row 0 to
        // load this link, which has an id the site has no torrent for.
        GKSActivity.mData.getListTorrentLink().set(0, "https://gks.gs/mob/torrent.php?id=99&k=a1b2c3d4e5f6");
        shadowOf((ListView) gone.findViewById(R.id.fragLT_liste_torrent)).performItemClick(0);
        settle();
        // With no AutoGet link on the page, nothing at all is loaded into the WebView.
        assertNull(shadowOf((WebView) gone.findViewById(R.id.fragTD_tv_detail_description)).getLastLoadDataWithBaseURL());

        GKSActivity offline = startLoggedIn();
        // No active network: the click then loads a plain "not connected" text through loadData
        // instead of the torrent's HTML.
        shadowOf((ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf((ListView) offline.findViewById(R.id.fragLT_liste_torrent)).performItemClick(0);
        settle();
        description = offline.findViewById(R.id.fragTD_tv_detail_description);
        assertEquals("Vous n'etes pas connecté", shadowOf(description).getLastLoadData().data);
    }

    @Test
    public void settingsShowTheLoginAndAClickLogsOut() {
        GKSActivity activity = startLoggedIn();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        settle();

        assertEquals("Options", activity.getActionBar().getTitle());
        ListView preferences = activity.findViewById(android.R.id.list);
        // The first preference row is titled with the saved login.
        assertEquals("alice", ((android.preference.Preference) preferences.getAdapter().getItem(0)).getTitle());
        // Clicking that row logs out at once, without a confirmation step.
        shadowOf(preferences).performItemClick(0);
        assertFalse(GKSActivity.mData.isLogged());

        // Opening the settings again while logged out brings up the login form instead.
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        settle();
        assertNotNull(activity.findViewById(R.id.login_pseudo));
    }

    @Test
    public void searchQueryIsFormEncoded() {
        // A fixed key lets the test check the full URL. Form encoding turns the space into '+',
        // '&' into %26 and 'é' into its UTF-8 bytes %C3%A9.
        UrlMapping.mUrlFin = "k1";
        assertEquals("https://gks.gs/mob/searchs.php?k=k1&search=a+b%26c%C3%A9", UrlMapping.getUrlRecherche("a b&cé"));
    }
}
