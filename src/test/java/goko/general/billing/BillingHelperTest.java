/*
 * Tests BillingHelper.verifyPurchase with RSA keys made in the test. A purchase signed with the
 * private half of the helper's key passes. One signed with another key fails, and so does one
 * whose data changed after signing.
 */
package goko.general.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    /**
     * Signs the UTF-8 bytes with SHA1withRSA and returns Base64 without line breaks, the form the
     * helper takes as a signature.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void onlyAPurchaseSignedForTheGivenKeyIsVerified() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair appKeys = generator.generateKeyPair();
        KeyPair otherKeys = generator.generateKeyPair();
        // getEncoded gives the X.509 form of the public key, passed in as unwrapped Base64.
        BillingHelper helper = new BillingHelper(RuntimeEnvironment.getApplication(),
                Base64.encodeToString(appKeys.getPublic().getEncoded(), Base64.NO_WRAP));
        String purchase = "{\"productId\":\"remove.ad.1\",\"purchaseState\":0}";

        assertTrue(helper.verifyPurchase(purchase, sign(appKeys, purchase)));
        assertFalse(helper.verifyPurchase(purchase, sign(otherKeys, purchase)));
        // The signature covers ad.1 while ad.5 is checked, so the changed data must fail.
        assertFalse(helper.verifyPurchase(purchase.replace("ad.1", "ad.5"), sign(appKeys, purchase)));
    }
}
