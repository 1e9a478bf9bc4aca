/*
 * Shows the preferences screen titled "Options", where the pseudo entry displays the current login
 * and logs the user out when tapped.
 */
package com.rallarix.gksandroid.view;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.rallarix.gksandroid.R;

/**
 * Le fragment permettant de gérer les préférences
 *
 */
public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().getActionBar().setTitle("Options");

        getActivity().getActionBar().setHomeButtonEnabled(true);

        addPreferencesFromResource(R.xml.preferences);

        Preference connectPreference = findPreference("pref_sett_pseudo");

        connectPreference.setTitle(GKSActivity.mData.getLogin());

        connectPreference.setSummary("Cliquez pour vous déconnecter");

        connectPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Clears only the session in GKSActivity.mData and the URL key, not the login and
                // passkey saved in SharedPreferences; returning true marks the click as handled.
                GKSActivity.mData.deconnexion();
                return true;
            }
        });
    }
}
