package br.com.infonet.util;

/**
 * Stand-in for the portal's modulus 11 check digit: weights 2..max from the right, cycling
 * (max 9 unless given), 11 minus the sum mod 11 (10 and 11 give 0).
 */
public class Modulo11 {

	private String numero;

	public Modulo11(String numero) {
		this.numero = numero;
	}

	public String getDigit() {
		return getDigit(numero);
	}

	public static String getDigit(String numero) {
		return getDigit(numero, 9);
	}

	public static String getDigit(String numero, int max) {
		int soma = 0;
		int peso = 2;
		for (int i = numero.length() - 1; i >= 0; i--) {
			int valor = Character.getNumericValue(numero.charAt(i));
			if (valor < 0 || valor > 9) {
				throw new NumberFormatException(numero);
			}
			soma += valor * peso;
			peso = (peso == max) ? 2 : peso + 1;
		}
		int digito = 11 - soma % 11;
		return String.valueOf(digito >= 10 ? 0 : digito);
	}
}
