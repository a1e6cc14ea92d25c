/*
 * Stores, finds and updates background query requests through named SQL of the Corporativo system,
 * and resolves folders and the expiry date from the configuration. persistirConsultaBackground
 * writes the SQL to a file under the SQL folder and then inserts a row.
 * getConsultaBackgroundPendente turns the first row of the pending query back into an entity.
 * registrarExecucao updates the state and times of a request, keyed by nmArquivoSQL. An instance
 * holds only the Credencial named in its log lines.
 */
package br.gov.se.sefaz.corporativo.ng;

import br.com.infonet.database.Row;
import br.com.infonet.util.ConfigFile;
import br.com.infonet.util.Data;
import br.gov.se.sefaz.corporativo.ne.EntidadeConsultaBackground;
import br.gov.se.sefaz.trans.Credencial;
import br.gov.se.sefaz.util.ArquivoTexto;
import br.gov.se.sefaz.util.Debugger;
import br.gov.se.sefaz.util.SQLBeanUtils;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Solicitações de consulta background (tabela CONSULTA_BACKGROUND, SQL nomeado do Corporativo)
 * e as pastas dos arquivos, lidas da seção [ConsultaBackground] da configuração.
 */
public class GerenciadorConsultaBackground {

	private static final String ID_SISTEMA = "Corporativo";
	/**
	 * Serves both as the configuration section read by getPasta and as the log category.
	 */
	private static final String SECAO = "ConsultaBackground";

	private Credencial credencial;

	private GerenciadorConsultaBackground(Credencial credencial) {
		this.credencial = credencial;
	}

	public static GerenciadorConsultaBackground getGerenciadorConsultaBackground(Credencial credencial) {
		// Returns a new instance on every call, with nothing cached.
		return new GerenciadorConsultaBackground(credencial);
	}

	/** Grava a solicitação e o seu SQL em getDirRaizArquivoConsultaAvancadaSQL() + nmArquivoSQL. */
	public void persistirConsultaBackground(EntidadeConsultaBackground e) throws Exception {
		File dirSQL = new File(getDirRaizArquivoConsultaAvancadaSQL());
		if (!dirSQL.exists() && !dirSQL.mkdirs()) {
			throw new Exception("Erro na criação da pasta " + dirSQL);
		}
		// Plain concatenation works because getPasta always returns a path ending in the
		// separator.
		ArquivoTexto arquivo = new ArquivoTexto(getDirRaizArquivoConsultaAvancadaSQL() + e.getNmArquivoSQL());
		arquivo.abrirParaEscrita(false);
		arquivo.escreverLinha(e.getSql());
		arquivo.fechar();

		// getValores seeds the nmArquivoSQL key, which both the insert and the update use.
		Map valores = getValores(e);
		valores.put("cdSistema", e.getCdSistema());
		valores.put("cdUsuario", e.getCdUsuario());
		valores.put("sql", e.getSql());
		valores.put("nmArquivo", e.getNmArquivo());
		valores.put("lstLabelCampos", e.getLstLabelCampos());
		valores.put("lstTamCampos", e.getLstTamCampos());
		// getTimestamp accepts Data here, so Data is a java.util.Date subtype. A null date is
		// stored as null.
		valores.put("dtSolicitacao", getTimestamp(e.getDtSolicitacao()));
		valores.put("cdSituacao", e.getCdSituacao());
		SQLBeanUtils.executeUpdate(ID_SISTEMA, "InserirConsultaBackground", valores);
		Debugger.log(SECAO, "Solicitação " + e.getNmArquivoSQL() + " gravada por " + credencial.getUsuarioLogado());
	}

	public boolean existeSolicitacaoPendente() throws Exception {
		// Runs the whole query and builds an entity only to test whether one exists.
		return getConsultaBackgroundPendente() != null;
	}

	/** A solicitação mais antiga sem situação, ou null. */
	public EntidadeConsultaBackground getConsultaBackgroundPendente() throws Exception {
		// The query takes no parameters, and only its first row is used, so the named SQL alone
		// decides which request comes first.
		Iterator it = SQLBeanUtils.execute(ID_SISTEMA, "ConsultaBackgroundPendente", new HashMap()).iterator();
		if (!it.hasNext()) {
			return null;
		}
		Row row = (Row) it.next();
		EntidadeConsultaBackground e = new EntidadeConsultaBackground();
		// The state and the execution dates are not read from the row.
		e.setCdSistema((String) row.get("cbk_cdsistema"));
		e.setCdUsuario((String) row.get("cbk_cdusuario"));
		e.setSql((String) row.get("cbk_sql"));
		e.setNmArquivoSQL((String) row.get("cbk_nmarquivosql"));
		e.setNmArquivo((String) row.get("cbk_nmarquivo"));
		e.setLstLabelCampos((String) row.get("cbk_lstlabelcampos"));
		e.setLstTamCampos((String) row.get("cbk_lsttamcampos"));
		e.setDtSolicitacao(Data.timestampToData((Timestamp) row.get("cbk_dtsolicitacao")));
		return e;
	}

	/** Grava a situação e as datas de execução na solicitação. */
	public void registrarExecucao(EntidadeConsultaBackground e) throws Exception {
		Map valores = getValores(e);
		valores.put("cdSituacao", e.getCdSituacao());
		valores.put("dtInicioExecucao", getTimestamp(e.getDtInicioExecucao()));
		valores.put("dtFimExecucao", getTimestamp(e.getDtFimExecucao()));
		SQLBeanUtils.executeUpdate(ID_SISTEMA, "RegistrarExecucaoConsultaBackground", valores);
		Debugger.log(SECAO, "Solicitação " + e.getNmArquivoSQL() + " na situação " + e.getCdSituacao() + " por " + credencial.getUsuarioLogado());
	}

	private static Map getValores(EntidadeConsultaBackground e) {
		Map valores = new HashMap();
		valores.put("nmArquivoSQL", e.getNmArquivoSQL());
		return valores;
	}

	private static Timestamp getTimestamp(Date data) {
		return (data == null) ? null : new Timestamp(data.getTime());
	}

	public String getDirRaizArquivoConsultaAvancada() {
		// The default "consultas" is resolved against the working directory.
		return getPasta("DirRaiz", "consultas");
	}

	public String getDirRaizArquivoConsultaAvancadaTemporario() {
		// With the default root, "/app/consultas/" + "Temp" yields the folder
		// "/app/consultas/Temp/".
		return getPasta("DirRaizTemporario", getDirRaizArquivoConsultaAvancada() + "Temp");
	}

	public String getDirRaizArquivoConsultaAvancadaSQL() {
		return getPasta("DirRaizSQL", getDirRaizArquivoConsultaAvancada() + "SQL");
	}

	private static String getPasta(String chave, String padrao) {
		// The path is made absolute, and a trailing separator is always added, so callers can
		// append file names directly.
		String pasta = new File(ConfigFile.getValue(SECAO, chave, padrao)).getAbsolutePath();
		return pasta.endsWith(File.separator) ? pasta : pasta + File.separator;
	}

	/** Agora menos os dias em que os arquivos ficam disponíveis ([ConsultaBackground] DiasExpiracao). */
	public Date getDtExpiracaoArq() {
		// A non-numeric value throws NumberFormatException. 24L keeps the product in long
		// arithmetic.
		int dias = Integer.parseInt(ConfigFile.getValue(SECAO, "DiasExpiracao", "7"));
		// With 7 days, this returns the current time minus 604,800,000 ms.
		return new Date(System.currentTimeMillis() - dias * 24L * 60 * 60 * 1000);
	}

	public String getSepArquivo() {
		return File.separator;
	}

	/** O texto completado à direita com carac, cortado em tamanho caracteres. */
	public static String fillRight(String texto, char carac, int tamanho) {
		// fillRight("ab", '0', 4) gives "ab00", and fillRight("abcdef", '0', 4) gives "abcd".
		StringBuilder sb = new StringBuilder(texto);
		while (sb.length() < tamanho) {
			sb.append(carac);
		}
		return sb.substring(0, tamanho);
	}

	/** O texto completado à esquerda com carac, cortado em tamanho caracteres. */
	public static String fillLeft(String texto, char carac, int tamanho) {
		// fillLeft("7", '0', 3) gives "007". A longer text keeps its first characters:
		// fillLeft("12345", '0', 3) gives "123".
		StringBuilder sb = new StringBuilder(texto);
		while (sb.length() < tamanho) {
			sb.insert(0, carac);
		}
		return sb.substring(0, tamanho);
	}
}
