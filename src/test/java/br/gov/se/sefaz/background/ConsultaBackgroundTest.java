/*
 * Exercises the background query flow end to end. A request transaction records a pending row in
 * consulta_background and writes its SQL to a file under DirRaiz/SQL. The generator, limited by an
 * hour window, turns pending rows into a zipped fixed-width text file under DirRaiz/user/system.
 * The download transactions list and serve only files from the user's own folder, and the cleanup
 * job removes expired files. Before each test, a fresh ini file pointing at a temporary root is
 * written into sefaz.config and the table is emptied through the SefazPool connection.
 */
package br.gov.se.sefaz.background;

import static org.junit.Assert.*;

import br.com.infonet.database.Row;
import br.com.infonet.security.trans.util.SessionTransaction;
import br.com.infonet.system.Document;
import br.com.infonet.system.DocumentEx;
import br.com.infonet.system.FieldEx;
import br.com.infonet.system.session.Session;
import br.com.infonet.system.trans.TransactionAbortException;
import br.com.infonet.util.Data;
import br.gov.se.sefaz.background.arquivo.*;
import br.gov.se.sefaz.background.consulta.ConsultaBackgroundArquivoSQL;

import java.io.*;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.Properties;
import java.util.zip.ZipFile;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class ConsultaBackgroundTest {

	/**
	 * TemporaryFolder gives each test its own directory and deletes it afterwards, so files from
	 * one test never reach another.
	 */
	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();
	/**
	 * Root directory written as DirRaiz; every path the tests check is built relative to it.
	 */
	private File raiz;

	/** A consulta da aplicação: o sistema vem da propriedade IdSistema, os campos da aba "Campos". */
	public static class Consulta extends ConsultaBackgroundArquivoSQL {
		/**
		 * When pedir sets no IdSistema property, the id set here is whatever getProperty returns
		 * for a missing key, and the test expects the request to abort with "O ID do sistema não
		 * foi informado!".
		 */
		public void initializeTransaction() {
			setIdSistema(getProperty("IdSistema"));
		}
		protected String montaQuery(Document source) {
			// The query is fixed, with one text column and one NUMBER(10,2) column; the generation
			// test expects the value 7.5 to come out as 7, the separator and 50.
			return "SELECT 'Ana' AS Nome, CAST(7.5 AS NUMBER(10,2)) AS vlTotal FROM DUAL";
		}
		protected String getLabelETamanhoCampos(Document source) {
			// Labels and sizes are taken from the "Campos" subdocument that pedir builds.
			return getLabelETamanhoCampos(source, "Campos");
		}
	}

	@Before
	public void preparar() throws Exception {
		raiz = pasta.newFolder("raiz");
		File ini = pasta.newFile("sefaz.ini");
		// DiasExpiracao = 7 is the limit that limpezaDosExpirados exceeds by backdating files
		// eight days.
		Files.write(ini.toPath(), ("[ConsultaBackground]\nDirRaiz = " + raiz + "/\nDiasExpiracao = 7\n").getBytes());
		System.setProperty("sefaz.config", ini.getPath());
		// Emptying the table makes linha(usuario) see only rows created by the current test.
		sql("DELETE FROM consulta_background");
	}

	@After
	public void limpar() {
		// Clearing the property stops this test's ini file from being read by later test classes.
		System.clearProperty("sefaz.config");
	}

	@Test
	public void pedidoGravaSolicitacaoPendenteEArquivoSQL() throws Exception {
		pedir("ana", "SIS", "1");
		Row r = linha("ana");
		assertEquals("SIS", r.get("cbk_cdsistema"));
		assertNull(r.get("cbk_cdsituacao"));
		// Only fields marked "1" enter the lists: Cidade, always marked "0", is absent, and each
		// label and size is followed by a comma.
		assertEquals("Nome,vlTotal,", r.get("cbk_lstlabelcampos"));
		assertEquals("10,12,", r.get("cbk_lsttamcampos"));
		// The SQL file holds the stored cbk_sql followed by a newline.
		assertEquals(r.get("cbk_sql") + "\n", ler(new FileInputStream(new File(raiz, "SQL/" + r.get("cbk_nmarquivosql")))));
		try {
			pedir("bia", null, "1");
			fail();
		} catch (TransactionAbortException e) {
			assertEquals("O ID do sistema não foi informado!", e.getMessage());
		}
		// Even with every field marked "0", the request is still recorded for the system.
		pedir("bia", "SIS", "0");
		assertEquals("SIS", linha("bia").get("cbk_cdsistema"));
	}

	@Test
	public void geracaoDentroDoHorario() throws Exception {
		// início igual ao fim: toda hora está dentro; fora, só as horas entre o fim e o início
		pedir("bia", "SIS", "1");
		// With its SQL file deleted, bia's request is expected to end in situation 2 rather than
		// the success value 3.
		new File(raiz, "SQL/" + linha("bia").get("cbk_nmarquivosql")).delete();
		// Per the comment above, start hour equal to end hour makes every hour count as inside the
		// window.
		gerar(0, 0);
		assertEquals("2", String.valueOf(linha("bia").get("cbk_cdsituacao")));

		pedir("ana", "SIS", "1");
		int hora = Integer.parseInt(new Data().toString("HH"));
		// For example, at 10h the window runs from 12 to 9, which leaves the current hour outside,
		// so ana's row stays pending with a null situation.
		gerar(hora + 2, hora - 1);
		assertNull(linha("ana").get("cbk_cdsituacao"));

		gerar(0, 0);
		Row r = linha("ana");
		assertEquals("3", String.valueOf(r.get("cbk_cdsituacao")));
		assertNotNull(r.get("cbk_dtfimexecucao"));
		// A successful run removes both the SQL file and the user's temporary folder Temp/ana/SIS.
		assertFalse(new File(raiz, "SQL/" + r.get("cbk_nmarquivosql")).exists());
		assertFalse(new File(raiz, "Temp/ana/SIS").exists());
		String txt = (String) r.get("cbk_nmarquivo");
		// The zip is named after cbk_nmarquivo with .txt replaced by .zip, and holds an entry with
		// the .txt name.
		ZipFile zip = new ZipFile(new File(raiz, "ana/SIS/" + txt.replace(".txt", ".zip")));
		// The decimal separator is read from the default locale, so the expected text holds under
		// any locale.
		String valor = "7" + new DecimalFormatSymbols().getDecimalSeparator() + "50";
		// The expected widths are 12 and 14, two more than the sizes 10 and 12. Nome is
		// left-aligned and vlTotal right-aligned, and each line ends with four spaces and "\n".
		assertEquals(String.format("%-12s%14s    \n%-12s%14s    \n", "Nome", "vlTotal", "Ana", valor),
				ler(zip.getInputStream(zip.getEntry(txt))));
		zip.close();
	}

	@Test
	public void geracaoComValorDeMaisDeDuasCasas() throws Exception {
		pedir("ana", "SIS", "1");
		// The stored SQL is replaced so the value has three decimal places: 7.555.
		sql("UPDATE consulta_background SET cbk_sql = 'SELECT ''Ana'' AS Nome, 7.555 AS vlTotal FROM DUAL'");
		gerar(new GerarArquivoConsultaBackground() {
			// The override hands the raw column value to the writer, yet the test expects the line
			// to end in 7, the separator and 56, which is rounded to two places.
			protected Object getValorCampo(String nomeCampo, Row linha) {
				return linha.get(nomeCampo);
			}
		}, 0, 0);
		Row r = linha("ana");
		assertEquals("3", String.valueOf(r.get("cbk_cdsituacao")));
		String txt = (String) r.get("cbk_nmarquivo");
		ZipFile zip = new ZipFile(new File(raiz, "ana/SIS/" + txt.replace(".txt", ".zip")));
		assertTrue(ler(zip.getInputStream(zip.getEntry(txt))).contains("7" + new DecimalFormatSymbols().getDecimalSeparator() + "56    \n"));
		zip.close();
	}

	@Test
	public void listaDeDownload() throws Exception {
		File rel = arquivo("ana/SIS/rel.zip");
		Document occ = executar(new DownloadArquivoConsultaBackground(), "ana", "AppNameOrigem", "SIS").getOccur(0);
		assertEquals("rel.zip", occ.getObject("NomeArquivo"));
		assertEquals(rel.getParent(), occ.getObject("SubDiretorio"));
		// The file written by arquivo is one byte long, which is listed as "1b".
		assertEquals("1b", occ.getObject("Tamanho"));
		assertEquals(new Data().toString(), occ.getObject("Data"));
		// In order, the three checks are: an unknown system, a blank system name, and
		// "../bia/SIS". The last must not list bia's file even though that file exists.
		erro(new DownloadArquivoConsultaBackground(), "Nenhum arquivo de download disponível!", "AppNameOrigem", "OUTRO");
		erro(new DownloadArquivoConsultaBackground(), "Nome do sistema de origem não informado!", "AppNameOrigem", " ");
		arquivo("bia/SIS/rel.zip");
		erro(new DownloadArquivoConsultaBackground(), "Nenhum arquivo de download disponível!", "AppNameOrigem", "../bia/SIS");
	}

	@Test
	public void downloadSoDaPastaDoUsuario() throws Exception {
		String dir = raiz + "/ana/SIS";
		assertEquals(dir + "/rel.zip", executar(new EfetuarDownloadConsultaBackground(), "ana",
				"SubDiretorio", dir, "NomeArquivo", "rel.zip").getObject("FilePath"));
		String msg = "Arquivo não disponível para download!";
		// Two paths are rejected: one that climbs out of ana's folder with "..", and a sibling
		// folder "anab" whose name only begins with the user's name.
		erro(new EfetuarDownloadConsultaBackground(), msg, "SubDiretorio", dir + "/../../bia/SIS", "NomeArquivo", "rel.zip");
		erro(new EfetuarDownloadConsultaBackground(), msg, "SubDiretorio", raiz + "/anab/SIS", "NomeArquivo", "rel.zip");
	}

	@Test
	public void limpezaDosExpirados() throws Exception {
		File velho = arquivo("ana/SIS/velho.zip"), novo = arquivo("bia/SIS/novo.zip"), sql = arquivo("SQL/velho.sql");
		File[] antigos = { velho, velho.getParentFile(), new File(raiz, "ana"), novo.getParentFile(),
				new File(raiz, "bia"), sql, sql.getParentFile() };
		for (int i = 0; i < antigos.length; i++) {
			// Files and folders are backdated eight days, past the seven-day limit; novo.zip
			// itself keeps its current time.
			antigos[i].setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
		}
		new LimparArquivoConsultaBackground().executar();
		// The test expects ana's expired folder to be removed, bia's recent file to stay, the old
		// SQL file to go, and the SQL folder itself to remain.
		assertFalse(velho.getParentFile().exists());
		assertTrue(novo.exists());
		assertFalse(sql.exists());
		assertTrue(sql.getParentFile().exists());
	}

	/**
	 * The flag "marca" marks Nome and vlTotal for selection; Cidade is always unmarked.
	 */
	private void pedir(String usuario, String idSistema, String marca) throws Exception {
		Consulta c = new Consulta();
		if (idSistema != null) {
			c.setProperty("IdSistema", idSistema);
		}
		Document campos = new Document("Campos");
		campos.addField(campo("ckNome", "Nome", "10", marca));
		campos.addField(campo("ckvlTotal", "vlTotal", "12", marca));
		campos.addField(campo("ckCidade", "Cidade", "20", "0"));
		Document fonte = new Document("Consulta");
		fonte.addDocument(campos);
		executar(c, usuario, fonte);
	}

	private void gerar(int horaInicial, int horaFinal) throws Exception {
		gerar(new GerarArquivoConsultaBackground(), horaInicial, horaFinal);
	}

	/**
	 * The generator is run for system CORPORATIVO, with the hour window passed as the HORAINICIAL
	 * and HORAFINAL properties.
	 */
	private void gerar(GerarArquivoConsultaBackground g, int horaInicial, int horaFinal) throws Exception {
		g.setSistema("CORPORATIVO");
		Properties p = new Properties();
		p.setProperty("HORAINICIAL", String.valueOf(horaInicial));
		p.setProperty("HORAFINAL", String.valueOf(horaFinal));
		g.setProperties(p);
		g.executar();
	}

	private static FieldEx campo(String nome, String label, String tamanho, String valor) {
		FieldEx f = new FieldEx(nome);
		f.setProperty("Label", label);
		f.setProperty("Tamanho", tamanho);
		f.setObject(valor);
		return f;
	}

	/**
	 * Arguments are name and value pairs; an odd count throws ArrayIndexOutOfBoundsException at
	 * campos[i + 1].
	 */
	private DocumentEx executar(SessionTransaction t, String usuario, String... campos) throws Exception {
		Document fonte = new Document("Entrada");
		for (int i = 0; i < campos.length; i += 2) {
			fonte.addField(campo(campos[i], campos[i], "", campos[i + 1]));
		}
		return executar(t, usuario, fonte);
	}

	private DocumentEx executar(SessionTransaction t, String usuario, Document fonte) throws Exception {
		t.setId("T1");
		t.setAppName("SIS");
		t.setUserId(usuario);
		t.setSession(new Session());
		t.setSource(fonte);
		DocumentEx saida = new DocumentEx("Saida");
		// The result is given the four fields that the download listing fills for each file.
		String[] nomes = { "NomeArquivo", "SubDiretorio", "Tamanho", "Data" };
		for (int i = 0; i < nomes.length; i++) {
			saida.addField(new FieldEx(nomes[i]));
		}
		t.setResult(saida);
		t.executar();
		return saida;
	}

	private void erro(SessionTransaction t, String msg, String... campos) throws Exception {
		try {
			executar(t, "ana", campos);
			fail(msg);
		} catch (TransactionAbortException e) {
			assertEquals(msg, e.getMessage());
		}
	}

	private File arquivo(String nome) throws IOException {
		File f = new File(raiz, nome);
		f.getParentFile().mkdirs();
		// One byte "x" is written, which is where the "1b" size comes from.
		Files.write(f.toPath(), "x".getBytes());
		return f;
	}

	private static String ler(InputStream in) throws IOException {
		try {
			// ISO-8859-1 maps each byte to one char, so file contents compare byte for byte.
			return new String(in.readAllBytes(), "ISO-8859-1");
		} finally {
			in.close();
		}
	}

	private static Row linha(String usuario) throws Exception {
		Iterator it = sql("SELECT * FROM consulta_background WHERE cbk_cdusuario = '" + usuario + "'").iterator();
		return it.hasNext() ? (Row) it.next() : null;
	}

	private static java.util.Collection sql(String comando) throws Exception {
		Connection c = ((DataSource) new InitialContext().lookup("SefazPool")).getConnection();
		try {
			Statement st = c.createStatement();
			// execute returns true only for statements that produce a result set, so DELETE and
			// UPDATE return null.
			return st.execute(comando) ? Row.lerLinhas(st.getResultSet()) : null;
		} finally {
			c.close();
		}
	}
}
