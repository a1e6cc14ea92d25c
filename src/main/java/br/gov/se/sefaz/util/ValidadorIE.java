package br.gov.se.sefaz.util;

import br.com.infonet.util.Modulo10;
import br.com.infonet.util.Modulo11;

import java.math.BigDecimal;

/**
 * Each validator returns false for a wrong length or prefix. All but validarBA and validarRR also
 * turn any exception (null, non-digits, too short) into false. Those two let the exception reach
 * the caller.
 */
public class ValidadorIE {

	// Variável de indicação de modulo10
	public static int MODULO10 = 10;
	
	// Variável de indicação de modulo11
	public static int MODULO11 = 11;
	
	/**
	 * Método que valida inscrição estadual conforme a UF informada
	 * @param cdUFederacao sigla da UF
	 * @param nrInscricao IE a ser validada
	 * @return boolean indicando se IE é válida ou não
	 */
	public static boolean validarUF(String cdUFederacao, String nrInscricao) {
		
		// Matching is exact and case-sensitive, with no trimming. A null code throws
		// NullPointerException, since no try block covers this method.
		if(cdUFederacao.equals("SE")){
			return ValidadorIE.validarSE(nrInscricao);
		} else if(cdUFederacao.equals("DF")){
			return ValidadorIE.validarDF(nrInscricao);
		} else if(cdUFederacao.equals("MG")){
			return ValidadorIE.validarMG(nrInscricao);
		} else if(cdUFederacao.equals("SP")){
			return ValidadorIE.validarSP(nrInscricao);
		} else if(cdUFederacao.equals("AC")){
			return ValidadorIE.validarAC(nrInscricao);
		} else if(cdUFederacao.equals("AL")){
			return ValidadorIE.validarAL(nrInscricao);
		} else if(cdUFederacao.equals("AM")){
			return ValidadorIE.validarAM(nrInscricao);
		} else if(cdUFederacao.equals("BA")){
			return ValidadorIE.validarBA(nrInscricao);
		} else if(cdUFederacao.equals("AP")){
			return ValidadorIE.validarAP(nrInscricao);
		} else if(cdUFederacao.equals("MA")){
			return ValidadorIE.validarMA(nrInscricao);
		} else if(cdUFederacao.equals("GO")){
			return ValidadorIE.validarGO(nrInscricao);
		} else if(cdUFederacao.equals("ES")){
			return ValidadorIE.validarES(nrInscricao);
		} else if(cdUFederacao.equals("CE")){
			return ValidadorIE.validarCE(nrInscricao);
		} else if(cdUFederacao.equals("RJ")){
			return ValidadorIE.validarRJ(nrInscricao);
		} else if(cdUFederacao.equals("PI")){
			return ValidadorIE.validarPI(nrInscricao);
		} else if(cdUFederacao.equals("MS")){
			return ValidadorIE.validarMS(nrInscricao);
		} else if(cdUFederacao.equals("MT")){
			return ValidadorIE.validarMT(nrInscricao);
		} else if(cdUFederacao.equals("PA")){
			return ValidadorIE.validarPA(nrInscricao);
		} else if(cdUFederacao.equals("PB")){
			return ValidadorIE.validarPB(nrInscricao);
		} else if(cdUFederacao.equals("PE")){
			return ValidadorIE.validarPE(nrInscricao);
		} else if(cdUFederacao.equals("PR")){
			return ValidadorIE.validarPR(nrInscricao);
		} else if(cdUFederacao.equals("RN")){
			return ValidadorIE.validarRN(nrInscricao);
		} else if(cdUFederacao.equals("RO")){
			return ValidadorIE.validarRO(nrInscricao);
		} else if(cdUFederacao.equals("RR")){
			return ValidadorIE.validarRR(nrInscricao);
		} else if(cdUFederacao.equals("RS")){
			return ValidadorIE.validarRS(nrInscricao);
		} else if(cdUFederacao.equals("SC")){
			return ValidadorIE.validarSC(nrInscricao);
		} else if(cdUFederacao.equals("TO")){
			return ValidadorIE.validarTO(nrInscricao);
		}
		// Any other code, including an empty one, is reported as invalid rather than raising an
		// error.
		return false;
	}

	/**
	 * Método que valida inscrição estadual de Sergipe
	 * @param nrInscricao de Sergipe para teste
	 * @return boolean indicando se IE é válida ou não
	 */
	public static boolean validarSE(String nrInscricao) {
		boolean retorno = true;
		// Only this validator trims. The others measure length on the string exactly as given.
		String nrInscricaoEstadual = (nrInscricao != null) ? nrInscricao.trim() : nrInscricao;
		// By the time substring runs the length is known to be 9, so reading the prefix cannot
		// throw.
		if (nrInscricaoEstadual == null || (nrInscricaoEstadual != null && nrInscricaoEstadual.length() != 9) || !"27".equals(nrInscricaoEstadual.substring(0, 2))) {
			return false;
		} else {
			// The ninth character is the check digit and must equal what Modulo11 gives for the
			// first eight. Any exception from that call counts as invalid.
			try {
				// Calculando o dígito 
				retorno = Modulo11.getDigit(nrInscricaoEstadual.substring(0, 8)).equals(nrInscricaoEstadual.substring(8));
			} catch (Exception e) {
				retorno = false;
			}
		}
		return retorno;
	}

	/**
	* Método que valida inscrição estadual de DF
	* @param nrInscricaoEstadual
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarDF(String nrInscricaoEstadual) {
	
		try {
	
			// A null argument throws here and is caught, giving false.
			if (!nrInscricaoEstadual.startsWith("07") || nrInscricaoEstadual.length() != 13)
				return false;
	
			String nrInscricao = nrInscricaoEstadual.substring(0, 13);
			// The last two characters hold both check digits.
			String digito = nrInscricaoEstadual.substring(11, 13);
	
			String digito1 = Modulo11.getDigit(nrInscricao.substring(0, 11));
			// The second digit is taken over the first twelve characters, so it covers the first
			// check digit as typed.
			String digito2 = Modulo11.getDigit(nrInscricaoEstadual.substring(0, 12));
			
			if ((digito1 + digito2).equals(digito))
				return true;
			
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	
	/**
	 * Método que valida inscrição estadual de MG 
	 * @param nrInscricaoEstadual IE a ser validada
	 * @return boolean indicando se IE é válida ou não
	 */
	public static boolean validarMG(String nrInscricaoEstadual) {

		try {
			// Se inscrição de estado for igual a PR com tamanho 9 digitos então é valida
			if (nrInscricaoEstadual.startsWith("PR") && nrInscricaoEstadual.length() == 9) {
				return "9".equals(String.valueOf(nrInscricaoEstadual.trim().length()));
			}

			// Se inscrição de estado for igual a PR com tamanho 13 digitos então é invalida
			if (nrInscricaoEstadual.startsWith("PR") && nrInscricaoEstadual.length() == 13) {
				return false;
			}

			// Builds a 12-character string from the first three characters, a "0", and characters
			// 3 to 10. The two check digits at indices 11 and 12 stay out. Shorter input throws
			// and yields false.
			String nrInscricao = nrInscricaoEstadual.substring(0, 3) + "0" + nrInscricaoEstadual.substring(3, 11);
			String digito = nrInscricaoEstadual.substring(11, 13);

			String digito1 = Modulo10.getDigit(nrInscricao.substring(0, 12));
			// The second digit uses the original first twelve characters, not the padded string,
			// so it includes the first check digit as typed.
			String digito2 = Modulo11.getDigit(nrInscricaoEstadual.substring(0, 12), 11);

			if ((digito1 + digito2).equals(digito)) {
				return true;
			}
			
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	
	/**
	 * Método que valida inscrição estadual de SP
	 * @param nrInscricaoEstadual IE a ser validada
	 * @return boolean indicando se IE é válida ou não
	 */
	public static boolean validarSP(String nrInscricaoEstadual) {
		String resto;
		String retorno = null;
		String correto = null;
		try {
			// Lengths 12 and 13 both pass, but characters after index 11 are never read.
			if (nrInscricaoEstadual.length() != 12 && nrInscricaoEstadual.length() != 13) {
				return false;
			}

			if (!nrInscricaoEstadual.startsWith("P")) {
				// Pessoa Juridica
				correto = nrInscricaoEstadual.substring(8, 9) + nrInscricaoEstadual.substring(11, 12);

				// The first eight digits get weights 1,3,4,5,6,7,8,10, because the extra
				// increments at i == 2 and i == 8 skip 2 and 9. E.g. "11000000" gives 1*1 + 1*3 =
				// 4, so the character at index 8 must be "4".
				int fator = 1;
				int soma = 0;
				for (int i = 1; i < 9; i++) {
					if (i == 2 || i == 8)
						fator++;

					soma += Integer.valueOf(nrInscricaoEstadual.substring(i - 1, i)).intValue() * fator;
					fator++;
				}

				// A remainder of 10 becomes "0" so the digit stays one character.
				resto = soma % 11 + "";
				if (soma % 11 >= 10)
					resto = "0";

				retorno = resto;
				// Characters 2 to 10 get weights 10 down to 2, and characters 0 and 1 get 3 and 2
				// below. The sum therefore includes the typed first check digit at index 8.
				resto = nrInscricaoEstadual.substring(2, 11);

				soma = 0;
				for (int i = 10; i > 1; i--) {
					soma += Integer.valueOf(resto.substring(10 - i, 10 - (i - 1))).intValue() * i;
				}
				soma += Integer.valueOf(nrInscricaoEstadual.substring(0, 1)).intValue() * 3;
				soma += Integer.valueOf(nrInscricaoEstadual.substring(1, 2)).intValue() * 2;

				resto = soma % 11 + "";

				if (soma % 11 >= 10)
					resto = "0";

				// Both digits are compared together with the characters at indices 8 and 11.
				retorno = retorno + resto;
			} else if (nrInscricaoEstadual.startsWith("P")) {
				// Produtor Rural
				correto = nrInscricaoEstadual.substring(9, 10);
				// The rural form skips the leading "P" and weighs the next eight digits with the
				// same 1,3,4,5,6,7,8,10 pattern. Its single digit is at index 9.
				resto = nrInscricaoEstadual.substring(1, 10);
				int fator = 1;
				int soma = 0;
				for (int i = 1; i < 9; i++) {
					if (i == 2 || i == 8)
						fator++;

					soma += Integer.valueOf(resto.substring(i - 1, i)).intValue() * fator;
					fator++;
				}
				resto = soma % 11 + "";

				if (soma % 11 >= 10) {
					resto = "0";
				}
				retorno = resto;
			}
			return retorno.equals(correto);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de AC
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/ 
	public static boolean validarAC(String nrInscricaoEstadual) {
		
		try {
			// No prefix is required. The check digits are at indices 11 and 12, and the second is
			// computed over the first twelve characters, including the first digit as typed.
			if (nrInscricaoEstadual.length() != 13)
				return false;
	
			String digito = Modulo11.getDigit(nrInscricaoEstadual.substring(0, 11));
			digito = digito + Modulo11.getDigit(nrInscricaoEstadual.substring(0, 12));
			
			if (digito.equals(nrInscricaoEstadual.substring(11, 13))) {
				return true;
			}
			
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de AL
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarAL(String nrInscricaoEstadual) {
		
		try {
	
			// Requires prefix "24" and exactly nine characters, the ninth being the check digit.
			if (nrInscricaoEstadual.startsWith("24") && nrInscricaoEstadual.length() == 9) {
				return Modulo11.getDigit(nrInscricaoEstadual.substring(0, 8)).equals(nrInscricaoEstadual.substring(8));
			}
			
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de AM
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarAM(String nrInscricaoEstadual) {
		
		try {
			// Only the length is checked before the digit; no prefix is required.
			if (nrInscricaoEstadual.length() != 9)
				return false;
	
			else
				return Modulo11.getDigit(nrInscricaoEstadual.substring(0, 8)).equals(nrInscricaoEstadual.substring(8));
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Método que valida inscrição estadual da Bahia
	 * @param ie IE a ser validada
	 * @return boolean indicando se IE é válida ou não
	 */
	public static boolean validarBA(String ie) {
		boolean result = false;

		// Lengths other than 8 or 9 skip both blocks and return false. Null or non-digit
		// characters throw out of the method.
		if (ie.length() == 8) {

			short[] s = new short[6];
			// dv1 is the second-to-last character and dv2 the last. dv2 is computed first, and
			// resto2 then enters the second sum with weight 2.
			short dv1 = Short.parseShort(ie.substring(6, 7));
			short dv2 = Short.parseShort(ie.substring(7));
			for (int i = 0; i < 6; i++) {
				s[i] = Short.parseShort(Character.toString(ie.charAt(i)));
			}
			int modulo = 0, resto2 = 0, resto1 = 0, conta2 = 0, conta1 = 0;
			if (s[0] == 6 || s[0] == 7 || s[0] == 9) {
				modulo = MODULO11;
			} else {
				modulo = MODULO10;
			}

			/*
			 * Multiplicar individualmente os seis primeiros dígitos do número de inscrição
			 * pelas colunas respectivas, da direita para a esquerda, 2, 3 , 4 , 5, 6, 7
			 */

			// Primeira etapa

			conta2 = (s[0] * 7) + (s[1] * 6) + (s[2] * 5) + (s[3] * 4) + (s[4] * 3) + (s[5] * 2);

			resto2 = calcule(conta2, modulo);

			// Segunda etapa

			conta1 = (s[0] * 8) + (s[1] * 7) + (s[2] * 6) + (s[3] * 5) + (s[4] * 4) + (s[5] * 3) + (resto2 * 2);

			resto1 = calcule(conta1, modulo);

			// E.g. "10000063": first digit 1 selects modulus 10. conta2 = 7, so resto2 = 3. conta1
			// = 8 + 3*2 = 14, so resto1 = 6, matching 6 and 3.
			result = (resto1 == dv1 && resto2 == dv2);
		}
		if (ie.length() == 9) {
			short[] vs = new short[7];
			short dv1 = Short.parseShort(ie.substring(7, 8));
			short dv2 = Short.parseShort(ie.substring(8));
			for (int i = 0; i < 7; i++) {
				vs[i] = Short.parseShort(Character.toString(ie.charAt(i)));
			}
			int modulo = 0, resto2 = 0, resto1 = 0, conta2 = 0, conta1 = 0;
			// In the nine-digit form the modulus is chosen from the second digit, not the first.
			if (vs[1] == 6 || vs[1] == 7 || vs[1] == 9) {
				modulo = MODULO11;
			} else {
				modulo = MODULO10;
			}

			// Primeira etapa

			conta2 = (vs[0] * 8) + (vs[1] * 7) + (vs[2] * 6) + (vs[3] * 5) + (vs[4] * 4) + (vs[5] * 3) + (vs[6] * 2);

			resto2 = calcule(conta2, modulo);

			// Segunda etapa

			conta1 = (vs[0] * 9) + (vs[1] * 8) + (vs[2] * 7) + (vs[3] * 6) + (vs[4] * 5) + (vs[5] * 4) + (vs[6] * 3)
					+ (resto2 * 2);

			resto1 = calcule(conta1, modulo);

			result = (resto1 == dv1 && resto2 == dv2);
		}

		return result;
	}

	/**
	 * Método que retorna o resto após o calculo
	 * @param conta numero a ser calculado
	 * @param modulo módulo do cálculo (MODULO10 ou MODULO11)
	 * @return int resto
	 */
	private static int calcule(int conta, int modulo){
		// The result is modulo minus the remainder, or 0 when the remainder is 0. E.g. 25 with
		// modulus 10 gives 5, and 24 with modulus 11 gives 9.
		int resto = conta % modulo;
		// Under modulus 11 a remainder of 1 also gives 0 (23 gives 0), keeping the result one
		// digit. This compares against the public, non-final MODULO11, so reassigning it changes
		// this rule and the modulus validarBA picks.
		if (modulo == MODULO11 && resto == 1) {
			resto = 0;
		}
		if (resto != 0) {
			resto = modulo - resto;
		}
		return resto;
	}
	
	/**
	* Método que valida inscrição estadual de AP
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarAP(String nrInscricaoEstadual) {
		
		try {
	
			if (nrInscricaoEstadual.startsWith("03") && nrInscricaoEstadual.length() == 9) {
	
				// Only the first eight digits choose the range. intValue drops the leading zero,
				// so "03000001" compares as 3000001.
				BigDecimal cdIE = new BigDecimal(nrInscricaoEstadual.substring(0, 8));
				int p = 0;
				int d = 0;
	
				// The range fixes p, which is added to the sum, and d, the digit used when the
				// remainder is 0. Values below 03000001 keep p = 0 and d = 0.
				if ((cdIE.intValue() >= (new BigDecimal("03000001")).intValue())
						&& (cdIE.intValue() <= (new BigDecimal("03017000")).intValue())) {
					p = 5;
					d = 0;
				} else if ((cdIE.intValue() >= (new BigDecimal("03017001")).intValue())
						&& (cdIE.intValue() <= (new BigDecimal("03019022")).intValue())) {
					p = 9;
					d = 1;
				} else if (cdIE.intValue() >= (new BigDecimal("03019022")).intValue()) {
					p = 0;
					d = 0;
				}
	
				int soma = p;
	
				// Characters 0 to 7 get weights 9 down to 2. E.g. "03000001": p = 5, sum = 5 + 3*8
				// + 1*2 = 31, 31 mod 11 = 9, 11 - 9 = 2, so "030000012" is valid.
				for (int i = 9; i >= 2; i--)
					soma += Integer.valueOf(nrInscricaoEstadual.substring(9 - i, 9 - (i - 1))).intValue() * i;
	
				soma = 11 - (soma % 11);
	
				// Remainder 1 gives 10, which maps to 0. Remainder 0 gives 11, which maps to d.
				if (soma == 10)
					soma = 0;
				else if (soma >= 11)
					soma = d;
	
				String digito = soma + "";
	
				return digito.equals(nrInscricaoEstadual.substring(8));
			}
			
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de MA
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarMA(String nrInscricaoEstadual) {
		
		try {
	
			if (nrInscricaoEstadual.startsWith("12") && nrInscricaoEstadual.length() == 9) {
				return Modulo11.getDigit(nrInscricaoEstadual.substring(0, 8)).equals(nrInscricaoEstadual.substring(8));
			}
			
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de GO
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarGO(String nrInscricaoEstadual) {
		
		try {
			// Accepts prefixes "10", "11" and "15". "15" is also the prefix validarPA requires.
			if (nrInscricaoEstadual.startsWith("10") || nrInscricaoEstadual.startsWith("11")
					|| nrInscricaoEstadual.startsWith("15")) {
				if (nrInscricaoEstadual.length() == 9)
					return Modulo11.getDigit(nrInscricaoEstadual.substring(0, 8))
							.equals(nrInscricaoEstadual.substring(8));
			}
	
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de ES
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarES(String nrInscricaoEstadual) {
		
		try {
			if (nrInscricaoEstadual.length() != 9)
				return false;
	
			return Modulo11.getDigit(nrInscricaoEstadual.substring(0, 8)).equals(nrInscricaoEstadual.substring(8));
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de CE
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarCE(String nrInscricaoEstadual) {
		
		try {
			if (nrInscricaoEstadual.length() != 9)
				return false;
	
			return Modulo11.getDigit(nrInscricaoEstadual.substring(0, 8)).equals(nrInscricaoEstadual.substring(8));
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Testar o Rio de Janeiro
	 * @param nrInscricaoEstadual IE a ser validada
	 * @return boolean indicando se IE é válida ou não
	 */
	public static boolean validarRJ(String nrInscricaoEstadual) {
		
		try {
			// Eight characters; the eighth is the check digit, computed over the first seven with
			// 7 as the second argument.
			if (nrInscricaoEstadual.length() != 8)
				return false;
	
			return Modulo11.getDigit(nrInscricaoEstadual.substring(0, 7), 7).equals(nrInscricaoEstadual.substring(7, 8));
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de PI
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarPI(String nrInscricaoEstadual) {
		
		try {
			if (nrInscricaoEstadual.length() != 9)
				return false;
	
			return Modulo11.getDigit(nrInscricaoEstadual.substring(0, 8)).equals(nrInscricaoEstadual.substring(8));
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de MS
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarMS(String nrInscricaoEstadual) {
		
		try {
			if (nrInscricaoEstadual.length() != 9)
				return false;
	
			return Modulo11.getDigit(nrInscricaoEstadual.substring(0, 8)).equals(nrInscricaoEstadual.substring(8));
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de MT
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarMT(String nrInscricaoEstadual) {
		
		try {
			// Eleven characters; the last is the check digit over the first ten.
			if (nrInscricaoEstadual.length() != 11)
				return false;
	
			return Modulo11.getDigit(nrInscricaoEstadual.substring(0, 10)).equals(nrInscricaoEstadual.substring(10));
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de PA
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarPA(String nrInscricaoEstadual) {
		
		try {
	
			if (nrInscricaoEstadual.startsWith("15") && nrInscricaoEstadual.length() == 9) {
				return Modulo11.getDigit(nrInscricaoEstadual.substring(0, 8)).equals(nrInscricaoEstadual.substring(8));
			}
			
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de PB
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarPB(String nrInscricaoEstadual) {
		
		try {
			if (nrInscricaoEstadual.startsWith("16") && nrInscricaoEstadual.length() == 9)
				return Modulo11.getDigit(nrInscricaoEstadual.substring(0, 8)).equals(nrInscricaoEstadual.substring(8));
			
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de PE
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarPE(String nrInscricaoEstadual) {
		
		try {
			// Two layouts are accepted: 14 characters with one check digit, or 9 characters with
			// two.
			if (nrInscricaoEstadual.length() == 14) {
				String nrInscricao1 = nrInscricaoEstadual.substring(0, 5);
				String nrInscricao2 = nrInscricaoEstadual.substring(5, 13);
				int soma = 0;
	
				// Characters 0 to 4 get weights 5 down to 1, and characters 5 to 12 get weights 9
				// down to 2.
				for (int i = 1; i < 6; i++) {
					soma += Integer.valueOf(nrInscricao1.substring(5 - i, 5 - (i - 1))).intValue() * i;
				}
				for (int i = 2; i < 10; i++) {
					soma += Integer.valueOf(nrInscricao2.substring(9 - i, 9 - (i - 1))).intValue() * i;
				}
				soma = 11 - (soma % 11);
	
				// Remainder 1 gives 10 and remainder 0 gives 11. Subtracting 10 turns them into 0
				// and 1.
				if (soma > 9)
					soma -= 10;
				
				String digito = soma + "";
				return digito.equals(nrInscricaoEstadual.substring(13));
			}
			if (nrInscricaoEstadual.length() == 9) {
				String nrInscricao1 = nrInscricaoEstadual.substring(0, 7);
				int soma = 0;
	
				// Characters 0 to 6 get weights 8 down to 2. A remainder of 0 or 1 gives digit 0.
				for (int i = 2; i < 9; i++) {
					soma += Integer.valueOf(nrInscricao1.substring(8 - i, 8 - (i - 1))).intValue() * i;
				}
				soma = soma % 11;
	
				if (soma == 1 || soma == 0) {
					soma = 0;
				} else {
					soma = 11 - soma;
				}
				String digito = soma + "";
				// The second digit is computed over the first seven characters plus the computed
				// first digit, with weights 9 down to 2; both digits must match the typed ones.
				// E.g. "0000001": first sum 2 gives digit 9. Second sum 1*3 + 9*2 = 21, remainder
				// 10, gives digit 1, so "000000191".
				String nrInscricao2 = nrInscricaoEstadual.substring(0, 7).concat(digito);
				int soma2 = 0;
	
				for (int i = 2; i < 10; i++) {
					soma2 += Integer.valueOf(nrInscricao2.substring(9 - i, 9 - (i - 1))).intValue() * i;
				}
				soma2 = soma2 % 11;
	
				if (soma2 == 1 || soma2 == 0) {
					soma2 = 0;
				} else {
					soma2 = 11 - soma2;
				}
				
	 			digito = soma2 + "";
	 			return  nrInscricao2.concat(digito).equals(nrInscricaoEstadual);
			}
			
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de PR
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarPR(String nrInscricaoEstadual) {
		
		try {
			// Ten characters with check digits at indices 8 and 9. The second is computed over the
			// first nine, including the first as typed.
			if (nrInscricaoEstadual.length() != 10)
				return false;
	
			String digito = Modulo11.getDigit(nrInscricaoEstadual.substring(0, 8), 7);
			digito = digito + Modulo11.getDigit(nrInscricaoEstadual.substring(0, 9), 7);
			
			if (digito.equals(nrInscricaoEstadual.substring(8, 10))) {
				return true;
			}
			
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de RN
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarRN(String nrInscricaoEstadual) {
		
		try {
			if (nrInscricaoEstadual.startsWith("20") && nrInscricaoEstadual.length() == 9)
				return Modulo11.getDigit(nrInscricaoEstadual.substring(0, 8)).equals(nrInscricaoEstadual.substring(8));
			
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de RO
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarRO(String nrInscricaoEstadual) {
		
		try {
			// Fourteen characters; the last is the check digit over the first thirteen.
			if (nrInscricaoEstadual.length() != 14)
				return false;
	
			return Modulo11.getDigit(nrInscricaoEstadual.substring(0, 13)).equals(nrInscricaoEstadual.substring(13, 14));
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de RR
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarRR(String nrInscricaoEstadual) {
		
		// No try block: a null argument, or a non-digit among the first eight characters, throws
		// to the caller.
		if (nrInscricaoEstadual.startsWith("24") && nrInscricaoEstadual.length() == 9) {
			int soma = 0;
			
			// The first eight digits get weights 1 to 8, and the remainder is taken by 9. E.g.
			// "24000000": 2*1 + 4*2 = 10, 10 mod 9 = 1, so "240000001" is valid.
			for (int i = 1; i < 9; i++)
				soma += Integer.valueOf(nrInscricaoEstadual.substring(i - 1, i)).intValue() * i;
			
			int resto = soma % 9;
				
			if (resto >= 10)
				resto = 0;
	
			String digito = resto + "";
			return digito.equals(nrInscricaoEstadual.substring(8));
		}
		
		return false;
	}

	/**
	* Método que valida inscrição estadual de RS
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarRS(String nrInscricaoEstadual) {
		
		try {
			// No length check. Fewer than nine characters throw and give false, and everything
			// from index 9 to the end is compared with the computed digit.
			return Modulo11.getDigit(nrInscricaoEstadual.substring(0, 9)).equals(nrInscricaoEstadual.substring(9));
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de SC
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarSC(String nrInscricaoEstadual) {
		
		try {
			if (nrInscricaoEstadual.startsWith("25") && nrInscricaoEstadual.length() == 9)
				return Modulo11.getDigit(nrInscricaoEstadual.substring(0, 8)).equals(nrInscricaoEstadual.substring(8));

			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	* Método que valida inscrição estadual de TO
	* @param nrInscricaoEstadual IE a ser validada
	* @return boolean indicando se IE é válida ou não
	*/
	public static boolean validarTO(String nrInscricaoEstadual) {
		
		try {
			String cdInscricaoEstadual = null;
			
			// Descarta o terceiro e o quarto dígitos antes do cálculo
			if (nrInscricaoEstadual.startsWith("29") && nrInscricaoEstadual.length() == 11) {
				// The eight digits used are input characters 0, 1 and 4 to 9; the check digit is
				// input character 10.
				cdInscricaoEstadual = nrInscricaoEstadual.substring(0, 2) + nrInscricaoEstadual.substring(4, 11);
			} else
				return false;
			
			return Modulo11.getDigit(cdInscricaoEstadual.substring(0, 8)).equals(cdInscricaoEstadual.substring(8));
		}
		catch (Exception e) {
			return false;
		}
	}
}
