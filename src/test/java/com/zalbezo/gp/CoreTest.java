/*
 * Robolectric tests of the SDK's start-up, role entry, tracking, store links, permissions, pay
 * lock and small utilities. setUp starts StandInServer and clears the static instance fields of
 * EyouSDK, FloatLayout and GooglePayManager, so each test builds new singletons, and start creates
 * an activity and initializes the SDK on it. Server traffic is checked through StandInServer.log
 * with logged, and asynchronous work through waitFor, which polls while draining the main looper.
 * Tests that change storeType or StandInServer's static maps put the values back, because those
 * objects outlive a single test.
 */
package com.zalbezo.gp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zalbezo.gp.config.GameConfig;
import com.zalbezo.gp.floats.FloatLayout;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnPermissionListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.stub.StandInServer;
import com.zalbezo.gp.utils.ClickUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PaySdkReporter;
import com.zalbezo.gp.utils.SpUtil;
import com.zalbezo.gp.utils.TimeUtil;
import com.zalbezo.gp.utils.ZalbeZoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** Start-up, role entry, tracking, permissions and the core rules. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * One application shared by all helpers; SpUtil reads and writes go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One slot the anonymous listeners write into, read by the assertions after the callbacks run.
     */
    private final String[] result = new String[1];

    @Before
    public void setUp() {
        StandInServer.start();
        // Without this, getInstance would return the previous test's objects with their state.
        for (Class<?> c : new Class<?>[]{EyouSDK.class, FloatLayout.class, GooglePayManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }

    @After
    public void tearDown() {
        // storeType lives on the shared GameConfig, so a test that sets "onestore" would otherwise
        // change later tests.
        GameConfig.getInstance(app).storeType = "google";
    }

    private Activity start(Intent intent) {
        // setup() takes the activity through create, start and resume before the SDK sees it.
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        EyouSDK.sdkInitialize(activity);
        return activity;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds, each running posted main-thread work; the
        // final assert fails the test on a timeout.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A log line is the path, a space, then the request's parameters; every given part must appear
     * in that same line.
     */
    private static boolean logged(String path, String... parts) {
        synchronized (StandInServer.log) {
            // The log's lock is held for the whole stream so the list is not changed while it is
            // read.
            return StandInServer.log.stream().anyMatch(l -> l.startsWith(path + " ") && Arrays.stream(parts).allMatch(l::contains));
        }
    }

    private boolean floatShown(Activity activity) {
        // The float counts as shown while its view is attached to a parent.
        return FloatLayout.getInstance(activity).getParent() != null;
    }

    private String text(String name) {
        return app.getString(MResource.getIdByName(app, "string", name));
    }

    @Test
    public void startStoresSwitchesShowsFloatAndSetsUpBilling() throws Exception {
        // Set before start, so the float is shown during initialization.
        SpUtil.put(app, "isShowFloat", "1");
        // Server settings for this run: startup is expected to store them so isCurrency is true
        // and isOpenMorePay is false.
        StandInServer.settings.put("morePay", "0");
        StandInServer.settings.put("currency", "TWD");
        Activity activity = start(null);
        EyouSDK sdk = EyouSDK.getInstance();
        // Further sdkInitialize calls, with a listener or a permission, are expected to return the
        // same instance.
        assertSame(sdk, EyouSDK.sdkInitialize(activity, (OnPermissionListener) null));
        assertSame(sdk, EyouSDK.sdkInitialize(activity, Manifest.permission.CAMERA));
        assertTrue(floatShown(activity));
        assertNull(sdk.oneStorePayManager);
        waitFor(() -> logged("sdk/config", "appId=1001"));
        // The billing manager appears only after asynchronous setup, so its field is polled.
        waitFor(() -> ReflectionHelpers.getStaticField(GooglePayManager.class, "instance") != null);
        assertTrue(sdk.isCurrency(activity));
        assertFalse(sdk.isOpenMorePay(activity));
        // Startup is also expected to have stored isShowContact as "1".
        assertEquals("1", SpUtil.get(app, "isShowContact", "0"));
        // Puts back "1" and "USD" in the static settings, so later tests do not inherit this
        // test's values.
        StandInServer.settings.put("morePay", "1");
        StandInServer.settings.put("currency", "USD");
    }

    @Test
    public void onestoreStartMakesItsManager() {
        GameConfig.getInstance(app).storeType = "onestore";
        start(null);
        assertNotNull(EyouSDK.getInstance().oneStorePayManager);
    }

    @Test
    public void pushLaunchOpensStorePageOrReportsTheClick() throws Exception {
        // With ePackage the launch opens that package's market page and finishes the activity;
        // with only eTag, checked below, it reports a push_click with the tag.
        Activity activity = start(new Intent().putExtra("eTag", "t1").putExtra("ePackage", "com.other.game"));
        assertEquals("market://details?id=com.other.game", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        // Cleared by hand so the second start initializes the SDK again.
        ReflectionHelpers.setStaticField(EyouSDK.class, "instance", null);
        activity = start(new Intent().putExtra("eTag", "t2"));
        assertFalse(activity.isFinishing());
        waitFor(() -> logged("sdk/track", "event=push_click", "tag=t2"));
    }

    @Test
    public void roleEntryActivatesShowsFloatAndBbs() throws Exception {
        Activity activity = start(null);
        // Set after start, so only the role entry below shows the float and the BBS dialog.
        SpUtil.put(app, "isShowFloat", "1");
        SpUtil.put(app, "isShowBBS", "1");
        OnActiveListener listener = new OnActiveListener() {
            public void onSuccess(String r) { result[0] = "ok"; }
            public void onFailure(String m) { result[0] = m; }
        };
        EyouSDK.getInstance().initEyouServiceInfo(activity, "s1", "r1", "u1", listener);
        assertTrue(floatShown(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> "ok".equals(result[0]));
        assertTrue(logged("sdk/activate", "appId=1001", "appKey=demo-app-key", "roleid=r1", "sdkuid=u1", "serverId=s1"));

        // Closed "not today": no BBS before dayClosetime; a blacklisted user is not activated.
        ShadowDialog.getLatestDialog().dismiss();
        // dayClosetime one minute in the future suppresses the BBS dialog; a blacklisted sdkuid
        // makes activation fail with the server's message.
        SpUtil.put(app, "dayClosetime", System.currentTimeMillis() + 60000L);
        StandInServer.blacklist.add("u-black");
        EyouSDK.getInstance().initEyouServiceInfo(activity, "s1", "r1", "u-black", listener);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> "Account is blacklisted".equals(result[0]));
    }

    @Test
    public void trackingReachesTheServer() throws Exception {
        Activity activity = start(null);
        // Level and time go through EyouSDK, the pay report straight through PaySdkReporter.
        EyouSDK.getInstance().levelTrack(activity, "s1", "r1", "u1", "hero", "12");
        EyouSDK.getInstance().timeTrack(activity, "s1", "r1", "u1", "hero", "13");
        PaySdkReporter.getInstance().reportPay(activity, "r1_s1_u1", "99", "googlePay");
        waitFor(() -> logged("sdk/track", "event=level", "level=12", "username=hero", "roleid=r1"));
        waitFor(() -> logged("sdk/track", "event=time", "level=13"));
        // The "&" after "pay" keeps this from matching "pay_start", "paid" or "purchase".
        waitFor(() -> logged("sdk/track", "event=pay&", "amount=99", "channel=googlePay", "key=r1_s1_u1"));
    }

    @Test
    public void goGooglePlayOpensTheStoreOfTheConfig() {
        Activity activity = start(null);
        EyouSDK.getInstance().goGooglePlay(activity, "com.other.game");
        assertEquals("market://details?id=com.other.game", shadowOf(activity).getNextStartedActivity().getDataString());
        // With storeType "onestore" the same call opens the onestore URI of this app's own package
        // and ignores the name passed in.
        GameConfig.getInstance(app).storeType = "onestore";
        EyouSDK.getInstance().goGooglePlay(activity, "com.other.game");
        assertEquals("onestore://common/product/com.zalbezo.gp", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void permissionsFollowTheRealState() {
        Activity activity = start(null);
        OnPermissionListener listener = new OnPermissionListener() {
            public void onSuccess() { result[0] = "granted"; }
            public void onFail() { result[0] = "denied"; }
        };
        String[] camera = {Manifest.permission.CAMERA};
        // A granted permission calls onSuccess at once, with no dialog.
        shadowOf(app).grantPermissions(camera);
        EyouSDK.getInstance().requestPermission(camera, listener);
        assertEquals("granted", result[0]);

        shadowOf(app).denyPermissions(camera);
        // Denied with a rationale: onFail is called and a dialog shows the permission_reason text.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], true);
        EyouSDK.getInstance().requestPermission(camera, listener);
        assertEquals("denied", result[0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text("permission_reason"), ((TextView) dialog.findViewById(MResource.getIdByName(app, "id", "tv_material_message"))).getText().toString());

        // Denied without a rationale: the dialog's positive button opens this app's details
        // settings for a result with request code 301, and the result is then handed back to the
        // SDK.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], false);
        EyouSDK.getInstance().requestPermission(camera, listener);
        ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(app, "id", "tv_material_positive")).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(301, settings.requestCode);
        EyouSDK.getInstance().onActivityResult(301, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void screenshotWritesAPng() throws Exception {
        Activity activity = start(null);
        File png = new File(new URI(EyouSDK.getInstance().screenshot(activity)));
        // screenshot returns the file's URI as a string; a PNG file starts with the byte 0x89.
        assertEquals((byte) 0x89, Files.readAllBytes(png.toPath())[0]);
    }

    @Test
    public void advertIdIsStored() throws Exception {
        Activity activity = start(null);
        EyouSDK.getInstance().getAdvertId(activity);
        String id = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        // The id is read in the background, so its stored value is polled.
        waitFor(() -> id.equals(SpUtil.get(app, "advertId", "")));
    }

    @Test
    public void onDestroyHidesFloatAndGetInstanceBuildsAgain() {
        SpUtil.put(app, "isShowFloat", "1");
        Activity activity = start(null);
        EyouSDK sdk = EyouSDK.getInstance();
        GooglePayManager billing = GooglePayManager.getInstance(activity);
        // onDestroy is expected to detach the float and drop both singletons, so the next
        // getInstance calls build new objects.
        sdk.onDestroy();
        assertFalse(floatShown(activity));
        assertNotSame(sdk, EyouSDK.getInstance());
        assertNotSame(billing, GooglePayManager.getInstance(activity));
    }

    @Test
    public void payLockRefusesForSixDays() throws Exception {
        Activity activity = start(null);
        // A blacklisted user's pay is refused by the server, which makes the SDK store "1" under
        // the sdkuid and the current time as locktime.
        StandInServer.blacklist.add("u-lock");
        PayParam param = new PayParam();
        param.serverId = "s1"; param.roleid = "r1"; param.sdkuid = "u-lock"; param.amount = "1"; param.cpOrderId = "c1";
        EyouSDK.getInstance().eyouPay(activity, param);
        waitFor(() -> "1".equals(SpUtil.get(app, "u-lock", "0")));
        assertEquals(TimeUtil.getInstance().getNowString(), SpUtil.get(app, "locktime", ""));
        EyouSDK.getInstance().eyouPay(activity, param);
        // While locked, the second pay is refused locally with the paydb_error toast.
        assertEquals(text("paydb_error"), ShadowToast.getTextOfLatestToast());

        // locktime has minute precision, so "now" is parsed from the SDK's own clock text in the
        // same format.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long now = format.parse(TimeUtil.getInstance().getNowString()).getTime();
        // 6 × 86,400,000 ms = 518,400,000 ms, exactly six days back, when the lock has ended and
        // the now unblocked user's pay resets the key to "0".
        SpUtil.put(app, "locktime", format.format(new Date(now - 6 * 86400000L)));
        StandInServer.blacklist.remove("u-lock");
        EyouSDK.getInstance().eyouPay(activity, param);
        waitFor(() -> "0".equals(SpUtil.get(app, "u-lock", "")));
    }

    @Test
    public void spUtilReadsTheTypeOfTheDefault() {
        SpUtil.put(app, "b", true);
        SpUtil.put(app, "i", 3);
        SpUtil.put(app, "l", 4L);
        SpUtil.put(app, "f", 1.5f);
        assertEquals(true, SpUtil.get(app, "b", false));
        assertEquals(3, SpUtil.get(app, "i", 0));
        assertEquals(4L, SpUtil.get(app, "l", 0L));
        assertEquals(1.5f, SpUtil.get(app, "f", 0f));
        // A missing key returns the default, typed as the default.
        assertEquals(7L, SpUtil.get(app, "none", 7L));
    }

    @Test
    public void fastClicksWithinHalfASecondAreDropped() throws Exception {
        // Waits past the 500 ms window so clicks from earlier tests do not count.
        Thread.sleep(600);
        assertFalse(ClickUtil.isFastClick());
        assertTrue(ClickUtil.isFastClick());
        // Calls with an argument are timed apart from the no-argument call and from each other, so
        // 1 and 2 each pass once before 2 is refused.
        assertFalse(ClickUtil.isFastClick(1));
        assertFalse(ClickUtil.isFastClick(2));
        assertTrue(ClickUtil.isFastClick(2));
        Thread.sleep(600);
        assertFalse(ClickUtil.isFastClick());
        assertFalse(ClickUtil.isFastClick(2));
    }

    @Test
    public void spliceParamSortsAndEncodes() {
        Map<String, String> map = new TreeMap<>();
        map.put("b", "x y&z=1");
        map.put("a", "{\"k\":1}");
        map.put("c", null);
        // Keys come out sorted; the space becomes "+", "&" "%26", "=" "%3D", the JSON braces,
        // quotes and colon are percent-encoded, and the null value becomes an empty string.
        assertEquals("a=%7B%22k%22%3A1%7D&b=x+y%26z%3D1&c=", ZalbeZoUtil.spliceParam(map));
    }
}
