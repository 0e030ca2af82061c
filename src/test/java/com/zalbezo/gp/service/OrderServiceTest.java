/*
 * Robolectric tests of the order pass that EYOUService runs through its PayManager helper. setUp
 * starts StandInServer, makes a fresh RSA key pair whose public half goes into GameConfig, and
 * binds StandInBillingService for the billing intent, so purchases added with own() carry
 * signatures made by that pair. Each test seeds owned purchases or pay_order rows and starts the
 * service. It then polls with waitFor until the billing map or StandInServer's records change, and
 * counts logged requests by endpoint and order id. Each test uses its own role and order ids, so
 * its log queries match only its own requests.
 */
package com.zalbezo.gp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StandInBillingService;
import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.config.GameConfig;
import com.zalbezo.gp.db.DbManager;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.stub.StandInServer;
import com.zalbezo.gp.utils.BillingHelper;
import com.zalbezo.gp.utils.Codec;
import com.zalbezo.gp.utils.ConsumeResult;
import com.zalbezo.gp.utils.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OrderServiceTest {
    Application app;
    /**
     * Answers the billing bind; tests read its owned map, from which consumePurchase removes each
     * consumed purchase.
     */
    StandInBillingService play;
    /**
     * A new pair per test: the private key signs purchases in own(), and the public key is written
     * to config.publicKey.
     */
    KeyPair keys;
    /**
     * Tests assign its fields directly; tearDown calls load() on the same object after each test.
     */
    GameConfig config;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInServer.start();
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        config = GameConfig.getInstance(app);
        // getEncoded() gives the X.509 form of the public key, stored as Base64 on a single line
        // (NO_WRAP).
        config.publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        // Address literals: resolved without a lookup, never contacted.
        config.googleClientHost = "192.0.2.1";
        config.googleTalkHost = "192.0.2.2";
        play = new StandInBillingService(app);
        // A bindService call with an intent of this action and package is answered with play as
        // the binder, under the given component name.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StandInBillingService.class.getName()), play);
        // Must run before storeOrder, which goes through DbManager.getInstance().
        DbManager.init(app);
    }

    @After
    public void tearDown() {
        config.load();
    }

    /**
     * Starts EYOUService with a full set of extras (uid, lnid, serverid s1, cText ct) and returns
     * its helper; the pass goes on after this returns, so callers follow it with waitFor.
     */
    PayManager startService(String uid, String lnid) {
        Intent intent = new Intent(app, EYOUService.class).putExtra("uid", uid).putExtra("lnid", lnid)
                .putExtra("serverid", "s1").putExtra("cText", "ct");
        return Robolectric.buildService(EYOUService.class, intent).create().startCommand(0, 1).get().helper;
    }

    /**
     * Polls up to 250 times, each round sleeping 20 ms and moving the main looper clock 20 ms, so
     * the wait ends after about 5 s (250 x 20 ms) of both; the final assertTrue fails the test if
     * done never held.
     */
    void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Holds the log's monitor while scanning; matching is a prefix on path and a substring on
     * param, so path "sdk/order/" with param "GPA.job3b" finds any order endpoint that mentioned
     * that id.
     */
    List<String> requests(String path, String param) {
        List<String> found = new ArrayList<>();
        synchronized (StandInServer.log) {
            for (String line : StandInServer.log) {
                if (line.startsWith(path) && line.contains(param)) found.add(line);
            }
        }
        return found;
    }

    /**
     * Adds an owned, unconsumed purchase of sku with order id gorid and token "token." + gorid,
     * signed with this test's private key.
     */
    void own(String sku, String gorid) throws Exception {
        play.addOwned(sku, "payload", gorid, keys.getPrivate());
    }

    /**
     * Inserts one pay_order row with lnid fixed to u1 and sku "gem_" + gorid, so a null gorid
     * gives sku "gem_null" and a null transaction_id; order id, amount, transaction id, JSON and
     * signature all go in through Codec.encode.
     */
    void storeOrder(String uid, String mode, String status, String gorid, String signature, String cpOrderId) {
        ContentValues row = new ContentValues();
        row.put("uid", uid);
        row.put("lnid", "u1");
        row.put("sku", "gem_" + gorid);
        row.put("mode", mode);
        row.put("coorderid", Codec.encode(cpOrderId.getBytes()));
        row.put("amount", Codec.encode("4.99".getBytes()));
        row.put("requestStatus", status);
        row.put("transaction_id", gorid == null ? null : Codec.encode(gorid.getBytes()));
        row.put("originaljson", Codec.encode("{}".getBytes()));
        row.put("signture", Codec.encode(signature.getBytes()));
        DbManager.getInstance().openDatabase().insert("pay_order", null, row);
        DbManager.getInstance().closeDatabase();
    }

    @Test
    public void roleEntryStartsTheServiceAndAPassRuns() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EyouSDK.sdkInitialize(activity).initEyouServiceInfo(activity, "s1", "r1", "u1", "ct", new OnActiveListener() {
            public void onSuccess(String result) { }
            public void onFailure(String message) { }
        });
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(EYOUService.class.getName(), started.getComponent().getClassName());
        assertEquals("u1", started.getStringExtra("lnid"));
        assertEquals("s1", started.getStringExtra("serverid"));
        assertEquals("ct", started.getStringExtra("cText"));
        ServiceController<EYOUService> controller = Robolectric.buildService(EYOUService.class, started).create();
        EYOUService service = controller.get();
        // An intent with only a uid is expected to leave roleId unset; the 200 ms sleep and the
        // looper idle give any work it started time to run before the check.
        controller.withIntent(new Intent().putExtra("uid", "r0")).startCommand(0, 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.helper.roleId);
        controller.withIntent(started).startCommand(0, 2);
        // The pass ends by disposing the helper (no purchase, no stored order).
        waitFor(() -> "r1".equals(service.helper.roleId) && service.helper.billingHelper == null);
        // After the first pass has disposed the helper, a start with a new uid is expected to run
        // again and set roleId to r2.
        controller.withIntent(new Intent(started).putExtra("uid", "r2")).startCommand(0, 3);
        waitFor(() -> "r2".equals(service.helper.roleId));
        controller.destroy();
    }

    @Test
    public void ownedPurchaseWithoutStoredOrderIsVerifiedReissuedAndConsumed() throws Exception {
        own("gem_499", "GPA.job2");
        startService("r2", "u1");
        waitFor(() -> play.owned.isEmpty());
        assertEquals(1, requests("sdk/order/verify", "Gorid=GPA.job2").size());
        assertEquals(1, requests("sdk/order/replenish", "Gorid=GPA.job2").size());
        assertTrue(StandInServer.credited.contains("GPA.job2"));
    }

    @Test
    public void pendingGoogleOrdersAreUploadedAndOthersWaitForNone() throws Exception {
        storeOrder("r3", "1", "2", "GPA.job3a", "sig", "cp3a");
        storeOrder("r3", "1", "1", "GPA.job3b", "sig", "cp3b");
        storeOrder("r3", "1", "3", "GPA.job3c", "", "cp3c");
        storeOrder("r3", "2", "2", null, "", "cp3d");
        startService("r3", "u1");
        waitFor(() -> StandInServer.credited.contains("GPA.job3a"));
        assertEquals(1, requests("sdk/order/upload", "Gorid=GPA.job3a").size());
        assertTrue(requests("sdk/order/", "GPA.job3b").isEmpty());
        assertTrue(requests("sdk/order/", "GPA.job3c").isEmpty());
        assertTrue(requests("sdk/order/report", "cp3d").isEmpty());
    }

    @Test
    public void otherPayOrdersAreReportedWhenNoGoogleOrderIsPending() throws Exception {
        storeOrder("r4", "1", "1", "GPA.job4a", "sig", "cp4a");
        storeOrder("r4", "2", "2", null, "", "cp4b");
        startService("r4", "u1");
        waitFor(() -> requests("sdk/order/report", "cp_order_id=cp4b").size() == 1);
        assertTrue(requests("sdk/order/report", "cp4a").isEmpty());
    }

    @Test
    public void failedLookupLeavesThePurchaseForTheNextPass() throws Exception {
        // A host string that cannot be parsed makes the first pass fail; the purchase must stay
        // owned and no order request may be sent.
        config.googleClientHost = "[not a host";
        own("gem_199", "GPA.job5");
        PayManager manager = startService("r5", "u1");
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("订单请求失败")));
        assertTrue(play.owned.containsKey("gem_199"));
        assertTrue(requests("sdk/order/", "GPA.job5").isEmpty());

        // With the host restored, calling checkOrders again on the same manager is expected to
        // finish the purchase.
        config.googleClientHost = "192.0.2.1";
        manager.checkOrders("r5", "u1", "s1", "ct");
        waitFor(() -> play.owned.isEmpty());
        assertTrue(StandInServer.credited.contains("GPA.job5"));
    }

    @Test
    public void myServiceStartsStickyLogsOffTheMainThreadAndCannotBeBound() throws Exception {
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class).create();
        Thread main = Thread.currentThread();
        // An array so the anonymous stream can set it.
        boolean[] mainLogged = {false};
        ShadowLog.stream = new PrintStream(new OutputStream() {
            public void write(int b) { mainLogged[0] |= Thread.currentThread() == main; }
        });
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(new Intent(), 0, 1));
        ShadowLog.stream = null;
        assertFalse(mainLogged[0]);
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> "11111".equals(log.msg)));
        assertThrows(UnsupportedOperationException.class, () -> controller.get().onBind(new Intent()));
    }

    @Test
    public void creditedPurchaseIsConsumedWithoutReissue() throws Exception {
        StandInServer.credited.add("GPA.status0");
        own("gem_099", "GPA.status0");
        startService("r6", "u1");
        waitFor(() -> play.owned.isEmpty());
        assertEquals(1, requests("sdk/order/verify", "Gorid=GPA.status0").size());
        assertTrue(requests("sdk/order/replenish", "GPA.status0").isEmpty());
    }

    @Test
    public void loopbackGoogleAddressReconsumesWithoutTheServer() throws Exception {
        config.googleTalkHost = "127.0.0.1";
        own("gem_299", "GPA.loop");
        startService("r7", "u1");
        waitFor(() -> play.owned.isEmpty());
        assertTrue(requests("sdk/order/", "GPA.loop").isEmpty());
        assertFalse(StandInServer.credited.contains("GPA.loop"));
    }

    @Test
    public void storedOrderOfAnOwnedPurchaseIsCheckedSubmittedAndConsumed() throws Exception {
        storeOrder("r8", "1", "2", "GPA.stored", "sig", "cp8");
        own("gem_GPA.stored", "GPA.stored");
        startService("r8", "u1");
        waitFor(() -> play.owned.isEmpty());
        assertEquals(1, requests("sdk/order/check", "Gorid=GPA.stored").size());
        assertEquals(1, requests("sdk/order/submit", "cp_order_id=cp8").size());
        assertTrue(requests("sdk/order/verify", "GPA.stored").isEmpty());
    }

    @Test
    public void helperIsDisposedAfterTheLastConsumeResult() throws Exception {
        PayManager manager = new PayManager(app);
        manager.billingHelper = new BillingHelper(app, config.publicKey);
        manager.ownedPurchases.add(new Purchase("inapp", "{\"orderId\":\"a\"}", ""));
        manager.ownedPurchases.add(new Purchase("inapp", "{\"orderId\":\"b\"}", ""));
        ConsumeFinishedListener listener = new ConsumeFinishedListener(manager);
        listener.onConsumeFinished(manager.ownedPurchases.get(0), new ConsumeResult(8, "failed"));
        assertNotNull(manager.billingHelper);
        listener.onConsumeFinished(manager.ownedPurchases.get(1), new ConsumeResult(0, "ok"));
        assertNull(manager.billingHelper);
    }
}
