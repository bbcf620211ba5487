/*
 * Handles sign-in and password recovery against the server's PHP endpoints. onCreate jumps
 * straight to ReadmoreActivityx when the cached "login" flag is true. Otherwise the login button
 * runs VerfiyLogin or ForgetPass, depending on IsForgetPassword, which the forgot-password link
 * sets. Each request runs on a new worker Thread through JSONParser and stores the server's
 * integer code in the shared field success. The code is then branched on, and UI updates are
 * posted back with runOnUiThread. Username validity is rechecked on every edit through the
 * TextWatcher callbacks.
 */
package com.gardavan.igp2.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class LoginActivity extends AppCompatActivity implements TextWatcher {

    private static final String TAG_SUCCESS  = "success";
    private static final String TAG_ExpireDate = "ExpireDate";
    private static final String TAG_CURRENT_TIME = "CurrentTime";

    /**
     * Holds the last response code. It is written from the worker threads of both requests, and
     * the login flow resets it to -1 before parsing.
     */
    private int success;
    /**
     * expireDate and currentTime come from the sign-in response and are compared only when success
     * is 1.
     */
    private int expireDate;
    private int currentTime = 0;

    EditText usernameField,passwordField;
    ProgressBar progressBar;
    Button loginButton;
    LinearLayout forgotPasswordLayout;
    TextView titlePassLoginText;

    /**
     * Holds the username's first character. The initial value is not "0", so a field that has
     * always been empty fails CheckUsername.
     */
    private String usernamePrefix = "3243242";
    private String url_send = G.SERVER + "db_signIn.php?";
    private String url_send_sms = G.SERVER + "db_forgetPass.php";

    /**
     * Chooses what the login button does. initUI resets it to false, and the forgot-password click
     * sets it to true.
     */
    private boolean IsForgetPassword = false;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        checkIslogin();
        initUI();
    }



    /**
     * Writes the login flag and username through G.pEditor and commits. checkIslogin reads "login"
     * back on a later launch.
     */
    private void CachInfo(String USERNAME,boolean flag) {

        G.pEditor.putBoolean("login", flag);
        G.pEditor.putString("username", USERNAME);
        G.pEditor.commit();

    }


    /**
     * Runs before initUI. When the flag is true, gotoNextPage finishes this activity, but initUI
     * still runs afterwards.
     */
    private void checkIslogin() {

        boolean flag = G.preferencesSetting.getBoolean("login", false);
        if (flag)
            gotoNextPage();

    }

    private void gotoNextPage() {
        startActivity(new Intent(this, ReadmoreActivityx.class));
        finish();
    }


    /**
     * A username is valid only if it starts with "0" and is exactly 11 characters long. For
     * example, "09123456789" passes, while "9123456789" has 10 characters and fails. The text
     * colour is set as visible feedback: R.color.line on pass, R.color.flickr on fail.
     */
    private boolean CheckUsername() {

        // When the field is empty, usernamePrefix keeps its previous value, and the length test
        // rejects the name anyway.
        if (usernameField.length() > 0)
            usernamePrefix = usernameField.getText().toString().substring(0, 1);

        if (usernamePrefix.equals("0") && usernameField.length() ==11) {

            usernameField.setTextColor(getResources().getColor(R.color.line));
            return true;

        } else {

            usernameField.setTextColor(getResources().getColor(R.color.flickr));
            return false;


        }

    }


    /**
     * Checks run in a fixed order: internet, then username, then a password longer than five
     * characters. The first check that fails chooses the toast text, which passes through
     * G.farsiNumeric. Only when all checks pass is the password hashed with G.md5 and posted. The
     * early return then skips the toast.
     */
    private void VerfiyLogin(String userName, String PASSWORD) {

        String MSG;

        if (G.isInternetAvailable()) {
            if (CheckUsername()) {
                if(PASSWORD.length()>5) {
                    String pass = G.md5(PASSWORD);
                    progressBar.setVisibility(View.VISIBLE);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("Current_deviceID", G.android_id));
                    params.add(new BasicNameValuePair("user", userName));
                    params.add(new BasicNameValuePair("pass", pass));
                    // The code parameter is an md5 of the device id joined with a fixed string.
                    // The recovery request sends the same value.
                    params.add(new BasicNameValuePair("code", G.md5(G.android_id + "LOGIN_CODE_SALT_PLACEHOLDER")));

                    sendParameters(params, userName,PASSWORD);

                    return;
                }
                else MSG ="رمز عبور شما کمتر از 6 کاراکتر می باشد .";
            }
            else MSG = "نام کاربری شما نامعتبر می باشد";

         } else MSG = "اینترنت قطع است!";

        G.Toast(G.farsiNumeric(MSG));

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void initUI() {

        loginButton = findViewById(R.id.btn_Login);
        final Button registerButton = findViewById(R.id.btn_register);
        IsForgetPassword = false;
        usernameField = findViewById(R.id.edt_username);
        passwordField = findViewById(R.id.edt_pass);
        progressBar = findViewById(R.id.progressBar);
        forgotPasswordLayout = findViewById(R.id.txt_forgot_password);
        titlePassLoginText= findViewById(R.id.txt_tite_pass_login);
        passwordField.setText("");
        usernameField.addTextChangedListener(this);

        // Switches the screen to recovery mode by hiding the password, register and link views and
        // relabelling the button. Nothing shown switches it back.
        forgotPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                titlePassLoginText.setVisibility(View.GONE);
                passwordField.setVisibility(View.GONE);
                registerButton .setVisibility(View.GONE);
                forgotPasswordLayout.setVisibility(View.GONE);
                loginButton.setText("ارسال پیامک");
                loginButton.setGravity(Gravity.CENTER | Gravity.CENTER);
                IsForgetPassword = true;

            }
        });


        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent starterIntent = new Intent(LoginActivity.this, RegistrationActivity.class);
                startActivity(starterIntent);
                finish();
            }
        });


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!IsForgetPassword){
                    // The username is trimmed before it is sent; the password is sent as typed.
                    VerfiyLogin(usernameField.getText().toString().trim(), passwordField.getText().toString());
                }
                else{
                    ForgetPass();
                }

            }
        });
    }

    /**
     * Only the username is validated here, with no internet check. The trimmed name is stored in
     * G.FP and posted along with the device id and code.
     */
    private void ForgetPass() {

        if (CheckUsername()) {

            G.FP = usernameField.getText().toString().trim();

            progressBar.setVisibility(View.VISIBLE);
            String userName = usernameField.getText().toString().trim();
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("Current_deviceID", G.android_id));
            params.add(new BasicNameValuePair("user", userName));
            params.add(new BasicNameValuePair("code", G.md5(G.android_id + "LOGIN_CODE_SALT_PLACEHOLDER")));

            sendParameters_For_Send_SMS(params, userName);

        } else {
            G.Toast(G.farsiNumeric("نام کاربری شما نامعتبر می باشد"));
        }
    }


    private void sendParameters(final List<NameValuePair> params, final String userName,final String PASSWORD) {

        // Any username that passes CheckUsername has 11 characters, so on that path G.username is
        // always set.
        if (userName.length() > 5)
            G.username=userName;

        // The HTTP call blocks, so it runs on a new Thread. Anything that touches views is posted
        // back to the UI thread.
        new Thread(new Runnable() {
            public void run() {

                JSONParser jsonParser = new JSONParser();
                final JSONObject json = jsonParser.makeHttpRequest(url_send, "POST", params);

                // The reset to -1 means a null response falls through to the final failure toast.
                // If the success field parses but a later field throws, success keeps the parsed
                // value while expireDate and currentTime keep their old values.
                success = -1;
                if (json != null) {
                    try {
                        success = json.getInt(TAG_SUCCESS);
                        expireDate = json.getInt(TAG_ExpireDate);
                        currentTime = json.getInt(TAG_CURRENT_TIME);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                LoginActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
                // Response codes: 0 means wrong credentials; 3 leads to ActiveAcountActivity; 2
                // means the account is already used on more than two devices; 1 leads to an expiry
                // check; anything else shows a generic failure.
                if (success == 0)
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            G.Toast("نام کاربری یا رمز عبور نادرست می باشد!");

                        }
                    });
                else if (success == 3){
                    // Only the username is cached here. The login flag is left unchanged, so a
                    // later launch stops at this screen unless it was already true.
                    G.pEditor.putString("username", userName);
                    G.pEditor.commit();
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Intent starterIntent = new Intent(getApplicationContext(), ActiveAcountActivity.class);
                            startActivity(starterIntent);
                            finish();
                        }
                    });

                }
                else if (success == 2)
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            G.Toast("امکان استفاده از هر حساب کابری در بیش از 2 دستگاه مجاز نمی باشد");
                        }
                    });
                else if (success == 1){

                        // The account counts as valid only when expireDate is strictly greater.
                        // For example, expireDate 1000 with currentTime 900 goes to MainActivity,
                        // while equal values take the expired branch. In this branch,
                        // startActivity and finish are called directly from the worker thread, and
                        // only the progress bar change is posted to the UI thread.
                        if(expireDate>currentTime) {
                            CachInfo(userName, true);
                            Intent starterIntent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(starterIntent);

                            // Queues G.runnablePackage on the main looper through the handler
                            // created at construction.
                            handler.post(G.runnablePackage);

                            finish();

                            LoginActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                        else {

                            // For an expired account, the username is cached without setting the
                            // login flag, and PurchaseActivity is opened.
                            G.pEditor.putString("username", userName);
                            G.pEditor.commit();

                            LoginActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    G.Toast("مدت اعتبار حساب کابری شما به اتمام رسیده است");
                                    Intent starterIntent = new Intent(LoginActivity.this, PurchaseActivity.class);
                                    startActivity(starterIntent);
                                   finish();
                                }
                            });


                        }
                    }
                else
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            G.Toast("ورود ناموفق !");
                        }
                    });
            }
        }).start();
    }

    /**
     * Posts the recovery request on a worker thread. A response of 1 opens Change_Pass_Activity
     * with the username and retrieve_pass set to true.
     */
    private void sendParameters_For_Send_SMS(final List<NameValuePair> params, final String username) {

        new Thread(new Runnable() {
            public void run() {

                JSONParser jsonParser = new JSONParser();
                final JSONObject json = jsonParser.makeHttpRequest(url_send_sms, "POST", params);
                // without an answer the SMS counts as not sent
                success = 2;
                if (json != null) {
                    try {
                        success = json.getInt(TAG_SUCCESS);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Codes 0, 1 and 2 each hide the progress bar and show a toast. Any other code
                // matches no branch and changes nothing on screen.
                if (success == 0)
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            G.Toast("حساب کاربری یافت نشد");

                        }
                    });

                else if (success == 1)
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            G.Toast("کد تغییر رمز عبور برای شما پیامک شد");
                            Intent starterIntent =
                                    new Intent(getApplicationContext() , Change_Pass_Activity.class);
                            starterIntent.putExtra("username" , username);
                            starterIntent.putExtra("retrieve_pass" , true);
                            startActivity(starterIntent);
                            finish();
                        }
                    });
                else if (success == 2)
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            G.Toast("عملیات ارسال پیامک ناموفق بود");
                        }
                    });


            }
        }).start();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Revalidates on every edit so the username colour updates as the user types.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        CheckUsername();

    }


}
