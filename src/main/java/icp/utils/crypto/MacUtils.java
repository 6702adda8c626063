/*
 * Produces payment MAC keys, either read as hex from a properties file or newly derived. A new key
 * comes from running HmacSHA1 over a random string, the current time and a random UUID, so two
 * calls give different bytes. The hex variant wraps the binary one, and the reader parses the same
 * hex form back into bytes.
 */
package icp.utils.crypto;

import icp.utils.Converter;
import icp.utils.InvalidOperationException;
import icp.utils.PropUtils;
import java.util.UUID;
import icp.utils.Utils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

@Deprecated
public class MacUtils {
    /**
     * Reads PAYMENT_MAC_KEY from config.properties and converts its hex text into raw key bytes.
     */
    public static byte[] readPaymentMacKey() throws IOException {
        String macKey = PropUtils.getProperty("config.properties", "PAYMENT_MAC_KEY");
        return Converter.hexStringToBin(macKey);
    }

    /**
     * Derives the key by sending three changing inputs through MessageAuthentication in a fixed
     * order. The result is the HmacSHA1 output, which is 20 bytes.
     */
    public static byte[] genPaymentMacKey()
        throws InvalidKeyException, NoSuchAlgorithmException, InvalidOperationException {
        Utils.getRandomString(20);
        MessageAuthentication auth = new MessageAuthentication();
        auth.init("HmacSHA1", new byte[20]);
        auth.addMessageBlock(Utils.getRandomString(10));
        auth.addMessageBlock((new Date()).getTime());
        auth.addMessageBlock(UUID.randomUUID().toString());
        return auth.getMacResult();
    }

    /**
     * Hex form of genPaymentMacKey, which readPaymentMacKey can parse back after it is stored in
     * the properties file.
     */
    public static String genPaymentMacKeyHex()
        throws InvalidKeyException, NoSuchAlgorithmException, InvalidOperationException {
        return Converter.binToHexString(genPaymentMacKey());
    }
}
