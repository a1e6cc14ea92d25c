/*
 * Drives Mantab's HTML rendering with a TransacaoMantab run in executar over SQLBean Itens, sorted
 * by Ordem and paged two rows per page from position 1. The tests check the generated markup: sort
 * headers, edit, delete and insert links, paging links, the empty-result row, escaping of POST
 * values in HTML and JavaScript, and rendering from the source document. Every expected link ends
 * with a checksum token that link() rebuilds from the session id, the query part and the session's
 * UserId.
 */
package br.gov.se.sefaz.util.jsp;

import static org.junit.Assert.*;

import br.com.infonet.system.Document;
import br.com.infonet.system.DocumentEx;
import br.com.infonet.system.FieldEx;
import br.com.infonet.system.session.Session;
import br.com.infonet.view.html.Viewer;
import br.gov.se.sefaz.trans.TransacaoMantab;
import br.gov.se.sefaz.util.Util;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class MantabTest {

	private static final String TRANS = "/portal/trans.jsp?";
	/**
	 * Return URLs with ';' separators, sent as RedirectUrl and CancelUrl, followed by AppName and
	 * an empty TransId= to which each test appends the target transaction (Editar, Excluir,
	 * Inserir) and, for rows, the key.
	 */
	private static final String VOLTA = "RedirectUrl=/portal/trans.jsp?AppName=TesteTransacao;TransId=Lista;"
			+ "&CancelUrl=/portal/trans.jsp?AppName=TesteTransacao;TransId=Lista;&AppName=TesteTransacao&TransId=";

	private TransacaoMantab trans = new TransacaoMantab();
	private MockHttpServletRequest req = new MockHttpServletRequest("GET", "/portal/trans.jsp");

	/** A página 1 (2 por página) de 3 itens ordenados por nome, como o portal roda a TransacaoMantab. */
	@Before
	public void executar() throws Exception {
		trans.setId("Lista");
		trans.setAppName("TesteTransacao");
		trans.setSession(new Session());
		trans.setProperty("SQLBean", "Itens");
		trans.setProperty("OccursDoc", "Itens");
		trans.setProperty("CampoOrdenacao", "Ordem");
		trans.setProperty("EditarTrans", "Editar");
		trans.setProperty("ExcluirTrans", "Excluir");
		trans.setProperty("InserirTrans", "Inserir");
		trans.setProperty("ComNavegacao", "Sim");
		trans.setSource(new Document("Filtro"));
		trans.getSource().setField("Ordem", "nome");
		// navInicio 1 with navMaximo 2 selects rows 1 and 2; setField adds these absent fields as
		// hidden fields of the filter document.
		trans.getSource().setField("navInicio", "1");
		trans.getSource().setField("navMaximo", "2");
		DocumentEx itens = new DocumentEx("Itens");
		FieldEx codigo = new FieldEx("codigo");
		codigo.setProperty("Label", "Código");
		// Chave with TemLink makes the codigo value the row's link text and its codigo= parameter
		// in the edit and delete URLs.
		codigo.setProperty("Chave", "Sim");
		codigo.setProperty("TemLink", "Sim");
		codigo.setProperty("Editable", "Sim");
		itens.addField(codigo);
		itens.addField(new FieldEx("nome"));
		trans.setResult(new DocumentEx("Lista"));
		// Itens sits inside the result document Lista; OccursDoc names it as the document whose
		// occurrences form the rows.
		trans.getResult().addDocument(itens);
		// The transaction runs before the request below is configured, so the query results do not
		// depend on it.
		trans.executar();
		req.setQueryString("AppName=TesteTransacao&TransId=Lista");
		req.addParameter("AppName", "TesteTransacao");
		req.addParameter("TransId", "Lista");
		req.getSession().setAttribute("UserId", "12345678901");
	}

	private String link(String url) {
		// The token covers only the text after '?', e.g. for /portal/trans.jsp?AppName=X it hashes
		// AppName=X.
		return url + "&token=" + Util.getCheckSumToken(req.getSession().getId(), url.substring(url.indexOf('?') + 1), "12345678901");
	}

	@Test
	public void tabelaPaginada() throws Exception {
		String html = Mantab.getMantabHtml(req, new Viewer(trans, "/portal/result.jsp"));
		// Each column header links to a re-sort on that field; the text is the Label (Código) or,
		// with none, the field name (nome); the double '&' is part of the expected URL.
		assertTrue(html.contains("href=\"" + link(TRANS + "AppName=TesteTransacao&TransId=Lista&&Ordem=codigo") + "\">Código</a>"));
		assertTrue(html.contains("href=\"" + link(TRANS + "AppName=TesteTransacao&TransId=Lista&&Ordem=nome") + "\">nome</a>"));
		assertTrue(html.contains("class=\"trLink\" href=\"" + link(TRANS + VOLTA + "Editar&codigo=2") + "\">2</a>"));
		assertTrue(html.contains("href=\"" + link(TRANS + VOLTA + "Excluir&codigo=3") + "\"><img border=\"0\" src=\"images/delx.gif\">"));
		assertTrue(html.contains("<a href=\"" + link(TRANS + VOLTA + "Inserir") + "\"><img border=\"0\" src=\"images/new.gif\">"));
		// Sorted by nome, the first page holds Dois and Tres; Um, third alphabetically, falls on
		// the next page.
		assertTrue(html.indexOf(">Dois&nbsp;") < html.indexOf(">Tres&nbsp;"));
		assertFalse(html.contains(">Um&nbsp;"));
		// The page-2 link starts at navInicio 3, that is 1 plus navMaximo 2.
		assertTrue(html.contains("<a class=\"linkNav\" href=\"" + link(TRANS + "AppName=TesteTransacao&TransId=Lista&&navMaximo=2&navInicio=3") + "\">2</a>"));

		trans.setProperty("SQLBean", "Vazio");
		trans.executar();
		html = Mantab.getMantabHtml(req, new Viewer(trans, "/portal/result.jsp"));
		// colspan 2 spans both columns, codigo and nome, and no paging link is expected for an
		// empty result.
		assertTrue(html.contains("<td colspan=\"2\"><font class=\"fontValue\">Nenhum item encontrado!!</font></td>"));
		assertFalse(html.contains("linkNav"));
	}

	/** Valores do POST com aspas saem escapados nos links e no JavaScript dos botões. */
	@Test
	public void valoresEscapados() throws Exception {
		req.setMethod("POST");
		req.addParameter("CancelUrl", "/menu.jsp?x=\"1\"");
		req.setParameter("AppName", "Teste'Transacao");
		trans.setProperty("OkTrans", "Fim");
		String html = Mantab.getMantabHtml(req, new Viewer(trans, "/portal/result.jsp"));
		// The quotes of the posted CancelUrl must come out as &quot; entities, never raw.
		assertTrue(html.contains("CancelUrl=/menu.jsp?x=&quot;1&quot;"));
		assertFalse(html.contains("x=\"1"));
		// The apostrophe in AppName is expected as a backslash plus &#39; inside the single-quoted
		// JavaScript URL of the OkTrans button.
		assertTrue(html.contains("'/portal/trans.jsp?AppName=Teste\\&#39;Transacao&TransId=Fim&token="));
	}

	/** Sem documento de entrada, a tabela sai do resultado; ícones com só um dos códigos de conjunto. */
	@Test
	public void semFonteECodConjunto() throws Exception {
		trans.setSource(null);
		// With no source document the header titles come from the result's fields, as plain text
		// rather than sort links.
		assertTrue(Mantab.getMantabSourceHtml(req, new Viewer(trans, "/portal/result.jsp")).contains("<font class=\"fontTableTitle\">Código</font>"));

		trans.setProperty("IconTrans1", "Detalhe");
		trans.setProperty("IconColumnView", "1");
		Document item = new Document("Item");
		item.setField("CodConjuntoIE", "7");
		String tr = Mantab.getTr(req, item, trans.getProperties(), "/portal/default.jsp?AppName=TesteTransacao&TransId=", new Vector(), new Vector(), 0);
		// The expected call swaps the given /portal/default.jsp base for
		// /portal/cleanProcessMenu.jsp, takes 1 from IconColumnView and places 7 from
		// CodConjuntoIE, with zeros in the last two positions since the item has no other code.
		assertTrue(tr.contains("atribuirCodConjunto('/portal/cleanProcessMenu.jsp?AppName=TesteTransacao&TransId=Detalhe',1,7,0,0)"));
	}

	/** Ocorrências no documento de entrada: colunas editáveis, botão de redirecionar; colunas com largura e alinhamento. */
	@Test
	public void fonteEColunas() throws Exception {
		trans.setProperty("RedirectTrans", "Destino");
		// Using the result as the source makes the source occurrences the rows; only the Editable
		// codigo header is expected as a link, not nome.
		trans.setSource(trans.getResult());
		String html = Mantab.getMantabSourceHtml(req, new Viewer(trans, "/portal/result.jsp"));
		assertTrue(html.contains(">Código</a>"));
		assertFalse(html.contains(">nome</a>"));
		assertTrue(html.contains("class=\"trLink\" href=\"" + link(TRANS + VOLTA + "Editar&codigo=2") + "\">2</a>"));
		// RedirectTrans adds a button whose onClick goes to the checksum link of the Destino
		// transaction.
		assertTrue(html.contains("onClick=\"window.location= '" + link(TRANS + "AppName=TesteTransacao&TransId=Destino") + "'\">"));

		DocumentEx itens = (DocumentEx) trans.getResult().getDocument("Itens");
		String colunas = Mantab.getTableColumns(req, itens.getOccur(0), new Vector(itens.getFields()), "/x.jsp?a=1", false, 30, "center");
		// Width 30 and center apply to every cell; occurrence 0 is expected to start with codigo
		// 2, the key of Dois, first by nome.
		assertTrue(colunas.startsWith("\n<td align=\"center\" width=\"30%\"><font class=\"fontValue\">2&nbsp;</font></td>"));
	}
}
