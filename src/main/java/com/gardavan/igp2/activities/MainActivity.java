/*
 * Hosts the app's main screen: a right-to-left tab pager of eight content fragments, plus several
 * startup tasks that run off the main thread and report back through a main-thread Handler.
 * onCreate builds the tabs and drawer, logs the install once, starts a guided tour, and schedules
 * a version check (1.5 s) and a renewal offer (2 s). Every onResume re-checks the stored account
 * with the server and deletes cached files by extension. The tour is a chain of tap-target
 * prompts: each dismissal calls showCase again, and the "step1".."step6" flags in G.prefs decide
 * which prompt comes next.
 */
package com.gardavan.igp2.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.gardavan.igp2.CustomView.RTLViewPager;
import com.gardavan.igp2.G;
import com.gardavan.igp2.Items;
import com.gardavan.igp2.JSONParser;
import com.gardavan.igp2.PostData;
import com.gardavan.igp2.R;
import com.gardavan.igp2.fragments.Tab_Application;
import com.gardavan.igp2.fragments.Tab_Book;
import com.gardavan.igp2.fragments.Tab_Free;
import com.gardavan.igp2.fragments.Tab_Guide_Online;
import com.gardavan.igp2.fragments.Tab_NewestDocuments;
import com.gardavan.igp2.fragments.Tab_StudyOffline;
import com.gardavan.igp2.fragments.Tab_Video;
import com.gardavan.igp2.fragments.Tab_categories;
import com.seldanix.sdk.SeldaNix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class MainActivity extends Master {
    /**
     * JSON keys read from the sign-in response in sendParameters.
     */
    public static final String TAG_ACTIVATION = "activation_code";
    private static final String TAG_CURRENT_DEVICE = "current_deviceID";
    private static final String TAG_CURRENT_TIME = "CurrentTime";
    private static final String TAG_ExpireDate = "ExpireDate";
    private static final String TAG_SUCCESS = "success";

    RTLViewPager viewPager;
    TabLayout tabLayout;
    Tab_NewestDocuments newestDocumentsTab;
    Tab_categories categoriesTab;
    Tab_StudyOffline studyOfflineTab;
    Tab_Video videoTab;
    Tab_Book bookTab;
    Tab_Guide_Online guideOnlineTab;
    Tab_Application applicationTab;
    Tab_Free freeTab;
    PackageInfo packageInfo;


    String deviceId = "";
    /**
     * Written by the worker thread in sendParameters; false only after the server reports a
     * different device for this account.
     */
    boolean activationValid = true;
    /**
     * Pager page to open at start. 7 is the last page added in setupViewPager
     * (Tab_NewestDocuments). An intent extra "fraNum" can replace it.
     */
    int startTabIndex = 7;
    private long currentTime, expireDate;
    private List<Items> persons;
    int defaultTabIndex = 7;
    /**
     * Read when the instance is constructed, before onCreate, so G.preferencesSetting must already
     * be set up by then.
     */
    private boolean notificationEnabled = G.preferencesSetting.getBoolean("enablenotif", true);
    private String url_send = G.SERVER + "db_signIn.php?";
    /**
     * Shared with the worker thread in sendParameters. A null response or a missing key leaves the
     * values from an earlier response in place, and the initial 0 sends control to the failure
     * branch.
     */
    private int success, activation_code = 0;
    /**
     * Set by showCase, sometimes inside a delayed runnable, and read by the prompt it posts 500 ms
     * later.
     */
    View targetView;
    String promptPrimaryText, promptSecondaryText;
    /**
     * Created while the activity is constructed on the main thread, so everything posted to it
     * runs on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Tour step picked by showCase; 1–6 are tour prompts and 7 is the final state.
     */
    int currentStep = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SeldaNix.initialize(this, true);

        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, so extras without "fraNum" open page 0
        // (Tab_Free), not page 7.
        if (extras != null) startTabIndex = extras.getInt("fraNum");

        JSONObject jo = new JSONObject();
        try {
            jo.put("deviceID", G.android_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set before the Initialize* calls and the background tasks below, which reach the
        // activity through G.
        G.context = getApplicationContext();
        G.activity = MainActivity.this;
        // Keeps a copy in "username2" because logout paths in sendParameters clear "username".
        // doExtension reads the copy, so the renewal check still knows the account. Only names
        // longer than 5 characters are copied.
        if (G.preferencesSetting.getString("username", "").length() > 5) {
            SharedPreferences.Editor pEditor = G.preferencesSetting.edit();
            pEditor.putString("username2", G.preferencesSetting.getString("username", ""));
            pEditor.apply();
        }


        // Order matters: showCase reads tabLayout and viewPager (set in InitializeTabs) and
        // drawerLayout (used by step 5), so it must run after these calls.
        InitializeFont();
        InitializeToolbar();
        InitializeMenu();
        InitializeTabs();
        InitializeDrawer();
        InstallationCounter();

        showCase();

        // Posted on the main-thread handler, so the checks start after onCreate returns and after
        // the first tour prompt is scheduled at 500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkNewVersion();
            }
        }, 1500L);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doExtension();
            }
        }, 2000L);

        pdLogo();

        // These instances are separate from the ones setupViewPager gives to the adapter.
        newestDocumentsTab = new Tab_NewestDocuments();
        categoriesTab = new Tab_categories();
        studyOfflineTab = new Tab_StudyOffline();
        videoTab = new Tab_Video();
        bookTab = new Tab_Book();
        guideOnlineTab = new Tab_Guide_Online();
        applicationTab = new Tab_Application();
        freeTab = new Tab_Free();
    }


    /**
     * Binds the pager to the tab strip, applies the tab font, records the selected tab in
     * G.Position, and opens the starting page.
     */
    public void InitializeTabs() {

        viewPager = findViewById(R.id.pager);

        tabLayout = findViewById(R.id.tabs);

        // The selection indicator stays hidden (height 0) until tour steps 1–5 are done. Step 7 of
        // showCase turns it on later in the same session.
        if (G.prefs.getInt("step1", 0) == 1 &&
                G.prefs.getInt("step2", 0) == 1 &&
                G.prefs.getInt("step3", 0) == 1 &&
                G.prefs.getInt("step4", 0) == 1 &&
                G.prefs.getInt("step5", 0) == 1) {
            tabLayout.setSelectedTabIndicatorHeight(5);
        } else {
            tabLayout.setSelectedTabIndicatorHeight(0);
        }
        // The adapter must be set before setupWithViewPager so that the tabs are created from its
        // page titles; changeTabsFont then needs those tab views to exist.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setRtlOriented(true);
        changeTabsFont();

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Shares the current page index through G for other code.
                G.Position = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // When offline, page 5 opens instead. In setupViewPager's order that is Tab_StudyOffline.
        // For example, fraNum = 2 with no connection still lands on 5.
        viewPager.setCurrentItem(G.isInternetAvailable() ? startTabIndex : 5);
    }


    /**
     * Runs the account check on a new thread. It posts mNVP to url_send, copies the reply into
     * fields, and then logs out, sends to purchase, or sends to activation. user is stored again
     * only in the not-activated branch.
     */
    private void sendParameters(final List<NameValuePair> mNVP, final String user) {

        new Thread(new Runnable() {
            public void run() {

                JSONParser jsonParser = new JSONParser();

                JSONObject jObj = jsonParser.makeHttpRequest(url_send, "POST", mNVP);

                if (jObj != null) {
                    try {
                        success = jObj.getInt(TAG_SUCCESS);
                        expireDate = jObj.getLong(TAG_ExpireDate);
                        currentTime = jObj.getLong(TAG_CURRENT_TIME);
                        deviceId = jObj.getString(TAG_CURRENT_DEVICE);
                        activation_code = jObj.getInt(TAG_ACTIVATION);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached only with success == 1 and activation_code == 1 when the account is
                // active. The else branch handles an account that exists but is not activated.
                if (success == 1) {
                    if (activation_code == 1) {
                        activationValid = true;
                        // The server returns the device id tied to the account. If it differs from
                        // this device's id, the stored credentials are wiped, and G.Control_LogOut
                        // is posted to the main thread.
                        if (!deviceId.equals(G.android_id)) {
                            G.pEditor.putBoolean("login", false);
                            G.pEditor.putString("username", "");
                            G.pEditor.putString("pass", "");
                            G.pEditor.commit();
                            activationValid = false;

                            // Looper.prepare gives this worker thread a looper. Looper.loop then
                            // runs it and does not return unless that looper is quit, so code
                            // after this block is not reached on this path.
                            Looper.prepare();
                            Handler mHandler = new Handler(Looper.getMainLooper()) {
                                @Override
                                public void handleMessage(Message mesg) {
                                    G.Toast(mesg.toString());
                                }
                            };
                            mHandler.post(G.Control_LogOut);
                            Looper.loop();
                        }
                        // Both times come from the server, so expiry is judged by the server's
                        // clock. For example, ExpireDate 1000 with CurrentTime 1200 clears the
                        // credentials and opens PurchaseActivity.
                        if (activationValid && expireDate < currentTime) {
                            G.pEditor.putBoolean("login", false);
                            G.pEditor.putString("username", "");
                            G.pEditor.putString("pass", "");
                            G.pEditor.commit();
                            startActivity(new Intent(MainActivity.this, PurchaseActivity.class));
                        }
                    } else {
                        // A user who is not logged in is left alone. Otherwise the username is
                        // kept but "login" is set false before the activation screen opens.
                        if (!G.preferencesSetting.getBoolean("login", false))
                            return;

                        CachInfo(user, false);

                        startActivity(new Intent(MainActivity.this, ActiveAcountActivity.class));
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Writes the login flag and username with commit(), which saves synchronously. That is
     * acceptable here because its caller runs on a worker thread.
     */
    private void CachInfo(String user, boolean login) {
        G.pEditor.putBoolean("login", login);
        G.pEditor.putString("username", user);
        G.pEditor.commit();
    }

    /**
     * The order of addFragment calls fixes the page indices that other code hard-codes: 0 free, 1
     * application, 2 guideline, 3 book, 4 video, 5 offline, 6 categories, 7 newest.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Tab_Free(), "مطالب رایگان");
        adapter.addFragment(new Tab_Application(), "ترجمه مقالات");
        adapter.addFragment(new Tab_Guide_Online(), "گایدلاین");
        adapter.addFragment(new Tab_Book(), "کتاب");
        adapter.addFragment(new Tab_Video(), "کلیپ آموزشی");
        adapter.addFragment(new Tab_StudyOffline(), "کاربری آفلاین");
        adapter.addFragment(new Tab_categories(), "دسته بندی مطالب");
        adapter.addFragment(new Tab_NewestDocuments(), "جدیدترین مطالب");

        viewPager.setAdapter(adapter);
    }


    /**
     * Keeps fragments and titles in two parallel lists. addFragment is the only writer and appends
     * to both, so index i of each describes the same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * The tab layout's first child is the strip with one view per tab. Each tab's TextView
     * children get G.typeFace. This must run after setupWithViewPager, or the strip has no tabs
     * yet.
     */
    private void changeTabsFont() {

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(G.typeFace);
                    ((TextView) tabViewChild).setTextSize(10, 1.0F);
                }
            }
        }
    }

    /**
     * Upper-cases the first letter at the start and the first letter after any whitespace, and
     * leaves every other character as it is. For example, "a 1b" gives "A 1B": the digit does not
     * reset the flag, so 'b' is still capitalized. Null or empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * Builds a readable device name from Build fields. For example, manufacturer "samsung" with
     * model "SM-G950F" gives "Samsung SM-G950F". A model that already starts with the manufacturer
     * (case-sensitive) is used alone, and HTC keeps the upper-case form that capitalize would turn
     * into "Htc".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else if (manufacturer.equalsIgnoreCase("HTC")) {
            return "HTC " + model;
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Sends the install report only while "InstallLog" is unset or true. The flag is cleared right
     * after post() is called, without checking any result, so this path reports at most once per
     * install.
     */
    private void InstallationCounter() {
        if (G.prefs.getBoolean("InstallLog", true)) {
            PostData postData = new PostData(3);
            postData.url = G.SERVER + "/doInstall.php";
            postData.addField("device", G.android_id);
            postData.addField("mobile", getDeviceName());
            postData.addField("osversion", Build.VERSION.RELEASE);
            // The server gets an MD5 of the device id joined with a fixed string, next to the
            // plain device id.
            postData.addField("code", G.md5(G.android_id + "<install-salt>"));
            postData.post();
            SharedPreferences.Editor editor = G.prefs.edit();
            editor.putBoolean("InstallLog", false);
            editor.apply();
        }
    }

    /**
     * Builds the sign-in check request. It does nothing when offline or when user is empty;
     * matches("") is true only for the empty string.
     */
    private void Verfiy(String user) {
        if (!G.isInternetAvailable() || user.matches("")) return;

        String code = G.md5(G.android_id + "<login-salt>");
        List<NameValuePair> mNVP = new ArrayList<>();
        mNVP.add(new BasicNameValuePair("Current_deviceID", G.android_id));
        mNVP.add(new BasicNameValuePair("user", user));
        mNVP.add(new BasicNameValuePair("rtype", "7"));
        mNVP.add(new BasicNameValuePair("code", code));
        sendParameters(mNVP, user);
    }

    private void VerifyCreadit() {
        String mobile = G.preferencesSetting.getString("username", "");
        Verfiy(mobile);
    }

    /**
     * Runs on every return to this screen, so the account check and cache cleanup repeat each time
     * and not just at launch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        G.context = this;
        G.currentActivity = this;
        InitializeToolbar();
        VerifyCreadit();
        // All three deletions share one try, so an exception in one skips the ones after it.
        try {
            deleteFilesWithExtension(G.vFOLDER + ".catch/.v/.s/", ".pdf");
            deleteFilesWithExtension(G.FOLDER, ".ir");
            deleteFilesWithExtension(G.FOLDER + "/IGP PDF/", ".http");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes regular files in path whose names end with ext. The match is a case-sensitive suffix
     * test, so ".pdf" does not match "a.PDF". Subdirectories are not entered.
     */
    void deleteFilesWithExtension(String path, String ext) {

        // Folder to clean up
        File folder = new File(path);

        // If folder doesn't exist then don't run below code.
        if (!folder.exists()) return;

        // Only files ending with the given extension
        GenericExtFilter filter = new GenericExtFilter(ext);

        // We loop through each file and deleting it.
        for (File file : folder.listFiles(filter)) {
            // If the file is a directory, we skip it.
            if (file.isDirectory()) continue;
            // This is where we actually delete the file.
            file.delete();
        }
    }

    /**
     * Fetches a text flag on a new thread. Lines are joined without separators, and only an exact
     * "YES" sets G.showPDLogo to false. Nothing here sets it back to true, and errors are only
     * logged.
     */
    private void pdLogo() {
        try {
            Handler handler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL oracle = new URL("http://www.vendor.example/pdlogo.txt");
                        BufferedReader in = new BufferedReader(new InputStreamReader(oracle.openStream()));
                        String inputLine;
                        String data = "";
                        while ((inputLine = in.readLine()) != null)
                            data += inputLine;

                        in.close();

                        if (data.equals("YES")) G.showPDLogo = false;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {

        }
    }

    /**
     * Reads the installed versionCode on the calling thread, then posts it from a worker thread
     * with the device id, its hash code, and the stored username.
     */
    private void checkNewVersion() {
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String versionName = packageInfo.versionName;
        final int versionCode = packageInfo.versionCode;
        try {
            Handler handler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final PostData postData = new PostData(2);
                        postData.url = G.SERVER + "checkNewVersion.php";
                        postData.addField("deviceID", G.android_id);
                        postData.addField("code", G.md5(G.android_id + "<version-salt>"));
                        postData.addField("versionCode", "" + versionCode);
                        postData.addField("mobile", G.preferencesSetting.getString("username", ""));
                        postData.onDoneRunnable = new Runnable() {
                            @Override
                            public void run() {
                                postData.result.equals("true");
                            }
                        };
                        postData.post();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the main thread via onCreate's postDelayed, so the handler created here posts the
     * dialog back to the UI thread. A missing key throws a JSONException, which is caught, so no
     * dialog appears; it also stays hidden when "status" is false.
     */
    private void doExtension() {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject ja = new JSONParser().getJSONFromUrl(G.SERVER + "tamdid.php?code=" +
                            G.md5(G.android_id + "<extension-salt>") + "&device=" + G.android_id
                            + "&mobile=" + G.preferencesSetting.getString("username2", ""));

                    final String content = ja.getString("content");
                    final String percent = ja.getString("percent");
                    final boolean status = ja.getBoolean("status");
                    final int price = ja.getInt("price");

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (status)
                                extensionDialog(content, percent, price);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows content in txt1 and percent in txt2. Tapping txt2 opens PurchaseActivity with the
     * server's price as the "price" extra, and txt3 only closes. Because the dialog is not
     * cancelable, these two views are the only ways to close it.
     */
    public void extensionDialog(String content, String percent, final int price) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.extension);

        TextView t1 = dialog.findViewById(R.id.txt1);
        TextView t2 = dialog.findViewById(R.id.txt2);
        TextView t3 = dialog.findViewById(R.id.txt3);
        t1.setText(G.farsiNumeric(content));
        t2.setText(G.farsiNumeric(percent));
        t3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        t2.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Accepts names by a case-sensitive suffix test and ignores the directory argument.
     */
    public class GenericExtFilter implements FilenameFilter {

        private String ext;

        public GenericExtFilter(String ext) {
            this.ext = ext;
        }

        public boolean accept(File dir, String name) {
            return name.endsWith(ext);
        }
    }

    /**
     * Picks the lowest-numbered step whose flag is 0: the checks go from 7 down to 1, so later
     * assignments win. For example, with step1 = 1 and step2 = step3 = 0, currentStep becomes 2.
     * The chosen step saves its flag before its prompt shows, so the next call moves on.
     */
    public void showCase() {

        if (G.prefs.getInt("step7", 0) == 0)
            currentStep = 7;

        if (G.prefs.getInt("step6", 0) == 0)
            currentStep = 6;

        if (G.prefs.getInt("step5", 0) == 0)
            currentStep = 5;

        if (G.prefs.getInt("step4", 0) == 0)
            currentStep = 4;

        if (G.prefs.getInt("step3", 0) == 0)
            currentStep = 3;

        if (G.prefs.getInt("step2", 0) == 0)
            currentStep = 2;

        if (G.prefs.getInt("step1", 0) == 0)
            currentStep = 1;


        switch (currentStep) {

            case 1:
                SharedPreferences.Editor editor1 = G.prefs.edit();
                editor1.putInt("step1", 1);
                editor1.apply();

                targetView = logoImage;
                promptPrimaryText = "امکان آپدیت جدیدترین مطالب";
                promptSecondaryText = getString(R.string.title2);
                break;
            case 2:
                SharedPreferences.Editor editor12 = G.prefs.edit();
                editor12.putInt("step2", 1);
                editor12.apply();
                // Page switch and target lookup wait 100 ms so the pager can update. The prompt
                // below waits 500 ms, so targetView is set before it is read. Index 6 is the
                // categories tab.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(6);
                        targetView = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(6);
                    }
                }, 100);
                promptPrimaryText = "دسته بندی مطالب";
                promptSecondaryText = getString(R.string.title3);
                break;
            case 3:
                SharedPreferences.Editor editor13 = G.prefs.edit();
                editor13.putInt("step3", 1);
                editor13.apply();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(5);
                        targetView = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(5);
                    }
                }, 100);
                promptPrimaryText = "کاربری آفلاین";
                promptSecondaryText = getString(R.string.title4);
                break;
            case 4:
                SharedPreferences.Editor editor14 = G.prefs.edit();
                editor14.putInt("step4", 1);
                editor14.apply();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(4);
                        targetView = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(4);
                    }
                }, 100);
                promptPrimaryText = "کلیپ آموزشی";
                promptSecondaryText = getString(R.string.title5);
                break;
            // Opens the right-side drawer and targets packageImage in it. There is no secondary
            // text for this step.
            case 5:
                SharedPreferences.Editor editor15 = G.prefs.edit();
                editor15.putInt("step5", 1);
                editor15.apply();

                promptPrimaryText = "دانلود تمام مطالب";
                promptSecondaryText = "";
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.openDrawer(Gravity.RIGHT);
                        targetView = packageImage;
                    }
                }, 100);
                break;
            case 6:
                SharedPreferences.Editor editor16 = G.prefs.edit();
                editor16.putInt("step6", 1);
                editor16.apply();
                // Closes the drawer that step 5 opened before pointing at tab 0 (Tab_Free).
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
                            drawerLayout.closeDrawer(Gravity.RIGHT);

                        viewPager.setCurrentItem(0);
                        targetView = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0);

                    }
                }, 100);
                promptPrimaryText = "مطالعه مطالب رایگان";
                promptSecondaryText = getString(R.string.newTitle1);
                break;
            // Writes no "step7" flag, so this case is chosen whenever steps 1–6 are all done. It
            // only turns on the tab indicator and clears the texts.
            case 7:
                tabLayout.setSelectedTabIndicatorHeight(5);
                promptPrimaryText = null;
                promptSecondaryText = null;
                break;
        }


        // Runs 500 ms later on the main thread, after any 100 ms setup above. The background is
        // 0xcc000000, black at alpha 0xcc (204 of 255).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new MaterialTapTargetPrompt.Builder(MainActivity.this)
                        .setTarget(targetView)
                        .setPrimaryText(promptPrimaryText)
                        .setSecondaryText(promptSecondaryText)
                        .setPrimaryTextSize(30f)
                        .setSecondaryTextSize(28f)
                        .setBackgroundColour(0xcc000000)
                        .setFocalColour(Color.TRANSPARENT)
                        .setSecondaryTextTypeface(G.typeFace)
                        .setPrimaryTextTypeface(G.typeFace)
                        .setCaptureTouchEventOutsidePrompt(true)
                        .setAutoFinish(false)
                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {

                                // Auto-finish is off, so a tap on the target dismisses the prompt
                                // here. When the prompt reaches STATE_DISMISSED, showCase runs
                                // again and moves the tour to the next unfinished step.
                                if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                                    prompt.dismiss();
                                } else if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                    prompt.dismiss();
                                    showCase();
                                }
                            }
                        })
                        .show();
            }
        }, 500);


    }
}
