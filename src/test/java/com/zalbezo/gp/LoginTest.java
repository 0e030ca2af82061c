/*
 * Drives EyouSDK's login flow under Robolectric by clicking the dialogs it shows and feeding
 * activity results back through onActivityResult. Each test then checks what reached
 * OnLoginListener, the flags stored through SpUtil and the requests in StandInServer's log. Each
 * test starts in startUp, which starts StandInServer, clears the SDK's static instance field by
 * reflection, builds a fresh activity and initializes a new SDK on it. Login results can arrive
 * after the call returns, so tests use waitFor to run the main looper until results holds an
 * entry. Stored flags such as isEyouLogin decide whether login shows a dialog or goes straight to
 * a provider.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.stub.StandInServer;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Request code the Facebook login activity is started with, on both the options-dialog path
     * and the stored-flag path; results are fed back under this same code.
     */
    static final int FACEBOOK_LOGIN = 64206;
    Activity activity;
    EyouSDK sdk;
    /**
     * nanoTime makes the account different in each test instance, so serverGot only matches
     * requests made by this test even though StandInServer.log keeps lines from earlier tests.
     */
    final String account = "user" + System.nanoTime();
    /**
     * Each listener callback appends one entry, "ok <uid>" or "failed <message>", in call order;
     * tests read index 0 for the first login and index 1 for a second one.
     */
    final List<String> results = new ArrayList<>();
    final OnLoginListener listener = new OnLoginListener() {
        @Override
        public void onLoginSuccess(String sdkUid, String token) {
            results.add("ok " + sdkUid);
        }

        @Override
        public void onLoginFailed(String message) {
            results.add("failed " + message);
        }
    };

    @Before
    public void startUp() throws Exception {
        StandInServer.start();
        // The static instance is set back to null before sdkInitialize, so the SDK built below
        // belongs to this test's activity and not to one left by an earlier test.
        java.lang.reflect.Field f = EyouSDK.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = EyouSDK.sdkInitialize(activity);
    }

    /**
     * Polls done up to 500 times, idling the main looper and then sleeping 10 ms each round so
     * posted callbacks get to run; after about 5 s the final check fails with "timed out".
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Resolves the string resource by name, so assertions compare against the same text the SDK
     * shows instead of a literal.
     */
    String text(String name) {
        return activity.getString(MResource.getIdByName(activity, "string", name));
    }

    /**
     * Resolves the view id by name at runtime; findViewById returns null when the dialog lacks
     * that view, and a following click would then throw.
     */
    View view(Dialog dialog, String id) {
        return dialog.findViewById(MResource.getIdByName(activity, "id", id));
    }

    /**
     * Robolectric removes the activity from its queue when it is read, so each call consumes one
     * start and returns null when none is pending.
     */
    ShadowActivity.IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    boolean serverGot(String path, String param) {
        // The log is copied before iterating so requests added meanwhile do not disturb the loop;
        // a line matches when it starts with path and contains param anywhere.
        for (String line : new ArrayList<>(StandInServer.log)) {
            if (line.startsWith(path) && line.contains(param)) return true;
        }
        return false;
    }

    /**
     * Waits for the first callback and fails with the whole results list as the message if that
     * callback was a failure.
     */
    void loggedIn() throws Exception {
        waitFor(() -> !results.isEmpty());
        assertTrue(results.toString(), results.get(0).startsWith("ok "));
    }

    @Test
    public void firstStartShowsOptionsAndLogsInWithEyouAccount() throws Exception {
        sdk.login(activity, listener);
        // With no stored flags, the first login shows the options dialog, recognised by its
        // login_options_title heading.
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals(text("login_options_title"), ((TextView) view(options, "tv_login_title")).getText().toString());
        // Choosing the Eyou button hides the options dialog and opens the Eyou account dialog in
        // its place.
        view(options, "btn_login_eyou").performClick();
        Dialog eyou = ShadowDialog.getLatestDialog();
        assertFalse(options.isShowing());
        ((TextView) view(eyou, "et_eyou_account")).setText(account);
        // With only the account filled in, login is refused with the content_can_not_be_empty
        // toast and the dialog stays open.
        view(eyou, "btn_eyou_login").performClick();
        assertEquals(text("content_can_not_be_empty"), ShadowToast.getTextOfLatestToast());
        assertTrue(eyou.isShowing());

        Thread.sleep(600);
        ((TextView) view(eyou, "et_eyou_password")).setText("secret");
        view(eyou, "btn_eyou_login").performClick();
        // A successful Eyou login closes the dialog, stores isEyouLogin as "1" and sends the
        // account to sdk/login/eyou.
        loggedIn();
        assertFalse(eyou.isShowing());
        assertEquals("1", SpUtil.get(activity, "isEyouLogin", "0"));
        assertTrue(serverGot("sdk/login/eyou", "account=" + account));
    }

    @Test
    public void nextStartLogsInWithStoredEyouAccountWithoutDialog() throws Exception {
        // The stored flag plus credentials make login go straight to the server; getLatestDialog
        // stays null because no dialog was created in this test.
        SpUtil.put(activity, "isEyouLogin", "1");
        SpUtil.put(activity, "eyouAccount", account);
        SpUtil.put(activity, "eyouPassword", "secret");
        sdk.login(activity, listener);
        loggedIn();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void googleSignInBindsAccountAndCancelShowsDialogAgain() throws Exception {
        sdk.initGoogleLogin();
        sdk.login(activity, listener);
        Dialog options = ShadowDialog.getLatestDialog();
        view(options, "btn_login_google").performClick();
        assertFalse(options.isShowing());
        // Clicking Google hides the options dialog and starts sign-in for result with request code
        // 9001.
        assertEquals(9001, started().requestCode);
        // A cancelled result with no data toasts link_error and shows the same options dialog
        // again, so another way can be chosen.
        sdk.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(text("link_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(options.isShowing());

        view(options, "btn_login_google").performClick();
        Intent signIn = started().intent;
        // The OK intent carries the id and email the signed-in account is built from; that id must
        // come back as accid in the request to sdk/login/google.
        sdk.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("id", account).putExtra("email", "a@example.com"));
        loggedIn();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        assertEquals("1", SpUtil.get(activity, "isGoogleLogin", "0"));
        assertTrue(serverGot("sdk/login/google", "accid=" + account));
        assertFalse(options.isShowing());
    }

    @Test
    public void facebookLoginSendsGraphUserToServer() throws Exception {
        sdk.login(activity, listener);
        Dialog options = ShadowDialog.getLatestDialog();
        view(options, "btn_login_facebook").performClick();
        assertEquals(FACEBOOK_LOGIN, started().requestCode);
        // The user_id, name and email extras describe the Facebook user; user_id must reach
        // sdk/login/facebook as accid, and the options dialog ends up hidden.
        sdk.onActivityResult(FACEBOOK_LOGIN, Activity.RESULT_OK, new Intent().putExtra("user_id", account)
                .putExtra("name", "Ann").putExtra("email", "ann@example.com"));
        loggedIn();
        assertEquals("1", SpUtil.get(activity, "isFacebookLogin", "0"));
        assertTrue(serverGot("sdk/login/facebook", "accid=" + account));
        assertFalse(options.isShowing());
    }

    @Test
    public void logoutClearsFlagsAndSessionsAndNextLoginShowsLoginDialog() throws Exception {
        sdk.initGoogleLogin();
        Bundle profile = new Bundle();
        profile.putString("user_id", account);
        // A current Facebook token, a Google sign-in and all three login flags are set up first,
        // so logout has sessions and flags to clear.
        AccessToken.setCurrentAccessToken(new AccessToken(profile));
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("id", account));
        for (String flag : new String[]{"isFacebookLogin", "isGoogleLogin", "isEyouLogin"}) {
            SpUtil.put(activity, flag, "1");
        }
        // Turning auto login off resets each flag to "0", sets isLoginMainDialog to "1" and clears
        // both sessions; the next login then shows the main dialog titled login_title instead of
        // the options dialog.
        sdk.setAutoLoginStauts(activity, false);
        for (String flag : new String[]{"isFacebookLogin", "isGoogleLogin", "isEyouLogin"}) {
            assertEquals(flag, "0", SpUtil.get(activity, flag, ""));
        }
        assertEquals("1", SpUtil.get(activity, "isLoginMainDialog", "0"));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));

        sdk.login(activity, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text("login_title"), ((TextView) view(dialog, "tv_login_title")).getText().toString());
    }

    @Test
    public void storedFlagsLeadStraightToSignInFacebookFirst() throws Exception {
        // With all three flags set, login skips the dialog and starts Facebook; clearing only
        // isFacebookLogin makes the next login start Google (9001), so Facebook is checked before
        // Google.
        for (String flag : new String[]{"isFacebookLogin", "isGoogleLogin", "isEyouLogin"}) {
            SpUtil.put(activity, flag, "1");
        }
        sdk.login(activity, listener);
        assertEquals(FACEBOOK_LOGIN, started().requestCode);
        // A dialog was created but is not showing, so getLatestDialog is not null here.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        SpUtil.put(activity, "isFacebookLogin", "0");
        sdk.login(activity, listener);
        assertEquals(9001, started().requestCode);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedPasswordAndFacebookCancelKeepTheDialog() throws Exception {
        // A first automatic login with the stored password succeeds; a wrong stored password then
        // makes the second call fail with "Wrong password", which is both passed to onLoginFailed
        // and shown as a toast.
        SpUtil.put(activity, "isEyouLogin", "1");
        SpUtil.put(activity, "eyouAccount", account);
        SpUtil.put(activity, "eyouPassword", "secret");
        sdk.login(activity, listener);
        loggedIn();
        SpUtil.put(activity, "eyouPassword", "wrong");
        sdk.login(activity, listener);
        waitFor(() -> results.size() == 2);
        assertEquals("failed Wrong password", results.get(1));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // After the refusal the Eyou dialog opens with the stored account already filled in.
        Dialog eyou = ShadowDialog.getLatestDialog();
        assertTrue(eyou.isShowing());
        assertEquals(account, ((TextView) view(eyou, "et_eyou_account")).getText().toString());

        // tv_eyou_other leaves the Eyou dialog for the dialog with the other login choices.
        view(eyou, "tv_eyou_other").performClick();
        Dialog other = ShadowDialog.getLatestDialog();
        assertFalse(eyou.isShowing());
        view(other, "btn_login_facebook").performClick();
        // The request code is taken from the started activity; a cancel toasts link_error, keeps
        // this dialog showing and calls no listener method, so results still holds two entries.
        sdk.onActivityResult(started().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(text("link_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(other.isShowing());
        assertEquals(2, results.size());
    }
}
