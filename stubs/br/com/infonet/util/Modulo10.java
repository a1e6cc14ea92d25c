package br.com.infonet.util;

/**
 * Stand-in for the portal's modulus 10 check digit: weights 2,1,2,... from the right, the digits
 * of each product summed, 10 minus the sum mod 10 (10 gives 0).
 */
public class Modulo10 {

	public static String getDigit(String numero) {
		int soma = 0;
		int peso = 2;
		for (int i = numero.length() - 1; i >= 0; i--) {
			int valor = Character.getNumericValue(numero.charAt(i));
			if (valor < 0 || valor > 9) {
				throw new NumberFormatException(numero);
			}
			int produto = valor * peso;
			soma += produto / 10 + produto % 10;
			peso = (peso == 2) ? 1 : 2;
		}
		int digito = 10 - soma % 10;
		return String.valueOf(digito == 10 ? 0 : digito);
	}
}
