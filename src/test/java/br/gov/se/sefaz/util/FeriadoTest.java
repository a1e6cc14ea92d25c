/*
 * Tests Feriado against a feriado table reached through the JNDI name "SefazPool". Before each
 * test the table is emptied and refilled with the five September 2024 dates in the javadoc. The
 * tests check which days count as business days in general, for the state and for banks, weekend
 * detection, stepping back to the previous business day, the last business day of a month, the
 * next state business day, and holidays by locality.
 */
package br.gov.se.sefaz.util;

import static org.junit.Assert.*;

import br.com.infonet.util.Data;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;

public class FeriadoTest {

	private final Feriado f = Feriado.getFeriado();

	private static Date d(String s) throws Exception {
		return new SimpleDateFormat("dd/MM/yyyy").parse(s);
	}

	/** Setembro de 2024: 02 estadual, 03 municipal (localidade 55), 04 estadual ponto facultativo, 06 e 30 nacionais (06 bancário). */
	@Before
	public void feriados() throws Exception {
		Connection c = ((DataSource) new InitialContext().lookup("SefazPool")).getConnection();
		c.createStatement().execute("DELETE FROM feriado");
		// Four of five columns are placeholders after the date; the fourth column is fixed at 'f'.
		// In each row, the type (1 national, 2 state, 3 municipal), 2 for ponto facultativo, "S"
		// for a bank holiday, then a locality or null.
		PreparedStatement ps = c.prepareStatement("INSERT INTO feriado VALUES (?, ?, ?, 'f', ?, ?)");
		Object[][] linhas = { { "02/09/2024", 2, 1, "N", null }, { "03/09/2024", 3, 1, "N", 55 },
				{ "04/09/2024", 2, 2, "N", null }, { "06/09/2024", 1, 1, "S", null }, { "30/09/2024", 1, 1, "N", null } };
		for (int i = 0; i < linhas.length; i++) {
			ps.setDate(1, new java.sql.Date(d((String) linhas[i][0]).getTime()));
			for (int j = 1; j < 5; j++) {
				// Array index j goes to parameter j + 1 because parameter 1 is the date.
				ps.setObject(j + 1, linhas[i][j]);
			}
			ps.executeUpdate();
		}
		c.close();
	}

	@Test
	public void diasUteis() throws Exception {
		// General business days exclude every listed holiday, municipal and ponto facultativo
		// included; 07/09 is a Saturday.
		assertFalse(f.diaUtil(d("02/09/2024")));
		assertFalse(f.diaUtil(d("03/09/2024")));
		assertFalse(f.diaUtil(d("04/09/2024")));
		assertTrue(f.diaUtil(d("05/09/2024")));
		assertFalse(f.diaUtil(d("07/09/2024")));

		// State business days ignore the ponto facultativo (04) and the municipal holiday (03) but
		// not state or national holidays.
		assertTrue(f.diaUtilEstadual(d("04/09/2024")));
		assertTrue(f.diaUtilEstadual(d("03/09/2024")));
		assertFalse(f.diaUtilEstadual(d("02/09/2024")));
		assertFalse(f.diaUtilEstadual(d("06/09/2024")));

		// Only the "S" holiday (06) counts for banks, so the state holiday on 02 is still a bank
		// business day; 08 is a Sunday.
		assertFalse(f.diaUtilBancario(d("06/09/2024")));
		assertTrue(f.diaUtilBancario(d("02/09/2024")));
		assertFalse(f.diaUtilBancario(d("08/09/2024")));

		assertTrue(f.fimDeSemana(d("07/09/2024")));
		// This overload takes day, month and year: 08/09/2024 is a Sunday, 09/09 a Monday.
		assertTrue(f.fimDeSemana((byte) 8, (byte) 9, (short) 2024));
		assertFalse(f.fimDeSemana((byte) 9, (byte) 9, (short) 2024));

		// From Thursday 05/09 it steps back past 04, 03 and 02 (holidays) and the weekend 31/08 to
		// 01/09, landing on Friday 30/08.
		assertEquals("30/08/2024", f.ultimoDiaUtil(d("05/09/2024")).toString());
		// 30/09 is a national holiday and 28 to 29 a weekend, so the last business day is Friday
		// 27/09.
		assertEquals("27/09/2024", f.ultimoDiaUtilMes(d("10/09/2024")).toString());
		// 2024 is a leap year, so February ends on the 29th.
		assertEquals(29, f.ultimoDiaMes((byte) 2, (short) 2024));
	}

	@Test
	public void diaUtilEstadualPLSQL() throws Exception {
		// From Saturday 31/08: 01 is Sunday, 02 a state holiday, and the municipal 03 does not
		// block it; 04 is kept as is; Friday 06 moves past the weekend to Monday 09.
		assertEquals("03/09/2024", f.obterDiaUtilEstadualPLSQL(new Data(d("31/08/2024"))).toString());
		assertEquals("04/09/2024", f.obterDiaUtilEstadualPLSQL(new Data(d("04/09/2024"))).toString());
		assertEquals("09/09/2024", f.obterDiaUtilEstadualPLSQL(new Data(d("06/09/2024"))).toString());
	}

	@Test
	public void feriadoPorLocalidade() throws Exception {
		BigDecimal loc = new BigDecimal(55);
		// National and state holidays count for any locality; the municipal 03 counts only for
		// locality 55.
		assertTrue(f.getFeriadoPorLocalidade(d("06/09/2024"), loc));
		assertTrue(f.getFeriadoPorLocalidade(d("02/09/2024"), loc));
		assertTrue(f.getFeriadoPorLocalidade(d("03/09/2024"), loc));
		assertFalse(f.getFeriadoPorLocalidade(d("03/09/2024"), new BigDecimal(56)));
		assertFalse(f.getFeriadoPorLocalidade(d("05/09/2024"), loc));
	}
}
