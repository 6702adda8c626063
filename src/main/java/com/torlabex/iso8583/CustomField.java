package com.torlabex.iso8583;

/**
 * Encodes a field value of a custom class to its text form and decodes it back.
 */
public interface CustomField<T> {

	T decodeField(String value);

	String encodeField(T value);
}
