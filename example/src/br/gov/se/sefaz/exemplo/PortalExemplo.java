/*
 * Runs an embedded Jetty server on the loopback interface and serves three paths from a single
 * servlet: transactions, one-pass background processes and small SVG icons. main seeds the sample
 * data before the server starts. For /portal, the user id and a library Session are kept in the
 * HTTP session. Definicao supplies the class, properties and documents, and request parameters
 * fill the source fields. After executar, the reply is a PDF, a file download or an HTML page
 * ending in a form that runs the transaction again. Any exception in doGet becomes an HTML error
 * page.
 */
package br.gov.se.sefaz.exemplo;

import br.com.infonet.backgroundprocess.BackgroundProcess;
import br.com.infonet.security.trans.util.SessionTransaction;
import br.com.infonet.security.util.Debugger;
import br.com.infonet.security.util.GerenciadorParametros;
import br.com.infonet.system.Field;
import br.com.infonet.system.FieldEx;
import br.com.infonet.system.Transaction;
import br.com.infonet.system.session.Session;
import br.com.infonet.system.trans.TransactionAbortException;
import br.com.infonet.util.ConfigFile;
import br.com.infonet.view.html.Viewer;
import br.gov.se.sefaz.background.TransacaoBackground;
import br.gov.se.sefaz.background.arquivo.EfetuarDownloadConsultaBackground;
import br.gov.se.sefaz.relatorios.TransacaoRelatorio;
import br.gov.se.sefaz.util.jsp.Mantab;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRProperties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Portal de exemplo: faz a parte do portal que hospeda as transações e os processos background da
 * biblioteca, em http://127.0.0.1:&lt;porta&gt; (-Dportal.porta=..., ou [PortalExemplo] Porta; 8080).
 * /portal?AppName=..&amp;TransId=..[&amp;campo=valor...] executa a transação definida em
 * definicoes/&lt;AppName&gt;.def; /background?Process=&lt;nome&gt; executa uma passagem do processo
 * definido em definicoes/background.def. O usuário vem do parâmetro UserId, guardado na sessão HTTP
 * (não há login).
 */
public class PortalExemplo extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Compared with the transaction's ResultJsp property to choose the Mantab renderer over the
	 * generic viewer.
	 */
	private static final String MANTAB = "/iBusinessPortal/jsp/templates/Mantab/Mantab.jsp";
	private static final String USUARIO_EXEMPLO = "12345678909";
	/**
	 * The user whose sample file carregarExemplo backdates beyond the expiry period.
	 */
	private static final String USUARIO_INATIVO = "98765432100";
	/**
	 * Inlined into the head of every page that pagina writes.
	 */
	private static final String ESTILO = "body{font-family:sans-serif;font-size:14px}table{border-collapse:collapse}td{padding:2px 6px}"
			+ ".trTableTitle{background:#25508a}.trTableTitle td,.fontTableTitle{color:#fff;font-weight:bold}.trTablePar{background:#e8eef7}"
			+ ".fontLabel{font-weight:bold}.pgAtualNav{background:#25508a}.fontPgAtualNav{color:#fff}.erro{color:#b00}form{margin-bottom:1em}";

	public static void main(String[] args) throws Exception {
		// Lets the AWT-based report filling and PDF export run without a display.
		System.setProperty("java.awt.headless", "true");
		carregarExemplo();
		// The portal.porta system property wins over the configured Porta, and 8080 is used when
		// neither is set. A non-numeric configured value throws NumberFormatException.
		int porta = Integer.getInteger("portal.porta", Integer.parseInt(ConfigFile.getValue("PortalExemplo", "Porta", "8080"))).intValue();
		Server servidor = new Server();
		ServerConnector conector = new ServerConnector(servidor);
		conector.setHost("127.0.0.1");
		conector.setPort(porta);
		servidor.addConnector(conector);
		// SESSIONS turns on the HttpSession that portal uses to keep UserId and the library
		// Session.
		ServletContextHandler contexto = new ServletContextHandler(ServletContextHandler.SESSIONS);
		contexto.addServlet(PortalExemplo.class, "/portal");
		contexto.addServlet(PortalExemplo.class, "/background");
		contexto.addServlet(PortalExemplo.class, "/images/*");
		servidor.setHandler(contexto);
		servidor.start();
		Debugger.log("PortalExemplo", "http://127.0.0.1:" + porta + "/portal?AppName=Exemplo&TransId=ListarFeriados&UserId=" + USUARIO_EXEMPLO);
		// Blocks main until the server stops.
		servidor.join();
	}

	/**
	 * Os feriados de exemplo, o .jrxml na pasta de relatórios e um arquivo de consulta expirado de
	 * um usuário sem uso há mais de DiasExpiracao dias (arquivo e pastas antigos).
	 */
	private static void carregarExemplo() throws Exception {
		Connection conexao = ((DataSource) new InitialContext().lookup("SefazPool")).getConnection();
		try {
			// The database's RUNSCRIPT command loads the holiday script from the classpath. The
			// connection is closed in finally, even if the script fails.
			conexao.createStatement().execute("RUNSCRIPT FROM 'classpath:/exemplo/feriados.sql' CHARSET 'UTF-8'");
		} finally {
			conexao.close();
		}
		File relatorios = new File(GerenciadorParametros.getReportsDir());
		relatorios.mkdirs();
		// Report compilation writes its temporary files into the reports folder.
		JRProperties.setProperty(JRProperties.COMPILER_TEMP_DIR, relatorios.getPath());
		if (Thread.currentThread().getContextClassLoader() instanceof URLClassLoader) {
			// sob mvn exec:java o java.class.path é o do Maven: o javac dos relatórios recebe o do programa
			URL[] urls = ((URLClassLoader) Thread.currentThread().getContextClassLoader()).getURLs();
			StringBuilder classpath = new StringBuilder();
			for (int i = 0; i < urls.length; i++) {
				classpath.append(File.pathSeparator).append(new File(urls[i].toURI()));
			}
			JRProperties.setProperty(JRProperties.COMPILER_CLASSPATH, classpath.substring(1));
		}
		// Removes any compiled report left by an earlier run, so the folder holds only the fresh
		// .jrxml copy.
		new File(relatorios, "Feriados.jasper").delete();
		Files.copy(PortalExemplo.class.getResourceAsStream("/relatorios/Feriados.jrxml"), new File(relatorios, "Feriados.jrxml").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		File expirado = new File(ConfigFile.getValue("ConsultaBackground", "DirRaiz", "consultas"), USUARIO_INATIVO + "/Exemplo/FeriadosExpirado.txt");
		expirado.getParentFile().mkdirs();
		Files.write(expirado.toPath(), "Arquivo de exemplo já expirado.\n".getBytes("UTF-8"));
		// One day past the expiry period: with DiasExpiracao 7, the file is dated 8 days, or
		// 691,200,000 ms, ago. The 24L keeps the product in long arithmetic.
		int dias = Integer.parseInt(ConfigFile.getValue("ConsultaBackground", "DiasExpiracao", "7")) + 1;
		long antes = System.currentTimeMillis() - dias * 24L * 60 * 60 * 1000;
		// The file, its Exemplo folder and the user folder are all backdated, so each of them
		// reads as older than the expiry date.
		expirado.setLastModified(antes);
		expirado.getParentFile().setLastModified(antes);
		expirado.getParentFile().getParentFile().setLastModified(antes);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doGet(req, resp);
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// This must run before any parameter is read, or the UTF-8 setting has no effect on the
		// decoding.
		req.setCharacterEncoding("UTF-8");
		try {
			if (req.getServletPath().equals("/images")) {
				resp.setContentType("image/svg+xml");
				resp.getWriter().write("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"16\" height=\"16\"><text x=\"2\" y=\"14\" font-size=\"16\" fill=\"#b00\">"
						+ (req.getPathInfo().startsWith("/new") ? "+" : "&#215;") + "</text></svg>");
			} else if (req.getServletPath().equals("/background")) {
				background(req, resp);
			} else {
				portal(req, resp);
			}
		} catch (Exception e) {
			// Walks the cause chain. If a TransactionAbortException is found, only its message is
			// shown and no stack trace is printed. Otherwise the trace is printed and the
			// exception's text is shown.
			Throwable abortada = e;
			while (abortada != null && !(abortada instanceof TransactionAbortException)) {
				abortada = abortada.getCause();
			}
			if (abortada == null) {
				e.printStackTrace();
			}
			pagina(resp, "Erro", "<p class=\"erro\">" + escape(String.valueOf(abortada != null ? abortada.getMessage() : e)) + "</p>");
		}
	}

	private void portal(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		HttpSession sessaoHttp = req.getSession(true);
		String usuario = req.getParameter("UserId");
		if (usuario != null) {
			// Only word characters are accepted. A valid value is stored in the session, so later
			// requests can leave UserId out.
			if (!usuario.matches("\\w+")) {
				throw new TransactionAbortException("UserId inválido.");
			}
			sessaoHttp.setAttribute("UserId", usuario);
		}
		usuario = (String) sessaoHttp.getAttribute("UserId");
		// One library Session per HTTP session, reused across requests. This is how relatorio
		// finds the report that the transaction left behind.
		Session sessao = (Session) sessaoHttp.getAttribute("Session");
		if (sessao == null) {
			sessao = new Session();
			sessaoHttp.setAttribute("Session", sessao);
		}
		String appName = req.getParameter("AppName");
		String transId = req.getParameter("TransId");
		// Each call returns fresh documents, so the field values set below never carry over into
		// another request.
		Definicao def = Definicao.ler(appName, transId);
		if (def == null) {
			throw new TransactionAbortException("Transação não definida: AppName=" + appName + ", TransId=" + transId + ".");
		}
		// Checked after the definition, so an unknown transaction is reported first.
		if (usuario == null) {
			throw new TransactionAbortException("Usuário não informado: acrescente UserId=... ao endereço.");
		}
		// The class needs an accessible no-argument constructor and must be a SessionTransaction,
		// or a ClassCastException is thrown.
		SessionTransaction trans = (SessionTransaction) Class.forName(def.classe).getDeclaredConstructor().newInstance();
		trans.setId(transId);
		trans.setAppName(appName);
		trans.setUserId(usuario);
		trans.setSession(sessao);
		// Properties from the definition are added over any the instance already holds.
		trans.getProperties().putAll(def.propriedades);
		for (Iterator it = def.source.getFields(true).iterator(); it.hasNext();) {
			Field campo = (Field) it.next();
			// Only fields with a matching request parameter are overwritten. The others keep the
			// value from the definition, which includes unchecked checkboxes, since those send
			// nothing.
			if (req.getParameter(campo.getName()) != null) {
				campo.setObject(req.getParameter(campo.getName()));
			}
		}
		trans.setSource(def.source);
		trans.setResult(def.result);
		trans.executar();

		// A report transaction gets a PDF built from the session, the download transaction streams
		// its file, and every other transaction gets an HTML page.
		if (trans instanceof TransacaoRelatorio) {
			relatorio(sessao, resp);
		} else if (trans instanceof EfetuarDownloadConsultaBackground) {
			File arquivo = new File(String.valueOf(trans.getResult().getObject("FilePath")));
			resp.setContentType("application/octet-stream");
			// Only the file's own name is sent, not its folder path.
			resp.setHeader("Content-Disposition", "attachment; filename=\"" + arquivo.getName() + "\"");
			resp.setContentLengthLong(arquivo.length());
			Files.copy(arquivo.toPath(), resp.getOutputStream());
		} else {
			Viewer viewer = new Viewer(trans, req.getRequestURI());
			String html = MANTAB.equals(trans.getProperty("ResultJsp")) ? Mantab.getMantabHtml(req, viewer) : viewer.getShowHtml(trans.getResult());
			String mensagem = trans.getMessage().equals("") ? "" : "<p>" + escape(trans.getMessage()) + "</p>";
			pagina(resp, transId, mensagem + formulario(req, trans) + html);
		}
	}

	/** O relatório deixado na sessão por TransacaoRelatorio, preenchido sobre o SefazPool, em PDF. */
	private static void relatorio(Session sessao, HttpServletResponse resp) throws Exception {
		Connection conexao = ((DataSource) new InitialContext().lookup("SefazPool")).getConnection();
		try {
			JasperPrint impressao = JasperFillManager.fillReport((JasperReport) sessao.getValue("JasperReport"), (Map) sessao.getValue("JasperParams"), conexao);
			byte[] pdf = JasperExportManager.exportReportToPdf(impressao);
			resp.setContentType("application/pdf");
			resp.setHeader("Content-Disposition", "inline; filename=\"" + impressao.getName() + ".pdf\"");
			resp.getOutputStream().write(pdf);
		} finally {
			conexao.close();
		}
	}

	/** Uma passagem do processo, uma de cada vez, como o agendador do portal; depois, os arquivos das consultas. */
	private void background(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		// A missing parameter becomes the text "null". Only the part after the last dot is kept,
		// so "a.b.GerarArquivo" becomes "GerarArquivo".
		String nome = String.valueOf(req.getParameter("Process"));
		nome = nome.substring(nome.lastIndexOf('.') + 1);
		Definicao def = Definicao.ler("background", nome);
		if (def == null) {
			throw new TransactionAbortException("Processo background não definido: " + nome + ".");
		}
		BackgroundProcess processo = (BackgroundProcess) Class.forName(def.classe).getDeclaredConstructor().newInstance();
		if (processo instanceof TransacaoBackground) {
			((TransacaoBackground) processo).setSistema("PortalExemplo");
		}
		processo.setProperties(def.propriedades);
		// Locking on the class makes concurrent /background requests run their passes one at a
		// time.
		synchronized (PortalExemplo.class) {
			processo.executar();
		}
		Path raiz = new File(ConfigFile.getValue("ConsultaBackground", "DirRaiz", "consultas")).toPath();
		StringBuilder lista = new StringBuilder();
		if (Files.isDirectory(raiz)) {
			// try-with-resources closes the directory stream. The root folder itself is listed as
			// an empty relative path.
			try (Stream arquivos = Files.walk(raiz)) {
				for (Iterator it = arquivos.iterator(); it.hasNext();) {
					lista.append("<li>").append(escape(raiz.relativize((Path) it.next()).toString())).append("</li>");
				}
			}
		}
		pagina(resp, nome, "<p>" + escape(processo.getDescricao()) + ": uma passagem executada.</p><p>Pastas e arquivos em " + escape(raiz.toString())
				+ ":</p><ul>" + lista + "</ul>");
	}

	/** Os campos editáveis da origem num formulário que executa a transação de novo. */
	private static String formulario(HttpServletRequest req, Transaction trans) {
		StringBuilder campos = new StringBuilder();
		for (Iterator it = trans.getSource().getFields(true).iterator(); it.hasNext();) {
			FieldEx campo = (FieldEx) it.next();
			if (campo.isEditable()) {
				String valor = escape(campo.toString());
				campos.append("<label>").append(escape(campo.getLabel())).append(": <input name=\"").append(campo.getName())
						.append(campo.getViewName().equals("CheckView") ? "\" type=\"checkbox\" value=\"1\"" + (valor.equals("1") ? " checked" : "")
								: "\" value=\"" + valor + "\"").append("></label><br>");
			}
		}
		// Returns an empty string when no field is editable. The hidden AppName and TransId send
		// the form back to the same definition, while UserId comes from the session.
		return (campos.length() == 0) ? "" : "<form action=\"" + req.getRequestURI() + "\"><input type=\"hidden\" name=\"AppName\" value=\""
				+ escape(trans.getAppName()) + "\"><input type=\"hidden\" name=\"TransId\" value=\"" + escape(trans.getId()) + "\">" + campos
				+ "<input type=\"submit\" value=\"Executar\"></form>";
	}

	private static void pagina(HttpServletResponse resp, String titulo, String corpo) throws IOException {
		// The title is escaped but corpo is written as is, so each caller escapes its own text
		// inside corpo.
		resp.setContentType("text/html; charset=UTF-8");
		resp.getWriter().write("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + escape(titulo) + "</title><style>" + ESTILO
				+ "</style></head><body><h3>" + escape(titulo) + "</h3>" + corpo + "</body></html>");
	}

	private static String escape(String texto) {
		// '&' is replaced first, so the entities added by the later replacements are not escaped a
		// second time.
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
