/*
 * Shows one torrent, chosen by its index in the shared lists of GKSActivity.mData. newInstance
 * stores the position in the arguments, and onCreate reads the title and link at that index.
 * onCreateView inflates the layout and, if a network is connected, starts InitPage, which fetches
 * the detail page through NetworkConnection.getTorrent off the UI thread. Back on the UI thread,
 * InitPage puts the page's list HTML into the WebView and arms the download button to open the
 * autoget link. The lists must not change between the list screen and this fragment, or the index
 * may name another torrent.
 */
package com.rallarix.gksandroid.view;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.rallarix.gksandroid.R;
import com.rallarix.gksandroid.data.NetworkConnection;
import com.rallarix.gksandroid.data.Torrent;

import java.io.IOException;

/**
 * Fragment contenant les détails sur un torrent
 *
 */
public class TorrentDetailsFragment extends Fragment {
    public static final String ARG_POSITION = "com.rallarix.gksandroid.POSITIONDANSLALISTE";

    private String title;
    private String link;

    private WebView mWb_TorDescription;
    private Button mBtn_TorAutoGetIt;

    private Torrent mTorrent;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment torrent_detail.
     */
    public static TorrentDetailsFragment newInstance(int position) {
        TorrentDetailsFragment fragment = new TorrentDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(TorrentDetailsFragment.ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public TorrentDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The default -1 makes get throw IndexOutOfBoundsException when the argument is
            // absent.
            int position = getArguments().getInt(TorrentDetailsFragment.ARG_POSITION, -1); // position dans la liste

            // La position étant connu, on peut récupérer les infos correspondantes dans le modèle
            title = GKSActivity.mData.getListTorrentTitre().get(position);
            link = GKSActivity.mData.getListTorrentLink().get(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_torrent_details, container, false);

        mWb_TorDescription = v.findViewById(R.id.fragTD_tv_detail_description);

        mBtn_TorAutoGetIt = v.findViewById(R.id.fragTD_btn_download_torrent);
        // Stays unclickable, with no listener, until InitPage succeeds.
        mBtn_TorAutoGetIt.setClickable(false);
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, hence the null test.
        if (networkInfo != null && networkInfo.isConnected()) {
            new InitPage().execute();

        } else {
            Log.w("CONNEXION", "pas de connexion");
            mWb_TorDescription.loadData("Vous n'etes pas connecté", "text/plain", "UTF-8");
        }
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Needs mTorrent, which InitPage sets only on success; before that it is null.
     */
    public void onClickBtnTorLink(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri autoget = Uri.parse(mTorrent.getLink());
        i.setData(autoget);
        startActivity(i);
    }

    private class InitPage extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... vars) {
            try {
                // The title is passed through unchecked; only the link's page is fetched.
                mTorrent = NetworkConnection.getTorrent(title, link);
                return true;
            } catch (IOException e) {
                Log.w("ERROR", e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On false, for example when the page has no #torrentautoget link, the description
            // stays empty and the button stays disabled.
            if (result) {
                mBtn_TorAutoGetIt.setClickable(true);

                mBtn_TorAutoGetIt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        Uri autoget = Uri.parse(mTorrent.getLink());
                        i.setData(autoget);
                        startActivity(i);
                    }
                });

                // Passes the page's raw HTML as is, so '#' and '%' are not read as URI syntax.
                mWb_TorDescription.loadDataWithBaseURL(null, mTorrent.getDescription(), "text/html", "UTF-8", null);
            }
        }

    }
}
