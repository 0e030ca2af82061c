/*
 * Robolectric tests of the SDK's Google Play purchase flow, from starting a buy to crediting,
 * reporting, consuming and retrying orders. startUp installs a Play package, binds
 * StandInBillingService as its billing service, initializes the SDK, sets GameConfig's publicKey
 * to the public half of a generated RSA key and records each listener result in results. Purchases
 * signed with keys.getPrivate() then verify, while ones signed with otherKeys do not. Tests start
 * buys with buy and finish them with answerBuy, then check StandInServer's orders, credited set
 * and log together with the billing service's owned purchases.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StandInBillingService;
import com.zalbezo.gp.config.GameConfig;
import com.zalbezo.gp.db.DbManager;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.GooglePayListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.service.EYOUService;
import com.zalbezo.gp.stub.GooglePayRoutes;
import com.zalbezo.gp.stub.StandInServer;
import com.zalbezo.gp.utils.Codec;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;
import com.zalbezo.gp.utils.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    /**
     * Generated on the first startUp and reused by every later test.
     */
    static KeyPair keys, otherKeys;
    /**
     * Static, so across tests each param gets its own sdkuid, cpOrderId and Google order id, and
     * no lock or stored order of an earlier test matches.
     */
    static int next;
    StandInBillingService billing;
    Activity activity;
    EyouSDK sdk;
    /**
     * Size of StandInServer.log when this test started; requests counts only lines after it.
     */
    int mark;
    final List<String> results = new ArrayList<>();

    @Before
    public void startUp() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
            otherKeys = generator.generateKeyPair();
        }
        StandInServer.start();
        mark = StandInServer.log.size();
        // Clears the singletons so the SDK and billing manager are built against this test's
        // billing service.
        for (Class<?> c : new Class<?>[]{EyouSDK.class, GooglePayManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        // Play must look installed for the SDK's billing setup.
        shadowOf(app.getPackageManager()).installPackage(play);
        billing = new StandInBillingService(app);
        // A bind to this component name gets this test's billing object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", StandInBillingService.class.getName()), billing);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = EyouSDK.sdkInitialize(activity);
        // The X.509 encoding of the RSA public key, as one Base64 line with no wrapping.
        GameConfig.getInstance(activity).publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        // Waits until the billing manager exists and reports asyncBusy before any test starts a
        // buy.
        waitFor(() -> manager() != null && manager().asyncBusy);
        sdk.setOnGooglePayListener(new GooglePayListener() {
            @Override
            public void onSuccess() { results.add("success"); }

            @Override
            public void onFailure() { results.add("failure"); }
        });
    }

    static GooglePayManager manager() throws Exception {
        java.lang.reflect.Field f = GooglePayManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        return (GooglePayManager) f.get(null);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds, each running posted main-thread work and then sleeping 10 ms.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    PayParam param(String sku) {
        PayParam p = new PayParam();
        p.serverId = "s1";
        p.roleid = "r1";
        // For example, with next at 0 this gives sdkuid "u1" and cpOrderId "cp1".
        p.sdkuid = "u" + (++next);
        p.product = "gems";
        p.amount = "4.99";
        p.cpOrderId = "cp" + next;
        p.googleSku = sku;
        p.ctext = "";
        return p;
    }

    ShadowActivity.IntentSenderRequest buy(PayParam p) throws Exception {
        // The buy screen starts asynchronously, so a new request is spotted by comparing
        // references with the one before.
        ShadowActivity.IntentSenderRequest before = shadowOf(activity).getLastIntentSenderRequest();
        sdk.eyouPay(activity, p);
        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != before);
        return shadowOf(activity).getLastIntentSenderRequest();
    }

    // Pays through the stand-in's buy screen; the SDK gets the result as the host hands it on.
    void answerBuy() throws Exception {
        Intent data = new Intent();
        // answerBuy fills data and returns the result code; 10001 matches the buy's request code.
        sdk.onActivityResult(10001, billing.answerBuy(data), data);
        waitFor(() -> !results.isEmpty());
    }

    // Requests to path since this test started.
    long requests(String path) {
        // Snapshot of the log, then only the lines from mark onward are counted.
        String[] log = StandInServer.log.toArray(new String[0]);
        return Arrays.stream(log, mark, log.length).filter(line -> line.startsWith(path)).count();
    }

    String string(String name) {
        return activity.getString(MResource.getIdByName(activity, "string", name));
    }

    @Test
    public void payStartsTheBuyAndACancelFails() throws Exception {
        PayParam p = param("gem_499");
        ShadowActivity.IntentSenderRequest request = buy(p);
        assertEquals(10001, request.requestCode);
        assertEquals("gem_499", billing.lastBuySku);
        // "$" is escaped because split takes a regular expression; the payload has 12 fields,
        // field 7 the cpOrderId, 9 the currency and 10 an order the server already knows.
        String[] payload = billing.lastBuyPayload.split("\\$");
        assertEquals(12, payload.length);
        assertEquals(p.cpOrderId, payload[7]);
        assertEquals("USD", payload[9]);
        assertTrue(StandInServer.orders.containsKey(payload[10]));
        // With no payNextBuy the answer is not a purchase, so the listener reports failure and
        // payStatus is set again.
        answerBuy();
        assertEquals("[failure]", results.toString());
        assertTrue(sdk.payStatus);
    }

    @Test
    public void paidBuyIsCreditedReportedAndConsumed() throws Exception {
        PayParam p = param("gem_499");
        // The next buy succeeds with this order id, signed with the key that verifies.
        billing.payNextBuy("GPA.paid." + next, keys.getPrivate());
        buy(p);
        answerBuy();
        waitFor(() -> results.contains("success"));
        assertTrue(StandInServer.credited.contains("GPA.paid." + next));
        assertEquals(string("successful_recharge"), ShadowToast.getTextOfLatestToast());
        assertTrue(Arrays.stream(StandInServer.log.toArray(new String[0])).anyMatch(line -> line.startsWith("sdk/track") && line.contains("googlePay")));
        // An empty owned map means the purchase was consumed.
        assertTrue(billing.owned.isEmpty());
        assertTrue(sdk.payStatus);
    }

    @Test
    public void paidOrderWhoseSubmissionFailedIsStoredAndCreditedByTheNextOrderPass() throws Exception {
        PayParam p = param("gem_499");
        String gorid = "GPA.unsent." + next;
        billing.payNextBuy(gorid, keys.getPrivate());
        // Order submission fails here; register below puts the normal routes back before the
        // retry.
        StandInServer.route("sdk/order/google", params -> { throw new IllegalStateException("down"); });
        buy(p);
        answerBuy();
        GooglePayRoutes.register();
        // The failed order is stored with requestStatus "2"; after the service runs it must become
        // "1".
        assertEquals("2", storedStatuses(gorid));
        // Cleared so getNextStartedService returns the service started by the role entry.
        shadowOf(activity).clearStartedServices();
        sdk.initEyouServiceInfo(activity, "s1", "r1", p.sdkuid, "", new OnActiveListener() {
            public void onSuccess(String result) { }
            public void onFailure(String message) { }
        });
        // Runs the service with the intent the SDK used, which retries the stored order.
        Robolectric.buildService(EYOUService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> billing.owned.isEmpty() && "1".equals(storedStatuses(gorid)));
        // Exactly one sdk/order/submit request since this test started.
        assertEquals(1, requests("sdk/order/submit"));
        assertTrue(StandInServer.credited.contains(gorid));
    }

    // The requestStatus of each stored row of this Google order.
    String storedStatuses(String gorid) {
        StringBuilder statuses = new StringBuilder();
        // transaction_id holds the Codec-encoded order id, so the query encodes it the same way.
        try (Cursor c = DbManager.getInstance().openDatabase().rawQuery("SELECT requestStatus FROM pay_order WHERE transaction_id = ?",
                new String[]{Codec.encode(gorid.getBytes())})) {
            while (c.moveToNext()) statuses.append(c.getString(0));
        }
        DbManager.getInstance().closeDatabase();
        return statuses.toString();
    }

    @Test
    public void ownedPurchaseIsSubmittedInsteadOfBuying() throws Exception {
        PayParam p = param("gem_499");
        // The server knows this order, so the owned purchase carrying it in its payload is
        // submitted with no buy screen.
        StandInServer.orders.put("EY-owned" + next, new java.util.HashMap<>());
        billing.addOwned("gem_499", "101$USD$s1$r1$" + p.sdkuid + "$4.99$gems$" + p.cpOrderId + "$gem_499$USD$EY-owned" + next + "$ctext",
                "GPA.owned." + next, keys.getPrivate());
        sdk.eyouPay(activity, p);
        waitFor(() -> results.contains("success"));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertTrue(StandInServer.credited.contains("GPA.owned." + next));
        assertTrue(billing.owned.isEmpty());
    }

    @Test
    public void refusalsStartNoOrder() throws Exception {
        PayParam p = param("gem_499");
        // A missing cpOrderId is refused before any order, with the "payParam is null" toast.
        p.cpOrderId = null;
        sdk.eyouPay(activity, p);
        assertEquals("payParam is null", ShadowToast.getTextOfLatestToast());

        p = param("gem_499");
        // 6 × 1440 − 1 = 8639 minutes, one minute short of six days, so the lock still holds.
        lock(p, 6 * 1440 - 1);
        sdk.eyouPay(activity, p);
        assertEquals(string("paydb_error"), ShadowToast.getTextOfLatestToast());

        // A sku of "0" is refused with a toast starting "sku".
        sdk.eyouPay(activity, param("0"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("sku"));
        assertTrue(sdk.payStatus);
        // Gives any stray background request time to reach the log before counting that none was
        // made.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, requests("sdk/order/create"));
    }

    @Test
    public void payLockEndsOnTheSixthDay() throws Exception {
        PayParam p = param("gem_499");
        // 6 × 1440 = 8640 minutes, exactly six days, after which the buy screen opens.
        lock(p, 6 * 1440);
        buy(p);
        assertEquals("gem_499", billing.lastBuySku);
    }

    // Locks the user's pay since minutesAgo, on the SDK's clock.
    void lock(PayParam p, int minutesAgo) throws Exception {
        // Locale.US keeps the parse and format independent of the device's locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        long now = format.parse(TimeUtil.getInstance().getNowString()).getTime();
        SpUtil.put(activity, p.sdkuid, "1");
        // minutesAgo × 60000L is computed as a long.
        SpUtil.put(activity, "locktime", format.format(new Date(now - minutesAgo * 60000L)));
    }

    @Test
    public void serverRefusalsConsumeOnlyFor409And466() throws Exception {
        // An order the server already credited: the first result must be failure, and the test
        // then waits for a second result and for the purchase to be consumed.
        StandInServer.credited.add("GPA.409." + next);
        billing.payNextBuy("GPA.409." + next, keys.getPrivate());
        buy(param("gem_499"));
        answerBuy();
        waitFor(() -> results.size() == 2 && billing.owned.isEmpty());
        assertEquals("failure", results.get(0));

        results.clear();
        PayParam p = param("gem_499");
        // A blacklisted user: again a failure first, and the purchase is consumed.
        StandInServer.blacklist.add(p.sdkuid);
        billing.payNextBuy("GPA.466." + next, keys.getPrivate());
        buy(p);
        answerBuy();
        waitFor(() -> results.size() == 2 && billing.owned.isEmpty());
        assertEquals("failure", results.get(0));

        results.clear();
        p = param("gem_499");
        // An owned purchase pointing to an order the server does not know gives one failure and
        // stays owned.
        billing.addOwned("gem_499", "101$USD$s1$r1$" + p.sdkuid + "$4.99$gems$" + p.cpOrderId + "$gem_499$USD$EY-unknown$ctext",
                "GPA.404." + next, keys.getPrivate());
        sdk.eyouPay(activity, p);
        waitFor(() -> !results.isEmpty());
        assertEquals("[failure]", results.toString());
        assertTrue(billing.owned.containsKey("gem_499"));
    }

    @Test
    public void badSignatureIsNotSubmitted() throws Exception {
        PayParam p = param("gem_499");
        // Signed with the other key, the purchase fails verification against publicKey and never
        // reaches sdk/order/google.
        billing.payNextBuy("GPA.forged." + next, otherKeys.getPrivate());
        buy(p);
        answerBuy();
        assertEquals("[failure]", results.toString());
        assertEquals(0, requests("sdk/order/google"));
        assertFalse(StandInServer.credited.contains("GPA.forged." + next));
    }
}
