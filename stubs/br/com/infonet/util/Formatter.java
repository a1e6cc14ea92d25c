package br.com.infonet.util;

/**
 * Stand-in for the portal's text formatter.
 */
public class Formatter {

	/** Replaces every occurrence of de by para. */
	public static String replace(String texto, String de, String para) {
		if (texto == null || de == null || de.length() == 0) {
			return texto;
		}
		return texto.replace(de, para);
	}

	/** Fills texto on the left with carac up to tamanho characters. */
	public static String fillLeft(String texto, char carac, int tamanho) {
		StringBuilder sb = new StringBuilder();
		for (int i = texto.length(); i < tamanho; i++) {
			sb.append(carac);
		}
		return sb.append(texto).toString();
	}
}
