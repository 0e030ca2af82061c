/*
 * Drives the example game through a full session under Robolectric and prints each step. It starts
 * StandInServer and registers StandInBillingService as Play's billing service, then plays the user
 * through login, activation, a purchase, phone binding, customer service and logout. The steps
 * must run in this order, because each one reuses the sdkUid from the login and the activity held
 * in the static field. After each step show() prints the new toast, the listener answers and any
 * newly shown dialog. waitFor() runs the main looper so that queued SDK callbacks can finish.
 */
package com.zalbezo.gp.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.floats.FloatLayout;
import com.zalbezo.gp.listener.GooglePayListener;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnBindPhoneListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.service.EYOUService;
import com.zalbezo.gp.stub.StandInServer;
import com.zalbezo.gp.utils.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the example game under Robolectric against the stand-in server:
 * mvn -q test -Dtest=ExampleMain [-Daccount=NAME -Dpassword=PW -Dsku=SKU -Damount=AMOUNT]
 * It acts as the user (taps, typing) and prints what the SDK shows and what the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {
    /**
     * The game activity; tap() and type() resolve view ids against it.
     */
    static Activity activity;
    /**
     * How many toasts have been printed so far, so show() prints only toasts that are new.
     */
    static int toastsSeen;
    /**
     * The last dialog that show() printed, so each dialog's texts are printed once.
     */
    static Dialog dialogSeen;
    /**
     * The listener callbacks' messages, in order. show() prints them and then clears the list, so
     * each waitFor() counts only the answers that came after the last show().
     */
    static final List<String> answers = new ArrayList<>();

    /**
     * Lets the JUnit runner start the same scenario that main() runs.
     */
    @Test
    public void run() throws Exception {
        main(new String[0]);
    }

    public static void main(String[] args) throws Exception {
        // Robolectric's application, whose package manager and bindService are set up below before
        // the game starts.
        Application app = RuntimeEnvironment.getApplication();
        StandInServer.start();
        // The device's Play store with its billing service, as the host phone has them.
        PackageInfo play = new PackageInfo();
        // The package is installed in the shadow package manager before the billing service is
        // registered. A bind to that component then gets the StandInBillingService instance
        // directly.
        play.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(play);
        StandInBillingService billing = new StandInBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", StandInBillingService.class.getName()), billing);

        say("The game starts");
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        activity = game.get();
        // Lets the start-up requests from onCreate reach the server, up to the waitFor limit,
        // until the server log has at least two lines.
        waitFor(() -> StandInServer.log.size() >= 2);
        show();

        say("The game asks for a login");
        EyouSDK.getInstance().login(activity, new OnLoginListener() {
            public void onLoginSuccess(String sdkUid, String token) { answers.add("login: sdkUid " + sdkUid); }
            public void onLoginFailed(String message) { answers.add("login failed: " + message); }
        });
        show();
        say("The user taps the Eyou account, types an account and a password and logs in");
        tap("btn_login_eyou");
        type("et_eyou_account", System.getProperty("account", "player1"));
        type("et_eyou_password", System.getProperty("password", "secret1"));
        tap("btn_eyou_login");
        // The greedy pattern removes everything up to the last space: "login: sdkUid 42" gives
        // "42". If no answer comes in time, the uid is the empty string.
        String sdkUid = waitFor(() -> !answers.isEmpty()) ? answers.get(0).replaceAll(".* ", "") : "";
        show();

        say("The player enters the game with role r1 on server s1");
        EyouSDK.getInstance().initEyouServiceInfo(activity, "s1", "r1", sdkUid, "ctext", new OnActiveListener() {
            public void onSuccess(String result) { answers.add("activation: " + result); }
            public void onFailure(String message) { answers.add("activation failed: " + message); }
        });
        // Runs the looper until the answer list holds more than one entry, or until waitFor's
        // round limit is reached.
        waitFor(() -> answers.size() > 1);
        // The system starts the order service that the SDK asked for.
        Intent started = shadowOf(activity).getNextStartedService();
        // Started-service intents that have no explicit component are skipped. The first intent
        // that names a component is taken as the order service.
        while (started != null && started.getComponent() == null) {
            started = shadowOf(activity).getNextStartedService();
        }
        System.out.println("  order service started: " + (started == null ? "none" : started.getExtras()));
        if (started != null) {
            // Robolectric does not run started services on its own. The service is therefore built
            // with the captured intent, created, and sent one start command (flags 0, start id 1).
            Robolectric.buildService(EYOUService.class, started).create().startCommand(0, 1);
        }
        // The float button is showing when its layout has been attached to a parent view.
        System.out.println("  float button shown: " + (FloatLayout.getInstance(activity).getParent() != null));
        show();

        say("The player buys " + System.getProperty("sku", "gem_499"));
        EyouSDK.getInstance().setOnGooglePayListener(new GooglePayListener() {
            public void onSuccess() { answers.add("pay: success"); }
            public void onFailure() { answers.add("pay: failure"); }
        });
        PayParam pay = new PayParam();
        pay.serverId = "s1";
        pay.roleid = "r1";
        pay.sdkuid = sdkUid;
        pay.product = "gems";
        pay.amount = System.getProperty("amount", "4.99");
        // The current time in milliseconds gives each run a new game order id, for example
        // "cp1700000000000".
        pay.cpOrderId = "cp" + System.currentTimeMillis();
        pay.googleSku = System.getProperty("sku", "gem_499");
        pay.ctext = "ctext";
        EyouSDK.getInstance().eyouPay(activity, pay);
        // eyouPay reaches Play through an IntentSender. Its launch is recorded on the shadow
        // activity, and its request code is printed below.
        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        System.out.println("  Play's buy screen opened for " + billing.lastBuySku + ", request code "
                + (shadowOf(activity).getLastIntentSenderRequest() == null ? "none" : shadowOf(activity).getLastIntentSenderRequest().requestCode));
        say("The Play buy screen answers (the stand-in answers unpaid: a cancel)");
        Intent data = new Intent();
        ((GameActivity) activity).onActivityResult(10001, billing.answerBuy(data), data);
        waitFor(() -> answers.size() > 2);
        show();

        say("The player binds a phone");
        EyouSDK.getInstance().showbindphone(activity, "s1", "r1", sdkUid, new OnBindPhoneListener() {
            public void success(String phone) { answers.add("phone bound: " + phone); }
            public void faile(String code, String message) { answers.add("phone not bound: " + code + " " + message); }
        });
        show();
        String phone = System.getProperty("phone", "1012345678");
        type("et_phone", phone);
        tap("im_getcode");
        // The area code is read from the dialog, because the server files the code under area
        // followed by phone. With area "1" and phone "1012345678" the key is "11012345678".
        String area = ((TextView) ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(activity, "id", "tv_are"))).getText().toString();
        waitFor(() -> StandInServer.phoneCodes.containsKey(area + phone));
        show();
        System.out.println("  text message to +" + area + " " + phone + ": " + StandInServer.phoneCodes.get(area + phone));
        type("et_code", StandInServer.phoneCodes.get(area + phone));
        tap("im_ok");
        // The binding answer arrives through the listener after the looper runs.
        waitFor(() -> !answers.isEmpty());
        show();

        say("The player opens customer service");
        EyouSDK.getInstance().openCustomerService("s1", "r1", sdkUid);
        show();
        // Shows which page address the customer-service dialog's WebView loaded last.
        System.out.println("  page: " + shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(
                MResource.getIdByName(activity, "id", "web_view"))).getLastLoadedUrl());
        tap("tv_web_close");

        say("The player logs out and the game asks for a login again");
        // Auto login is turned off, so login() asks again instead of signing in with the saved
        // account. No listener is passed here.
        EyouSDK.getInstance().setAutoLoginStauts(activity, false);
        EyouSDK.getInstance().login(activity, null);
        show();

        say("The game ends");
        // Moves the activity through pause, stop and destroy, so GameActivity.onDestroy hands the
        // end to the SDK.
        game.pause().stop().destroy();
        System.out.println("What the server received:");
        // The log is copied into an array first, so the loop reads a fixed snapshot of it.
        for (String line : StandInServer.log.toArray(new String[0])) {
            System.out.println("  " + line);
        }
    }

    static void say(String step) {
        System.out.println("== " + step);
    }

    // Prints the new toasts, the listener answers and the dialog on screen.
    static void show() {
        // Only the text of the latest toast is printed. If several toasts appeared since the last
        // call, only the last one shows here.
        if (toastsSeen < ShadowToast.shownToastCount()) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (String answer : answers) {
            System.out.println("  listener: " + answer);
        }
        answers.clear();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is printed only while it is showing, and only if it differs from the last
        // printed one. A dismissed dialog or the same dialog seen again prints nothing.
        if (dialog != null && dialog.isShowing() && dialog != dialogSeen) {
            dialogSeen = dialog;
            List<String> texts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), texts);
            System.out.println("  dialog: " + texts);
        }
    }

    /**
     * Collects texts depth-first in view order. Any view that is not VISIBLE is skipped together
     * with its whole subtree. Buttons and edit fields are TextViews too, so their non-empty texts
     * are also collected.
     */
    static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Clicks the view with this resource id in the latest dialog, so a dialog must be open. The
     * main looper then runs the posted work of the click before the result is printed.
     */
    static void tap(String id) {
        ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(activity, "id", id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        show();
    }

    /**
     * Sets the text of the edit field in the latest dialog. The looper is not run, because the
     * text takes effect when the next tap sends it.
     */
    static void type(String id, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(activity, "id", id))).setText(text);
    }

    /**
     * Checks the condition up to 500 times. Between checks it runs the main looper and sleeps 10
     * ms, which gives roughly five seconds or more. The returned value is one last check, so a
     * timeout returns false instead of throwing.
     */
    static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.call();
    }
}
