/*
 * verifyPurchase returns false when the data, the signature or the configured key is empty, and
 * when anything throws. Otherwise it decodes the config's Base64 public key as an X.509 RSA key
 * and checks the Base64 signature over the data's UTF-8 bytes.
 */
package com.zalbezo.gp.iap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.zalbezo.gp.config.GameConfig;
import com.zalbezo.gp.utils.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks ONE store purchase signatures (SHA512withRSA) against the app's Base64 X.509 public key
 * from the SDK's config.
 */
public class PayHelper {
    private static final String SIGNATURE_ALGORITHM = "SHA512withRSA";

    public static String getPublicKey(Context context) {
        return GameConfig.getInstance(context).publicKey;
    }

    public static boolean verifyPurchase(Context context, String data, String signature) {
        // getPublicKey reads GameConfig on each call, here and again when the key is built below.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(getPublicKey(context))) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(getPublicKey(context), Base64.DEFAULT)));
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            // verify returns false on a mismatch. Malformed Base64 or a bad key throws instead,
            // lands in the catch and also yields false.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.d("verifyPurchase failed: " + e);
            return false;
        }
    }
}
