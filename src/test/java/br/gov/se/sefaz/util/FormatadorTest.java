/*
 * Checks Formatador's text layouts for CEP, phone and CNPJ, the four identification lengths with
 * their masks and round trip back to digits, and limparMascara on punctuation, null and blanks.
 */
package br.gov.se.sefaz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.Test;

public class FormatadorTest {

	@Test
	public void cepTelefoneECnpj() throws Exception {
		assertEquals("49.000-100", Formatador.formatarCep("49000100"));
		// The result starts with a space before the area code in parentheses.
		assertEquals(" (79) 3234-5678", Formatador.formatarTelefone(new BigDecimal(79), new BigDecimal(32345678)));
		// Root, branch and check digits are zero-padded to 8, 4 and 2 digits: 00112223, 0001, 01.
		assertEquals("00112223000101", Formatador.getCNPJ(new BigDecimal(112223), new BigDecimal(1), new BigDecimal(1)));
	}

	@Test
	public void pessoaFormatadaMascaraERemocao() throws Exception {
		// Each case is raw digits, expected layout and expected mask; lengths 9, 10, 11 and 14
		// each choose a different mask.
		String[][] casos = { { "123456789", "12.345.678-9", "##.###.###-#" },
			{ "1234567890", "123.456.789-0", "###.###.###-#" },
			{ "52998224725", "529.982.247-25", "###.###.###-##" },
			{ "11222333000181", "11.222.333/0001-81", "##.###.###/####-##" } };
		for (int i = 0; i < casos.length; i++) {
			// The surrounding spaces are added to show that formatarPessoa trims its input.
			String formatado = Formatador.formatarPessoa(" " + casos[i][0] + " ");
			assertEquals(casos[i][1], formatado);
			assertEquals(casos[i][2], Formatador.getMascaraPessoa(formatado.replaceAll("\\D", "")));
			assertEquals(casos[i][0], Formatador.removerFormatacaoPessoa(formatado));
		}
		try {
			// Twelve digits match none of the masks and raise an Exception with that message,
			// leading space included.
			Formatador.getMascaraPessoa("123456789012");
			fail();
		} catch (Exception e) {
			assertEquals(" Identificação da Pessoa com formato inválido!", e.getMessage());
		}
	}

	@Test
	public void limparMascara() throws Exception {
		// Spaces and . - / \ | _ * # @ are removed while letters stay; null stays null and blank
		// text becomes empty.
		assertEquals("12345678ABC", Formatador.limparMascara(" 12.345-678 /\\|_*#@ABC "));
		assertNull(Formatador.limparMascara(null));
		assertEquals("", Formatador.limparMascara(""));
		assertEquals("", Formatador.limparMascara("   "));
	}
}
