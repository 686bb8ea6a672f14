// Stand-in for the Base64 codec that the Parse SDK carries: it hands on to the JDK's encoder.
package com.parse.codec.binary;

public class Base64 {

	public static byte[] encodeBase64(byte[] binaryData) {
		return java.util.Base64.getEncoder().encode(binaryData);
	}
}
