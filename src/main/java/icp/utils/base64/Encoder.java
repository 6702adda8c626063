/*
 * Declares a generic encoder that maps one object to another.
 */
package icp.utils.base64;

@Deprecated
public interface Encoder {

    public Object encode(Object pObject) throws EncoderException;
  
}
