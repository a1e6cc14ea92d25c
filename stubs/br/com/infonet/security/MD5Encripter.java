package br.com.infonet.security;

import java.security.MessageDigest;
import java.util.Base64;

/**
 * Stand-in for the portal's digest helper: Base64 of the MD5 digest of the UTF-8 text.
 */
public class MD5Encripter {

	public String encript(String texto) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return Base64.getEncoder().encodeToString(md.digest(texto.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
