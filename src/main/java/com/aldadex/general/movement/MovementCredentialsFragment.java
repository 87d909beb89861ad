/*
 * Shows and saves Centuri and Medinet usernames and passwords, either as a dialog or embedded in a
 * hosting page. The form is prefilled from the pairs cached on Global. Saving checks each pair,
 * writes the complete ones through the static write methods and records in shared preferences that
 * the form was shown. The static write and get methods keep Global's in-memory pairs and the
 * encrypted copies in shared preferences in step, encrypting, decrypting and committing on a new
 * thread for each call. Get results reach the caller through Callback.onUpdate on that background
 * thread.
 */
package com.aldadex.general.movement;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.global.Global;
import com.aldadex.general.login.AppUser;

import se.simbio.encryption.Encryption;

public class MovementCredentialsFragment extends DialogFragment {
    /**
     * Argument key that selects dialog mode. newInstance sets it, and when it is absent isDialog
     * stays false.
     */
    public static final String IS_DIALOG = "is_dialog";
    /**
     * Preference key set to true after every save that passes validation.
     */
    public static final String showed_view = "movement_credentials_showed_view";
    /**
     * The Centuri keys get "_" plus the logged-in username appended. The Medinet keys are used
     * exactly as they are.
     */
    public static final String centuri_username = "centuri_username";
    public static final String centuri_password = "centuri_password";
    public static final String medinet_username = "medinet_username";
    public static final String medinet_password = "medinet_password";

    public static byte[] iv = { 0x07, (byte)0xca, 0x51, 0x09, (byte)0xbc, (byte)0x96, 0x23, 0x20, (byte)0xd3, (byte)0x9b, 0x45, (byte)0xb6, (byte)0xad, (byte)0xa0, 0x14, (byte)0xbf };
    public static final String key = "KEY_PLACEHOLDER";
    public static final String salt = "SALT_PLACEHOLDER";

    /**
     * Decides whether Later and save dismiss the dialog, or whether save finishes the hosting
     * activity instead.
     */
    private boolean isDialog;

    private EditText centuriUsername;
    private EditText centuriPassword;
    private EditText medinetUsername;
    private EditText medinetPassword;
    private TextView laterButton;

    private Global appState;

    /**
     * Builds a fragment preset for dialog mode. It must then be shown as a dialog, because Later
     * and save call getDialog().dismiss().
     */
    public static MovementCredentialsFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_DIALOG, true);
        MovementCredentialsFragment mcf = new MovementCredentialsFragment();
        mcf.setArguments(bundle);
        return mcf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_movement_credentials, container, false);

        // Global supplies the cached pairs read below and the preferences written when saving.
        appState = (Global)getActivity().getApplicationContext();

        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        Bundle receiveBundle = getArguments();
        // With no arguments, isDialog keeps its default of false and the form behaves as a page.
        if(receiveBundle != null) {
            isDialog = receiveBundle.getBoolean(IS_DIALOG, false);
        }

        centuriUsername = (EditText) view.findViewById(R.id.centuri_username);
        centuriPassword = (EditText) view.findViewById(R.id.centuri_password);
        medinetUsername = (EditText) view.findViewById(R.id.medinet_username);
        medinetPassword = (EditText) view.findViewById(R.id.medinet_password);

        Button saveButton = (Button) view.findViewById(R.id.save_credentials_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveCredentials();
            }
        });

        // Each array holds the username at index 0 and the password at index 1, the same order the
        // setters and the get callbacks use.
        String[] cent = appState.getCenturiUsernameAndPassowrd();
        String[] medi = appState.getMedinetUsernameAndPassowrd();
        centuriUsername.setText(cent[0]);
        centuriPassword.setText(cent[1]);
        medinetUsername.setText(medi[0]);
        medinetPassword.setText(medi[1]);

        laterButton = (TextView) view.findViewById(R.id.later_button);

        // In page mode the nav bar is hidden and Later gets no listener.
        if(isDialog) {
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
        } else {
            view.findViewById(R.id.movement_nav_bar).setVisibility(View.GONE);
        }

        return view;

    }

    private void saveCredentials() {
        // Prefixing with "" turns each Editable into a String.
        String centUser = "" + centuriUsername.getText();
        String centPass = "" + centuriPassword.getText();
        String medUser = "" + medinetUsername.getText();
        String medPass = "" + medinetPassword.getText();

        // A pair is rejected when exactly one of its two fields is filled. For example, username
        // "user1" with an empty password shows the Centuri toast and nothing is saved. Leaving
        // both fields empty is accepted and skips that service.
        if((centUser.length() > 0 && centPass.length() == 0) || (centUser.length() == 0 && centPass.length() > 0)) {
            Toast.makeText(getActivity(), "Du måste fylla i både användarnamn och lösenord för Centuri", Toast.LENGTH_SHORT).show();
        } else if((medUser.length() > 0 && medPass.length() == 0) || (medUser.length() == 0 && medPass.length() > 0)) {
            Toast.makeText(getActivity(), "Du måste fylla i både användarnamn och lösenord för Medinet", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "Sparar uppgifter", Toast.LENGTH_SHORT).show();

            // Only complete pairs are written, so an all-empty pair leaves that service's stored
            // credentials as they were.
            if(centUser.length() > 0 && centPass.length() > 0) {
                writeCenturiCredentials(centUser, centPass, appState);
            }
            if(medUser.length() > 0 && medPass.length() > 0) {
                writeMedinetCredentials(medUser, medPass, appState);
            }

            SharedPreferences.Editor edit = appState.getSharedPreferences().edit();

            // The flag is set even when both pairs were empty. commit writes synchronously on the
            // UI thread.
            edit.putBoolean(showed_view, true);
            edit.commit();

            // Dialog mode closes only the dialog, while page mode closes the hosting activity.
            if(isDialog) {
                getDialog().dismiss();
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Updates Global's cached pair at once, so callers see the new values immediately. It then
     * encrypts both values on a new thread and stores them under keys such as
     * centuri_username_user1 for the logged-in user user1. Any exception there, including one from
     * encryption or from reading the logged-in user, is printed and dropped. That leaves the cache
     * updated and the preferences unchanged.
     */
    public static void writeCenturiCredentials(String username, String password, final Global appState) {
        appState.setCenturiUsernameAndPassowrd(username, password);
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Encryption encryption = appState.getEncryption();
                    String centUserEnc = encryption.encrypt(username);
                    String centPassEnc = encryption.encrypt(password);
                    AppUser user = Global.getLoggedInAppUser();
                    SharedPreferences.Editor edit = appState.getSharedPreferences().edit();

                    edit.putString(centuri_username + "_" + user.getUsername(), centUserEnc);
                    edit.putString(centuri_password + "_" + user.getUsername(), centPassEnc);
                    edit.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }


    /**
     * On a new thread, reads the logged-in user's encrypted Centuri pair, decrypts it, stores it
     * in Global and passes {username, password} to callback. A missing preference passes "" to
     * decrypt. If anything throws, Global keeps its previous values and callback gets {"", ""}. A
     * callback that itself throws is called a second time with that empty pair.
     */
    public static void getCenturiCredentials(final Global appState, final Callback callback) {
        final SharedPreferences pref = appState.getSharedPreferences();

        Thread t = new Thread(new Runnable() {
            public void run() {
                String centUserDec;
                String centPassDec;

                try {
                    AppUser user = Global.getLoggedInAppUser();
                    Encryption encryption = appState.getEncryption();
                    centUserDec = encryption.decrypt(pref.getString(centuri_username + "_" + user.getUsername(), ""));
                    centPassDec = encryption.decrypt(pref.getString(centuri_password + "_" + user.getUsername(), ""));

                    appState.setCenturiUsernameAndPassowrd(centUserDec, centPassDec);

                    if (callback != null) {
                        callback.onUpdate(new String[] {centUserDec, centPassDec});
                    }
                    // Returning here skips the empty fallback below once decryption has succeeded.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Empty credentials when reading or decrypting failed
                if (callback != null) {
                    callback.onUpdate(new String[] {"", ""});
                }
            }
        });
        t.start();
    }

    /**
     * Works like writeCenturiCredentials, but the keys carry no username suffix, so every app user
     * shares one Medinet pair. fetchMedinetCookie runs on the same thread, only after the commit
     * and only when encryption and storage did not throw.
     */
    public static void writeMedinetCredentials(String username, String password, final Global appState) {
        appState.setMedinetUsernameAndPassowrd(username, password);
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Encryption encryption = appState.getEncryption();
                    String medinetUserEnc =  encryption.encrypt(username);
                    String medinetPassEnc = encryption.encrypt(password);


                    Log.d("medinetCredentials()", "writeCredentials, username: " + username);

                    SharedPreferences.Editor edit = appState.getSharedPreferences().edit();
                    edit.putString(medinet_username, medinetUserEnc);
                    edit.putString(medinet_password, medinetPassEnc);
                    edit.commit();

                    // Fetch Medinet cookie.
                    appState.fetchMedinetCookie();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Mirrors getCenturiCredentials but reads the unsuffixed Medinet keys, so no logged-in user is
     * looked up.
     */
    public static void getMedinetCredentials(final Global appState, final Callback callback) {
        final SharedPreferences pref = appState.getSharedPreferences();

        Thread t = new Thread(new Runnable() {
            public void run() {
                String medinetUserDec;
                String medinetPassDec;

                try {
                    Encryption encryption = appState.getEncryption();
                    medinetUserDec = encryption.decrypt(pref.getString(medinet_username, ""));
                    medinetPassDec = encryption.decrypt(pref.getString(medinet_password, ""));

                    appState.setMedinetUsernameAndPassowrd(medinetUserDec, medinetPassDec);

                    if (callback != null) {
                        callback.onUpdate(new String[] {medinetUserDec, medinetPassDec});
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Empty credentials when reading or decrypting failed
                if (callback != null) {
                    callback.onUpdate(new String[] {"", ""});
                }
            }
        });
        t.start();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }
}
