package com.zensavik.dataserver.jmsxla;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;

/**
    Helper class used to decode strings received from the database.
 */
public class StringUtils {

  /**
   * Set once at class load and used by the overloads that take no charset.
   */
  public static Charset defaultCharset = null;
  static Logger log = Logger.getLogger("com.zensavik.dataserver.jmsxla");

  static {
	defaultCharset = XlaSubscriber.getDefaultCharset();
  }

  /**
  * The parse length error
  */
  static final String LENGTH_ERROR = "StringUtils.getString parse length error";

  /**
  * Get the string from NVarChar String. So the string's format is:4 bytes length + the string value.
  */
  public static String getNVarCharString(ByteBuffer data) throws JMSException {
	String result = null;
	// The length counts bytes and is decoded as UTF-16 chars in the buffer's byte order. Example:
	// length 10 gives 5 chars, and position moves 4 + 10 bytes. Length 0 returns null, not an
	// empty string.
	int length = data.getInt();

	if (length == 0) {
	  result = null;
	} else if (length < 0) {
	  throw new JMSException(LENGTH_ERROR);
	} else {
	  int len = length/2;

	  CharBuffer stringbuf = data.asCharBuffer();
	  stringbuf.limit(len);
	  result = stringbuf.toString();
	  // Advances by the full byte length, because the char view does not move the byte buffer.
	  data.position(data.position() + length);
	}

	return result;
  }

  public static String getUTFStringNullTerminated(ByteBuffer data)
      throws JMSException {
	return getUTFStringNullTerminated(defaultCharset, data);
  }

  /** 
  * Get the string from "null terminated string" :data value + ["\0"]
  * @param charset the charset used for decoding
  * @param data the ByteBuffer
  */
  public static String getUTFStringNullTerminated(Charset charset,
      ByteBuffer data)
      throws JMSException {
	// Scans with absolute gets, leaving position unchanged. Without a zero byte before the limit
	// this throws IndexOutOfBoundsException. The terminator is not consumed: position ends on the
	// zero byte. An immediate terminator returns null.
	int init_pos = data.position();
	int len = 0;
	while (data.get(init_pos + len) != 0)
	  len++;

	return getUTFStringFixedLen(charset, data, len, false);
  }

  public static String getUTFStringFixedLen(ByteBuffer data, int len)
      throws JMSException {
	return getUTFStringFixedLen(defaultCharset, data, len, false);
  }

  /** 
  * Get the string from String. So there's no length in the message.
  * @param data the ByteBuffer
  * @param length the length
  */
  public static String getUTFStringFixedLen(Charset charset, ByteBuffer data,
      int length, boolean nullTerm) throws JMSException {
	String result = null;
	if (length == 0) {
	  result = null;
	} else if (length < 0) {
	  throw new JMSException("getUTFStringFixedLen invalid (negative) length specified");
	} else {
	  // The limit is narrowed so decode reads exactly length bytes. Decode moves position to the
	  // end of them, then the old limit is restored. Example: position 8, length 6 decodes bytes 8
	  // to 13 and leaves position 14. Malformed input is replaced, not rejected.
	  int limitsav = data.limit();
	  data.limit(data.position() + length);
	  CharBuffer utf16buf = charset.decode(data);
	  if (log.isLoggable(Level.FINEST))
	    log.info(StringUtils.toHexString("***** DEBUG: UTF-16: ", utf16buf));
	  data.limit(limitsav);

	  result = utf16buf.toString();
	}
	return result;
  }

  /** 
  * Get the string from String.
  * @param data the ByteBuffer
  */
  public static String getUTFString(ByteBuffer data) throws JMSException {
	return getUTFString(defaultCharset, data);
  }

  public static String getUTFString(Charset charset, ByteBuffer data)
      throws JMSException {
	return getUTFString(charset, data, false);
  }

  /** 
  * Get the string from String. The string's format is: 4 bytes length + the string value.
  * @param data the ByteBuffer
  */
  public static String getUTFString(Charset charset, ByteBuffer data,
      boolean nullTerm) throws JMSException {
	String result = null;
	// Consumes the 4-byte length, then the string bytes. Zero gives null and a negative length
	// throws.
	int length = data.getInt();
	result = getUTFStringFixedLen(charset, data, length, nullTerm);

	return result;
  }

  /**
  * Skip a length-prefixed string in the ByteBuffer
  * @param data the ByteBuffer
  */
  public static void skipString(ByteBuffer data) throws JMSException {
	// Moves past the 4-byte length and the string bytes. Jumping beyond the limit throws
	// IllegalArgumentException.
	int length = data.getInt();

	if (length == 0) {
	  return;
	} else if (length < 0) {
	  throw new JMSException("StringUtils.skipString parse length error");
	}

	data.position(data.position() + length);
  }

  // DEBUG :
  static void printBuffer(ByteBuffer buf) {
	System.out.println("StringUtils.printBuffer: printing from current buf position to buf limit="
	    + buf.limit());
	int initPos = buf.position();
	byte prevByte = 0;
	for (int i = buf.position(); i < buf.limit(); i++) {
	  if (i % 40 == 0) {
	    if (i != 0)
		System.out.println("");

	    System.out.print("i=" + i + ":\t");
	  }
	  byte b = buf.get(i);
	  if (prevByte == 3 && b == 20) {
	    System.out.print("[pos " + Integer.toHexString(i-72) + "=>]");
	  }

	  char c = (char) b;
	  if (Character.isLetterOrDigit(c)) {
	    System.out.print("[" + c + "]");
	  } else {
	    System.out.print(Integer.toHexString(b) + " ");
	  }
	  prevByte = b;
	}

	buf.position(initPos);
  }

  static String toHexString(String header, byte[] bytes) {
	StringBuffer sb = new StringBuffer(256);
	sb.append(header);
	for (int i = 0; i < bytes.length; i++) {
	  // Masking prints a negative byte as two hex digits: -1 becomes "ff", not "ffffffff". Digits
	  // are not zero-padded, so 5 prints as "5".
	  sb.append(Integer.toHexString(bytes[i] & 0xff)).append(" ");
	}

	return sb.toString();
  }

  static String toHexString(String header, CharBuffer chbuf) {
	StringBuffer sb = new StringBuffer(256);
	sb.append(header);
	for (int i = 0; i < chbuf.length(); i++) {
	  sb.append(Integer.toHexString(chbuf.charAt(i) & 0xffff)).append(" ");
	}

	return sb.toString();
  }

  /**
   * Reads len bytes from absolute index 0, not from the current position. The position is left
   * unchanged.
   */
  static String toHexString(String header, ByteBuffer b, int len) {
	byte[] bb = new byte[len];
	for (int i = 0; i < len; i++)
	  bb[i] = b.get(i);

	return toHexString(header, bb);
  }
}
