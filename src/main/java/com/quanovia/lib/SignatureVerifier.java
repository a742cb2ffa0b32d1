/*
 * Decodes both Base64 inputs first, then rebuilds the key and checks the signature with the JCA
 * algorithm that the chosen SignatureAlgorithm names.
 */
package com.quanovia.lib;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Checks a store purchase's signature against the app's Base64 X.509 RSA public key.
 */
public class SignatureVerifier {

	public static enum SignatureAlgorithm {
		SHA_1("SHA1withRSA");

		private final String name;

		SignatureAlgorithm(String name) {
			this.name = name;
		}
	}

	/**
	 * False when the signature does not match or the key does not parse as an RSA key; an
	 * IOException when the key or the signature is not Base64.
	 */
	public static boolean verify(String base64PublicKey, String signedData, String signature,
								 SignatureAlgorithm algorithm) throws IOException {
		byte[] keyBytes;
		byte[] signatureBytes;
		// Both decodings share one try, so a bad key and a bad signature give the same
		// IOException, with the decoder's IllegalArgumentException as its cause.
		try {
			keyBytes = Base64.getDecoder().decode(base64PublicKey);
			signatureBytes = Base64.getDecoder().decode(signature);
		} catch (IllegalArgumentException e) {
			throw new IOException("Base64 decoding failed", e);
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature verifier = Signature.getInstance(algorithm.name);
			verifier.initVerify(key);
			// The UTF-8 bytes of signedData are checked exactly, so changing one character of it,
			// such as a purchaseState, makes verify return false.
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(signatureBytes);
		} catch (GeneralSecurityException e) {
			// NoSuchAlgorithmException is a GeneralSecurityException too, so an algorithm the
			// platform lacks also gives false.
			return false;
		}
	}
}
