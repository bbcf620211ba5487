/*
 * Serves two forms: changing the password of a signed-in user, or, when the "retrieve_pass" extra
 * is true, setting a new password with an activation code. InitLayout reads the extras, hides the
 * row the current mode does not need and wires the submit button to ChangePassword or
 * RetrivePassword. Each of these checks the input, builds POST parameters, shows the progress bar
 * and hands off to a sender method. The sender runs the request on a background thread and reacts
 * to the server's "success" code back on the UI thread. Buttons for contacting support through a
 * messenger app or email are also set up.
 */
package com.gardavan.igp2.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardavan.igp2.G;
import com.gardavan.igp2.JSONParser;
import com.gardavan.igp2.R;
import com.gardavan.igp2.libsocialbuttons.fabs.FABGmail;
import com.gardavan.igp2.libsocialbuttons.fabs.FABTelegram;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Change_Pass_Activity extends AppCompatActivity {


    EditText currentPassInput;
    EditText newPassInput;
    EditText activeCodeInput;
    EditText repeatPassInput;
    ProgressBar progressBar;
    /**
     * The timestamp is taken once, when the activity object is constructed, so every change
     * request from this screen uses the same URL.
     */
    String changePassUrl = G.SERVER + "db_change_pass.php?" + System.currentTimeMillis();
    String retrievePassUrl = G.SERVER + "db_RetrivePassword.php?" + System.currentTimeMillis();

    LinearLayout activeCodeLayout;
    LinearLayout currentPassLayout;
    TextView titleText;
    private static final String TAG_SUCCESS = "success";
    /**
     * Written and read on the background thread of the sender methods; each request resets it to
     * -1 before parsing.
     */
    private int success = 0;
    private boolean retrieve_pass;
    /**
     * Filled from the extras and used by RetrivePassword; ChangePassword reads its own username
     * from preferences instead.
     */
    String username="";

    private void ChangePassword() {
        String currentPass = currentPassInput.getText().toString();
        String newPass = newPassInput.getText().toString();
        String repeatPass = repeatPassInput.getText().toString();

        String toast;
        // A length above 5 means at least 6 characters: "abc12" is rejected here, while "abc123"
        // passes on to the match check. The current password is not checked and may be empty.
        if (newPass.length() > 5) {
            if (newPass.equals(repeatPass)) {

                    // Both passwords are sent as their G.md5 results, never as the typed text.
                    String newPass_md5 = G.md5(newPass);
                    String currentPass_md5 = G.md5(currentPass);
                    // This local shadows the field; it comes from preferences under "username" and
                    // defaults to "".
                    String username=G.preferencesSetting.getString("username","");


                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("Current_deviceID", G.android_id));
                    params.add(new BasicNameValuePair("Current_pass", currentPass_md5));
                    params.add(new BasicNameValuePair("pass", newPass_md5));
                    params.add(new BasicNameValuePair("user", username));
                    params.add(new BasicNameValuePair("code", G.md5(G.android_id + "LOGIN_CODE_SALT")));

                    // Every branch of the UI callbacks in sendParameters hides the progress bar
                    // again.
                    progressBar.setVisibility(View.VISIBLE);

                    sendParameters(params);


                // Returning here means the toast at the end is reached only when a check fails.
                return;
            } else
                toast = "رمز عبور شما با تکرار رمز عبور یکسان نیست";


        } else
            toast = "رمز عبور شما کمتر از 6 کاراکتر می باشد";


        G.Toast(G.farsiNumeric(toast));
    }

    private void InitLayout() {

        currentPassLayout = findViewById(R.id.linear_current_pass);
        activeCodeLayout = findViewById(R.id.linear_active_code);
        progressBar = findViewById(R.id.progressBar);
        titleText = findViewById(R.id.txt_title_change_pass);
        activeCodeInput = findViewById(R.id.edt_active_code);
        currentPassInput = findViewById(R.id.edt_pass_current);
        newPassInput = findViewById(R.id.edt_pass_new);
        repeatPassInput = findViewById(R.id.edt_pass_repeat_new);
        Button submitBtn = findViewById(R.id.btn_submit);

        Bundle extras=getIntent().getExtras();
        username=extras.getString("username");
        retrieve_pass = extras.getBoolean("retrieve_pass");
        // Retrieve mode hides the current-password row and retitles the form; otherwise the
        // activation-code row is hidden.
        if (retrieve_pass){

            currentPassLayout.setVisibility(View.GONE);
            titleText.setText("فرم بازیابی رمز عبور");
            submitBtn.setText("ثبت");

        }
        else
            activeCodeLayout.setVisibility(View.GONE);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read once in InitLayout and never changes, so each press always goes
                // to the same handler.
                if (retrieve_pass)
                    RetrivePassword();
                else

                    ChangePassword();
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void InitSocialFAB() {

        FABTelegram telegram = findViewById(R.id.share_telegram);
        telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("http://telegram.me/example_support");
                Intent telegramIntent = new Intent(Intent.ACTION_VIEW, uri);

                // Setting the package limits the intent to that one app; if it is missing,
                // startActivity throws ActivityNotFoundException and the fallback opens the same
                // address with any handler.
                telegramIntent.setPackage("org.telegram.messenger");
                telegramIntent.setDataAndType(uri, "text/plain");
                telegramIntent.putExtra(Intent.EXTRA_TEXT, "");

                try {
                    startActivity(telegramIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://telegram.me/example_support")));
                }


            }
        });


        FABGmail gmail = findViewById(R.id.share_gmail);
        gmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An application context is passed, which is why shareViaEmail adds
                // FLAG_ACTIVITY_NEW_TASK.
                shareViaEmail(getApplicationContext(), "support@mail.example", "title", "body");
            }
        });
    }

    /**
     * Builds a mailto URI; the body is appended only when a subject is present. For example, with
     * subject "hi" and a null body, the result is "mailto:" plus the encoded address plus
     * "?subject=hi".
     */
    public static void shareViaEmail(Context context, String emailTo, String subject, String body) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("mailto:" + Uri.encode(emailTo));
        if (subject != null) {
            stringBuilder.append("?subject=" + Uri.encode(Uri.encode(subject)));

            if (body != null) {
                stringBuilder.append("&body=" + Uri.encode(Uri.encode(body)));
            }
        }
        String uriString = stringBuilder.toString();
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriString));
        // Starting an activity from a non-activity context requires a new task.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles mailto URIs.
            G.Toast("App not Installed");
        }
    }

    private void InitToolBar() {
        Toolbar toolBar = findViewById(R.id.toolbar);
        ImageView backImg = toolBar.findViewById(R.id.ic_back_toolbar);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Uses the same length and match rules as ChangePassword. The activation code is only trimmed,
     * not checked, and no current password is sent.
     */
    private void RetrivePassword() {
        String newPass = newPassInput.getText().toString();
        String repeatPass = repeatPassInput.getText().toString();
        String toast;
        String activeCode = activeCodeInput.getText().toString().trim();
        if (newPass.length() > 5) {
            if (newPass.equals(repeatPass)) {

                    // Only the G.md5 result of the new password goes to the server.
                    String newPass_md5 = G.md5(newPass);


                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("Current_deviceID", G.android_id));
                    params.add(new BasicNameValuePair("active_code", activeCode));
                    params.add(new BasicNameValuePair("pass", newPass_md5));
                    // Uses the username field taken from the extras, not the preferences value.
                    params.add(new BasicNameValuePair("user", username));
                    params.add(new BasicNameValuePair("code", G.md5(G.android_id + "LOGIN_CODE_SALT")));

                    progressBar.setVisibility(View.VISIBLE);

                    sendParametersFor_RetrivePassword(params);


                return;
            } else
                toast = "رمز عبور شما با تکرار رمز عبور یکسان نیست";


        } else
            toast = "رمز عبور شما کمتر از 6 کاراکتر می باشد";


        G.Toast(G.farsiNumeric(toast));
    }

    private void sendParameters(final List<NameValuePair> params) {

        // Android forbids network calls on the main thread, so the request runs on a new thread
        // and the views are touched only through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONParser jsonParser = new JSONParser();

                JSONObject jsonObject = jsonParser.makeHttpRequest(changePassUrl, "POST", params);

                // Starting from -1 means a null response, or a response without a readable
                // "success", falls into the generic failure branch.
                success = -1;
                if (jsonObject != null) {

                    try {

                        success = jsonObject.getInt(TAG_SUCCESS);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Code 0 and any unknown code only hide the progress bar and show a toast, leaving
                // the form open for another try; only 1 closes the activity.
                if (success == 0)

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressBar.setVisibility(View.GONE);
                            G.Toast("رمز عبور فعلی اشتباه می باشد");
                        }
                    });

                else if (success == 1)

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressBar.setVisibility(View.GONE);
                            G.Toast("رمز عبور شما با موفقیت ویرایش گردید");
                            Change_Pass_Activity.this.finish();
                        }
                    });

                else

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressBar.setVisibility(View.GONE);
                            G.Toast("عملیات ناموفق");
                        }
                    });
            }
        }).start();
    }

    private void sendParametersFor_RetrivePassword(final List<NameValuePair> params) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONParser jsonParser = new JSONParser();
                // A fresh timestamp is taken for each request here, unlike the change URL, which
                // is fixed when the activity is built.
                String url = G.SERVER + "db_RetrivePassword.php?" + System.currentTimeMillis();
                JSONObject jsonObject = jsonParser.makeHttpRequest(url, "POST", params);

                success = -1;
                if (jsonObject != null) {

                    try {

                        success = jsonObject.getInt(TAG_SUCCESS);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // This endpoint uses 10 and 111 rather than 0 and 1; a response of {"success":1},
                // for example, lands in the generic failure branch below.
                if (success == 10)

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressBar.setVisibility(View.GONE);
                            G.Toast("کد تغییر رمز عبور اشتباه می باشد");
                        }
                    });

                else if (success == 111)

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressBar.setVisibility(View.GONE);
                            G.Toast("رمز عبور شما با موفقیت ذخیره گردید");
                            // Finishing happens only on 111; the other branches keep the form
                            // open.
                            Change_Pass_Activity.this.finish();
                        }
                    });

                else

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressBar.setVisibility(View.GONE);
                            G.Toast("عملیات ناموفق");
                        }
                    });
            }
        }).start();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change__pass_);


        // The toolbar is set up first, then InitLayout reads the extras and wires the submit
        // button, and the contact buttons come last.
        InitToolBar();
        InitLayout();
        InitSocialFAB();
    }
}
