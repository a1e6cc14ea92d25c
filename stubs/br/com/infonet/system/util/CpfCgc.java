package br.com.infonet.system.util;

import br.com.infonet.util.Modulo11;

/**
 * Stand-in for the portal's CPF/CNPJ value: the constructor refuses a number whose check digits
 * are wrong (CPF: 11 digits, weights up to 11; CNPJ: 14 digits, weights 2..9).
 */
public class CpfCgc {

	public CpfCgc(String numero) throws Exception {
		if (numero == null || !numero.matches("\\d{11}|\\d{14}")) {
			throw new Exception("CPF/CNPJ inválido: " + numero);
		}
		int max = numero.length() == 11 ? 11 : 9;
		String base = numero.substring(0, numero.length() - 2);
		String digito1 = Modulo11.getDigit(base, max);
		String digito2 = Modulo11.getDigit(base + digito1, max);
		if (!numero.endsWith(digito1 + digito2)) {
			throw new Exception("CPF/CNPJ inválido: " + numero);
		}
	}
}
