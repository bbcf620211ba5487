/*
 * Shows an about text fetched from the server, followed by the app version, plus four contact
 * buttons. onCreate builds the views, then either shows the no-network retry view or starts
 * getContent, which fetches on a worker thread. Three overlays share the screen: loading, no-data
 * and no-network. showError_no_data and showError_no_network post their changes through the
 * handler field, so they can be called from any thread, and their retry clicks lead back into
 * getContent. The contact buttons open a share chooser, an app-specific view intent with a browser
 * fallback, or a mailto intent.
 */
package com.gardavan.igp2.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavan.igp2.G;
import com.gardavan.igp2.JSONParser;
import com.gardavan.igp2.R;
import com.gardavan.igp2.libsocialbuttons.fabs.FABGmail;
import com.gardavan.igp2.libsocialbuttons.fabs.FABInstagram;
import com.gardavan.igp2.libsocialbuttons.fabs.FABLinkedin;
import com.gardavan.igp2.libsocialbuttons.fabs.FABTelegram;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class About extends Master  {
    private static final String TAG_SUCCESS = "success";
    private int success;
    RelativeLayout noNetworkLayout;
    String description;
    private static final String TAG_ABOUT = "about";
    /**
     * Created with the activity on the main thread. The two error methods post through it, which
     * lets the worker thread call them directly.
     */
    Handler handler = new Handler();
    TextView aboutText;
    PackageInfo packageInfo;
    PackageManager packageManager;
    int versionCode;
    String versionName;
    RelativeLayout noDataLayout;
    RelativeLayout loadingLayout;
    /**
     * Text that sendMessage sends as EXTRA_TEXT.
     */
    private String link_share = "linke share" ;
    private void InitializeLayout() {
        // A failed version lookup is only logged. G.APP_VERSION then keeps whatever value it had
        // before, and getContent appends that value to the about text.
        try {
            packageManager = getApplicationContext().getPackageManager();
            packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            G.APP_VERSION = packageInfo.versionCode;
            versionCode=packageInfo.versionCode;
            versionName=packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        aboutText = findViewById(R.id.txt_about);
        noDataLayout = findViewById(R.id.retrybtn_nodata);
        noNetworkLayout = findViewById(R.id.retrybtn_noNetwork);
        loadingLayout = findViewById(R.id.loading);


        // The loading overlay stays up until getContent's success post or one of the error methods
        // hides it.
        loadingLayout.setVisibility(View.VISIBLE);


        FABLinkedin linkedin=findViewById(R.id.share_linkedin);
        linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares through the LinkedIn app only. sendMessage shows a toast when that
                // package is not installed.
                sendMessage(getApplicationContext(),"message","com.linkedin.android");

            }
        });
        FABInstagram instagram=findViewById(R.id.share_instagram);
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("http://instagram.com/_u/xxx");
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                // Pinning the package makes startActivity throw ActivityNotFoundException when the
                // app is missing, and the catch then opens the plain web link instead.
                instagramIntent.setPackage("com.instagram.android");

                instagramIntent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(instagramIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/xxx")));
                }
            }
        });

        FABTelegram telegram=findViewById(R.id.share_telegram);
        telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("http://telegram.me/example_admin");
                Intent telegramIntent = new Intent(Intent.ACTION_VIEW, uri);
                telegramIntent.setPackage("org.telegram.messenger");

                // setDataAndType sets the same URI together with a text/plain type, because
                // setData and setType each clear the other.
                telegramIntent.setDataAndType(uri, "text/plain");
                telegramIntent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(telegramIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://telegram.me/example_admin")));
                }
            }
        });

        FABGmail gmail=findViewById(R.id.share_gmail);
        gmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                About.shareViaEmail(getApplicationContext(),"contact@mail.example","title","");
            }
        });

    }

    /**
     * Starts a new thread on each call. Every outcome ends in one main-thread update that hides
     * the loading overlay, either the success post or showError_no_data.
     */
    private void getContent() {
        final Handler handler = new Handler();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request code is G.md5 over the device id and the salt only, so it is the
                    // same on every call from one device.
                    JSONObject jsonObject = new JSONParser().getJSONFromUrl(G.SERVER + "db_getAbout.php?code=" + G.md5(G.android_id + "YOUR_API_SALT") + "&device=" + G.android_id);

                    // A null response or a missing key shows the no-data retry view.
                    if (jsonObject != null) {
                        try {
                            success = jsonObject.getInt(TAG_SUCCESS);
                            description = jsonObject.getString(TAG_ABOUT);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the main thread and reads description and
                                    // G.APP_VERSION at that time. The version comes from
                                    // InitializeLayout.
                                    aboutText.setText(G.farsiNumeric(description+"\n\n"+"نسخه "+G.APP_VERSION));
                                    loadingLayout.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.GONE);
                                    noNetworkLayout.setVisibility(View.GONE);
                                }
                            });

                        } catch (JSONException e) {
                            // Called from the worker thread; showError_no_data posts to the
                            // handler itself.
                            showError_no_data();
                            e.printStackTrace();
                        }
                    } else {
                        showError_no_data();
                    }
                } catch (final Exception e) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showError_no_data();
                        }
                    });
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy applies its configured fonts to the views inflated
        // in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        InitializeToolbar();
        InitializeMenu();
        InitializeDrawer();
        InitializeLayout();

        // If the device is offline at start, the request is skipped and the no-network retry view
        // is shown directly.
        if (!G.isInternetAvailable()) {
            showError_no_network();
        } else {
            getContent();
        }

    }


    /**
     * Hides the loading overlay and shows the no-data view with a retry click. If the device is
     * offline by the time the post runs, the no-network view is shown instead.
     */
    public void showError_no_data() {
        handler.post(new Runnable() {
            @Override
            public void run() {


                try {
                    loadingLayout.setVisibility(View.GONE);


                    noNetworkLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    // The listener is set again on every call and replaces the previous one.
                    noDataLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The overlay comes back before retrying. showError_no_network hides it
                            // again when still offline.
                            loadingLayout.setVisibility(View.VISIBLE);


                            if (!G.isInternetAvailable()) {
                                showError_no_network();
                            } else {
                                getContent();
                            }
                        }
                    });
                    if (!G.isInternetAvailable()) {

                        noNetworkLayout.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Unlike the no-data retry, this retry does not show the loading overlay again. The no-network
     * view stays up while getContent runs and is hidden only on success, or replaced by the
     * no-data view on failure.
     */
    public void showError_no_network() {
        handler.post(new Runnable() {
            @Override
            public void run() {


                try {
                    loadingLayout.setVisibility(View.GONE);

                    noNetworkLayout.setVisibility(View.VISIBLE);

                    noNetworkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // If the device is still offline, the same state is posted again, so
                            // repeated taps only repeat the check.
                            if (!G.isInternetAvailable()) {
                                showError_no_network();
                            } else {
                                getContent();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false.
     */
    static public boolean isAppAvailable (Context context, String appName)
    {
        PackageManager pm = context.getPackageManager();
        try
        {
            pm.getPackageInfo(appName,PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Sends link_share to the given package through a chooser titled Share with, with subject as
     * EXTRA_SUBJECT. The toast uses the passed context, while the chooser is started from this
     * activity.
     */
    private void sendMessage (Context context, String subject,String app) {
        if (isAppAvailable(context, app)) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.setPackage(app);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, link_share);
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        } else {
            Toast.makeText(context, "App not Installed", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Builds mailto:address?subject=…&body=…, adding the body only when a subject is given, so a
     * null subject drops the message as well. Subject and body each go through Uri.encode twice.
     */
    public static void shareViaEmail(Context ctx, String emailAddress, String subject, String message) {
        String uri = "mailto:" + Uri.encode(emailAddress);
        if (subject != null) {
            uri += "?subject=" + Uri.encode(Uri.encode(subject));
            if (message != null) {
                uri += "&body=" + Uri.encode(Uri.encode(message));
            }
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
        // Needed because callers pass the application context, and starting an activity from a
        // non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing mail app is reported through G.Toast rather than through ctx.
            G.Toast("App not Installed");
        }
    }


}
