/*
 * Carries one background query request between the manager that stores it and the code that runs
 * it. It holds the SQL text with its owning system and user, the names of the SQL copy and of the
 * output file, column labels and widths as text, three Data timestamps and a numeric state. It has
 * only getters and setters, with no checks, so any field may be null.
 */
package br.gov.se.sefaz.corporativo.ne;

import br.com.infonet.util.Data;
import br.gov.se.sefaz.util.Base;

import java.math.BigDecimal;

/**
 * Solicitação de consulta background: o SQL a executar, o arquivo a gerar e a situação.
 */
public class EntidadeConsultaBackground extends Base {

	private static final long serialVersionUID = 1L;

	private String cdSistema;
	private String cdUsuario;
	private String sql;
	/**
	 * Names the file the SQL is copied to. GerenciadorConsultaBackground also uses it as the key
	 * of the row it inserts and updates.
	 */
	private String nmArquivoSQL;
	private String nmArquivo;
	private String lstLabelCampos;
	private String lstTamCampos;
	/**
	 * Filled when a pending request is read back. The two execution dates are only written, by
	 * registrarExecucao.
	 */
	private Data dtSolicitacao;
	private Data dtInicioExecucao;
	private Data dtFimExecucao;
	/**
	 * Written on insert and by registrarExecucao. getConsultaBackgroundPendente never reads it
	 * back.
	 */
	private BigDecimal cdSituacao;

	public String getCdSistema() {
		return cdSistema;
	}

	public void setCdSistema(String cdSistema) {
		this.cdSistema = cdSistema;
	}

	public String getCdUsuario() {
		return cdUsuario;
	}

	public void setCdUsuario(String cdUsuario) {
		this.cdUsuario = cdUsuario;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getNmArquivoSQL() {
		return nmArquivoSQL;
	}

	public void setNmArquivoSQL(String nmArquivoSQL) {
		this.nmArquivoSQL = nmArquivoSQL;
	}

	public String getNmArquivo() {
		return nmArquivo;
	}

	public void setNmArquivo(String nmArquivo) {
		this.nmArquivo = nmArquivo;
	}

	public String getLstLabelCampos() {
		return lstLabelCampos;
	}

	public void setLstLabelCampos(String lstLabelCampos) {
		this.lstLabelCampos = lstLabelCampos;
	}

	public String getLstTamCampos() {
		return lstTamCampos;
	}

	public void setLstTamCampos(String lstTamCampos) {
		this.lstTamCampos = lstTamCampos;
	}

	public Data getDtSolicitacao() {
		return dtSolicitacao;
	}

	public void setDtSolicitacao(Data dtSolicitacao) {
		this.dtSolicitacao = dtSolicitacao;
	}

	public Data getDtInicioExecucao() {
		return dtInicioExecucao;
	}

	public void setDtInicioExecucao(Data dtInicioExecucao) {
		this.dtInicioExecucao = dtInicioExecucao;
	}

	public Data getDtFimExecucao() {
		return dtFimExecucao;
	}

	public void setDtFimExecucao(Data dtFimExecucao) {
		this.dtFimExecucao = dtFimExecucao;
	}

	public BigDecimal getCdSituacao() {
		return cdSituacao;
	}

	public void setCdSituacao(BigDecimal cdSituacao) {
		this.cdSituacao = cdSituacao;
	}
}
