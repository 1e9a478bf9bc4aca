package com.rallarix.gksandroid.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rallarix.gksandroid.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Fragment affichant la liste des torrents du modèle (derniers torrents ou résultats de recherche)
 *
 */
public class ListTorrentFragment extends Fragment implements Observer {

    private OnFragmentInteractionListener mListener;

    private ListView mListView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (OnFragmentInteractionListener) activity;
        GKSActivity.mData.addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_torrent, container, false);

        mListView = v.findViewById(R.id.fragLT_liste_torrent);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onTorrentSelected(position);
            }
        });
        afficherListe();
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        GKSActivity.mData.deleteObserver(this);
        mListener = null;
    }

    /**
     * Appelé par le modèle après chaque téléchargement
     */
    @Override
    public void update(Observable observable, Object data) {
        if (mListView != null) {
            afficherListe();
        }
    }

    /**
     * Le modèle remplace ses listes à chaque téléchargement : on relit donc la liste courante
     */
    private void afficherListe() {
        mListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.torrent_item, R.id.itemTorrent,
                GKSActivity.mData.getListTorrentTitre()));
    }

    /**
     * Interface implémentée par l'activité pour être prévenue d'un choix dans la liste
     */
    public interface OnFragmentInteractionListener {
        void onTorrentSelected(int position);
    }
}
