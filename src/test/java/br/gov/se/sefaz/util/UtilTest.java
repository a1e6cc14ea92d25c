/*
 * Covers Util's static helpers: strict date and time validation by mask, date and value
 * comparison, zero trimming and padding, CPF/CNPJ check digits, checksum tokens for URLs and view
 * links, the files folder, and the container's UserTransaction with a timeout.
 */
package br.gov.se.sefaz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.infonet.util.Data;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.junit.Test;

public class UtilTest {

	@Test
	public void dataEHoraPorMascara() {
		String m = "dd/MM/yyyy HH:mm:ss";
		// 2024 is a leap year while 2023 is not, April has 30 days, and month 13, hour 25 and
		// minute or second 60 are all refused.
		assertTrue(Util.dataValida("29/02/2024 23:59:59", m));
		assertFalse(Util.dataValida("29/02/2023 10:00:00", m));
		assertFalse(Util.dataValida("31/04/2024 10:00:00", m));
		assertFalse(Util.dataValida("01/13/2024 10:00:00", m));
		assertFalse(Util.dataValida("01/01/2024 25:00:00", m));
		assertFalse(Util.dataValida("01/01/2024 10:60:00", m));
		assertFalse(Util.dataValida("01/01/2024 10:00:60", m));
		// "hh" is the 12-hour field, so 13 is refused.
		assertFalse(Util.dataValida("01/01/2024 13:00", "dd/MM/yyyy hh:mm"));
		// A year of 1899 is refused, so the test expects a lower limit on the year.
		assertFalse(Util.dataValida("01-01-1899", "dd-MM-yyyy"));
		assertTrue(Util.dataValida("2024.12.31", "yyyy.MM.dd"));
		assertTrue(Util.horaValida("23:59:59", "HH:mm:ss"));
		assertFalse(Util.horaValida("25:00:00", "HH:mm:ss"));
		assertFalse(Util.horaValida("10:60:00", "HH:mm:ss"));
		assertFalse(Util.horaValida("10:00:60", "HH:mm:ss"));
		assertFalse(Util.horaValida("x 13:00", "x hh:mm"));
	}

	@Test
	public void comparacoes() {
		// True only when the first date is strictly before the second; equal dates give false.
		assertTrue(Util.validarDatas(java.sql.Date.valueOf("2024-01-01"), java.sql.Date.valueOf("2024-01-02")));
		assertFalse(Util.validarDatas(java.sql.Date.valueOf("2024-01-02"), java.sql.Date.valueOf("2024-01-02")));
		assertTrue(Util.validarDatas(Timestamp.valueOf("2024-01-01 10:00:00"), Timestamp.valueOf("2024-01-01 10:00:01")));
		assertFalse(Util.validarDatas(Timestamp.valueOf("2024-01-01 10:00:01"), Timestamp.valueOf("2024-01-01 10:00:00")));
		assertTrue(Util.validarValores(new BigDecimal("1.5"), new BigDecimal("2")));
		// 2 against 2.0 gives false, as does any value not strictly below the other.
		assertFalse(Util.validarValores(new BigDecimal("2"), new BigDecimal("2.0")));
		Data data = new Data(java.sql.Date.valueOf("2024-06-15"));
		assertTrue(Util.mesmoAno(new BigDecimal(2024), data));
		assertFalse(Util.mesmoAno(new BigDecimal(2023), data));
	}

	@Test
	public void textos() {
		assertEquals("1203", Util.retirarZeroEsquerda("001203"));
		// All zeros leaves an empty string.
		assertEquals("", Util.retirarZeroEsquerda("000"));
		assertEquals("12", Util.retirarZeroEsquerda("12"));
		// Spaces are trimmed before padding to width 5.
		assertEquals("00042", Util.completarZerosEsquerda(" 42 ", 5));
		assertEquals("ab**", Util.completarFinalString("ab", 4, "*"));
		// Empty input stays empty instead of being padded.
		assertEquals("", Util.completarFinalString("", 4, "*"));
		assertEquals("c:\\\\dir\\\\a.txt", Util.duplicarBarraPath("c:\\dir\\a.txt"));
	}

	@Test
	public void digitosCpfCnpj() throws Exception {
		// The check digits of 112223330001 are 81, matching the valid 14-digit CNPJ below.
		assertEquals("81", Util.geraDigitoCnpj("112223330001"));
		assertTrue(Util.validarCpfCnpj("11222333000181"));
		assertTrue(Util.validarCpfCnpj("52998224725"));
		assertFalse(Util.validarCpfCnpj("52998224726"));
		assertFalse(Util.validarCpfCnpj("11222333000182"));
		// A CPF of one repeated digit is refused even though its check digits compute correctly.
		assertFalse(Util.validarCpfCnpj("11111111111"));
		// The test expects false both for one repeated character and for text without digits.
		assertFalse(Util.validarCaracterRepetidos("1111"));
		assertTrue(Util.validarCaracterRepetidos("1112"));
		assertFalse(Util.validarCaracterRepetidos("abc"));
		assertTrue(Util.validarCaracterRepetidos("a1"));
	}

	@Test
	public void tokens() throws Exception {
		// The space in the query becomes %20, and the token is computed from the encoded query
		// alone and appended as "&token=".
		String url = Util.getCheckSumURL("S1", "http://h/p?a=1 b", "123");
		String token = Util.getCheckSumToken("S1", "a=1%20b", "123");
		assertEquals("http://h/p?a=1%20b&token=" + token, url);
		// The token is 22 letters or digits followed by "CC"; changing the system, the query or
		// the id changes it.
		assertTrue(token.matches("[A-Za-z0-9]{22}CC"));
		assertNotEquals(token, Util.getCheckSumToken("S2", "a=1%20b", "123"));
		assertNotEquals(token, Util.getCheckSumToken("S1", "a=2%20b", "123"));
		assertNotEquals(token, Util.getCheckSumToken("S1", "a=1%20b", "124"));
		// getTokenLinkView formats the id first: nine digits as 12.345.678-9, two letters plus
		// digits in lower case with a hyphen, and seven digits as empty text.
		assertEquals(Util.getCheckSumToken("S1", "", "12.345.678-9"), Util.getTokenLinkView("S1", "123456789"));
		assertEquals(Util.getCheckSumToken("S1", "", "ab-123456"), Util.getTokenLinkView("S1", "AB123456"));
		assertEquals(Util.getCheckSumToken("S1", "", ""), Util.getTokenLinkView("S1", "1234567"));
	}

	@Test
	public void transacaoDoContainerEFilesDir() throws Exception {
		// A relative path with a trailing slash.
		assertEquals("target/files/", Util.getFilesDir());
		UserTransaction ut = Util.getUserTransaction();
		ut.begin();
		assertEquals(Status.STATUS_ACTIVE, ut.getStatus());
		ut.commit();
		// A one-second limit with a 1.1 s sleep makes commit roll back with RollbackException,
		// leaving no transaction; finally resets it to 0 so the limit does not carry into later
		// transactions.
		Util.setTempoTimeout(1);
		try {
			ut.begin();
			Thread.sleep(1100);
			ut.commit();
			fail();
		} catch (RollbackException e) {
			assertEquals(Status.STATUS_NO_TRANSACTION, ut.getStatus());
		} finally {
			Util.setTempoTimeout(0);
		}
	}
}
