package com.rallarix.gksandroid.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import com.rallarix.gksandroid.R;
import com.rallarix.gksandroid.data.DataCenter;
import com.rallarix.gksandroid.data.UrlMapping;

/**
 * GKSActivity est l'activité mère de toute l'application
 *
 */
public class GKSActivity extends Activity implements ListTorrentFragment.OnFragmentInteractionListener {

    /**
     * Single shared model. Fragments read it through GKSActivity.mData, so it outlives any one
     * activity instance.
     */
    public static DataCenter mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check si l'utilisateur est déjà connecté dans les préférences
        SharedPreferences sharedPref = getSharedPreferences("com.rallarix.LOGIN", Context.MODE_PRIVATE);
        String login = sharedPref.getString("com.rallarix.mLOGIN", null);
        String passkey = sharedPref.getString("com.rallarix.mPASSKEY", null);

        Intent intent = getIntent();
        // The search branch reuses mData, or makes it from the stored session in a new process.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // Recherche si la personne a lancé une recherche
            String query = intent.getStringExtra(SearchManager.QUERY);

            if (mData == null) {
                mData = login == null || passkey == null ? new DataCenter() : new DataCenter(login, passkey);
            }
            mData.recherche(query);

        } else {

            // Both stored values must be present to restore the session. If either is missing, the
            // app starts logged out.
            if (login == null || passkey == null) {
                mData = new DataCenter();
            } else {
                mData = new DataCenter(login, passkey);
            }

            mData.init();
        }

        // Mise à jour de la vue
        ListTorrentFragment listTorrent = new ListTorrentFragment();
        // This runs before setContentView. It works because commit() only schedules the
        // transaction, which executes after the layout containing the container exists.
        updateView(listTorrent);

        setContentView(R.layout.activity_gks_main);

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_principal, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search_item).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retour = true;
        switch (item.getItemId()) {
            case R.id.menu_search:
                // la recherche a été selectionnée
                onSearchRequested();
                break;
            case R.id.menu_synchronize:
                Log.w("SYNCHRO", UrlMapping.getUrlLastTorrentSansCle());
                // Refetches the latest list, the same as at startup. Observers are notified once
                // the download finishes.
                mData.init();
                break;
            case R.id.menu_settings:
                updateView(new SettingsFragment());
                break;
            default:
                retour = super.onOptionsItemSelected(item);
                break;
        }

        return retour;
    }

    @Override
    public void onTorrentSelected(int position) {
        // La vue est mise à jour avec les détails du torrent
        updateView(TorrentDetailsFragment.newInstance(position));
    }

    /**
     * Affiche le fragment donné, ou le fragment de connexion si l'utilisateur n'est pas connecté
     *
     * @return true si le fragment donné a été affiché
     */
    boolean updateView(Fragment frag) {
        Log.w("CONNECT", "etat de la connexion :" + mData.isLogged());

        // On créé une transaction pour modifier le contenu du fragement
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        boolean etat;
        if (mData.isLogged()) {
            transaction.replace(R.id.actiGM_fragment_container, frag);
            transaction.addToBackStack(null);

            // Commit the transaction
            transaction.commit();
            etat = true;
        } else {

            // On remplace le fragement actuelle par le fragement dédié à la
            // connexion
            transaction.replace(R.id.actiGM_fragment_container, new LoginFragment());

            transaction.addToBackStack(null);

            transaction.commit();

            etat = false;
        }

        return etat;
    }
}
