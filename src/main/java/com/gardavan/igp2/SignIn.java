/*
 * Login screen. It checks the email and password locally, then posts them through PostData and
 * reacts to the server's text reply on the main thread. While the request runs, the button row is
 * hidden behind a progress view, and it is restored on any reply except success. On success, the
 * email and a logged-in flag are saved to G.prefs, MainActivity starts, and both G.activity and
 * this activity finish.
 */
package com.gardavan.igp2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.gardavan.igp2.activities.MainActivity;
import com.gardavan.igp2.activities.Master;

public class SignIn extends Master {
    Button loginButton;
    Button cancelButton;
    EditText fullNameField;
    EditText emailField;
    EditText passwordField;
    LinearLayout buttonBox;

    CircularProgressView loadingView;


    private void Initializelayout() {
        loginButton = findViewById(R.id.loginbtn);
        cancelButton = findViewById(R.id.cancelbtn);
        fullNameField = findViewById(R.id.fullname);
        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        buttonBox = findViewById(R.id.btnbox);
        loadingView = findViewById(R.id.eloading);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogin();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void doLogin() {

        // All checks run before one shared toast, so any failed rule gives the same message.
        boolean shouldstop = false;
        if (!isValid(emailField.getText().toString()))
            shouldstop = true;

        // length() is the character count of the text, so fewer than 5 characters is rejected.
        if (passwordField.length() < 5)
            shouldstop = true;

        if (shouldstop) {
            G.Toast("لطفا فرم را با دقت پر بفرمائید");

        } else {

            buttonBox.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);

            final PostData post = new PostData(4);

            post.url = G.SERVER + "/doLogin.php";
            post.addField("email", emailField.getText().toString());
            // The password is sent as the md5 of its text followed by a fixed string, never as
            // typed.
            post.addField("password", G.md5(passwordField.getText().toString() + "PASSWORD_SALT"));
            post.addField("device", G.android_id);
            // The code is the md5 of the email, the device id and a fixed string, so it changes
            // with both email and device.
            post.addField("code", G.md5(emailField.getText().toString() + G.android_id + "REQUEST_SECRET"));

            post.onDoneRunnable = new Runnable() {
                @Override
                public void run() {
                    String msg = "";
                    // Replies are matched by substring, and "WRONG" is checked first, so a reply
                    // containing both words counts as a failed login. A reply with neither word,
                    // including an empty one, gets the generic error toast.
                    if (post.result.indexOf("WRONG") >= 0)
                        msg = "پست الکترونیکی یا رمز عبور اشتباه است";
                    else if (post.result.indexOf("OK") >= 0) {
                        msg = "خوش آمدید";
                        buttonBox.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);

                        SharedPreferences.Editor editor = G.prefs.edit();
                        editor.putString("email", emailField.getText().toString());
                        editor.putBoolean("isLogin", true);
                        // commit writes synchronously, so the login state is stored before
                        // MainActivity starts.
                        editor.commit();

                        G.Toast(msg);

                        Intent i = new Intent(G.context, MainActivity.class);
                        startActivity(i);


                        try {
                            // Any exception from finishing G.activity is printed and ignored, so
                            // this activity still finishes.
                            G.activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        finish();


                        // Skips the shared toast and view reset below, which this branch has
                        // already done.
                        return;
                    } else {
                        msg = "دریافت اطلاعات با مشکل مواجه شد";

                    }

                    G.Toast(msg);
                    buttonBox.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);


                }
            };

            post.post();
        }


    }


    /**
     * Null or empty input fails. Otherwise Android's EMAIL_ADDRESS pattern must match the whole
     * string.
     */
    public static boolean isValid(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin);
        InitializeFont();
        Initializelayout();
    }

}
