package br.gov.se.sefaz.background.consulta;

import br.com.infonet.system.Document;
import br.com.infonet.system.Field;
import br.com.infonet.system.trans.TransactionAbortException;
import br.com.infonet.util.Data;
import br.gov.se.sefaz.background.TransacaoOnlineBackground;
import br.gov.se.sefaz.corporativo.ne.EntidadeConsultaBackground;
import br.gov.se.sefaz.corporativo.ng.GerenciadorConsultaBackground;
import br.gov.se.sefaz.util.Formatador;

import java.math.BigDecimal;
import java.util.List;

/**
 * Código destinado a gerar a query (sql) para ser executada em modo background 
 * e persisti-la para geração do arquivo.
 * 
 * Estrutura da lstCampo: Pair 1 Parte -> Label 1 Parte -> Tamanho do campo
 * eg.: Label_Campo1, 14, Label_Campo2, 11
 */
public abstract class ConsultaBackgroundArquivoSQL extends
		TransacaoOnlineBackground {

	/**
	 * Quantidade de caracteres válida para informar um CK.
	 */
	private static final int QTDE_CARAC_CK = 2;

	/**
	 * Quantidade de caracteres válida para informar uma etiqueta.
	 */
	protected static final int QTDE_DIGT_ETIQ = 13;

	/**
	 * Quantidade de caracteres válida para informar uma etiqueta Nova.
	 */
	protected static final int QTDE_DIGT_ETIQ_NOVA = 12;

	/**
	 * Quantidade de caracteres válida para informar uma etiqueta de frete.
	 */
	protected static final int QTDE_DIGT_ETIQ_FRT = 16;

	/**
	 * Quantidade de caracteres válida para informar um número de carga de
	 * frete.
	 */
	protected static final int QTDE_DIGT_CARGA_FRT = 12;

	/**
	 * Quantidade de caracteres válida para informar um CNPj.
	 */
	protected static final int QTDE_DIGT_CNPJ = 14;

	/**
	 * Quantidade de caracteres válida para informar um CPF.
	 */
	protected static final int QTDE_DIGT_CPF = 11;

	/**
	 * Quantidade de caracteres válida para informar uma inscrição.
	 */
	protected static final int QTDE_DIGT_INSC = 9;

	/**
	 * Extensao dos arquivos gerados em formato txt.
	 */
	protected final static String EXT_TXT = ".txt";

	/**
	 * Extensao dos arquivos gerados em formato sql.
	 */
	protected final static String EXT_SQL = ".sql";

	/**
	 * Situação da consulta; 0 indica que nenhuma situação foi informada.
	 */
	private short cdSituacaoConsulta = 0;
	
	/**
	 * Id do sistema.
	 */
	private String idSistema = null;

	/**
	 * Gera e retorna um nome de arquivo baseado no nome da classe, no nome do usuário
	 * e data/hora. 
	 * 
	 * @param extensao 
	 * 			Extensão desejada para o arquivo, Ex.: .sql, .txt.
	 * @return Nome do arquivo.
	 */
	private String getNomeArquivo(String extensao) {
		String dtHora = new Data().toString("yyyyMMddHHmmss");
		String nmClasse = getClass().getName().substring(
				getClass().getPackage().getName().length() + 1);
		return new StringBuilder(nmClasse).append("_").append(
				getUserId()).append("_").append(dtHora).append(extensao)
				.toString();
	}

	/**
	 * Método responsável por montar a query que será executada para gerar o arquivo.
	 * 
	 * @param source 
	 * 			Documento da tela do usuário.
	 * @return String - String SQL com os filtros selecionados.
	 * @throws Exception
	 */
	protected abstract String montaQuery(Document source) throws Exception;

	/**
	 * Método destinado a retornar o nome do campo sem os dois primeiros caracteres.
	 * 
	 * @param nomeCampo 
	 * 			Nome do campo com o prefixo. 
	 * @return String - Nome do campo sem o prefixo, ou vazio se o nome tiver até dois caracteres. 
	 */
	protected String getNomeCampoExibir(String nomeCampo) {
		String retorno = "";

		if (nomeCampo != null && nomeCampo.length() > QTDE_CARAC_CK) {
			retorno = nomeCampo.substring(QTDE_CARAC_CK, nomeCampo.length());
		}
		return retorno;
	}

	/**
	 * Método responsável por realizar o tratamento nas informações digitadas na tela 
	 * para adequar na query que será executada.
	 * 
	 * @param argumento
	 * 			String: texto que deverá sofrer alteração.
	 * @return String - Argumento alterado em função de algumas regras definidas em cada sistema.
	 * @throws Exception 
	 * 			Erro ao formatar o 'argumento'.
	 */
	protected String formataArgumento (String argumento)throws Exception {
		return Formatador.limparMascara(argumento);
	}

	/**
	 * Validar o período informado entre data Inicial e data Final.<br>
	 * 
	 * <blockquote><pre>
	 * dataA = 01/01/2009
	 * dataB = 01/02/2008
	 * retorna false.
	 * </pre></blockquote>
	 * 
	 * @param dataA
	 * 		Data inicial.
	 * @param dataB
	 * 		Data Final.
	 * @return boolean - Retorna TRUE caso a data inicial seja menor ou igual a data final, retorna FALSE caso contrário.
	 */
	protected boolean periodoValido(Data dataA, Data dataB) {
		boolean retorno = false;

		if (dataA != null && dataB != null) {
			retorno = (dataB.compareTo(dataA) >= 0);
		}

		return retorno;
	}
	
	/**
	 * Persiste a consulta referente a geração do arquivo.
	 * 
	 * @param strSQL
	 * 			Query que será persistida.
	 * @throws Exception
	 */
	private void persistirSQLConsulta(String strSQL, String lstCampos)
			throws Exception {
		if (getIdSistema() == null)
			throw new TransactionAbortException("O ID do sistema não foi informado!");
		
		EntidadeConsultaBackground eConsultaBack = new EntidadeConsultaBackground();
		eConsultaBack.setCdSistema(getIdSistema());
		eConsultaBack.setCdUsuario(getUserId());
		eConsultaBack.setDtSolicitacao(new Data(System.currentTimeMillis()));
		eConsultaBack.setSql(strSQL);
		eConsultaBack.setNmArquivoSQL(getNomeArquivo(EXT_SQL));
		eConsultaBack.setNmArquivo(getNomeArquivo(EXT_TXT));
		eConsultaBack.setLstLabelCampos(getLabelCampos(lstCampos));
		eConsultaBack.setLstTamCampos(getTamanhoCampos(lstCampos));
		eConsultaBack.setCdSituacao(getCdSituacaoConsulta() == 0 ? null : new BigDecimal(getCdSituacaoConsulta()));
		GerenciadorConsultaBackground.getGerenciadorConsultaBackground(this).persistirConsultaBackground(eConsultaBack);
	}

	/**
	 * Utilizado para retornar um texto contendo as labels dos campos de tela 
	 * que foram selecionados e que macarão parte do arquivo final.
	 * 
	 * @param lstCampos
	 * 			Nome dos campos que deverão estar no arquivo texto.
	 * @return String -O nome dos campos separados por vígula.
	 */
	private String getLabelCampos(String lstCampos) {
		String retorno = "";
		String[] arLabel = lstCampos.split(",");

		for (int i = 0; i < arLabel.length; i++) {
			if (i % 2 == 0) {
				retorno += arLabel[i] + ",";
			}
		}

		return retorno;
	}

	/**
	 * Utilizado para retornar um texto contendo os tamanhos dos campos de tela 
	 * que foram selecionados e que formarão parte do arquivo final.
	 * 
	 * @param lstCampos
	 * 			Nome dos campos que deverão estar no arquivo texto.
	 * @return String - Tamanho dos campos separados por vírgula.
	 */
	private String getTamanhoCampos(String lstCampos) {
		String retorno = "";
		String[] arTam = lstCampos.split(",");

		for (int i = 0; i < arTam.length; i++) {
			if (i % 2 != 0) {
				retorno += arTam[i] + ",";
			}
		}

		return retorno;
	}

	/**
	 * Retorna o texto que contem o nome dos campos de tela que foram 
	 * selecionados pelo usuário e que deverão formar o arquivo.
	 * 
	 * @param source
	 * 			Documento da tela do usuário contendo os campos que deverão ser exibidos.
	 * @return String - O texto contendo as labels e o seu devido tamanho.
	 */
	protected abstract String getLabelETamanhoCampos(Document source);
		
	/**
	 * Retorna o texto que contem o nome dos campos de tela que foram selecionados 
	 * pelo usuário e que deverão formar o arquivo.
	 * 
	 * @param source
	 * 			Documento da tela do usuário contendo os campos que deverão ser exibidos.
	 * @param nmDocumento
	 * 			Nome do documento que será utilizado para a busca das labels.
	 * @return String - O texto contendo as labels e o seu devido tamanho.
	 */
	protected String getLabelETamanhoCampos(Document source, String nmDocumento) {
		String retorno = "";
		Document abaCamposExibirNota = source.getDocument(nmDocumento);
		List camposSelects = abaCamposExibirNota.getFields(true);

		for (int i = 0; i < camposSelects.size(); i++) {
			Field campoEntrada = (Field) camposSelects.get(i);
			if (campoEntrada.getObject().toString().trim().equals("1")) {
				String nomeCampo = getNomeCampoExibir(campoEntrada.getName()
						.toString());

				if (nomeCampo != null) {
					String nomeLabel = campoEntrada.getLabel();
					String tamCampo = campoEntrada.getProperty("Tamanho");

					retorno += nomeLabel + "," + tamCampo + ",";
				}
			}
		}
		return (retorno.length() == 0) ? retorno : retorno.substring(0, retorno.length() - 1);
	}

	/* (non-Javadoc)
	 * @see br.com.infonet.system.trans.Transaction#process()
	 */
	@Override
	public void process() throws Exception {
		super.process();
		persistirSQLConsulta(montaQuery(getSource()),
				getLabelETamanhoCampos(getSource()));
	}

	/**
	 * Retorna o código da situação da consulta.
	 * @return short
	 */
	protected short getCdSituacaoConsulta() {
		return cdSituacaoConsulta;
	}

	/**
	 * Seta a situação da consulta.
	 * @param cdSituacaoConsulta
	 * 			Definido código da situação da consulta.
	 */
	protected void setCdSituacaoConsulta(short cdSituacaoConsulta) {
		this.cdSituacaoConsulta = cdSituacaoConsulta;
	}

	/**
	 * Retorna o id do sistema.
	 * @return String 
	 * 			Id do sistema.
	 */
	protected String getIdSistema() {
		return idSistema;
	}

	/**
	 * Seta o id do sistema.
	 * @param idSistema
	 * 			Id do sistema.
	 */
	protected void setIdSistema(String idSistema) {
		this.idSistema = idSistema;
	}

}
