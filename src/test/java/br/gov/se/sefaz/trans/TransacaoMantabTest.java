/*
 * Checks that TransacaoMantab fills a page of the "Pagina" statement into the occurs document
 * "itens". Each run asks for page start 3 with size 2 over the five rows loaded by cincoLinhas,
 * ordered by the source field named in CampoOrdenacao. The helpers cincoLinhas and fonte are
 * shared with ConsultaAvancadaTransBaseTest.
 */
package br.gov.se.sefaz.trans;

import static org.junit.Assert.*;

import br.com.infonet.system.Document;
import br.com.infonet.system.DocumentEx;
import br.com.infonet.system.FieldEx;
import br.com.infonet.system.session.Session;
import br.gov.se.sefaz.util.SQLBeanUtils;
import br.gov.se.sefaz.util.Util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TransacaoMantabTest {

	/** Cinco feriados: descrição A..E, datas 05, 04, 01, 03, 02/09/2024, localidades 1..5. */
	static void cincoLinhas() throws Exception {
		Util.sqlBeanExecuteUpdate("TesteBanco", "Limpar");
		// Two digits per row give the day: for example, i = 2 reads substring(4, 6) = "01".
		String dias = "0504010302";
		for (int i = 0; i < 5; i++) {
			Map v = new HashMap();
			v.put("ds", "ABCDE".substring(i, i + 1));
			v.put("dt", new SimpleDateFormat("dd/MM/yyyy").parse(dias.substring(2 * i, 2 * i + 2) + "/09/2024"));
			v.put("loc", new BigDecimal(i + 1));
			SQLBeanUtils.executeUpdate("TesteBanco", "Inserir", v);
		}
	}

	static Document fonte(String navInicio, String navMaximo) {
		Document fonte = new Document("source");
		fonte.setField("navInicio", navInicio);
		fonte.setField("navMaximo", navMaximo);
		return fonte;
	}

	private static DocumentEx executar(String ordem) throws Exception {
		TransacaoMantab t = new TransacaoMantab();
		t.setId("Mantab");
		t.setAppName("TesteBanco");
		t.setUserId("usuario1");
		t.setSession(new Session());
		t.setProperty("SQLBean", "Pagina");
		t.setProperty("OccursDoc", "itens");
		// CampoOrdenacao names the source field "ordem", whose value is the column to sort by.
		t.setProperty("CampoOrdenacao", "ordem");
		Document fonte = fonte("3", "2");
		fonte.setField("ordem", ordem);
		t.setSource(fonte);
		DocumentEx result = new DocumentEx("result");
		FieldEx loc = new FieldEx("fer_cdlocalidade");
		// The field is marked Visible "Nao"; the result still carries it in its definition.
		loc.setProperty("Visible", "Nao");
		result.addField(loc);
		result.addField(new FieldEx("fer_dtferiado"));
		DocumentEx itens = new DocumentEx("itens");
		FieldEx ds = new FieldEx("fer_dsferiado");
		ds.setProperty("Label", "Descrição");
		itens.addField(ds);
		result.addDocument(itens);
		t.setResult(result);
		t.executar();
		// The navigation fields are expected back in the result: start 3, size 2, total 5.
		assertEquals("3", result.getObject("navInicio"));
		assertEquals("2", result.getObject("navMaximo"));
		assertEquals("5", result.getObject("navTotal"));
		assertEquals(2, itens.getOccursCount());
		return itens;
	}

	@Test
	public void paginaOrdenada() throws Exception {
		cincoLinhas();
		// Sorted by description A..E, rows 3 and 4 are C and D.
		DocumentEx itens = executar("fer_dsferiado");
		assertEquals("C", itens.getOccur(0).getObject("fer_dsferiado"));
		assertEquals("D", itens.getOccur(1).getObject("fer_dsferiado"));
		// With no order given, the test expects date order. The days run C(01), E(02), D(03),
		// B(04), A(05), so rows 3 and 4 are D and B.
		itens = executar("");
		assertEquals("D", itens.getOccur(0).getObject("fer_dsferiado"));
		assertEquals("B", itens.getOccur(1).getObject("fer_dsferiado"));
	}
}
