/*
 * Exercises EyouSDK.eyouPay with GameConfig.storeType set to "onestore", using OneStorePayManager
 * and PurchaseClient's static owned list and needLogin flag as the store's state. setUp switches
 * the store type, puts an RSA public key in GameConfig.publicKey, clears owned and builds a new
 * manager; tearDown restores the store type. Purchases are JSON signed with the matching private
 * key, and payloads are Codec-encoded strings of serverId, roleid, amount and cpOrderId separated
 * by "$". Tests then check the started purchase flow, what StandInServer logged under
 * sdk/order/onestore, the toasts, and which purchases remain in owned.
 */
package com.zalbezo.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.zalbezo.gp.config.GameConfig;
import com.zalbezo.gp.iap.OneStorePayManager;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.stub.OneStoreRoutes;
import com.zalbezo.gp.stub.StandInServer;
import com.zalbezo.gp.utils.Codec;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.SpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.function.BooleanSupplier;

/** ONE store payment through EyouSDK with storeType "onestore". */
@RunWith(RobolectricTestRunner.class)
public class OneStorePayTest {
    /**
     * Generated once for the class, so every test signs with the same pair whose public half setUp
     * writes to config.publicKey.
     */
    private static KeyPair keys;
    private Activity activity;
    private EyouSDK sdk;
    private GameConfig config;
    /**
     * Store type found before setUp overwrote it; tearDown puts it back on the shared GameConfig
     * so other tests see the original value.
     */
    private String storeType;

    @Before
    public void setUp() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // 1024-bit RSA key; signed uses it with SHA512withRSA.
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = EyouSDK.sdkInitialize(activity);
        config = GameConfig.getInstance(activity);
        storeType = config.storeType;
        config.storeType = "onestore";
        // NO_WRAP keeps the Base64 key on a single line with no newline characters.
        config.publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        // owned and needLogin are static, so both are reset before each test.
        PurchaseClient.owned.clear();
        PurchaseClient.needLogin = false;
        // The manager is built only after the config and PurchaseClient state are set;
        // needLoginStartsLoginFlow shows construction already reacts to needLogin.
        sdk.oneStorePayManager = new OneStorePayManager(activity);
    }

    @After
    public void tearDown() {
        if (sdk != null) {
            config.storeType = storeType;
            sdk.oneStorePayManager = null;
        }
    }

    @Test
    public void payWithNothingOwnedLaunchesPurchaseFlowAndCancelReportsNothing() throws Exception {
        // The log keeps requests from earlier tests, so the count before paying is the baseline
        // the cancel must not raise.
        int notified = count("sdk/order/onestore");
        sdk.eyouPay(activity, param("gem_100"));
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2001, started.requestCode);
        assertEquals("gem_100", started.intent.getStringExtra("productId"));
        // The developerPayload decodes to serverId$roleid$amount$cpOrderId from param: s1, r1, 100
        // and cp1.
        assertEquals("s1$r1$100$cp1", new String(Codec.decode(started.intent.getStringExtra("developerPayload"))));

        // A cancel yields neither a server notification nor a toast, checked after a 300 ms sleep
        // and a looper idle so late work would have shown.
        sdk.onActivityResult(2001, Activity.RESULT_CANCELED, null);
        Thread.sleep(300);
        idle();
        assertEquals(notified, count("sdk/order/onestore"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidResultIsNotifiedCreditedAndConsumed() throws Exception {
        sdk.eyouPay(activity, param("gem_100"));
        idle();
        String id = "p" + System.nanoTime();
        // The returned purchase carries cp-<id> rather than the cp1 sent at launch; that returned
        // payload is stored under "gem_100payload" and reported as cpOrderId.
        String payload = Codec.encode(("s1$r1$100$cp-" + id).getBytes());
        String[] signed = signed(id, payload);
        Intent data = new Intent().putExtra(PurchaseClient.EXTRA_PURCHASE_DATA, signed[0])
                .putExtra(PurchaseClient.EXTRA_SIGNATURE, signed[1]);
        // Baseline count of channel=onePay lines, so the wait below sees a new one.
        int reports = count("channel=onePay");
        sdk.onActivityResult(2001, Activity.RESULT_OK, data);

        assertEquals(payload, SpUtil.get(activity, "gem_100payload", ""));
        // Consume empties owned; the success toast and the onePay report are then checked.
        waitFor(() -> PurchaseClient.owned.isEmpty());
        assertEquals(string("successful_recharge"), ShadowToast.getTextOfLatestToast());
        waitFor(() -> count("channel=onePay") > reports);
        // The notification carries cpOrderId from the payload's fourth field, sid from its first
        // field and the sku.
        String line = notification(id);
        assertTrue(line, line.contains("cpOrderId=cp-" + id) && line.contains("sku=gem_100") && line.contains("sid=s1"));
    }

    @Test
    public void ownedPurchaseIsReplenishedAndConsumedButBadSignatureIsNot() throws Exception {
        String good = "g" + System.nanoTime();
        String bad = "b" + System.nanoTime();
        String payload = Codec.encode(("s1$r1$100$cp-" + good).getBytes());
        // Both purchases share one payload; the bad one's signature was made over JSON for
        // purchaseId + "x", so it does not verify against its own JSON.
        owned(good, payload, false);
        owned(bad, payload, true);
        // Paying first handles what is already owned: the good purchase is notified and consumed,
        // while the bad one stays in owned and is never sent.
        sdk.eyouPay(activity, param("gem_100"));

        waitFor(() -> PurchaseClient.owned.size() == 1);
        assertEquals(bad, PurchaseClient.owned.get(0).getPurchaseId());
        assertEquals(string("successful_recharge"), ShadowToast.getTextOfLatestToast());
        assertTrue(notification(good).contains("purchaseId=" + good));
        assertEquals("", notification(bad));
    }

    @Test
    public void needLoginStartsLoginFlow() {
        PurchaseClient.needLogin = true;
        // needLogin must be set before construction; the new manager then starts an activity for
        // result with request code 1001.
        sdk.oneStorePayManager = new OneStorePayManager(activity);
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void emptySkuShowsParamsError() {
        // An empty googleSku is rejected with params_is_error before any purchase activity starts.
        sdk.eyouPay(activity, param(""));
        idle();
        assertEquals(string("params_is_error"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void refusedNotificationShowsCodeAndKeepsPurchase() throws Exception {
        String id = "p" + System.nanoTime();
        // Adding the id to credited makes the notification be refused; the refusal shows as the
        // toast "409" and the purchase is not consumed, so owned keeps it.
        StandInServer.credited.add(id);
        owned(id, Codec.encode(("s1$r1$100$cp-" + id).getBytes()), false);
        sdk.eyouPay(activity, param("gem_100"));

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("409", ShadowToast.getTextOfLatestToast());
        assertEquals(1, PurchaseClient.owned.size());
    }

    @Test
    public void transportFailureShows404() throws Exception {
        // The route throws, so the notification fails in transport, shows "404" and keeps the
        // purchase; finally re-registers the ONE store routes even if the wait fails.
        StandInServer.route("sdk/order/onestore", params -> {
            throw new IllegalStateException("server down");
        });
        try {
            owned("p" + System.nanoTime(), Codec.encode("s1$r1$100$cp9".getBytes()), false);
            sdk.eyouPay(activity, param("gem_100"));
            waitFor(() -> "404".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            OneStoreRoutes.register();
        }
        assertEquals(1, PurchaseClient.owned.size());
    }

    @Test
    public void payloadWithFewerThanFourFieldsIsNotNotified() throws Exception {
        // Payload "s1$r1" has two fields instead of four, so that purchase is neither notified nor
        // consumed, while the well-formed one beside it is.
        String shortId = "s" + System.nanoTime();
        String good = "g" + System.nanoTime();
        owned(shortId, Codec.encode("s1$r1".getBytes()), false);
        owned(good, Codec.encode(("s1$r1$100$cp-" + good).getBytes()), false);
        sdk.eyouPay(activity, param("gem_100"));

        waitFor(() -> PurchaseClient.owned.size() == 1);
        assertEquals(shortId, PurchaseClient.owned.get(0).getPurchaseId());
        assertEquals("", notification(shortId));
    }

    /**
     * Only googleSku changes between tests; serverId, roleid, amount and cpOrderId are the values
     * that appear in the developer payload.
     */
    private PayParam param(String sku) {
        PayParam param = new PayParam();
        param.serverId = "s1";
        param.roleid = "r1";
        param.sdkuid = "u1";
        param.product = "gem";
        param.amount = "100";
        param.cpOrderId = "cp1";
        param.googleSku = sku;
        param.ctext = "c";
        return param;
    }

    /**
     * Builds purchase JSON with order, package, product, purchase id and payload, signs its UTF-8
     * bytes with the private key, and returns the JSON and the Base64 signature in that order.
     */
    private String[] signed(String purchaseId, String payload) throws Exception {
        String json = new JSONObject().put("orderId", "o-" + purchaseId).put("packageName", activity.getPackageName())
                .put("productId", "gem_100").put("purchaseId", purchaseId).put("developerPayload", payload).toString();
        Signature signer = Signature.getInstance("SHA512withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        return new String[]{json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP)};
    }

    /**
     * With badSignature the signature is taken from the JSON for purchaseId + "x", so it never
     * matches the JSON that is stored.
     */
    private void owned(String purchaseId, String payload, boolean badSignature) throws Exception {
        String[] signed = signed(purchaseId, payload);
        String signature = badSignature ? signed(purchaseId + "x", payload)[1] : signed[1];
        PurchaseClient.owned.add(new PurchaseData(signed[0], signature));
    }

    /**
     * Returns the first sdk/order/onestore line that contains the purchase id, or "" when none was
     * sent; toArray copies the log before iterating.
     */
    private String notification(String purchaseId) {
        for (String line : StandInServer.log.toArray(new String[0])) {
            if (line.contains("sdk/order/onestore") && line.contains("purchaseId=" + purchaseId)) {
                return line;
            }
        }
        return "";
    }

    /**
     * Counts log lines containing part; tests compare counts before and after a step because the
     * log also holds earlier tests' requests.
     */
    private int count(String part) {
        int n = 0;
        for (String line : StandInServer.log.toArray(new String[0])) {
            n += line.contains(part) ? 1 : 0;
        }
        return n;
    }

    private String string(String name) {
        return activity.getString(MResource.getIdByName(activity, "string", name));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 250 rounds of a 20 ms sleep followed by a looper idle, about 5 s, before the condition
     * is asserted.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
