/*
 * Declares a generic decoder that maps one object to another.
 */
package icp.utils.base64;

@Deprecated
public interface Decoder {

    public Object decode(Object pObject) throws DecoderException;
  
}
