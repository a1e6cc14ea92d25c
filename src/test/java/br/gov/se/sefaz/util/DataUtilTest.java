/*
 * Checks that DataUtil's conversions between Data, Timestamp and Date keep the exact millisecond
 * value, and that text dates and times are parsed at -03:00.
 */
package br.gov.se.sefaz.util;

import static org.junit.Assert.assertEquals;

import br.com.infonet.util.Data;

import java.sql.Timestamp;

import org.junit.Test;

public class DataUtilTest {

	@Test
	public void conversoes() {
		// The trailing 123 ms proves milliseconds survive each conversion, not just whole seconds.
		Data data = new Data(1706756400123L);
		Timestamp ts = DataUtil.dataToTimestamp(data);
		assertEquals(1706756400123L, ts.getTime());
		assertEquals(1706756400123L, DataUtil.timestampToData(ts).getTime());
		assertEquals(1706756400123L, DataUtil.dataToDate(data).getTime());
		assertEquals(1706756400123L, DataUtil.dateToData(DataUtil.dataToDate(data)).getTime());
	}

	@Test
	public void textoNoFusoMenosTres() throws Exception {
		// 01/02/2024 00:00 a -03:00 = 2024-02-01T03:00:00Z
		assertEquals(1706756400000L, DataUtil.stringTodate("01/02/2024").getTime());
		// 45296000 ms is 12 h 34 min 56 s (43200000 + 2040000 + 56000) past the same midnight.
		assertEquals(1706756400000L + 45296000L, DataUtil.stringToTimestamp("01/02/2024 12:34:56").getTime());
	}
}
