/*
 * Exercises Default's URL helpers against a Spring MockHttpServletRequest set up in requisicao.
 * The tests cover reading and removing query parameters, the return URL built from the request,
 * its UrlAdicional parameter and a document's editable fields, the default link for a Viewer, the
 * POST redirect case and checksum tokens. JUnit creates a new instance for each test method, so
 * every test starts from a freshly built request.
 */
package br.gov.se.sefaz.util.jsp;

import static org.junit.Assert.*;

import br.com.infonet.system.Document;
import br.com.infonet.system.DocumentEx;
import br.com.infonet.system.FieldEx;
import br.com.infonet.view.html.Viewer;
import br.gov.se.sefaz.trans.Transacao;
import br.gov.se.sefaz.util.Util;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class DefaultTest {

	private MockHttpServletRequest req = new MockHttpServletRequest("GET", "/portal/trans.jsp");

	@Before
	public void requisicao() {
		// The mock does not derive parameters from the query string, so the same pairs are also
		// added one by one below; the query keeps a=9 while UrlAdicional carries a=1;b=2.
		req.setQueryString("AppName=Fisco&TransId=Lista&a=9");
		req.addParameter("AppName", "Fisco");
		req.addParameter("TransId", "Lista");
		req.addParameter("a", "9");
		req.addParameter("UrlAdicional", "a=1;b=2");
		// The session's UserId is the third input of the checksum token checked in checkSum.
		req.getSession().setAttribute("UserId", "12345678901");
	}

	/** Parâmetros de URL, a URL de volta (com UrlAdicional e campos do documento) e o link padrão. */
	@Test
	public void links() throws Exception {
		assertEquals("2", Default.getParam("a=1&b=2", "b"));
		// The four-argument form takes the pair separator, here ';' instead of the default '&'.
		assertEquals("2", Default.getParam("a=1;b=2", "b", null, ";"));
		assertNull(Default.getParam("a=1&b=2", "c"));
		assertEquals("a=1&c=3", Default.removeParam("a=1&b=2&c=3", "b"));
		// Removing the first pair also drops the '&' that followed it.
		assertEquals("b=2", Default.removeParam("a=1&b=2", "a"));
		assertEquals(Arrays.asList("a", "b"), Default.getParams("a=1;b=2", null, ";"));

		Document src = new Document("Filtro");
		src.setProperty("Editable", "Sim");
		FieldEx cpf = new FieldEx("cpf");
		cpf.setProperty("Editable", "Sim");
		cpf.setObject("123");
		src.addField(cpf);
		String volta = "/portal/trans.jsp?AppName=Fisco&TransId=Lista&Option=Process&cpf=123&a=1&b=2";
		// Expected order: AppName and TransId from the request, Option=Process, cpf=123 from the
		// editable field, then a=1&b=2 from UrlAdicional with ';' turned into '&'; the query's a=9
		// is left out.
		assertEquals(volta, Default.getUrl("RequestUrl", src, req));

		Transacao trans = new Transacao();
		trans.setSource(src);
		trans.setResult(new DocumentEx("Saida"));
		Viewer viewer = new Viewer(trans, "/portal/result.jsp");
		// Inside the default link the return URL is expected with ';' separators, since it travels
		// as the value of one parameter.
		volta = volta.replace('&', ';');
		assertEquals("/portal/result.jsp?a=1&b=2&UrlAdicional=a=1;b=2&RedirectUrl=" + volta + "&CancelUrl=" + volta + "&AppName=Fisco&TransId=",
				Default.getDefaultLink(req, viewer, true));

		// The text "null" counts as no UrlAdicional, so getUrl falls back to the request URI and
		// its original query, a=9 included.
		req.setParameter("UrlAdicional", "null");
		assertEquals("/portal/trans.jsp?AppName=Fisco&TransId=Lista&a=9", Default.getUrl("RequestUrl", null, req));
		// The two-argument form is expected to start from the request's own page, not the Viewer's
		// result page.
		assertTrue(Default.getDefaultLink(req, viewer).startsWith("/portal/trans.jsp?RedirectUrl="));
	}

	/** Num POST, a RedirectUrl recebida segue na URL de volta; sem TransId, a URL sai sem erro. */
	@Test
	public void voltaDoPost() throws Exception {
		req.setMethod("POST");
		req.addParameter("RedirectUrl", "/portal/menu.jsp");
		// The POST parameters rebuild the query (TransId=Lista, a=1&b=2 from UrlAdicional) and the
		// received RedirectUrl is appended last.
		assertEquals("/portal/trans.jsp?AppName=Fisco&TransId=Lista&a=1&b=2&RedirectUrl=/portal/menu.jsp",
				Default.getCancelRedirectUrl("RedirectUrl", null, req, true));
		req.removeParameter("TransId");
		// A missing TransId is expected as the literal text TransId=null, not as an exception.
		assertEquals("/portal/trans.jsp?AppName=Fisco&TransId=null&a=1&b=2", Default.getUrl("RequestUrl", null, req));
	}

	/** O token é o de Util.getCheckSumToken para a query, o id da sessão e o UserId da sessão. */
	@Test
	public void checkSum() {
		// The query is passed already encoded (space as %20), as getCheckSumURL is expected to
		// encode it before computing the token.
		String token = Util.getCheckSumToken(req.getSession().getId(), "x=1%20b", "12345678901");
		assertEquals("/p.jsp?x=1%20b&token=" + token, Default.getCheckSumURL(req, "/p.jsp?x=1 b"));
		assertEquals(token, Default.getCheckSumToken(req, "x=1%20b"));
	}
}
