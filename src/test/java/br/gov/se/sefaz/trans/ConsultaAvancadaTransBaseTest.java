/*
 * Checks how ConsultaAvancadaTransBase pages the rows of a query built by a subclass. It reads
 * navInicio and navMaximo from the source and passes the page and the total to montaDoctoSaida.
 * The subclass records what it receives as "start/max/total:" followed by the descriptions.
 */
package br.gov.se.sefaz.trans;

import static org.junit.Assert.*;

import br.com.infonet.database.Row;
import br.com.infonet.system.Document;
import br.com.infonet.system.DocumentEx;
import br.com.infonet.system.session.Session;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

import org.junit.Test;

public class ConsultaAvancadaTransBaseTest {

	static class Consulta extends ConsultaAvancadaTransBase {
		String query;
		boolean todas;
		String recebido;

		protected String montaQuery(Document source, DocumentEx result) {
			// With todas set, row limiting is turned off and every row is expected to arrive.
			setComRowNum(!todas);
			return query;
		}

		protected void montaDoctoSaida(Collection col, int navInicio, int navMaximo, int navTotal, Document source) {
			recebido = navInicio + "/" + navMaximo + "/" + navTotal + ":";
			for (Iterator it = col.iterator(); it.hasNext();) {
				recebido += ((Row) it.next()).get("fer_dsferiado");
			}
		}

		protected void montaCriterioExibicao(Document source, Document result) {
		}

		protected int getQuantdRegistrosExibir(Document source) {
			return 0;
		}
	}

	private static Consulta executar(String navInicio, String query, boolean todas) throws Exception {
		Consulta t = new Consulta();
		t.query = query;
		t.todas = todas;
		t.setId("Consulta");
		t.setAppName("TesteBanco");
		t.setUserId("usuario1");
		t.setSession(new Session());
		t.setSource(TransacaoMantabTest.fonte(navInicio, "2"));
		t.setResult(new DocumentEx("result"));
		t.executar();
		return t;
	}

	@Test
	public void paginaChegaAoDocumentoDeSaida() throws Exception {
		TransacaoMantabTest.cincoLinhas();
		String q = "SELECT fer_dsferiado FROM feriado ORDER BY fer_dsferiado";
		// Start 3 with page size 2 over five ordered rows gives rows 3 and 4: C and D.
		assertEquals("3/2/5:CD", executar("3", q, false).recebido);
		// A start past the total of 5 is expected to fall back to 1.
		assertEquals("1/2/5:AB", executar("9", q, false).recebido);
		// Without row limiting, all five rows arrive even though navMaximo is 2.
		assertEquals("1/2/5:ABCDE", executar("1", q, true).recebido);
		try {
			executar("1", "SELECT fer_nada FROM feriado", false);
			fail();
		} catch (SQLException e) {
			// The SQLException from an unknown column is expected to propagate, with the name in
			// upper case.
			assertTrue(e.getMessage().indexOf("FER_NADA") >= 0);
		}
	}
}
