/*
 * Declares a decoder that turns a byte array into another byte array.
 */
package icp.utils.base64;

@Deprecated
public interface BinaryDecoder extends Decoder {

    public byte[] decode(byte[] source) throws DecoderException;
}
