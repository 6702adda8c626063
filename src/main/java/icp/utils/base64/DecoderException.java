/*
 * Checked exception that carries a message when decoding fails.
 */
package icp.utils.base64;

@Deprecated
public class DecoderException extends Exception {
    public DecoderException(String pMessage) {
        super(pMessage);
    }
}
