/*
 * Runs named SQL statements of the "TesteBanco" group through SQLBeanUtils with values from a Map,
 * and through Util's wrappers with a Hashtable. It inserts two rows, queries them by description
 * and by date, updates one, lists all, and starts and ends by clearing the table with "Limpar".
 */
package br.gov.se.sefaz.util;

import static org.junit.Assert.*;

import br.com.infonet.database.Row;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;

public class SQLBeanUtilsTest {

	@Test
	public void executaSqlNomeadoComValoresLigados() throws Exception {
		// Clearing first keeps the counts below independent of earlier runs; the final "Limpar"
		// returns 2, one per inserted row.
		Util.sqlBeanExecuteUpdate("TesteBanco", "Limpar");
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Timestamp ts = new Timestamp(sdf.parse("12/09/2024 08:15:00").getTime());
		Map v = new HashMap();
		v.put("dt", ts);
		// The apostrophe must be stored intact, so the value cannot just be pasted into the SQL
		// text.
		v.put("ds", "Dia d'Oeste");
		v.put("loc", new BigDecimal(55));
		assertEquals(1, SQLBeanUtils.executeUpdate("TesteBanco", "Inserir", v));
		v.put("ds", "Outro");
		// The second insert passes a java.util.Date where the first passed a Timestamp.
		v.put("dt", sdf.parse("13/09/2024 00:00:00"));
		SQLBeanUtils.executeUpdate("TesteBanco", "Inserir", v);

		v.put("dt", ts);
		v.put("ds", "Dia d'Oeste");
		v.put("tp", new BigDecimal(1));
		Collection c = SQLBeanUtils.execute("TesteBanco", "Buscar", v);
		assertEquals(1, c.size());
		assertEquals("Dia d'Oeste", ((Row) c.iterator().next()).get("FER_DSFERIADO"));
		// Text shaped like SQL matches no row, so the value is compared as a literal.
		v.put("ds", "x' OR 'a'='a");
		assertEquals(0, SQLBeanUtils.execute("TesteBanco", "Buscar", v).size());
		// The row was stored at 13/09 00:00, yet a time of 17:40 that same day still finds one
		// row.
		v.put("dt", sdf.parse("13/09/2024 17:40:00"));
		assertEquals(1, SQLBeanUtils.execute("TesteBanco", "PorData", v).size());

		Hashtable h = new Hashtable();
		// Values for Util's variant carry their own SQL quotes, unlike the Map values above.
		h.put("fl", "'S'");
		h.put("ds", "'Outro'");
		assertEquals(1, Util.sqlBeanExecuteUpdate("TesteBanco", "Marcar", h));
		c = Util.sqlBeanExecute("TesteBanco", "Todos");
		assertEquals(2, c.size());
		// Column names are read in upper case above and lower case here, so Row lookups are
		// expected to ignore case.
		assertEquals("Outro", ((Row) c.toArray()[1]).get("fer_dsferiado"));
		assertEquals(2, Util.sqlBeanExecuteUpdate("TesteBanco", "Limpar"));
	}
}
