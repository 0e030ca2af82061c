/*
 * Robolectric tests of the SDK's dialogs and views: phone binding, web pages, the BBS notice, the
 * splash and the permission reason dialog. setUp starts StandInServer, nulls the static instance
 * fields of EyouSDK, FloatLayout and GooglePayManager, and opens a new activity. Views are found
 * by resource name through MResource, and taps first wait out the click guard. Listeners write
 * their outcome into result, which tests poll with waitFor. Checks read toasts, dialog state,
 * SpUtil values, loaded URLs and StandInServer's log and phone codes.
 */
package com.zalbezo.gp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.GooglePayManager;
import com.zalbezo.gp.config.GameConfig;
import com.zalbezo.gp.floats.FloatLayout;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnBindPhoneListener;
import com.zalbezo.gp.listener.OnCheckBindPhoneListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.stub.StandInServer;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/** Phone binding, web pages, BBS notice, splash and permission dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Slot 0 holds the bind listener's outcome, slot 1 the check listener's.
     */
    private final String[] result = new String[2];
    /**
     * Differs between tests, so SpUtil's uid + "bind" flag and log lines left by other tests do
     * not match it.
     */
    private final String uid = "u" + System.nanoTime();
    private Activity activity;
    private EyouSDK sdk;

    /**
     * Writes "ok:" + phone on success, else code + ":" + message, e.g. "403:Wrong code".
     */
    private final OnBindPhoneListener bindListener = new OnBindPhoneListener() {
        public void success(String phone) { result[0] = "ok:" + phone; }
        public void faile(String code, String message) { result[0] = code + ":" + message; }
    };
    /**
     * Writes the status as text ("0" or "1" in these tests) or the failure message.
     */
    private final OnCheckBindPhoneListener checkListener = new OnCheckBindPhoneListener() {
        public void onResult(int status) { result[1] = "" + status; }
        public void onFailure(String message) { result[1] = message; }
    };

    @Before
    public void setUp() {
        StandInServer.start();
        // Clearing these static fields by reflection means each test starts without the objects an
        // earlier test left in them.
        for (Class<?> c : new Class<?>[]{EyouSDK.class, FloatLayout.class, GooglePayManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = EyouSDK.sdkInitialize(activity);
    }

    /**
     * Unlike OrderServiceTest's version, idle() runs only tasks already due and does not move the
     * looper clock; the cap is 250 rounds of 20 ms, about 5 s.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The id is looked up by name at run time; the cast to T is unchecked, so a wrong view type
     * fails at the caller's assignment.
     */
    private <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(MResource.getIdByName(app, "id", id));
    }

    /** Taps a view after ClickUtil's repeat window has passed. */
    private void tap(Dialog dialog, String id) throws InterruptedException {
        Thread.sleep(510);
        view(dialog, id).performClick();
    }

    private String text(String name) {
        return app.getString(MResource.getIdByName(app, "string", name));
    }

    /**
     * The URL most recently loaded into the dialog's web_view.
     */
    private String url(Dialog dialog) {
        return shadowOf((WebView) view(dialog, "web_view")).getLastLoadedUrl();
    }

    /**
     * Opens the bind dialog for this test's uid, fills both fields and returns the latest shown
     * dialog, which is the one just opened.
     */
    private Dialog showBindPhone(String phone, String code) {
        sdk.showbindphone(activity, "s1", "r1", uid, bindListener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) view(dialog, "et_phone")).setText(phone);
        ((TextView) view(dialog, "et_code")).setText(code);
        return dialog;
    }

    @Test
    public void phoneIsBoundWithTheCodeTheServerSent() throws Exception {
        sdk.checkbindphone(activity, "s1", "r1", uid, checkListener);
        waitFor(() -> "0".equals(result[1]));
        Dialog dialog = showBindPhone("1012345678", "");
        tap(dialog, "im_getcode");
        waitFor(() -> "Code sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(dialog, "progress_wheel").getVisibility());
        // Codes are keyed by area plus phone: with no area picked, "1012345678" is stored under
        // "821012345678".
        String code = StandInServer.phoneCodes.get("821012345678");

        ((TextView) view(dialog, "et_code")).setText("000000");
        tap(dialog, "im_ok");
        waitFor(() -> "403:Wrong code".equals(result[0]));
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((TextView) view(dialog, "et_code")).setText(code);
        tap(dialog, "im_ok");
        waitFor(() -> "ok:1012345678".equals(result[0]));
        assertFalse(dialog.isShowing());
        assertTrue((Boolean) SpUtil.get(app, uid + "bind", false));
        // Clears the first answer so the final wait reads only the second check's.
        result[1] = null;
        sdk.checkbindphone(activity, "s1", "r1", uid, checkListener);
        waitFor(() -> "1".equals(result[1]));
    }

    @Test
    public void boundFlagShortCutsBothRequests() throws Exception {
        SpUtil.put(app, uid + "bind", true);
        Dialog dialog = showBindPhone("1012345678", "123456");
        tap(dialog, "im_ok");
        assertEquals(text("im_binded"), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap(dialog, "im_getcode");
        assertEquals(text("im_binded"), ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertFalse(Arrays.stream(StandInServer.log.toArray(new String[0])).anyMatch(l -> l.contains(uid)));
    }

    @Test
    public void emptyInputsAreRefusedAndBackCancels() throws Exception {
        Dialog dialog = showBindPhone("", "123456");
        tap(dialog, "im_getcode");
        assertEquals(text("content_can_not_be_empty"), ShadowToast.getTextOfLatestToast());
        ((TextView) view(dialog, "et_phone")).setText("1012345678");
        ((TextView) view(dialog, "et_code")).setText("");
        ShadowToast.reset();
        tap(dialog, "im_ok");
        assertEquals(text("content_can_not_be_empty"), ShadowToast.getTextOfLatestToast());
        tap(dialog, "im_phone_back");
        assertEquals("401:cancel", result[0]);
        assertFalse(dialog.isShowing());
        assertFalse(Arrays.stream(StandInServer.log.toArray(new String[0])).anyMatch(l -> l.contains(uid)));
    }

    @Test
    public void pickedAreaIsSentWithTheCodeRequest() throws Exception {
        Dialog dialog = showBindPhone("1087654321", "");
        tap(dialog, "et_are");
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = view(picker, "lv_area");
        list.performItemClick(null, 3, 3);
        assertFalse(picker.isShowing());
        assertEquals("86", ((TextView) view(dialog, "tv_are")).getText().toString());
        assertEquals("China", ((TextView) view(dialog, "tv_imphonecity")).getText().toString());
        tap(dialog, "im_getcode");
        waitFor(() -> StandInServer.phoneCodes.containsKey("861087654321"));
    }

    @Test
    public void rechargeAndGiftPagesCarryTheIds() throws Exception {
        String base = GameConfig.getInstance(app).getBaseUrl();
        int shown = ShadowDialog.getShownDialogs().size();
        sdk.morePay(activity, "s1", "r1", "u1", "c1");
        sdk.morePay(activity, "s1", "r1", "u1", "c1");
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(base + "pay?serverid=s1&roleid=r1&sdkuid=u1&ctext=c1", url(dialog));
        tap(dialog, "tv_web_close");
        assertFalse(dialog.isShowing());
        Thread.sleep(510);
        sdk.showKRGift(activity, "s2", "r2", "u2", "c2");
        assertEquals(base + "pay?serverid=s2&roleid=r2&sdkuid=u2&ctext=c2", url(ShadowDialog.getLatestDialog()));
        Thread.sleep(510);
        sdk.GiftActivity(activity, "s3", "r3", "u3", "c3");
        assertEquals(base + "pay?serverid=s3&roleid=r3&sdkuid=u3&ctext=c3", url(ShadowDialog.getLatestDialog()));
        Thread.sleep(510);
        sdk.startForGift(activity, "s4", "r4", "u4");
        assertEquals(base + "gift?serverid=s4&roleid=r4&sdkuid=u4&ctext=", url(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void bbsNoticeStaysClosedUntilTheNextDay() throws Exception {
        OnActiveListener active = new OnActiveListener() {
            public void onSuccess(String r) { }
            public void onFailure(String m) { }
        };
        StandInServer.settings.put("isShowBBS", "1");
        SpUtil.put(app, "isShowBBS", "1");
        try {
            sdk.initEyouServiceInfo(activity, "s1", "r1", "u1", active);
            Dialog bbs = ShadowDialog.getLatestDialog();
            assertTrue(url(bbs).endsWith("bbs?serverid=s1&roleid=r1&sdkuid=u1&ctext=&type=0"));
            tap(bbs, "tv_not_today");
            assertFalse(bbs.isShowing());
            Calendar next = Calendar.getInstance();
            next.setTimeInMillis((Long) SpUtil.get(app, "dayClosetime", 0L));
            // Hour, minute and second are never negative, so a zero sum means all three are zero:
            // the stored time is a midnight, and the next two checks place it within the coming 24
            // hours.
            assertEquals(0, next.get(Calendar.HOUR_OF_DAY) + next.get(Calendar.MINUTE) + next.get(Calendar.SECOND));
            assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
            assertTrue(next.getTimeInMillis() <= System.currentTimeMillis() + 86400000L);

            int shown = ShadowDialog.getShownDialogs().size();
            sdk.initEyouServiceInfo(activity, "s1", "r1", "u1", active);
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
            // One second in the past, so the notice is expected to show again.
            SpUtil.put(app, "dayClosetime", System.currentTimeMillis() - 1000);
            sdk.initEyouServiceInfo(activity, "s1", "r1", "u1", active);
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        } finally {
            // settings is static, so the flag is set back for later tests even if an assertion
            // fails.
            StandInServer.settings.put("isShowBBS", "0");
        }
    }

    @Test
    public void splashGoesAwayByItself() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int children = content.getChildCount();
        sdk.showSplash(activity);
        assertTrue(content.getChildAt(children) instanceof SplashView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(children, content.getChildCount());
    }

    @Test
    public void permissionReasonDialogShowsItsTextsAndClosesOnItsButton() {
        String[] camera = {Manifest.permission.CAMERA};
        shadowOf(app).denyPermissions(camera);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], true);
        sdk.requestPermission(camera, new OnPermissionListener() {
            public void onSuccess() { }
            public void onFail() { result[0] = "denied"; }
        });
        assertEquals("denied", result[0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text("permission_directions"), ((TextView) view(dialog, "tv_material_title")).getText().toString());
        assertEquals(text("permission_reason"), ((TextView) view(dialog, "tv_material_message")).getText().toString());
        TextView button = view(dialog, "tv_material_positive");
        assertEquals(text("permission_resume"), button.getText().toString());
        button.performClick();
        assertFalse(dialog.isShowing());
    }
}
