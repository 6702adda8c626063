/*
 * Checked exception that carries a message when encoding fails.
 */
package icp.utils.base64;

@Deprecated
public class EncoderException extends Exception {
    public EncoderException(String pMessage) {
        super(pMessage);
    }
}
