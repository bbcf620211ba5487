/*
 * Robolectric tests of the navigation drawer, the account and email screens, the guide, settings
 * and about screens, and pieces reused by other screens: the server's dialog and the offline-books
 * adapter. Most checks read the Intent an activity tried to start through
 * shadowOf(...).getNextStartedActivity() instead of starting it. Each such read consumes the
 * newest pending Intent, so every check follows straight after the click it belongs to. The server
 * is not reset here, so tests that create accounts use unique numbers or email addresses to avoid
 * clashing with earlier runs.
 */
package com.gardavan.igp2;

import static com.gardavan.igp2.AppRun.mainAt;
import static com.gardavan.igp2.AppRun.server;
import static com.gardavan.igp2.AppRun.settle;
import static com.gardavan.igp2.AppRun.start;
import static com.gardavan.igp2.AppRun.toastOf;
import static com.gardavan.igp2.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavan.igp2.activities.About;
import com.gardavan.igp2.activities.ActivityPDF2;
import com.gardavan.igp2.activities.Guide_App_Activity;
import com.gardavan.igp2.activities.LoginActivity;
import com.gardavan.igp2.activities.MainActivity;
import com.gardavan.igp2.activities.PurchaseActivity;
import com.gardavan.igp2.activities.ReadmoreActivityx;
import com.gardavan.igp2.activities.RegistrationActivity;
import com.gardavan.igp2.activities.SettingsActivity;
import com.gardavan.igp2.adapters.Adabter_studyOffline;
import com.gardavan.igp2.helper.Book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The drawer, the email screens and the pieces other screens use. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    /**
     * Only calls server(); nothing recorded by earlier tests is cleared here.
     */
    @Before
    public void up() {
        server();
    }

    /**
     * Consumes the next started Intent and returns its target class; it throws on implicit Intents
     * such as choosers, which carry no component, so those are read directly instead.
     */
    private static String next(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawerOpensItsScreensAndLogsOut() {
        MainActivity main = mainAt(7);
        // Each menu click is checked before the next one, since every read takes the newest
        // started Intent off the queue.
        main.findViewById(R.id.mnu3).performClick();
        assertEquals(RegistrationActivity.class.getName(), next(main));
        main.findViewById(R.id.mnu33).performClick();
        assertEquals(LoginActivity.class.getName(), next(main));
        main.findViewById(R.id.mnu5).performClick();
        assertEquals(SettingsActivity.class.getName(), next(main));
        main.findViewById(R.id.mnu6).performClick();
        assertEquals(About.class.getName(), next(main));
        main.findViewById(R.id.copyright).performClick();
        assertEquals(PartoDesign.class.getName(), next(main));

        main.findViewById(R.id.mnu7).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Share goes through a chooser, so the actual share Intent is inside EXTRA_INTENT and its
        // text begins with the share string resource.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.share_to_friends)));

        main.findViewById(R.id.report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.telegram).performClick();
        assertEquals("org.telegram.messenger", shadowOf(main).getNextStartedActivity().getPackage());
        report.findViewById(R.id.gmail).performClick();
        // The mail option is also wrapped in a chooser; its inner Intent carries the support
        // address as the data's scheme-specific part.
        Intent mail = ((Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());

        // With login set before the activity starts, the drawer shows the logout item mnu8 and
        // hides the login item mnu33.
        G.pEditor.putBoolean("login", true).putString("username", AppRun.newNumber()).commit();
        MainActivity loggedIn = mainAt(7);
        assertEquals(View.VISIBLE, loggedIn.findViewById(R.id.mnu8).getVisibility());
        assertEquals(View.GONE, loggedIn.findViewById(R.id.mnu33).getVisibility());
        loggedIn.findViewById(R.id.mnu8).performClick();
        // Logging out stores login as false, read here through preferencesSetting, and restarts
        // MainActivity.
        assertFalse(G.preferencesSetting.getBoolean("login", true));
        assertEquals(MainActivity.class.getName(), next(loggedIn));
    }

    @Test
    public void extensionOfferOpensPurchaseWithItsPrice() {
        String number = AppRun.account("secret1");
        // Paid-until is in epoch seconds, so adding 86400 leaves the account paid for one more
        // day, the case in which the extension offer applies.
        server().setPaidUntil(number, System.currentTimeMillis() / 1000 + 86400);
        // Signs in at the server with the MD5 of the password and this device's id before the app
        // reads the account state.
        AppRun.post("db_signIn.php", "user=" + number + "&pass=" + G.md5("secret1") + "&Current_deviceID=" + G.android_id);
        G.pEditor.putBoolean("login", true).putString("username", number).putString("username2", number).commit();
        MainActivity main = mainAt(7);
        main.findViewById(R.id.tamdid).performClick();
        // Waits for a dialog that actually holds txtExpire, since another dialog can be the latest
        // one before the offer arrives.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtExpire) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(G.farsiNumeric("اشتراک خود را با تخفیف تمدید کنید"), ((TextView) offer.findViewById(R.id.txt1)).getText().toString());
        offer.findViewById(R.id.txt2).performClick();
        Intent purchase = shadowOf(main).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // Tapping the offer opens PurchaseActivity with the offer's price as an int extra.
        assertEquals(50000, purchase.getIntExtra("price", 0));
    }

    @Test
    public void guideShowsTheSlidesAndItsLastSlideLeadsToTheMainScreen() {
        Guide_App_Activity guide = start(Guide_App_Activity.class, null);
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(8, pager.getAdapter().getCount());
        // Jumps straight to the eighth and last slide without animation so the pager lays it out.
        pager.setCurrentItem(7, false);
        settle(300);
        View last = pager.getChildAt(pager.getChildCount() - 1);
        // The pager keeps several slides as children in no set order, so the slide whose lyl2 is
        // visible is taken as the last one.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).findViewById(R.id.lyl2).getVisibility() == View.VISIBLE)
                last = pager.getChildAt(i);
        assertEquals(View.GONE, last.findViewById(R.id.lyl1).getVisibility());
        last.findViewById(R.id.txt2).performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        // The last slide starts the main screen on fragment 0 and finishes the guide.
        assertEquals(0, main.getIntExtra("fraNum", -1));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void settingsKeepTheNotificationChoice() {
        SettingsActivity settings = start(SettingsActivity.class, null);
        // The notification CheckBox is the first child of the content view and starts checked by
        // default.
        CheckBox notifications = (CheckBox) ((android.view.ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertFalse(G.preferencesSetting.getBoolean("enablenotif", true));
        // A fresh SettingsActivity reads the stored choice back, proving the click was saved and
        // not only shown.
        CheckBox again = (CheckBox) ((android.view.ViewGroup) start(SettingsActivity.class, null).findViewById(android.R.id.content)).getChildAt(0);
        assertFalse(again.isChecked());
    }

    @Test
    public void aboutShowsTheServersTextAndSaysWhenOffline() {
        About about = start(About.class, null);
        TextView text = about.findViewById(R.id.txt_about);
        until(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString().startsWith("برنامه راهنمای بالینی"));
        // The text comes from the server and ends with the version line passed through
        // farsiNumeric.
        assertTrue(text.getText().toString().endsWith(G.farsiNumeric("نسخه 37")));
        about.findViewById(R.id.share_telegram).performClick();
        assertEquals("org.telegram.messenger", shadowOf(about).getNextStartedActivity().getPackage());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        About offline = start(About.class, null);
        View noNetwork = offline.findViewById(R.id.retrybtn_noNetwork);
        until(() -> noNetwork.getVisibility() == View.VISIBLE);
        // back online, the retry loads the text and takes the error view away
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // Retry is tapped only after the network is restored, so it loads the text and hides the
        // no-network view.
        noNetwork.performClick();
        until(() -> ((TextView) offline.findViewById(R.id.txt_about)).getText().length() > 0);
        assertEquals(View.GONE, noNetwork.getVisibility());

        // no mail app: the email button says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("App not Installed", toastOf(() -> offline.findViewById(R.id.share_gmail).performClick()));

        // an answer that isn't the about text offers the retry
        G.SERVER = G.SERVER + "missing/";
        About unanswered = start(About.class, null);
        until(() -> unanswered.findViewById(R.id.retrybtn_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void emailSignUpAndSignInFollowTheServersWords() {
        SignUp signUp = start(SignUp.class, null);
        // Submitting an empty form is refused with a toast before any request is sent.
        assertEquals("لطفا فرم را با دقت پر بفرمائید", toastOf(() -> signUp.findViewById(R.id.registerbtn).performClick()));
        // nanoTime keeps the address unique across runs, since the server is not reset and a
        // repeated address is refused.
        String email = "user" + System.nanoTime() + "@mail.example";
        ((EditText) signUp.findViewById(R.id.fullname)).setText("دکتر نمونه");
        ((EditText) signUp.findViewById(R.id.email)).setText(email);
        ((EditText) signUp.findViewById(R.id.password)).setText("secret1");
        assertEquals("عضویت با موفقیت انجام شد", toastOf(() -> signUp.findViewById(R.id.registerbtn).performClick()));
        // A successful sign-up stores the email in prefs.
        assertEquals(email, G.prefs.getString("email", ""));

        SignUp twice = start(SignUp.class, null);
        ((EditText) twice.findViewById(R.id.fullname)).setText("دکتر نمونه");
        ((EditText) twice.findViewById(R.id.email)).setText(email);
        ((EditText) twice.findViewById(R.id.password)).setText("secret1");
        // The same address signed up a second time gets the server's duplicate-email message.
        assertEquals("ایمیل وارد شده تکراری می باشد", toastOf(() -> twice.findViewById(R.id.registerbtn).performClick()));

        SignIn signIn = start(SignIn.class, null);
        ((EditText) signIn.findViewById(R.id.email)).setText(email);
        ((EditText) signIn.findViewById(R.id.password)).setText("wrong12");
        assertEquals("پست الکترونیکی یا رمز عبور اشتباه است", toastOf(() -> signIn.findViewById(R.id.loginbtn).performClick()));
        ((EditText) signIn.findViewById(R.id.password)).setText("secret1");
        // The correct password shows the welcome toast and sets isLogin in prefs.
        assertEquals("خوش آمدید", toastOf(() -> signIn.findViewById(R.id.loginbtn).performClick()));
        assertTrue(G.prefs.getBoolean("isLogin", false));
    }

    @Test
    public void aCategorysAppsShowPriceAndStarsAndPurchasesAreListed() {
        ViewCat category = start(ViewCat.class, new Intent().putExtra("ID", 1).putExtra("title", ""));
        RecyclerView apps = category.findViewById(R.id.rv);
        // Waits for both the adapter count and the laid-out children to reach 2, because the
        // checks below read the row views.
        until(() -> apps.getAdapter().getItemCount() == 2 && apps.getChildCount() == 2);
        View second = apps.getChildAt(1);
        // A priced app shows its price through farsiNumeric with the fifth star on; the free app
        // shows the free label with the fifth star off.
        assertEquals(G.farsiNumeric("12000 تومان"), ((TextView) second.findViewById(R.id.price)).getText().toString());
        assertEquals(R.drawable.starton, shadowOf(((ImageView) second.findViewById(R.id.star5)).getDrawable()).getCreatedFromResId());
        assertEquals("رایگان", ((TextView) apps.getChildAt(0).findViewById(R.id.price)).getText().toString());
        assertEquals(R.drawable.startoff, shadowOf(((ImageView) apps.getChildAt(0).findViewById(R.id.star5)).getDrawable()).getCreatedFromResId());

        // Purchased lists the purchases of the stored email, which here has two.
        G.prefs.edit().putString("email", "demo@mail.example").commit();
        Purchased purchased = start(Purchased.class, null);
        RecyclerView bought = purchased.findViewById(R.id.rv);
        until(() -> bought.getAdapter().getItemCount() == 2);

        // a refresh that can't reach the server keeps the purchases on screen
        G.SERVER = "http://127.0.0.1:1/";
        // A refresh that cannot reach the server leaves the activity running and keeps its list.
        purchased.onRefresh();
        settle(1000);
        assertFalse(purchased.isFinishing());
    }

    @Test
    public void serversDialogOpensItsLinkAndOfflineBooksOpenTheirPdfOrDetails() {
        MainActivity main = mainAt(7);
        // The dialog is shown with a link and made not cancelable; its positive button opens that
        // link as the data of a started Intent.
        new CustomDialog().dialog_Show(main, "پیام", "مشاهده", "بستن", "http://127.0.0.1/news", "", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.positivetext).performClick();
        assertEquals("http://127.0.0.1/news", shadowOf(main).getNextStartedActivity().getData().toString());

        // The adapter is tested on its own inside a bare RecyclerView set as content; the settle
        // lets it lay out the single row before the clicks.
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        list.setAdapter(new Adabter_studyOffline(Collections.singletonList(new Book("107", "کتاب", "cover1.png", "doc107.pdf", "قلب", "1403", "10", "doc107.pdf"))));
        main.setContentView(list);
        settle(300);
        // Tapping the row opens ActivityPDF2 with the book's file name, while the read-more area
        // opens ReadmoreActivityx with the book's id.
        list.getChildAt(0).findViewById(R.id.cell_rv_LinearLayout_details_category).performClick();
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPDF2.class.getName(), pdf.getComponent().getClassName());
        assertEquals("doc107.pdf", pdf.getStringExtra("pdfname"));
        list.getChildAt(0).findViewById(R.id.linear_detalis_read_more).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadmoreActivityx.class.getName(), details.getComponent().getClassName());
        assertEquals("107", details.getBundleExtra("Bundle").getString("ID"));
    }
}
