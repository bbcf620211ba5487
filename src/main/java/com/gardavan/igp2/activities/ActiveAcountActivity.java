/*
 * Lets a user whose username is already saved submit an activation code, or ask for the code to be
 * sent again. InitUI fills the disabled username field from preferences and wires two buttons to
 * Active_Account. Active_Account builds the POST parameters, shows the progress bar and hands them
 * to sendParameters, which posts on a worker thread. The server's success value is then acted on
 * on the UI thread: 1 saves the login and closes the screen, while 11 and 0 show a toast.
 */
package com.gardavan.igp2.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.gardavan.igp2.G;
import com.gardavan.igp2.JSONParser;
import com.gardavan.igp2.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActiveAcountActivity extends AppCompatActivity {
    /**
     * Built from G.SERVER when the activity is instantiated. The parameters travel in the POST
     * body, not after the trailing question mark.
     */
    String serverUrl = G.SERVER + "db_active_account.php?";
    private static final String TAG_SUCCESS = "success";
    /**
     * Written by the worker thread and reset to 0 before each response is read.
     */
    private int success=0;

    ProgressBar progressBar;
    EditText activeCodeInput;
    EditText usernameInput;
    /**
     * The again flag is sent as "1" or "0". The request code is G.md5 over the device id and the
     * salt string, so it does not depend on the username or the typed code.
     */
    private void Active_Account(String activeCode, final String username, boolean again) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("Current_deviceID", G.android_id));
        params.add(new BasicNameValuePair("user", username));
        params.add(new BasicNameValuePair("active_code", activeCode));
        params.add(new BasicNameValuePair("code", G.md5(G.android_id + "YOUR_LOGIN_SALT")));
        if (again==true){params.add(new BasicNameValuePair("again", "1") );}else {params.add(new BasicNameValuePair("again", "0") );}
        // Shown here and hidden only inside the branches of sendParameters.
        progressBar.setVisibility(View.VISIBLE);
        sendParameters(params,username,serverUrl);
    }
    /**
     * commit writes the preferences synchronously, so the login flag is stored before finish runs.
     */
    private void CachInfo(String username , boolean status) {

        G.pEditor.putBoolean("login", status);
        G.pEditor.putString("username", username);
        G.pEditor.commit();
    }

    private void InitUI() {
        Button sendAgainBtn= findViewById(R.id.btn_send_sms);
        Button acceptActiveCode= findViewById(R.id.btn_accept_active_code);
        usernameInput =findViewById(R.id.edt_username);
        activeCodeInput = findViewById(R.id.edt_active_code);
        progressBar = findViewById(R.id.progressBar);
        // The username comes from preferences and cannot be edited here. If none is stored, the
        // empty default is sent as it is.
        usernameInput.setEnabled(false);
        final String username=  G.preferencesSetting.getString("username", "");
        usernameInput.setText(username);


        acceptActiveCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Active_Account(activeCodeInput.getText().toString(), username, false);
            }
        });

        sendAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend also sends whatever is in the code field, even if empty, with again set
                // to 1.
                Active_Account(activeCodeInput.getText().toString(), username, true);
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_acount);
        InitUI();
    }

    /**
     * Each call starts a new thread, so taps made while a request is pending start more requests
     * in parallel.
     */
    private void sendParameters(final List<NameValuePair> params , final String username ,final String url) {


        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // A null response or a missing key leaves `success` at 0, a failure.
                JSONObject jsonObject = new JSONParser().makeHttpRequest(url, "POST", params);

                success = 0;
                if (jsonObject != null) {
                    try {
                        success = jsonObject.getInt(TAG_SUCCESS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The three checks are separate ifs. Any value other than 1, 11 or 0 matches none
                // of them, which leaves the progress bar visible and shows no message.
                if (success == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            CachInfo(username, true);
                            progressBar.setVisibility(View.GONE);
                            G.Toast("فعال سازی با موفقیت انجام شد !");
                            finish();


                        }
                    });

                }
                // For 11 the screen stays open; only the progress bar is hidden and a toast is
                // shown.
                if (success == 11) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressBar.setVisibility(View.GONE);
                            G.Toast("منتظر پیامک حاوی کد فعال سازی باشید !");

                        }
                    });
                }

                if (success == 0) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressBar.setVisibility(View.GONE);
                            G.Toast("فرایند فعال سازی ناموفق می باشد");

                        }
                    });
                }

            }

        });
        thread.start();
    }

}
