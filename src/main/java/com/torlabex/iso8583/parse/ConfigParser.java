/*
 * Builds a MessageFactory from an XML resource on the classpath. The root's attributes set the
 * binary, bitmap, message type and encoding options. Each message element then registers its
 * response type and a guide of FieldParseInfo by field number. The encoding is set before the
 * guides, so each field reader gets it through setParseMap. Any error other than an IOException is
 * wrapped in one that names the resource, and the stream is closed on every path.
 */
package com.torlabex.iso8583.parse;

import com.torlabex.iso8583.IsoMessage;
import com.torlabex.iso8583.IsoType;
import com.torlabex.iso8583.MessageFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a message config such as:
 * <pre>
 * &lt;iso8583 binary="false" binaryBitmap="false" doubleLenMsgType="false" encoding="UTF-8"&gt;
 *   &lt;message type="0200" response="0210"&gt;
 *     &lt;field num="3" type="NUMERIC" length="6"/&gt;
 *     &lt;field num="48" type="LLLVAR"/&gt;
 *   &lt;/message&gt;
 * &lt;/iso8583&gt;
 * </pre>
 * Message types are hexadecimal; the root's attributes are optional.
 */
public class ConfigParser {

	public static MessageFactory<IsoMessage> createFromClasspathConfig(String name) throws IOException {
		InputStream in = ConfigParser.class.getClassLoader().getResourceAsStream(name);
		if (in == null) {
			throw new IOException("Message config not found in the classpath: " + name);
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			MessageFactory<IsoMessage> mfact = new MessageFactory<IsoMessage>();
			// getAttribute returns an empty string for a missing attribute, which parseBoolean
			// reads as false, so an absent flag is off.
			mfact.setUseBinaryMessages(Boolean.parseBoolean(root.getAttribute("binary")));
			mfact.setUseBinaryBitmap(Boolean.parseBoolean(root.getAttribute("binaryBitmap")));
			mfact.setDoubleLenMsgType(Boolean.parseBoolean(root.getAttribute("doubleLenMsgType")));
			if (root.hasAttribute("encoding")) {
				mfact.setCharacterEncoding(root.getAttribute("encoding"));
			}
			NodeList messages = root.getElementsByTagName("message");
			for (int i = 0; i < messages.getLength(); i++) {
				Element msg = (Element) messages.item(i);
				// Types are read as hexadecimal, so "0200" becomes 0x200 (512), the value the
				// generators return from getMessageType.
				int type = Integer.parseInt(msg.getAttribute("type"), 16);
				if (msg.hasAttribute("response")) {
					mfact.setResponseType(type, Integer.parseInt(msg.getAttribute("response"), 16));
				}
				Map<Integer, FieldParseInfo> guide = new HashMap<Integer, FieldParseInfo>();
				// Only the field elements inside this message element are found, so each message
				// type gets its own guide.
				NodeList fields = msg.getElementsByTagName("field");
				for (int j = 0; j < fields.getLength(); j++) {
					Element f = (Element) fields.item(j);
					String len = f.getAttribute("length");
					// A missing length becomes 0, which the AMOUNT and LL/LLL types ignore. An
					// unknown type name makes valueOf throw, and the catch below wraps that error.
					guide.put(Integer.parseInt(f.getAttribute("num")), FieldParseInfo.getInstance(
							IsoType.valueOf(f.getAttribute("type")), len.isEmpty() ? 0 : Integer.parseInt(len)));
				}
				mfact.setParseMap(type, guide);
			}
			return mfact;
		} catch (IOException e) {
			// An IOException is rethrown as it is, so it is not wrapped a second time by the
			// general catch.
			throw e;
		} catch (Exception e) {
			throw new IOException("Invalid message config " + name + ": " + e.getMessage(), e);
		} finally {
			in.close();
		}
	}
}
