/*
 * Checks ValidadorIE.validarUF against CASOS, one row per state with its code, a number whose
 * check digits follow that state's rule and the same number with one digit changed. The first test
 * expects true for the valid number, false for the altered one and false for an unknown state
 * code. The second test puts a letter inside every valid number and expects false, except for BA
 * and RR, where a NumberFormatException is the expected outcome.
 */
package br.gov.se.sefaz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ValidadorIETest {

	// UF, número válido (dígitos calculados pela regra de cada UF), número com dígito errado
	private static final String[][] CASOS = {
		{ "AC", "0123456789001", "0123456789002" }, { "AL", "240000048", "240000049" },
		{ "AM", "041234561", "041234562" }, { "AP", "030123459", "030123458" },
		{ "BA", "10000063", "10000064" }, { "CE", "060000015", "060000016" },
		{ "DF", "0712345678980", "0712345678981" }, { "ES", "082123454", "082123455" },
		{ "GO", "109876547", "109876548" }, { "MA", "120000385", "120000386" },
		{ "MG", "0621234567872", "0621234567873" }, { "MS", "281234566", "281234567" },
		{ "MT", "00130000019", "00130000010" }, { "PA", "159999995", "159999996" },
		{ "PB", "160000017", "160000018" }, { "PE", "032141840", "032141800" },
		{ "PI", "012345679", "012345670" }, { "PR", "1234567850", "1234567851" },
		{ "RJ", "12345674", "12345675" }, { "RN", "200400401", "200400402" },
		{ "RO", "00000000625213", "00000000625214" }, { "RR", "240066281", "240066282" },
		{ "RS", "2243456782", "2243456783" }, { "SC", "251040127", "251040128" },
		{ "SE", "271234563", "271234564" }, { "SP", "110000004000", "110000004001" },
		{ "TO", "29030123453", "29030123454" } };

	@Test
	public void validarUFPorEstado() {
		for (int i = 0; i < CASOS.length; i++) {
			// The state code is the assertion message, so a failure names the row, e.g. "AL" must
			// accept 240000048 and reject 240000049.
			assertEquals(CASOS[i][0], true, ValidadorIE.validarUF(CASOS[i][0], CASOS[i][1]));
			assertEquals(CASOS[i][0], false, ValidadorIE.validarUF(CASOS[i][0], CASOS[i][2]));
		}
		// XX is not a state, so even SE's valid number must give false rather than an exception.
		assertFalse(ValidadorIE.validarUF("XX", "271234563"));
	}

	@Test
	public void caracterNaoNumerico() {
		for (int i = 0; i < CASOS.length; i++) {
			String uf = CASOS[i][0];
			// Replaces the fifth character (index 4), keeping the length, e.g. 240000048 becomes
			// 2400x0048; every number in CASOS has at least 8 digits, so index 4 always exists.
			String ie = CASOS[i][1].substring(0, 4) + "x" + CASOS[i][1].substring(5);
			try {
				assertFalse(uf, ValidadorIE.validarUF(uf, ie));
				// fail throws AssertionError, which the catch below does not take, so BA or RR
				// returning any result fails the test.
				if (uf.equals("BA") || uf.equals("RR"))
					fail(uf);
			} catch (NumberFormatException e) {
				// For any other state a NumberFormatException is rethrown and fails the test; only
				// BA and RR may throw it.
				if (!uf.equals("BA") && !uf.equals("RR"))
					throw e;
			}
		}
	}
}
