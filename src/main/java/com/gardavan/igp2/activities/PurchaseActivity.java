/*
 * Shows a purchase screen where the user can either have a discount code checked by the server or
 * open a browser payment page, and it handles the payment result when the browser relaunches it.
 * onCreate binds the views and listeners, starts a background price lookup, resolves the username,
 * then reads the launch intent for a payment outcome. Network work runs on plain threads and
 * returns results through a Handler created on the UI thread, and only those posted runnables
 * touch views. The purchaseCode field links the two flows: an accepted code check stores it, and
 * the pay button's URL includes it.
 */
package com.gardavan.igp2.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.gardavan.igp2.G;
import com.gardavan.igp2.JSONParser;
import com.gardavan.igp2.R;
import com.gardavan.igp2.libsocialbuttons.fabs.FABTelegram;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PurchaseActivity extends Master {

    Button purchaseButton, cancelButton, payButton;
    EditText purchaseCodeInput;
    Intent launchIntent;
    RelativeLayout loadingLayout;
    FABTelegram telegramButton;
    /**
     * Set only after the server accepts a code, so pressing pay before any accepted check sends an
     * empty purchaseCode parameter.
     */
    String purchaseCode = "";
    /**
     * Filled in onCreate from G.USERNAME and sent with the code check.
     */
    String username = "";
    int retryCount = 0;
    /**
     * Stays on the pay button until initializeData replaces it with the server label or its own
     * fallback.
     */
    String defaultPriceLabel = "پرداخت آنلاین - 40000 تومان";

    /**
     * Must run after setContentView, because findViewById finds nothing before the layout is set.
     */
    private void InitializeUI() {

        payButton = findViewById(R.id.paybtn);
        cancelButton = findViewById(R.id.cancelbtn);
        purchaseButton = findViewById(R.id.doPurchase);
        purchaseCodeInput = findViewById(R.id.edtPurchase);
        loadingLayout = findViewById(R.id.loading);
        telegramButton = findViewById(R.id.share_telegram);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears the stored login flag and credentials before closing; commit writes them
                // synchronously.
                G.pEditor.putBoolean("login", false);
                G.pEditor.putString("username", "");
                G.pEditor.putString("pass", "");
                G.pEditor.commit();

                finish();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Falls back to G.username when the saved value has fewer than five characters,
                // for example an empty string of length 0.
                String mobile = G.preferencesSetting.getString("username", "");
                if (mobile.length() < 5)
                    mobile = G.username;
                 // The code parameter is an md5 of mobile, device id and a fixed salt, in that
                 // order, which differs from the order used by the purchase post.
                 String url = "http://www.payments.example/handler/payment/request.php?device=" + G.android_id +
                        "&mobile=" + mobile + "&purchaseCode=" + purchaseCode + "&code=" +
                        G.md5(mobile + G.android_id + "PAYMENT_SALT");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                // The activity closes after the hand-off; the browser later relaunches it with the
                // custom action that onCreate checks.
                finish();
            }
        });

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Input shorter than eight characters never reaches the server: "1234567" (7
                // chars) shows a field error, while "12345678" goes to postData.
                if (purchaseCodeInput.getText().toString().length() < 8)
                    purchaseCodeInput.setError("کد تخفیف نامعتبر می باشد.");
                else
                    postData();
            }
        });

        payButton.setText(G.farsiNumeric(defaultPriceLabel));

        telegramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("http://telegram.me/app_support");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The intent is pinned to the Telegram app package; if that app is missing,
                // startActivity throws ActivityNotFoundException and the catch opens the same link
                // with any handler, such as a browser.
                intent.setPackage("org.telegram.messenger");
                intent.setDataAndType(uri, "text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://telegram.me/app_support")));
                }
            }
        });

    }

    /**
     * Sends the typed code from a worker thread and applies the reply on the UI thread; the
     * Handler binds to the calling thread, which is the UI thread because this runs from a click.
     */
    private void postData() {

        loadingLayout.setVisibility(View.VISIBLE);
        // Setting even a null listener marks the overlay clickable, so it absorbs touches meant
        // for the views beneath it while loading.
        loadingLayout.setOnClickListener(null);
        final Handler handler = new Handler();

        Runnable r = new Runnable() {
            @Override
            public void run() {

                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(G.SERVER + "doPurchase.php");

                    try {

                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                        nameValuePairs.add(new BasicNameValuePair("purchaseCode", purchaseCodeInput.getText().toString()));
                        nameValuePairs.add(new BasicNameValuePair("device", G.android_id));
                        nameValuePairs.add(new BasicNameValuePair("username", username));
                        // This hash puts device id, salt and the entered code in that order,
                        // unlike the payment URL hash, which starts with the mobile number.
                        nameValuePairs.add(new BasicNameValuePair("code", G.md5(
                                G.android_id + "PURCHASE_SALT" + purchaseCodeInput.getText().toString())));

                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                        HttpResponse response = httpclient.execute(httppost);

                        HttpEntity resEntityGet = response.getEntity();
                        // Reads the whole body into a string before handing it to the UI thread.
                        final String resp = EntityUtils.toString(resEntityGet);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // A reply counts as accepted when it contains "Yes", and the text
                                // after the first '#' is a marker or a price: "Yes#-5" gives the
                                // expired toast, "Yes#-6" the already-used toast, "Yes#0" the
                                // activation label, and "Yes#25000" a price label showing 25000.
                                if (resp.contains("Yes")) {
                                    try {
                                        String[] parts = resp.split("#");
                                        // contains is used rather than equality, so any second
                                        // part holding "-5" or "-6" anywhere takes these branches.
                                        if (parts[1].contains("-5")) {
                                            G.Toast("اعتبار کد ارسالی به پایان رسیده است.");
                                            loadingLayout.setVisibility(View.GONE);
                                        } else if (parts[1].contains("-6")) {
                                            G.Toast("کد ارسالی قبلا استفاده شده است.");
                                            loadingLayout.setVisibility(View.GONE);
                                        } else {
                                            // The code is kept only on acceptance, so the pay URL
                                            // carries it from then on.
                                            purchaseCode = purchaseCodeInput.getText().toString();
                                            try {
                                                // A non-numeric second part makes parseInt throw;
                                                // the catch leaves the button text unchanged, and
                                                // the overlay is still hidden below.
                                                if (Integer.parseInt(parts[1]) == 0)
                                                    payButton.setText("فعالسازی اکانت");
                                                else
                                                    payButton.setText("پرداخت آنلاین - " + G.farsiNumeric(parts[1]) + " تومان");
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            loadingLayout.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Any reply without "Yes" is treated as an invalid code.
                                    G.Toast("کد ارسالی معتبر نمی باشد.");
                                    loadingLayout.setVisibility(View.GONE);
                                }

                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };

        // The request runs off the main thread because Android refuses network calls on the UI
        // thread.
        Thread myThread = new Thread(r);
        myThread.start();

    }

    /**
     * Fetches the price label as JSON; a missing priceLabel, price or status key throws
     * JSONException, and the outer catch only logs it.
     */
    public void initializeData() {

        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setOnClickListener(null);
        final Handler handler = new Handler();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    JSONParser jsonParser = new JSONParser();
                    JSONObject object = jsonParser.getJSONFromUrl(G.SERVER + "getPricePayment.php?code=" +
                            G.md5(G.android_id + "PRICE_SALT") + "&device=" + G.android_id +
                            "&mobile=" + G.preferencesSetting.getString("username", ""));

                    final String priceLabel = object.getString("priceLabel");
                    final int price = object.getInt("price");
                    final boolean status = object.getBoolean("status");

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // A true status shows the server's label, while false shows a fixed
                            // fallback label in place of the default one.
                            if (status)
                                payButton.setText(G.farsiNumeric(priceLabel));
                            else
                                payButton.setText(G.farsiNumeric("پرداخت آنلاین - 30000 تومان"));
                            loadingLayout.setVisibility(View.GONE);

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) ;

        t.start();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        // InitializeUI has to come first, because initializeData uses loadingLayout and payButton.
        InitializeUI();
        initializeData();

        try {

            launchIntent = getIntent();
            // A saved username longer than two characters overrides G.USERNAME; otherwise the
            // existing global value is kept.
            if (G.preferencesSetting.getString("username", "").length() > 2)
                G.USERNAME = G.preferencesSetting.getString("username", "");
            username = G.USERNAME;

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Handles a return from the browser payment page: the extra "1" means success and
            // moves to LoginActivity, "5" shows a failed-payment toast, and any other value shows
            // a general error.
            if ((launchIntent != null) &&
                    (launchIntent.getAction().equals("com.partodesign.igp.launchfrombrowser"))) {

                Bundle b = launchIntent.getExtras();
                if (b != null) {
                    String response = b.getString("msg_from_browser");

                    if (response.equals("1")) {

                        G.Toast("خرید با موفقیت انجام پذیرفت");
                        G.Toast("لطفا وارد اکانت خود شوید");
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        finish();

                    } else {

                        if(response.equals("5"))
                            G.Toast("پرداخت با موفقیت انجام نپذیرفت.");
                        else
                            G.Toast("پرداخت با مشکل مواجه شد");

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden each time the activity comes back to the foreground.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }



}
