/*
 * Collects an 11-character username starting with "0" and a password typed twice, checks them on
 * the device, and posts a sign-up request on a background thread. The submit click checks
 * connectivity, the username and the password length, then Create_New_Account repeats those
 * checks, compares the two passwords, hashes the password with G.md5 and passes the parameters to
 * sendParameters. sendParameters reads the integer "success" field of the JSON reply and, on the
 * UI thread, hides the loader and moves on to activation, login, the main screen or a sign-in
 * dialog. Along the way it stores login state through CachInfo in the shared G preferences.
 */
package com.gardavan.igp2.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

/**
 * Registers itself as the TextWatcher of the username and password fields, so afterTextChanged can
 * check the username again after every edit.
 */
public class RegistrationActivity extends AppCompatActivity implements TextWatcher {
    Button submitButton;
    EditText usernameField, passwordField, repeatPasswordField;
    String username;
    String password;
    String repeatPassword;
    RelativeLayout loadingLayout;
    private static final String TAG_SUCCESS = "success";
	/**
	 * Written and read only by the request thread in sendParameters; 0 is also the value used when
	 * the reply is null or has no usable "success" field.
	 */
	private int success = 0;
    String signUpUrl = G.SERVER + "db_signUp.php?";
    /**
     * Holds the first character of the username once CheckUsername has seen non-empty text; while
     * the field is empty the length test fails anyway, so the stale value never decides the
     * result.
     */
    String usernamePrefix = "3243242";
    /**
     * Mode flag: the submit click only proceeds while it is 0, and a success-1 reply puts it back
     * to 0 after restoring the form when it was 1.
     */
    private int key = 0;
    String extra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before InitUI and InitSocialFAB, because both look up views by
		// id in this layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		InitUI();
        InitSocialFAB();
	}

    private void InitSocialFAB() {
        FABTelegram telfab = findViewById(R.id.share_telegram);
        FABGmail gmail = findViewById(R.id.share_gmail);
        telfab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://telegram.me/example_support");
                Intent share = new Intent(Intent.ACTION_VIEW, uri);
                share.setPackage("org.telegram.messenger");
                share.setDataAndType(uri, "text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "");
                // Tries the Telegram app package first; if no activity handles that intent, the
                // catch opens the same link with no package set, so any handler for the link can
                // take it.
                try {
                    startActivity(share);
                } catch (ActivityNotFoundException ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://telegram.me/example_support")));
                }
            }
        });
        gmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the application context, which is why shareViaEmail adds
                // FLAG_ACTIVITY_NEW_TASK; the empty subject and body are non-null, so both are
                // still appended to the mailto URI.
                shareViaEmail(getApplicationContext(), "contact@example.com", "", "");
            }
        });

    }

    /**
     * Reads the "login" flag that CachInfo writes, and returns false when the flag was never
     * stored.
     */
    private boolean checkIslogin() {

        boolean login = G.preferencesSetting.getBoolean("login", false);
        if (login) {
            return true;
        }
        return false;
    }

    /**
     * Writes through the shared G.pEditor and commits synchronously; sendParameters calls it from
     * its worker thread before it posts any UI work.
     */
    private void CachInfo(String usernameText, boolean login) {
        G.pEditor.putBoolean("login", login);
        G.pEditor.putString("username", usernameText);
        G.pEditor.commit();
    }

    private void InitProfile() {
        String usernameText = G.preferencesSetting.getString("username", "");
    }

    private void InitUI() {
		Toolbar mToolbar = findViewById(R.id.toolbar);
        ImageView back = mToolbar.findViewById(R.id.ic_back_toolbar);
        ImageView logo = mToolbar.findViewById(R.id.img_logo);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistrationActivity.this.finish();
            }
        });
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Opens MainActivity and finishes this screen, so Back does not return to the
                // registration form.
                intent = new Intent(RegistrationActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        this.loadingLayout = findViewById(R.id.loading);

        this.usernameField = findViewById(R.id.edt_username);
        this.passwordField = findViewById(R.id.edt_pass);
        this.repeatPasswordField = findViewById(R.id.edt_pass_repeat);
        this.submitButton = findViewById(R.id.btn_submit);

        // Only these two fields get the watcher; any edit in either runs CheckUsername again, so
        // the username colour updates even while the password is being typed.
        this.usernameField.addTextChangedListener(this);
        this.passwordField.addTextChangedListener(this);


        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is trimmed, but both passwords are taken exactly as typed, so
                // spaces count toward the length.
                username = usernameField.getText().toString().trim();
                password = passwordField.getText().toString();
                repeatPassword = repeatPasswordField.getText().toString();
                String message = null;
                // Checks run in this order: connectivity, mode key, username, then password length
                // greater than 5 (at least 6 characters); the first failure shows its toast and
                // returns, and a key other than 0 makes the click do nothing.
                if (G.isInternetAvailable()) {
                    if (key == 0) {
                        if (CheckUsername()) {
                            if (password.length() > 5) {
                                // Create_New_Account runs the username and length checks again and
                                // adds the repeat-password comparison.
                                Create_New_Account(username, password, repeatPassword, extra);
                                return;
                            }
                            message = "رمز عبور شما کمتر از 6 کاراکتر می باشد .";
                            G.Toast(G.farsiNumeric(message));
                            return;


                        }

                        message = "نام کاربری شما نامعتبر می باشد";
                        G.Toast(G.farsiNumeric(message));
                        return;

                    }

                    return;
                }

                message = "اتصال به اینترنت برقرار نمی باشد.!";
                G.Toast(G.farsiNumeric(message));

            }
        });


    }

    /**
     * Shown when the server answers with code 2; the sign-in option opens LoginActivity without
     * finishing this activity, and cancel only dismisses the dialog.
     */
    public void signInDialog() {
        final Dialog dialog = new Dialog(RegistrationActivity.this);
        // requestFeature has to be called before setContentView; the window rejects it once
        // content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.go_to_signin);
        LinearLayout ok = dialog.findViewById(R.id.SignIn);
        LinearLayout cancel = dialog.findViewById(R.id.Cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Passes only when the field holds exactly 11 characters and the first is "0", so
     * "01234567890" passes while "1234567890" (10 characters) or "11234567890" fails. It also sets
     * the text colour as a side effect, which gives live feedback when the watcher calls it.
     */
    private boolean CheckUsername() {
        if (usernameField.length() > 0) {
            usernamePrefix = usernameField.getText().toString().substring(0, 1);
        }
        if (usernameField.length() == 11 && usernamePrefix.equals("0")) {
            usernameField.setTextColor(getResources().getColor(R.color.line));
            return true;
        } else {
            usernameField.setTextColor(getResources().getColor(R.color.flickr));
            return false;
        }

    }

    /**
     * Checks the input again so this method stands on its own; each failed check sets its message,
     * and one toast at the end shows it.
     */
    private void Create_New_Account(String username, String password,
                                    String repeatPassword, String extraField) {


        String message = null;
        if (CheckUsername()) {

            if (password.length() > 5) {
                if (password.equals(repeatPassword)) {
                    // Only the MD5 hash of the password goes into the request, and the same hash
                    // is passed to sendParameters as pass.
                    String md5pass = G.md5(password);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("Current_deviceID",
                            G.android_id));
                    params.add(new BasicNameValuePair("user", username));
                    params.add(new BasicNameValuePair("pass", md5pass));
                    // Derived from the same device id that is sent as Current_deviceID, hashed
                    // together with a fixed suffix.
                    params.add(new BasicNameValuePair("code", G.md5(G.android_id
                            + "SIGNUP_SALT_PLACEHOLDER")));
                    // Shown before the thread starts; the reply codes handled in sendParameters
                    // hide it again.
                    loadingLayout.setVisibility(View.VISIBLE);
                    // Built without the trailing "?" of the field initializer, because the
                    // parameters go in the POST body.
                    signUpUrl = G.SERVER + "db_signUp.php";

                    sendParameters(params, username, md5pass, signUpUrl);
                    return;
                } else {
                    message = "رمز عبور شما با تکرار رمز عبور یکسان نیست";
                }
            } else {
                message = "رمز عبور شما کمتر از 6 کاراکتر می باشد";
            }
        } else {
            message = "نام کاربری شما نامعتبر می باشد";
        }

        G.Toast(G.farsiNumeric(message));
    }

    /**
     * Makes the blocking HTTP call off the UI thread, and posts every view change back through
     * runOnUiThread because views can only be touched there. G.username is set before the request,
     * so it holds the name even if the request fails.
     */
    private void sendParameters(final List<NameValuePair> params, final String user, final String pass, final String url) {
        G.username = user;
        Thread thread = new Thread(new Runnable() {


            @Override
            public void run() {
				/*send parameters*/
                JSONParser jsonParser = new JSONParser();
                JSONObject json;


                json = jsonParser.makeHttpRequest(
                        url, "POST", params);

                // Reset before each parse, so a null reply or a missing or non-integer field falls
                // to the code-0 failure branch.
                success = 0;
                if (json != null) {
                    try {
                        success = json.getInt(TAG_SUCCESS);

                    } catch (JSONException e) {

                        e.printStackTrace();

                    }
                }

                // Codes 11 and 12 both cache the username with login false; 11 goes on to
                // ActiveAcountActivity and 12 to LoginActivity, and both finish this screen.
                if (success == 11) {
                    CachInfo(user, false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            G.Toast("حساب کاربری شما با موفقیت ساخته شد!");
                            Intent intent;
                            intent = new Intent(RegistrationActivity.this, ActiveAcountActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });


                }
                if (success == 12) {
                    CachInfo(user, false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            G.Toast("حساب کاربری شما با موفقیت ساخته شد!");
                            Intent intent;
                            intent = new Intent(RegistrationActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });


                }
                // Code 1 stores login as true; if key was 1, the form is switched back by clearing
                // the password, showing the repeat field and relabelling the button.
                if (success == 1) {
                    CachInfo(user, true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            if (key == 1) {
                                passwordField.setText("");
                                repeatPasswordField.setVisibility(View.VISIBLE);
                                submitButton.setText("ویرایش");

                                key = 0;
                            }
                        }
                    });


                }/*Edit password*/
                else if (success == 5) {
                    // Code 5 clears the cached username and login flag before it returns to
                    // MainActivity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            G.Toast("پسورد شما با موفقیت ویرایش شد");
                            CachInfo("", false);
                            Intent intent;
                            intent = new Intent(RegistrationActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                }
                else if (success == 2) {
                    // json cannot be null here, because success only becomes 2 after a reply has
                    // been parsed.
                    Log.d("Create Response", json.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            signInDialog();
                        }
                    });

                }
                else if (success == 0) {

                    // Covers both an explicit failure reply and a reply that was null or could not
                    // be parsed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            G.Toast("ورود ناموفق !");
                        }
                    });
                }

            }

        });
        thread.start();
    }

    /**
     * Builds a mailto URI with the subject and body each encoded twice, so a space in the subject
     * becomes %2520 in the URI. A body is only added when a subject is present. ACTION_SENDTO with
     * a mailto URI leaves the choice to email apps, and the new-task flag lets callers pass a
     * context that is not an activity.
     */
    public static void shareViaEmail(Context context, String emailAddress, String emailSubject, String emailBody) {
        StringBuilder uriString = new StringBuilder("mailto:" + Uri.encode(emailAddress));

        if (emailSubject != null) {
            uriString.append("?subject=" + Uri.encode(Uri.encode(emailSubject)));
            if (emailBody != null) {
                uriString.append("&body=" + Uri.encode(Uri.encode(emailBody)));
            }
        }

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriString.toString()));
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            G.Toast("App not Installed");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The boolean result is ignored; the call is made only to recolour the username field.
        CheckUsername();
    }

	@Override
	protected void attachBaseContext(Context newBase){
		// Wraps the base context with Calligraphy so its font handling applies to this activity's
		// views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
