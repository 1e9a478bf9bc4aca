/*
 * Shows a login form, checks that both fields are filled, then runs the login on a background
 * AsyncTask while a status view takes the place of the form. mAuthTask ties the steps together:
 * attemptLogin does nothing while it is set, and onPostExecute clears it before handling the
 * result. On success the login and passkey are read back from GKSActivity.mData and written to the
 * "com.rallarix.LOGIN" preferences, a ListTorrentFragment replaces this one, and mData.init() is
 * called. On failure the password field gets the incorrect-password error.
 */
package com.rallarix.gksandroid.view;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rallarix.gksandroid.R;

/**
 * Fragment de connexion : pseudo et mot de passe, puis récupération de la passkey
 *
 */
public class LoginFragment extends Fragment {

    private EditText mPseudoView;
    private EditText mPasswordView;
    private View mLoginFormView;
    private View mLoginStatusView;

    /**
     * Set from the moment a login starts until onPostExecute runs, so a second button tap or
     * keyboard action during a running login is ignored.
     */
    private UserLoginTask mAuthTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        mPseudoView = v.findViewById(R.id.login_pseudo);
        mPasswordView = v.findViewById(R.id.login_password);
        mLoginFormView = v.findViewById(R.id.login_form);
        mLoginStatusView = v.findViewById(R.id.login_status);

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Logs in for the custom login action or IME_NULL, which Android passes for the
                // Enter key. Returning true consumes the event, and any other action falls back to
                // the default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        v.findViewById(R.id.login_connection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        return v;
    }

    /**
     * Vérifie que les champs sont remplis puis lance la connexion hors du thread de l'interface
     */
    private void attemptLogin() {
        if (mAuthTask != null) {
            return;
        }
        // Errors from an earlier attempt are cleared first, so a field that is now filled does not
        // keep its old message.
        mPseudoView.setError(null);
        mPasswordView.setError(null);

        String pseudo = mPseudoView.getText().toString();
        String password = mPasswordView.getText().toString();

        View focusView = null;
        // Both fields are checked so both can show an error. The pseudo is checked last, so when
        // both are empty the focus goes to the pseudo field.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
        }
        if (TextUtils.isEmpty(pseudo)) {
            mPseudoView.setError(getString(R.string.error_field_required));
            focusView = mPseudoView;
        }

        if (focusView != null) {
            focusView.requestFocus();
        } else {
            // The form is hidden before the task is queued, and onPostExecute shows it again on
            // either outcome.
            showProgress(true);
            mAuthTask = new UserLoginTask();
            // doInBackground reads vars[0] as the pseudo and vars[1] as the password, so the order
            // of these arguments matters.
            mAuthTask.execute(pseudo, password);
        }
    }

    private void showProgress(boolean show) {
        mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Connexion au site ; en cas de succès la session est enregistrée là où GKSActivity la relit
     */
    private class UserLoginTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... vars) {
            try {
                GKSActivity.mData.connexion(vars[0], vars[1]);
                return true;
            } catch (RuntimeException e) {
                // Requête échouée, ou page sans passkey
                Log.w("CONNECT", "connexion refusée : " + e);
                // Any RuntimeException from connexion ends here, so a network failure shows the
                // same incorrect-password message as wrong credentials.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Cleared before anything else so that attemptLogin accepts a new try after a failure.
            mAuthTask = null;
            showProgress(false);

            if (success) {
                // Login and passkey come from mData, not from the typed fields, so the values
                // saved are the ones connexion stored.
                getActivity().getSharedPreferences("com.rallarix.LOGIN", Context.MODE_PRIVATE).edit()
                        .putString("com.rallarix.mLOGIN", GKSActivity.mData.getLogin())
                        .putString("com.rallarix.mPASSKEY", GKSActivity.mData.getPassKey())
                        .apply();

                ((GKSActivity) getActivity()).updateView(new ListTorrentFragment());
                // The new list fragment shows the current list when its view is created, and its
                // update() rereads the list once its ListView exists, so it ends on the right list
                // whichever comes first.
                GKSActivity.mData.init();
            } else {
                // The user stays on the form with the password field focused, ready for another
                // attempt.
                mPasswordView.setError(getString(R.string.error_incorrect_password));
                mPasswordView.requestFocus();
            }
        }
    }
}
