/*
 * Checks the floating button FloatLayout, its popup menu, the FloatWebLayout web layer, the
 * customer service dialog and sharing, all driven through EyouSDK under Robolectric. setUp clears
 * FloatLayout's static instance, starts and destroys the SDK once, stores isShowFloat and a
 * float_x of 30, starts the SDK again so the float appears at that spot, and waits until fblink is
 * saved. Tests feed MotionEvents to onTouchEvent, advance the main looper's clock with idleFor to
 * run animations and the idle timer, and read the URL loaded in a WebView to see which page an
 * item opened. tearDown destroys the SDK and stops the float's timer, so nothing is posted into
 * the next test.
 */
package com.zalbezo.gp.floats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.config.GameConfig;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.stub.StandInServer;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The floating menu, the web layer, customer service and Facebook share. */
@RunWith(RobolectricTestRunner.class)
public class FloatTest {
    /**
     * Base URL from GameConfig; every page URL the menu and dialogs load begins with it.
     */
    private String BASE;
    private Activity activity;
    private EyouSDK sdk;

    @Before
    public void setUp() {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A float left by an earlier test belongs to its activity: drop it before the SDK restarts.
        FloatLayout.instance = null;
        EyouSDK.sdkInitialize(activity).onDestroy();
        FloatLayout.instance = null;
        // The prefs are written after the first start and destroy, so the start on the next lines
        // reads isShowFloat "1" and float_x 30.
        SpUtil.put(activity, "isShowFloat", "1");
        SpUtil.put(activity, "float_x", 30f);
        sdk = EyouSDK.sdkInitialize(activity);
        BASE = GameConfig.getInstance(activity).getBaseUrl();
        // Blocks until fblink is saved, so the Facebook menu item has a link to open.
        waitFor(() -> !SpUtil.get(activity, "fblink", "").equals(""));
    }

    @After
    public void tearDown() {
        // The float's timer posts to the main looper, so it is stopped and the static instance
        // dropped before the next test.
        sdk.onDestroy();
        if (FloatLayout.instance != null) {
            FloatLayout.instance.stopTimer();
        }
        FloatLayout.instance = null;
    }

    @Test
    public void startShowsFloatAtSavedPlaceRoleEntryShowsItForRoleHideRemovesIt() {
        // Before any role is known, the float is attached at the saved x of 30 with roleId "0".
        FloatLayout start = FloatLayout.instance;
        assertTrue(start.isAttachedToWindow());
        assertEquals(30, start.layoutParams.x);
        assertEquals("0", start.roleId);

        // Entering a role replaces the float: a new instance for r1 is attached and the start one
        // is detached.
        sdk.initEyouServiceInfo(activity, "s1", "r1", "u1", active);
        idle();
        FloatLayout role = FloatLayout.instance;
        assertFalse(start.isAttachedToWindow());
        assertTrue(role.isAttachedToWindow());
        assertEquals("r1", role.roleId);

        // hide detaches the view and clears the static instance.
        role.hide();
        idle();
        assertFalse(role.isAttachedToWindow());
        assertNull(FloatLayout.instance);
    }

    @Test
    public void aGameStartedAgainAfterItsActivityEndedShowsTheFloatOnTheNewActivity() {
        sdk.onDestroy();
        // A first start before the server's switches arrive makes a float that is never shown.
        SpUtil.put(activity, "isShowFloat", "0");
        EyouSDK.sdkInitialize(activity).onDestroy();
        SpUtil.put(activity, "isShowFloat", "1");
        // The second activity is the game started again; the float must be attached to it and not
        // to the first, ended activity.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = EyouSDK.sdkInitialize(second);
        sdk.initEyouServiceInfo(second, "s1", "r1", "u1", "ct", active);
        idle();
        assertSame(second, FloatLayout.instance.activity);
        assertTrue(FloatLayout.instance.isAttachedToWindow());
        assertEquals("r1", FloatLayout.instance.roleId);
    }

    @Test
    public void dragReleaseGlidesToTheEdgeOnItsHalfOfTheScreenAndSavesIt() {
        FloatLayout layout = FloatLayout.instance;
        // half is the split point: a release at half glides to the left edge, one at half + 1 to
        // the right edge.
        int half = layout.screenWidth / 2;

        // clickEnabled stays false after the release until a second of looper time has passed, by
        // which point the float sits at its edge.
        drag(layout, half);
        assertFalse(layout.clickEnabled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(layout.clickEnabled);
        assertFalse(layout.isRightSide);
        assertEquals(0, layout.layoutParams.x);
        assertEquals(0f, SpUtil.get(activity, "float_x", -1f));

        drag(layout, half + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The left edge saves float_x 0; the right edge is screenWidth + 10 + the view's width,
        // for example 480 + 10 + 60 = 550, saved as float_x with float_right true.
        int right = (int) (layout.screenWidth + 10 + layout.getWidth());
        assertTrue(layout.isRightSide);
        assertEquals(right, layout.layoutParams.x);
        assertEquals((float) right, SpUtil.get(activity, "float_x", -1f));
        assertEquals(true, SpUtil.get(activity, "float_right", false));
    }

    @Test
    public void idleTimeHalfHidesTheButtonButNotWhileStopped() {
        FloatLayout layout = FloatLayout.instance;
        // Waits until the timer has queued MSG_HALF_HIDE; half of IDLE_TIME is too early to hide,
        // while a further full IDLE_TIME hides the button with slideLeftIn on it.
        waitFor(() -> layout.handler.hasMessages(FloatLayoutHandler.MSG_HALF_HIDE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FloatTimerTask.IDLE_TIME / 2));
        assertFalse(layout.isHidden);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FloatTimerTask.IDLE_TIME));
        assertTrue(layout.isHidden);
        assertSame(layout.slideLeftIn, layout.mainButton.getAnimation());

        // A touch down brings the half-hidden button back at once.
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(layout.isHidden);
        layout.startTimer();
        waitFor(() -> layout.handler.hasMessages(FloatLayoutHandler.MSG_HALF_HIDE));
        // Once the timer is stopped, the button stays fully shown even after two IDLE_TIMEs.
        layout.stopTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FloatTimerTask.IDLE_TIME * 2));
        assertFalse(layout.isHidden);
    }

    @Test
    public void tapOpensMenuAndEachItemDoesItsJobAndClosesIt() {
        // showForRole gives a float for role r1, so the account item is shown; isnew shows its
        // point until the account page opens, which writes isnew false.
        FloatLayout layout = showForRole();
        SpUtil.put(activity, "isnew", true);
        SpUtil.put(activity, "istour", "1");

        tap(layout);
        assertEquals(View.VISIBLE, item(layout, "iv_new_point").getVisibility());
        // Each item closes the popup (popupWindow becomes null) and opens a dialog whose WebView
        // loads BASE, the page name and the role query; ctext is empty here.
        assertEquals(BASE + "account?serverid=s1&roleid=r1&sdkuid=u1&ctext=", clickItem(layout, "ll_float_account"));
        assertEquals(false, SpUtil.get(activity, "isnew", true));
        tap(layout);
        assertEquals(View.GONE, item(layout, "iv_new_point").getVisibility());
        layout.dismissPopup();

        // The im URL is checked only by prefix, so it may carry more parameters after sdkuid.
        assertTrue(openItem(layout, "ll_float_contect").startsWith(BASE + "im?serverid=s1&roleid=r1&sdkuid=u1"));
        for (String page : new String[]{"setting", "app", "cafe"}) {
            assertEquals(BASE + page + "?serverid=s1&roleid=r1&sdkuid=u1&ctext=", openItem(layout, "ll_float_" + page));
        }
        // With istour "1", the bind item opens the phone dialog that contains et_phone.
        openItem(layout, "ll_float_bind");
        assertTrue(ShadowDialog.getLatestDialog().findViewById(id("et_phone")) != null);
        // The Facebook item starts an activity whose data is the saved fblink.
        openItem(layout, "ll_float_facebook");
        assertEquals(SpUtil.get(activity, "fblink", ""), shadowOf(activity).getNextStartedActivity().getDataString());
        // Clicking the main button inside the menu also closes it, which clickItem asserts.
        openItem(layout, "ll_float_main_btn");
    }

    @Test
    public void bindItemOpensThePhoneEditDialogOnceAPhoneIsBound() {
        // Removing u1's phone makes the first bind a new one; once u1bind is true the same item
        // opens the edit dialog, which replaces the number, toasts im_edit_ok and closes.
        StandInServer.phones.remove("u1");
        FloatLayout layout = showForRole();
        SpUtil.put(activity, "istour", "1");
        openItem(layout, "ll_float_bind");
        enterPhoneWithCode("1011112222");
        waitFor(() -> (Boolean) SpUtil.get(activity, "u1bind", false));
        openItem(layout, "ll_float_bind");
        enterPhoneWithCode("1033334444");
        String changed = activity.getString(MResource.getIdByName(activity, "string", "im_edit_ok"));
        waitFor(() -> changed.equals(ShadowToast.getTextOfLatestToast()));
        // The stored number is "82" followed by the digits typed.
        assertEquals("821033334444", StandInServer.phones.get("u1"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void menuItemsFollowLoginStateAndFlags() {
        // On the start float without a role, the account and Facebook items are hidden and the
        // contact point is shown.
        FloatLayout layout = FloatLayout.instance;
        SpUtil.put(activity, "isnew", true);
        tap(layout);
        assertEquals(View.GONE, item(layout, "ll_float_account").getVisibility());
        assertEquals(View.VISIBLE, item(layout, "iv_contect_point").getVisibility());
        assertEquals(View.GONE, item(layout, "ll_float_facebook").getVisibility());
        layout.dismissPopup();

        layout = showForRole();
        // For a role, fbflag "1" and istour "1" show the Facebook and bind items, and setting both
        // to "0" hides them; the flags are read each time the menu opens.
        SpUtil.put(activity, "fbflag", "1");
        SpUtil.put(activity, "istour", "1");
        tap(layout);
        assertEquals(View.VISIBLE, item(layout, "ll_float_account").getVisibility());
        assertEquals(View.VISIBLE, item(layout, "ll_float_facebook").getVisibility());
        assertEquals(View.VISIBLE, item(layout, "ll_float_bind").getVisibility());
        layout.dismissPopup();

        SpUtil.put(activity, "fbflag", "0");
        SpUtil.put(activity, "istour", "0");
        tap(layout);
        assertEquals(View.GONE, item(layout, "ll_float_facebook").getVisibility());
        assertEquals(View.GONE, item(layout, "ll_float_bind").getVisibility());
    }

    @Test
    public void webLayerOpensOnceSlidesInAndClosingLetsItOpenAgain() {
        // Two showTVDialog calls in a row still give one web layer; two seconds of looper time let
        // its slide-in end with x at 0.
        boolean[] closed = {false};
        sdk.showTVDialog(activity, "s1", "r1", "u1", () -> closed[0] = true);
        sdk.showTVDialog(activity, "s1", "r1", "u1", () -> closed[0] = true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<WebView> webViews = webLayers();
        assertEquals(1, webViews.size());
        assertEquals(BASE + "tv?serverid=s1&roleid=r1&sdkuid=u1&ctext=", shadowOf(webViews.get(0)).getLastLoadedUrl());
        // The page's JavaScript interface named eyou is the callback object; its close removes the
        // layer and runs the closed callback, after which a new layer can open.
        FloatWebLayout.FloatWebLayoutCallback page =
                (FloatWebLayout.FloatWebLayoutCallback) shadowOf(webViews.get(0)).getJavascriptInterface("eyou");
        assertTrue(page.layout.animationEnded);
        assertEquals(0, page.layout.layoutParams.x);

        page.close();
        idle();
        assertTrue(closed[0]);
        assertEquals(0, webLayers().size());
        sdk.showTVDialog(activity, "s1", "r1", "u1", () -> { });
        assertEquals(1, webLayers().size());

        // The call without a callback opens a dialog with web_view instead of a window layer, and
        // its URL carries the new ids.
        sdk.showTVDialog(activity, "s2", "r2", "u2");
        assertEquals(BASE + "tv?serverid=s2&roleid=r2&sdkuid=u2&ctext=", dialogUrl());
    }

    @Test
    public void customerServiceOpensOnceUntilClosedAndNotWhenSwitchedOff() throws Exception {
        // With isShowContact "1" the dialog opens; the 600 ms sleeps keep calls apart, and a
        // second call while it is open makes no new dialog.
        SpUtil.put(activity, "isShowContact", "1");
        sdk.openCustomerService("s1", "r1", "u1");
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(dialogUrl().startsWith(BASE + "im?serverid=s1&roleid=r1&sdkuid=u1"));
        Thread.sleep(600);
        sdk.openCustomerService("s1", "r1", "u1");
        assertSame(first, ShadowDialog.getLatestDialog());

        // After a dismiss a new dialog is made; with isShowContact "0" none opens, so the latest
        // is still second.
        first.dismiss();
        idle();
        Thread.sleep(600);
        sdk.openCustomerService("s1", "r1", "u1");
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);

        second.dismiss();
        idle();
        Thread.sleep(600);
        SpUtil.put(activity, "isShowContact", "0");
        sdk.openCustomerService("s1", "r1", "u1");
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareFetchesTheImageAndHandsItToFacebookShare() {
        // Share closes the popup, fetches the image and ends in an AlertDialog whose view is an
        // ImageView holding the fetched bitmap, 64 pixels wide.
        FloatLayout layout = showForRole();
        tap(layout);
        item(layout, "ll_float_share").performClick();
        assertNull(layout.popupWindow);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ImageView photo = (ImageView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertEquals(64, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    /**
     * Callbacks left empty; these tests do not check their results.
     */
    private final OnActiveListener active = new OnActiveListener() {
        public void onSuccess(String result) {
        }

        public void onFailure(String message) {
        }
    };

    /**
     * hide clears the static instance, so getInstance gives the float that show then attaches for
     * s1, r1 and u1.
     */
    private FloatLayout showForRole() {
        FloatLayout.instance.hide();
        FloatLayout layout = FloatLayout.getInstance(activity);
        layout.show("s1", "r1", "u1");
        idle();
        return layout;
    }

    /**
     * Types the number, asks for a code, waits until StandInServer holds one for "82" plus the
     * number, then enters it and confirms.
     */
    private void enterPhoneWithCode(String phone) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(id("et_phone"))).setText(phone);
        dialog.findViewById(id("im_getcode")).performClick();
        waitFor(() -> StandInServer.phoneCodes.containsKey("82" + phone));
        ((TextView) dialog.findViewById(id("et_code"))).setText(StandInServer.phoneCodes.get("82" + phone));
        dialog.findViewById(id("im_ok")).performClick();
    }

    /**
     * Down at x 10, then a move and an up at releaseX; the move makes this a drag and not a tap.
     */
    private void drag(FloatLayout layout, int releaseX) {
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, releaseX, 300, 0));
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, releaseX, 300, 0));
    }

    /**
     * Down and up at the same point count as a tap, which must open the popup.
     */
    private void tap(FloatLayout layout) {
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(layout.popupWindow.isShowing());
    }

    private String openItem(FloatLayout layout, String name) {
        tap(layout);
        return clickItem(layout, name);
    }

    private String clickItem(FloatLayout layout, String name) {
        item(layout, name).performClick();
        assertNull(layout.popupWindow);
        return dialogUrl();
    }

    private View item(FloatLayout layout, String name) {
        return layout.menuView.findViewById(id(name));
    }

    private int id(String name) {
        return MResource.getIdByName(activity, "id", name);
    }

    /**
     * Returns null when there is no dialog or it has no web_view, so comparing URLs fails an
     * assertion instead of throwing.
     */
    private String dialogUrl() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View web = dialog == null ? null : dialog.findViewById(id("web_view"));
        return web == null ? null : shadowOf((WebView) web).getLastLoadedUrl();
    }

    /**
     * Web layers are found among the window manager's root views as those whose first child is a
     * CustomWebView.
     */
    private static List<WebView> webLayers() {
        List<WebView> found = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            View child = root instanceof ViewGroup ? ((ViewGroup) root).getChildAt(0) : null;
            if (child instanceof CustomWebView) {
                found.add((WebView) child);
            }
        }
        return found;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the looper before each 20 ms sleep, for up to 250 rounds; an interrupt is rethrown
     * unchecked because callers such as setUp declare no checked exceptions.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
