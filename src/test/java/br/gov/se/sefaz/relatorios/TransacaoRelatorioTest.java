/*
 * Runs TransacaoRelatorio against a temporary ReportsDir. The test copies a .jrxml there, expects
 * it to be compiled to .jasper with the SQL of the "Relatorio" SQLBean, and expects the report and
 * its parameters to be left in the session. It then fills the report on the SefazPool connection
 * to check the data. Before each test, an ini naming the folder is written into sefaz.config, and
 * the property is cleared afterwards.
 */
package br.gov.se.sefaz.relatorios;

import static org.junit.Assert.*;

import br.com.infonet.system.Document;
import br.com.infonet.system.DocumentEx;
import br.com.infonet.system.session.Session;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Locale;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransacaoRelatorioTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	@Before
	public void configurar() throws Exception {
		File ini = pasta.newFile("sefaz.ini");
		// ReportsDir is written without a trailing separator; the test expects the parameter to
		// gain one.
		Files.write(ini.toPath(), ("[Relatorios]\nReportsDir = " + pasta.getRoot() + "\n").getBytes("UTF-8"));
		System.setProperty("sefaz.config", ini.getPath());
	}

	@After
	public void limpar() {
		System.clearProperty("sefaz.config");
	}

	private TransacaoRelatorio executar(String relatorio) throws Exception {
		TransacaoRelatorio trans = new TransacaoRelatorio();
		trans.setId("Rel");
		trans.setAppName("TesteTransacao");
		trans.setUserId("12345678901");
		trans.setSession(new Session());
		// The report's SQL comes from the named statement "Relatorio".
		trans.setProperty("SQLBean", "Relatorio");
		if (relatorio != null) {
			trans.setProperty("Relatorio", relatorio);
		}
		trans.setSource(new Document("Filtro"));
		// Source and result fields are both expected to appear as report parameters: codigo = "2"
		// and titulo = "Itens".
		trans.getSource().setField("codigo", "2");
		trans.setResult(new DocumentEx("Saida"));
		trans.getResult().setField("titulo", "Itens");
		trans.executar();
		return trans;
	}

	/** Compila o .jrxml com o SQL do SQLBean, carrega o .jasper e deixa relatório e parâmetros na sessão. */
	@Test
	public void compilaCarregaEDeixaNaSessao() throws Exception {
		File jrxml = new File(pasta.getRoot(), "TesteRelatorio.jrxml");
		// The report definition is copied from a classpath resource into ReportsDir.
		Files.copy(getClass().getResourceAsStream("/TesteRelatorio.jrxml"), jrxml.toPath());
		TransacaoRelatorio trans = executar("TesteRelatorio.jasper");
		assertTrue(new File(pasta.getRoot(), "TesteRelatorio.jasper").isFile());
		JasperReport rel = (JasperReport) trans.getSession().getValue("JasperReport");
		assertTrue(rel.getQuery().getText().endsWith("WHERE codigo = $P{codigo}"));
		Map params = (Map) trans.getSession().getValue("JasperParams");
		assertEquals("2", params.get("codigo"));
		assertEquals("Itens", params.get("titulo"));
		// The expected ReportsDir parameter is the folder path plus File.separator.
		assertEquals(pasta.getRoot() + File.separator, params.get("ReportsDir"));
		assertEquals(new Locale("pt", "BR"), params.get("REPORT_LOCALE"));
		Connection con = ((DataSource) new InitialContext().lookup("SefazPool")).getConnection();
		try {
			JasperPrint impressao = JasperFillManager.fillReport(rel, params, con);
			// For codigo 2, the first element of the first page is expected to read "Dois".
			assertEquals("Dois", ((JRPrintText) ((JRPrintPage) impressao.getPages().get(0)).getElements().get(0)).getText());
		} finally {
			con.close();
		}

		// com o .jasper já gerado, só o carrega (sem .jrxml para compilar)
		jrxml.delete();
		// Only the .jasper file is left and a .jrxml name is asked for; the transaction is still
		// expected to load the report.
		assertNotNull(executar("TesteRelatorio.jrxml").getSession().getValue("JasperReport"));
		try {
			// With no Relatorio property, the test expects ExcecaoRelatorio.
			executar(null);
			fail();
		} catch (ExcecaoRelatorio e) {
		}
	}
}
