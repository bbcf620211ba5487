/*
 * Lets the user change the account e-mail address. The button checks the address against a regex,
 * hides the form behind a loading view and passes the form fields to sendParameters.
 * sendParameters POSTs them to db_Edit_Email.php through JSONParser on a worker thread and reads
 * the integer "success" into a field. It then switches back to the UI thread through the activity
 * captured before the thread started: 1 shows a toast and finishes that activity, and 0 brings the
 * form back.
 */
package com.gardavan.igp2.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.gardavan.igp2.G;
import com.gardavan.igp2.JSONParser;
import com.gardavan.igp2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Email extends Fragment {

    private static final String TAG_SUCCESS = "success";
    View rootView;
    EditText emailField;
    CardView cardView;
    Button submitButton;
    RelativeLayout loadingLayout;
    /**
     * Starts at 0 and keeps its last value across submissions, so when a reply is null or lacks
     * "success", the earlier value decides what happens.
     */
    private int success;
    /**
     * Built when the fragment is created, so G.SERVER must already be set by then.
     */
    String editEmailUrl = G.SERVER + "db_Edit_Email.php";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_email_edit, container, false);
        InitUi();


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText().toString();
                // Only addresses the pattern accepts are sent; any other input shows an error
                // toast and leaves the form as it is.
                if (emailValidator(email)) {
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("Current_deviceID", G.android_id));
                    // An unset username is sent as an empty string.
                    String username = G.preferencesSetting.getString("username", "");
                    params.add(new BasicNameValuePair("Current_deviceID", G.android_id));
                    params.add(new BasicNameValuePair("email", email));
                    params.add(new BasicNameValuePair("user", username));
                    // The code is the MD5 of the device id followed by a fixed suffix, so it
                    // depends only on the device, not on the e-mail or the user.
                    params.add(new BasicNameValuePair("code", G.md5(G.android_id + "LOGIN_SECRET_PLACEHOLDER")));
                    // The form is hidden before the request starts, so it cannot be submitted
                    // again while one is running.
                    cardView.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    sendParameters(params);
                } else {
                    G.Toast("\u0627\u06cc\u0645\u06cc\u0644 \u0634\u0645\u0627 \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0645\u06cc \u0628\u0627\u0634\u062f");
                }
            }
        });

        return rootView;
    }

    private void InitUi() {

        emailField = rootView.findViewById(R.id.edit_email);
        loadingLayout = rootView.findViewById(R.id.loading);
        cardView = rootView.findViewById(R.id.cv);
        submitButton = rootView.findViewById(R.id.btn_submit);
    }

    public static boolean emailValidator(String email) {
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        return Pattern.compile(EMAIL_PATTERN).matcher(email).matches();
    }

    /**
     * Http Request: sends the new e-mail address
     *
     * @param params
     */
    private void sendParameters(final List<NameValuePair> params) {
        // kept for the answer, which may come after this fragment has left its screen
        final Activity activity = getActivity();
        // makeHttpRequest blocks until the server answers, so it runs on this thread rather than
        // on the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONParser jsonParser = new JSONParser();
                JSONObject json = jsonParser.makeHttpRequest(editEmailUrl, "POST", params);

                // success = 0 Not successful
                // success = 1 successful
                if (json != null) {
                    try {
                        success = json.getInt(TAG_SUCCESS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("Create Response", String.valueOf(json));

                // Any value other than 0 or 1 leaves the loading view on screen with no message.
                if (success == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            G.Toast("\u0639\u0645\u0644\u06cc\u0627\u062a \u0646\u0627\u0645\u0648\u0641\u0642 \u0645\u06cc \u0628\u0627\u0634\u062f");
                            cardView.setVisibility(View.VISIBLE);

                        }
                    });
                } else if (success == 1) {
                    // e-mail updated
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            cardView.setVisibility(View.VISIBLE);
                            G.Toast("\u0627\u06cc\u0645\u06cc\u0644 \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0648\u06cc\u0631\u0627\u06cc\u0634 \u06af\u0631\u062f\u06cc\u062f");
                            // Finishing the captured activity closes the screen once the change
                            // has succeeded.
                            activity.finish();
                        }
                    });
                }
            }
        });
        thread.start();
    }

}
