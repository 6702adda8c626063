/*
 * Base type for TLV parts. Subclasses supply parse at an offset and toBinary. The helpers here
 * parse raw, hex or Base64 input starting at offset 0, and encode the toBinary output as hex or
 * Base64.
 */
package icp.utils.tlv;

import icp.utils.Converter;

public abstract class TlvParser {

	public abstract int parse(byte[] binary, int offset) throws TlvException;

	/**
	 * Ignores the returned offset, so any bytes left after the parsed part are not reported.
	 */
	public void parse(byte[] binary) throws TlvException {
		this.parse(binary, 0);
	}

	public void parse(String hexBin) throws TlvException {
		this.parse(HexString.parseHexString(hexBin), 0);
	}

	public void parseBase64(String base64Bin) throws TlvException {
		this.parse(Converter.base64StringToBin(base64Bin), 0);
	}

	public abstract byte[] toBinary() throws TlvException;

	public String toHexString() throws TlvException {
		return HexString.hexify(this.toBinary(), false);
	}

	public String toBase64String() throws TlvException {
		return Converter.binToBase64String(this.toBinary());
	}

}
