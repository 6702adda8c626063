package com.torlabex.iso8583;

/**
 * A custom field that also has a binary form, used when the message is written or parsed as
 * binary.
 */
public interface CustomBinaryField<T> extends CustomField<T> {

	T decodeBinaryField(byte[] value, int offset, int length);

	byte[] encodeBinaryField(T value);
}
