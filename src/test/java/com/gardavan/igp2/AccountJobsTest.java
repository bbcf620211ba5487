/*
 * Drives the account screens end to end against the stub server, using only the app's own
 * activities, its preferences and direct posts to the stub. A test sets state either through the
 * UI (typing into views and clicking them) or by posting straight to the stub when the state must
 * come from another device or an earlier session. It then waits, through AppRun, for the next
 * started activity, a toast or a preference change. Tests that point G.SERVER at an unreachable
 * port show the app's failure path, and only the forgotten-password test restores G.SERVER
 * afterwards.
 */
package com.gardavan.igp2;

import static com.gardavan.igp2.AppRun.account;
import static com.gardavan.igp2.AppRun.nextStarted;
import static com.gardavan.igp2.AppRun.server;
import static com.gardavan.igp2.AppRun.settle;
import static com.gardavan.igp2.AppRun.start;
import static com.gardavan.igp2.AppRun.toastOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.gardavan.igp2.activities.ActiveAcountActivity;
import com.gardavan.igp2.activities.Change_Pass_Activity;
import com.gardavan.igp2.activities.LoginActivity;
import com.gardavan.igp2.activities.MainActivity;
import com.gardavan.igp2.activities.PurchaseActivity;
import com.gardavan.igp2.activities.RegistrationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, activate, log in, passwords, profile, the subscription check and purchase. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Starts the stub before every test, so the first request a test makes already has a server to
     * answer it.
     */
    @Before
    public void up() {
        server();
    }

    /**
     * Sets text directly on the EditText, without key events, so input filters see the whole value
     * at once.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Fills in and submits the login form on a fresh LoginActivity, then returns the activity so
     * callers can wait for the screen it starts next.
     */
    private static Activity login(String number, String pass) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.edt_username, number);
        type(login, R.id.edt_pass, pass);
        click(login, R.id.btn_Login);
        return login;
    }

    /**
     * Blocks until the activity starts another one, and returns that activity's class name.
     */
    private static String started(Activity from) {
        return nextStarted(from).getComponent().getClassName();
    }

    @Test
    public void newNumberRegistersActivatesAndEndsAtPurchaseUntilATestPaysIt() {
        // A number the stub has never seen, so registration takes the path for a new account.
        String number = AppRun.newNumber();
        RegistrationActivity registration = start(RegistrationActivity.class, null);
        type(registration, R.id.edt_username, number);
        type(registration, R.id.edt_pass, "secret1");
        type(registration, R.id.edt_pass_repeat, "secret1");
        click(registration, R.id.btn_submit);
        // Sign-up moves on to the activation screen rather than logging in straight away.
        assertEquals(ActiveAcountActivity.class.getName(), started(registration));

        ActiveAcountActivity activation = start(ActiveAcountActivity.class, null);
        // The activation screen fills in the number from what registration stored, with no extra
        // on the intent.
        assertEquals(number, ((EditText) activation.findViewById(R.id.edt_username)).getText().toString());
        // The code comes from the stub's record of the SMS it would have sent to this number.
        type(activation, R.id.edt_active_code, server().smsFor(number));
        click(activation, R.id.btn_accept_active_code);
        AppRun.until(activation::isFinishing);
        assertTrue(G.preferencesSetting.getBoolean("login", false));

        // the main screen's account check finds the new account unpaid: logged out, sent to purchase
        MainActivity main = start(MainActivity.class, null);
        // The account check on the main screen finds the account unpaid, so it clears the login
        // flag and opens the purchase screen.
        assertEquals(PurchaseActivity.class.getName(), started(main));
        assertFalse(G.preferencesSetting.getBoolean("login", true));

        // Logging in again with correct details still leads to purchase while the account is
        // unpaid.
        assertEquals(PurchaseActivity.class.getName(), started(login(number, "secret1")));

        // currentTimeMillis over 1000 gives seconds, and adding 86400 puts the paid-until stamp
        // one day ahead, so the next login counts the account as paid.
        server().setPaidUntil(number, System.currentTimeMillis() / 1000 + 86400);
        assertEquals(MainActivity.class.getName(), started(login(number, "secret1")));
        assertTrue(G.preferencesSetting.getBoolean("login", false));
        // A paid login stores both the flag and the username it signed in with.
        assertEquals(number, G.preferencesSetting.getString("username", ""));
    }

    @Test
    public void registrationRefusesBadInputAndSendsAKnownNumberToSignIn() {
        RegistrationActivity registration = start(RegistrationActivity.class, null);
        // A four-digit number fails the username check, which runs before the password is looked
        // at.
        type(registration, R.id.edt_username, "9123");
        type(registration, R.id.edt_pass, "secret1");
        assertEquals("نام کاربری شما نامعتبر می باشد", toastOf(() -> click(registration, R.id.btn_submit)));

        type(registration, R.id.edt_username, AppRun.newNumber());
        type(registration, R.id.edt_pass, "abc");
        // The expected text goes through G.farsiNumeric because the app renders the digit in this
        // message the same way.
        assertEquals(G.farsiNumeric("رمز عبور شما کمتر از 6 کاراکتر می باشد ."), toastOf(() -> click(registration, R.id.btn_submit)));

        type(registration, R.id.edt_pass, "secret1");
        type(registration, R.id.edt_pass_repeat, "secret2");
        // A mismatched repeat is caught here; the repeat field was still empty in the two earlier
        // cases.
        assertEquals("رمز عبور شما با تکرار رمز عبور یکسان نیست", toastOf(() -> click(registration, R.id.btn_submit)));

        // A number that is already registered and activated at the stub.
        String known = account("secret1");
        type(registration, R.id.edt_username, known);
        type(registration, R.id.edt_pass_repeat, "secret1");
        click(registration, R.id.btn_submit);
        // For a known number the app shows a dialog instead of a toast, so the test waits for the
        // dialog to appear.
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog signIn = ShadowDialog.getLatestDialog();
        // The dialog's sign-in button opens LoginActivity.
        signIn.findViewById(R.id.SignIn).performClick();
        assertEquals(LoginActivity.class.getName(), started(registration));

        // the server out of reach after that answer: a failure, not the sign-in offer again
        G.SERVER = "http://127.0.0.1:1/";
        // With the server unreachable, the same submit ends in the failure toast instead of the
        // dialog, which shows the dialog depends on the server's answer.
        assertEquals("ورود ناموفق !", toastOf(() -> click(registration, R.id.btn_submit)));
    }

    @Test
    public void activationSaysAWrongCodeAndSendsAnotherOnRequest() {
        String number = AppRun.newNumber();
        // Signed up at the stub but never activated, with the number stored as the app's username,
        // as registration would leave it.
        AppRun.post("db_signUp.php", "user=" + number + "&pass=x");
        G.pEditor.putString("username", number).commit();
        // Keeps the first code so that a resend can later be shown to have changed it.
        String first = server().smsFor(number);
        ActiveAcountActivity activation = start(ActiveAcountActivity.class, null);
        // A code the stub did not issue is refused with a toast, and the activation screen stays
        // open.
        type(activation, R.id.edt_active_code, "00000");
        assertEquals("فرایند فعال سازی ناموفق می باشد", toastOf(() -> click(activation, R.id.btn_accept_active_code)));
        assertFalse(activation.isFinishing());

        assertEquals("منتظر پیامک حاوی کد فعال سازی باشید !", toastOf(() -> click(activation, R.id.btn_send_sms)));
        // Asking for another SMS makes the stub issue a new code for this number.
        assertFalse(first.equals(server().smsFor(number)));
    }

    @Test
    public void loginRefusesWrongPasswordThirdDeviceAndSendsTheInactiveToActivation() {
        String number = account("secret1");
        // An account that exists but is given the wrong password gets the wrong-credentials toast.
        assertEquals("نام کاربری یا رمز عبور نادرست می باشد!", toastOf(() -> login(number, "wrong12")));

        // The stub checks the md5 of the password, so the direct posts send the same hash the app
        // would send.
        String md5 = G.md5("secret1");
        // Two more sign-ins from other device ids, on top of the one recorded by account, are what
        // make the app's own login exceed the device limit.
        AppRun.post("db_signIn.php", "user=" + number + "&pass=" + md5 + "&Current_deviceID=second");
        AppRun.post("db_signIn.php", "user=" + number + "&pass=" + md5 + "&Current_deviceID=third");
        assertEquals("امکان استفاده از هر حساب کابری در بیش از 2 دستگاه مجاز نمی باشد", toastOf(() -> login(number, "secret1")));

        String inactive = AppRun.newNumber();
        AppRun.post("db_signUp.php", "user=" + inactive + "&pass=" + md5);
        // Correct details for an account that was never activated lead to the activation screen.
        assertEquals(ActiveAcountActivity.class.getName(), started(login(inactive, "secret1")));

        // The same credentials with the server unreachable show the login failure toast.
        G.SERVER = "http://127.0.0.1:1/";
        assertEquals("ورود ناموفق !", toastOf(() -> login(number, "secret1")));
    }

    @Test
    public void forgottenPasswordIsRetrievedWithTheSmsCodeForTheNamedAccount() {
        String number = account("secret1");
        // A different number is stored on purpose, so the test shows that the retrieval follows
        // the number typed in, not the stored one.
        G.pEditor.putString("username", "09990000000").commit();
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.edt_username, number);
        // The forgot-password link switches the login form into retrieval mode, and the same login
        // button then opens Change_Pass_Activity.
        click(login, R.id.txt_forgot_password);
        click(login, R.id.btn_Login);
        Intent retrieve = nextStarted(login);
        assertEquals(Change_Pass_Activity.class.getName(), retrieve.getComponent().getClassName());

        // Started with the exact intent login asked for, so it carries whatever extras that intent
        // holds.
        Change_Pass_Activity change = start(Change_Pass_Activity.class, retrieve);
        type(change, R.id.edt_active_code, server().smsFor(number));
        type(change, R.id.edt_pass_new, "newpass1");
        type(change, R.id.edt_pass_repeat_new, "newpass1");
        String server = G.SERVER;
        // The first submit fails while the server is unreachable; the real address is restored
        // before the second submit, which succeeds.
        G.SERVER = "http://127.0.0.1:1/";
        assertEquals("عملیات ناموفق", toastOf(() -> click(change, R.id.btn_submit)));
        G.SERVER = server;
        click(change, R.id.btn_submit);
        AppRun.until(() -> signsIn(number, "newpass1"));
        // After the change only the new password works at the stub.
        assertFalse(signsIn(number, "secret1"));
    }

    private static boolean signsIn(String number, String pass) {
        // Signs in at the stub directly, bypassing the app, and counts any response body
        // containing "success":1 as accepted.
        return AppRun.post("db_signIn.php", "user=" + number + "&pass=" + G.md5(pass) + "&Current_deviceID=other").contains("\"success\":1");
    }

    @Test
    public void changeModeChecksTheCurrentPassword() {
        String number = account("secret1");
        G.pEditor.putString("username", number).commit();
        // The username extra opens the screen in change mode, where the current password is asked
        // for, rather than in retrieval mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Change_Pass_Activity.class).putExtra("username", number);
        Change_Pass_Activity change = start(Change_Pass_Activity.class, intent);
        type(change, R.id.edt_pass_current, "wrong12");
        type(change, R.id.edt_pass_new, "newpass1");
        type(change, R.id.edt_pass_repeat_new, "newpass1");
        click(change, R.id.btn_submit);
        // A refused change produces no screen change to wait for, so the test lets the request run
        // for a fixed time and then checks that the new password still fails.
        settle(1500);
        assertFalse(signsIn(number, "newpass1"));

        type(change, R.id.edt_pass_current, "secret1");
        click(change, R.id.btn_submit);
        AppRun.until(() -> signsIn(number, "newpass1"));
    }

    @Test
    public void profileSavesAValidEmailAndRefusesAnInvalidOne() {
        String number = account("secret1");
        G.pEditor.putString("username", number).commit();
        UserPanel panel = start(UserPanel.class, null);
        // Gives the panel a moment to load the stored profile before its fields are overwritten.
        settle(200);
        type(panel, R.id.edit_email, "not-an-email");
        assertEquals("ایمیل شما نامعتبر می باشد", toastOf(() -> click(panel, R.id.btn_submit)));

        // A well-formed address is saved, the panel closes, and its last toast confirms the save.
        type(panel, R.id.edit_email, "doctor@mail.example");
        click(panel, R.id.btn_submit);
        AppRun.until(panel::isFinishing);
        assertEquals("ایمیل شما با موفقیت ویرایش گردید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountCheckLogsOutWhenTheAccountIsOnAnotherDevice() {
        String number = account("secret1");
        server().setPaidUntil(number, System.currentTimeMillis() / 1000 + 86400);
        // A sign-in from another device after payment is set, so the account now belongs to a
        // device other than the app's own.
        AppRun.post("db_signIn.php", "user=" + number + "&pass=" + G.md5("secret1") + "&Current_deviceID=elsewhere");
        G.pEditor.putBoolean("login", true).putString("username", number).commit();
        start(MainActivity.class, null);
        AppRun.until(() -> !G.preferencesSetting.getBoolean("login", true));
        // The default given is "x", so reading "" proves the app wrote an empty username rather
        // than removing the key.
        assertEquals("", G.preferencesSetting.getString("username", "x"));
    }

    @Test
    public void purchaseShowsThePriceChecksDiscountCodesAndOpensThePayLink() {
        String number = account("secret1");
        G.pEditor.putString("username", number).commit();
        PurchaseActivity purchase = start(PurchaseActivity.class, null);
        TextView pay = purchase.findViewById(R.id.paybtn);
        // Waits for the price label to show the stub's price text with its digits as the app
        // renders them.
        AppRun.until(() -> pay.getText().toString().equals("۵۰٬۰۰۰ تومان"));

        type(purchase, R.id.edtPurchase, "IGP1");
        click(purchase, R.id.doPurchase);
        // This code is refused through the field's error text, not through a toast.
        assertEquals("کد تخفیف نامعتبر می باشد.", ((EditText) purchase.findViewById(R.id.edtPurchase)).getError().toString());

        // Each code pairs with the toast the stub's answer leads to.
        String[][] codes = {{"IGPOLD10", "اعتبار کد ارسالی به پایان رسیده است."}, {"IGPUSED30", "کد ارسالی قبلا استفاده شده است."},
                {"IGPNONE00", "کد ارسالی معتبر نمی باشد."}};
        for (String[] code : codes) {
            type(purchase, R.id.edtPurchase, code[0]);
            assertEquals(code[1], toastOf(() -> click(purchase, R.id.doPurchase)));
        }
        type(purchase, R.id.edtPurchase, "IGPOFF20");
        click(purchase, R.id.doPurchase);
        // An accepted code changes the pay label to the discounted amount, which the expected text
        // builds from 40000 through G.farsiNumeric.
        AppRun.until(() -> pay.getText().toString().equals("پرداخت آنلاین - " + G.farsiNumeric("40000") + " تومان"));

        click(purchase, R.id.paybtn);
        // The pay button opens a link whose query parameters carry the stored mobile number, the
        // device id and the accepted code.
        Uri link = shadowOf(purchase).getNextStartedActivity().getData();
        assertEquals(number, link.getQueryParameter("mobile"));
        assertEquals(G.android_id, link.getQueryParameter("device"));
        assertEquals("IGPOFF20", link.getQueryParameter("purchaseCode"));
    }

    @Test
    public void purchaseCancelLogsOutAndTheBrowserReturnIsRead() {
        // The stored number is never registered, which is enough here because cancelling does not
        // ask the server.
        G.pEditor.putBoolean("login", true).putString("username", AppRun.newNumber()).commit();
        PurchaseActivity purchase = start(PurchaseActivity.class, null);
        click(purchase, R.id.cancelbtn);
        assertTrue(purchase.isFinishing());
        assertFalse(G.preferencesSetting.getBoolean("login", true));

        // An intent with this action and extra is how the app is re-entered from the browser after
        // payment; an answer of 1 leads on to LoginActivity.
        Intent paid = new Intent("com.partodesign.igp.launchfrombrowser").putExtra("msg_from_browser", "1");
        PurchaseActivity back = start(PurchaseActivity.class, paid);
        assertEquals(LoginActivity.class.getName(), started(back));

        String[][] answers = {{"5", "پرداخت با موفقیت انجام نپذیرفت."}, {"9", "پرداخت با مشکل مواجه شد"}};
        for (String[] answer : answers) {
            // A one-element array, because the lambda can only assign to a final local and the
            // test needs the started activity afterwards.
            PurchaseActivity[] failed = new PurchaseActivity[1];
            assertEquals(answer[1], toastOf(() -> failed[0] = start(PurchaseActivity.class,
                    new Intent("com.partodesign.igp.launchfrombrowser").putExtra("msg_from_browser", answer[0]))));
            // Failed answers show a toast and start no other activity.
            assertNull(shadowOf(failed[0]).getNextStartedActivity());
        }
    }
}
