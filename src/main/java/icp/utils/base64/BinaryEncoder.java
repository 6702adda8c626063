/*
 * Declares an encoder that turns a byte array into another byte array.
 */
package icp.utils.base64;

@Deprecated
public interface BinaryEncoder extends Encoder {

    public byte[] encode(byte[] message) throws EncoderException;
}
