/*
 * Shared activity setup for the app's screens. onCreate creates the storage folders and opens the
 * download-manager database into fields on G. The public Initialize methods, called after a layout
 * is set, bind the toolbar, the right-hand drawer menu and the app font; InitializeToolbar must
 * run before InitializeMenu, because the menu looks up the search and update buttons inside the
 * toolbar field. doExtension and getUserInfo fetch JSON on a plain thread and hand results back
 * through a Handler made on the calling thread, while checkUpdatePackage uses an enqueued Retrofit
 * call. Login state comes from G.preferencesSetting ("login", "username"); G.prefs holds
 * "isLogin", "email", the step flags and "last_update".
 */
package com.gardavan.igp2.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardavan.igp2.FontsOverride;
import com.gardavan.igp2.G;
import com.gardavan.igp2.JSONParser;
import com.gardavan.igp2.PartoDesign;
import com.gardavan.igp2.R;
import com.gardavan.igp2.UserPanel;
import com.gardavan.igp2.retrofit.ApiMethods;
import com.gardavan.igp2.retrofit.RetrofitFactory;
import com.gardavan.igp2.retrofit.model.M_Update;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Keeps view references so that callbacks set up in InitializeMenu and checkUpdatePackage can
 * reach them after those methods return.
 */
public class Master  extends AppCompatActivity {

    Toolbar toolbar;
    ImageView logoImage;
    ImageView updateButton;
    ImageView packageImage;
    LinearLayout packageButton;
    DrawerLayout drawerLayout;


    /**
     * These are filled only when the share menu item is tapped, not at startup.
     */
    PackageManager packageManager;
    PackageInfo packageInfo;
    String versionName;
    int versionCode;

    /**
     * Loads the font into G.typeFace once, replaces the four default system typefaces with it,
     * then applies it to the views under MainBox and MainBox2. Each step has its own try, so a
     * failure in one step, such as a layout without one of those boxes, is only logged and the
     * later steps still run.
     */
    public void InitializeFont() {

        // The typeface is created only while G.typeFace is null, so the asset is parsed once per
        // process and then shared through G.
        if (G.typeFace == null) {
            G.typeFace = Typeface.createFromAsset(getAssets(), "fonts/farsi.ttf");
        }
        try {
            FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/farsi.ttf");
            FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/farsi.ttf");
            FontsOverride.setDefaultFont(this, "SERIF", "fonts/farsi.ttf");
            FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/farsi.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            LinearLayout mainBox = findViewById(R.id.MainBox);
            FontsOverride.overrideFonts(G.context, mainBox);
        }catch(Exception e){
            e.printStackTrace();
        }

        try {
            LinearLayout mainBox2 = findViewById(R.id.MainBox2);
            FontsOverride.overrideFonts(G.context, mainBox2);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated by this activity get its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    String emptyText = "";

    /**
     * Only caches the drawer. InitializeMenu looks the drawer up again itself, so this method is
     * not required before it.
     */
    public void InitializeDrawer() {
        drawerLayout = findViewById(R.id.DrawerLayout);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first because intents built later in this class, such as the package screen, are
        // created from G.context.
        G.context = getApplicationContext();

        // mkdirs returns false rather than throwing when a folder already exists, so this block is
        // repeatable on every launch. The catch only reports unexpected errors, such as a security
        // exception, with a toast.
        try {
            (new File(G.FolderAddress)).mkdirs();
            (new File(G.vFolderAddress)).mkdirs();
            (new File(G.FOLDER + "IGP Books")).mkdirs();


            (new File(G.FOLDER + "tmp")).mkdirs();
            (new File(G.FOLDER + "IGP PDF")).mkdirs();

        } catch (Exception e) {
            G.Toast(e.getMessage());
            e.printStackTrace();
        }

        try {
            // prefs and the database handle are stored in G so every screen shares one connection.
            // If opening fails, the exception is only logged and G.myDB keeps whatever value it
            // had before.
            G.prefs = PreferenceManager.getDefaultSharedPreferences(this);
            G.myDB = SQLiteDatabase.openOrCreateDatabase(G.FolderAddress + "/dlm4.tag", null);
            // IF NOT EXISTS makes this statement repeatable on each onCreate. Every column except
            // the integer key is LONGTEXT, which SQLite stores with text affinity.
            G.myDB.execSQL("CREATE TABLE IF NOT EXISTS `DownloadManager` (`id` INTEGER PRIMARY KEY , `title` LONGTEXT," +
                    " `image` LONGTEXT, `file` LONGTEXT , `status` LONGTEXT, `appid` LONGTEXT, `url` LONGTEXT, `cat` LONGTEXT" +
                    ",`year` LONGTEXT,`sizeOnDisk` LONGTEXT , `page_count` LONGTEXT, `packageName` LONGTEXT," +
                    "`typeFile` LONGTEXT,`Description` LONGTEXT,`sha1Feild` LONGTEXT);");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    public void InitializeToolbar() {
        toolbar = findViewById(R.id.tool_bar);
        // Clears any menu items already on the toolbar, so only the views looked up by id remain.
        toolbar.getMenu().clear();
        // Zero insets let the toolbar's own views reach both edges.
        toolbar.setContentInsetsAbsolute(0, 0);
        logoImage = toolbar.findViewById(R.id.logo);
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo returns to MainActivity only when steps 1 to 4 are all stored as 1. A
                // missing flag reads as 0, so the click does nothing. The reset menu item sets
                // these flags back to 0.
                if (G.prefs.getInt("step1", 0) == 1 && G.prefs.getInt("step2", 0) == 1 && G.prefs.getInt("step3", 0) == 1 && G.prefs.getInt("step4", 0) == 1) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }


    /**
     * Fetches the renewal offer off the UI thread and shows extensionDialog only when the server
     * returns status true. The request carries an md5 code of the device id plus a fixed suffix,
     * the device id and the stored username2. Any network or parse error is logged, and no dialog
     * appears.
     */
    private void doExtension() {
        // The handler is created on the calling thread so its post runs there. The extension click
        // listener calls this method on the UI thread, where the dialog must be built.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    JSONParser ps = new JSONParser();
                    JSONObject mainObj = ps.
                            getJSONFromUrl(
                                    G.SERVER +
                                            "tamdid.php?code=" +
                                            G.md5(G.android_id + "EXTENSION_SALT_PLACEHOLDER") +
                                            "&device=" +
                                            G.android_id +
                                            "&mobile=" +
                                            G.preferencesSetting.getString("username2", "") +
                                            "&renew=yes" +
                                            "&isAlwaysTrue=true");

                    // All five fields are read before anything is posted, so a response missing
                    // any one of them throws into the catch and shows nothing.
                    final String
                            content = mainObj.getString("content"),
                            percent = mainObj.getString("percent"),
                            expireDate = mainObj.getString("expireDate");
                    final boolean status = mainObj.getBoolean("status");
                    final int price = mainObj.getInt("price");

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (status)
                                extensionDialog(
                                        content,
                                        percent,
                                        price,
                                        expireDate);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Looks up the full name for email and writes it into userLink. The code sent is the md5 of
     * the email plus a fixed suffix. Each entry in details posts its own setText, so with several
     * entries the last one posted wins. With an empty array, the label keeps its current text.
     */
    private void getUserInfo(final String email, final TextView userLink) {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONParser ps = new JSONParser();
                    JSONObject mainObj = ps.
                            getJSONFromUrl(
                                    G.SERVER +
                                            "getUserInfo.php?email=" +
                                            email +
                                            "&code=" +
                                            G.md5(email + "USER_INFO_SALT_PLACEHOLDER"));
                    JSONArray array = mainObj.getJSONArray("details");
                    for (int i = 0; i < array.length(); i++) {
                        final JSONObject obj = array.getJSONObject(i);
                        // The value is discarded, but getInt still throws JSONException when id is
                        // missing or not a number. That ends the loop before this entry's name is
                        // posted.
                        obj.getInt("id");
                        final String fullname = obj.getString("fullname");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    userLink.setText(fullname);
                                } catch (Exception e) {
                                    // If setting the name fails, the label falls back to the
                                    // stored email.
                                    userLink.setText(G.prefs.getString("email", ""));
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Binds every drawer item to its screen or action, sets which items are visible for the login
     * state, and starts the package update check when online. It needs toolbar from
     * InitializeToolbar, because searchButton and updateButton are looked up inside it.
     */
    public void InitializeMenu() {


        LinearLayout homeMenu = findViewById(R.id.mnu1);
        LinearLayout registerMenu = findViewById(R.id.mnu3);
        LinearLayout guideMenu = findViewById(R.id.mnu4);
        LinearLayout resetMenu = findViewById(R.id.mnu4x);
        ImageView searchButton = toolbar.findViewById(R.id.srchBtn);


        updateButton = toolbar.findViewById(R.id.updatebtn);
        packageImage = findViewById(R.id.img_package);

        LinearLayout settingsMenu = findViewById(R.id.mnu5);
        LinearLayout aboutMenu = findViewById(R.id.mnu6);
        LinearLayout shareMenu = findViewById(R.id.mnu7);
        final LinearLayout extensionMenu = findViewById(R.id.tamdid);
        LinearLayout reportMenu = findViewById(R.id.report);
        final LinearLayout logoutMenu = findViewById(R.id.mnu8);
        final LinearLayout loginMenu = findViewById(R.id.mnu33);
        LinearLayout menuButton = findViewById(R.id.linear_menu);
        final LinearLayout copyright = findViewById(R.id.copyright);


        final TextView userLink = findViewById(R.id.userLink);


        packageButton = findViewById(R.id.btn_package);

        drawerLayout = findViewById(R.id.DrawerLayout);



        if (!G.showPDLogo)
            copyright.setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!G.showPDLogo)
                        copyright.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);


        copyright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer opens from the right edge, so every open and close call uses
                // Gravity.RIGHT.
                drawerLayout.closeDrawer(Gravity.RIGHT);
                Intent intent = new Intent(getApplicationContext(), PartoDesign.class);
                startActivity(intent);
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        homeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        registerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RegistrationActivity.class);
                startActivity(intent);
            }
        });
        extensionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doExtension();
            }
        });
        reportMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });

        loginMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!G.preferencesSetting.getBoolean("login", false)) {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        resetMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroes steps 1 to 7 and restarts MainActivity. Because the logo click needs
                // steps 1 to 4 equal to 1, the logo stops working until those flags are set again.
                SharedPreferences.Editor edit = G.prefs.edit();
                edit.putInt("step1", 0);
                edit.putInt("step2", 0);
                edit.putInt("step3", 0);
                edit.putInt("step4", 0);
                edit.putInt("step5", 0);
                edit.putInt("step6", 0);
                edit.putInt("step7", 0);
                edit.apply();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // When the login flag in G.preferencesSetting is set, the username is copied into both
        // G.chUser and G.FP and shown, and the extension and logout items appear.
        if (checkIslogin()) {
            registerMenu.setEnabled(false);
            G.chUser = G.FP = G.preferencesSetting.getString("username", "");
            userLink.setText(G.chUser);
            extensionMenu.setVisibility(View.VISIBLE);
            logoutMenu.setVisibility(View.VISIBLE);
            loginMenu.setVisibility(View.GONE);
        }

        // When logged out, the extension and logout items are hidden and the label shows the fixed
        // sign-up text instead.
        if (!checkIslogin()) {
            logoutMenu.setVisibility(View.GONE);
            extensionMenu.setVisibility(View.GONE);

            userLink.setText("عضویت در سامانه");
        }

        guideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Master.this, Guide_App_Activity.class);
                startActivity(intent);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Master.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        settingsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        aboutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                Intent intent = new Intent(getApplicationContext(), About.class);
                startActivity(intent);
            }
        });

        shareMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                try {
                    // Reads the version at click time. If the package lookup fails, G.APP_VERSION
                    // keeps its earlier value and the share text uses that. For example, version
                    // code 12 makes the body end with v=12.
                    try {
                        packageManager = getApplicationContext().getPackageManager();
                        packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
                        G.APP_VERSION = packageInfo.versionCode;
                        versionCode = packageInfo.versionCode;
                        versionName = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String shareBody = getResources().getString(R.string.share_to_friends) + "\nhttp://app.example/download?v=" + G.APP_VERSION;
                    String shareSub = "\ufb58\ufee0\ufbff\ufb91\ufbff\ufeb8\ufee6 \u0627\ufea7\ufe98\ufebc\ufe8e\ufebb\ufbfd  IGP";
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(intent, "اشتراک گذاری با :"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Lets other code holding G hide this screen's logout item later. It captures this
        // logoutMenu, so it refers to the last activity that ran InitializeMenu.
        G.Control_LogOut = new Runnable() {
            @Override
            public void run() {
                logoutMenu.setVisibility(View.GONE);
            }
        };
        logoutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                // Clears login, username and pass through the shared editor. commit writes
                // synchronously, so the change is stored before MainActivity is started.
                G.pEditor.putBoolean("login", false);
                G.pEditor.putString("username", "");
                G.pEditor.putString("pass", "");
                G.pEditor.commit();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });


        // This branch checks a separate flag, isLogin in G.prefs, and prefers the cached
        // G.fullname. When G.fullname is empty, the name is fetched from the server using the
        // stored email.
        if (G.prefs.getBoolean("isLogin",false)) {
            userLink.setText("ویرایش پروفایل");
            if (G.fullname.length() == 0)
                getUserInfo(G.prefs.getString("email", ""), userLink);
            else
                userLink.setText(G.fullname);




            registerMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), UserPanel.class);
                    startActivity(intent);
                }
            });

            registerMenu.setOnClickListener(null);

        }


        packageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.isInternetAvailable()) {
                    Intent intent = new Intent(G.context, Package_Activity.class);
                    startActivity(intent);
                } else G.Toast("اتصال اینترنت را بررسی کنید");
            }
        });
        // The update check runs only when online. Otherwise updateButton keeps its layout
        // visibility and gets no click listener, because that listener is set inside
        // checkUpdatePackage.
        if (G.isInternetAvailable())
            checkUpdatePackage();

    }


    /**
     * Returns true only when G.preferencesSetting holds login=true; a missing key counts as logged
     * out.
     */
    private boolean checkIslogin() {
        if (G.preferencesSetting.getBoolean("login", false))
            return true;
        else
            return false;
    }

    /**
     * Sends the stored last_update to the update API asynchronously and shows updateButton only
     * when the server reports a newer value. That value is then saved, so the button shows once
     * per change. On failure the button is hidden; on an unsuccessful response it is left as is.
     */
    private void checkUpdatePackage() {

        final long lastUpdate = G.prefs.getLong("last_update", 0);
        ApiMethods mService =
                RetrofitFactory.getInstance().create(ApiMethods.class);
        mService.getUpdate(lastUpdate)
                .enqueue(new Callback<M_Update>() {
                    @Override
                    public void onFailure(Call<M_Update> call, Throwable t) {
                        // updateButton is null when the toolbar has no updatebtn view, so every
                        // use of it is guarded.
                        if (updateButton != null)
                            updateButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(Call<M_Update> call, Response<M_Update> response) {
                        if (response.isSuccessful()) {

                            // For example, with 100 stored and 150 from the server, 100 - 150 =
                            // -50, so 150 is saved and the button shows. A server value of 100 or
                            // 90 hides it. A missing key reads as 0, so any positive server value
                            // shows the button on first run.
                            if (lastUpdate - response.body().last_update < 0) {
                                SharedPreferences.Editor edit = G.prefs.edit();
                                edit.putLong("last_update", response.body().last_update);
                                edit.apply();
                                if (updateButton != null)
                                    updateButton.setVisibility(View.VISIBLE);
                            } else {
                                if (updateButton != null)
                                    updateButton.setVisibility(View.GONE);
                            }

                        }

                    }
                });



        // The listener is set right away, without waiting for the response, so whenever the button
        // is visible it opens Package_Activity.
        if (updateButton != null) {
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(G.context, Package_Activity.class);
                    startActivity(intent);
                }
            });
        }

    }



    /**
     * Builds a dialog that cannot be cancelled, showing the offer text, percent and expiry with
     * Farsi digits. txt2 opens PurchaseActivity with the price extra and txt3 only closes the
     * dialog. Since back presses and outside taps are disabled, these two views are the only ways
     * out.
     */
    public void extensionDialog(
            String content,
            String percent,
            final int price,
            String expireDate
    )
    {
        final Dialog dialog = new Dialog(this);
        // requestFeature must come before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.extension);

        TextView txtExpire= dialog.findViewById(R.id.txtExpire);

        TextView txt1 = dialog.findViewById(R.id.txt1);
        TextView txt2 = dialog.findViewById(R.id.txt2);
        TextView txt3 = dialog.findViewById(R.id.txt3);

        txt1.setText(G.farsiNumeric(content));
        txt2.setText(G.farsiNumeric(percent));

        txtExpire.setText(G.farsiNumeric(expireDate));

        txt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PurchaseActivity.class);
                intent.putExtra("price", price);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onResume() {
        // G.context is set again on every resume, so it holds this activity's application context
        // even if another component changed it in the meantime.
        G.context = getApplicationContext();
        super.onResume();

    }


    /**
     * Shows a dialog with two support contacts: one opens the support channel in the Telegram app,
     * the other starts an email draft.
     */
    public void report() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.report);

        // Both variables are declared here, but only gmail is initialized on this line; telegram
        // is assigned on the next one.
        ImageView telegram, gmail = dialog.findViewById(R.id.gmail);
        telegram = dialog.findViewById(R.id.telegram);

        telegram
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Uri uri = Uri.parse("http://telegram.me/example_support");
                                Intent telegramIntent = new Intent(Intent.ACTION_VIEW, uri);

                                // The intent is pinned to the Telegram package. If that app is not
                                // installed, startActivity throws ActivityNotFoundException, and
                                // the catch opens the same address with any viewer.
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

        gmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String[] TO = {"support@mail.example"};

                try {


                    // ACTION_SENDTO with a mailto Uri limits the chooser to mail apps. Only the
                    // recipient and subject are prefilled.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", TO[0], null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "درخواست پشتیبانی – IGP");

                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        dialog.show();
    }

}
