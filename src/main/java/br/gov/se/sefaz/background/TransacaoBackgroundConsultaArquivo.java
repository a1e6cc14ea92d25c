/*
 * Builds a fixed-width text report for a background query request and packages it. gerarArquivo
 * derives the final and temporary per-user, per-system directories from the manager's roots and
 * opens the temp file with abrir. It then runs the request's SQL on the "SefazPool" pool and
 * writes a header and one padded line per row, with values supplied by the subclass. The
 * arquivoTexto and nmDiretorio fields carry state between calls, so abrir must come before
 * writing, compactar, remover and fechar. compactar zips the temp file and moves the zip into the
 * final directory.
 */
package br.gov.se.sefaz.background;

import br.com.infonet.database.Row;
import br.com.infonet.iworkplace.sql.SQLStatement;
import br.com.infonet.util.Data;
import br.gov.se.sefaz.corporativo.ne.EntidadeConsultaBackground;
import br.gov.se.sefaz.corporativo.ng.GerenciadorConsultaBackground;
import br.gov.se.sefaz.util.Arquivo;
import br.gov.se.sefaz.util.ArquivoTexto;
import br.gov.se.sefaz.util.Debugger;
import br.gov.se.sefaz.util.SQLBeanUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public abstract class TransacaoBackgroundConsultaArquivo extends TransacaoBackgroundManterArquivo {

	protected static final String CARAC_RET = "\n";
	
	// Identifica qual o arquivo do usuário está sendo alterado.
	private ArquivoTexto arquivoTexto;
	/**
	 * The final directory recorded by abrir, where compactar moves the zip.
	 */
	private String nmDiretorio;
	/**
	 * Ends with the platform separator so that abrir can append to it directly.
	 */
	private final String PASTA_TEMP = "Temp" + File.separator;
	private GerenciadorConsultaBackground gCB;

	public TransacaoBackgroundConsultaArquivo(String descricao) {
		super(descricao);		
		// Instanciando o gerenciador
		gCB = GerenciadorConsultaBackground.getGerenciadorConsultaBackground(this);
	}
	

	@Override
	public void beforeRunTransLess() throws Exception {
	}

	@Override
	public void beforeRun() throws Exception {
	}

	@Override
	public void run() throws Exception {
	}
	
	@Override
	public void afterRun() throws Exception {
	}

	@Override
	public void afterRunTransLess() throws Exception {
	}

	public boolean existeSolicitacao() throws Exception {
		return gCB.existeSolicitacaoPendente();
	}
	
	
	/**
	 * Only the final directory and the file name are checked for null or empty, not the temp
	 * directory. The file path is the plain concatenation nmDiretorioTemp + nmArquivo, so the temp
	 * directory must end with a separator.
	 */
	public void abrir(String nmDiretorio, String nmDiretorioTemp, String nmArquivo) throws IOException {
	
		if (nmDiretorio == null || "".equals(nmDiretorio) || nmArquivo == null || "".equals(nmArquivo)) {
    		throw new IOException("Arquivo a ser criado não informado!");
    	}

		Arquivo dirUsuario = new Arquivo(nmDiretorio);
    	if (!dirUsuario.existe()) {
    		dirUsuario.novaPasta(nmDiretorio, true);
    	}    	
    	// Set only after validation and creation succeed, so a failed abrir keeps the previous
    	// value.
    	this.nmDiretorio = nmDiretorio;

    	String pastaTemp = gCB.getDirRaizArquivoConsultaAvancada() + PASTA_TEMP; 		     		
		Arquivo dirTemp = new Arquivo(pastaTemp);
		if (!dirTemp.existe()) {
			dirTemp.novaPasta(pastaTemp);
		}

		Arquivo dirTempUser = new Arquivo(nmDiretorioTemp);
		if (!dirTempUser.existe()) {
			dirTempUser.novaPasta(nmDiretorioTemp, true);
		}

		arquivoTexto = new ArquivoTexto(nmDiretorioTemp + nmArquivo);
		arquivoTexto.abrirParaEscrita(true);
	}

	public void escrever(String texto) throws IOException {
		arquivoTexto.escreverLinha(texto);
	}

	
	/**
	 * The buffer is cleared after writing so that callers can reuse one StringBuffer per line. If
	 * the write throws, the content stays in the buffer, which lets gerarArquivo retry the same
	 * line.
	 */
	public void escreverLinha(StringBuffer saida) throws IOException {
		arquivoTexto.escreverLinha(saida.toString());
		saida.delete(0,saida.length());
	}

	/**
	 * Unlike escreverLinha, this overload leaves the buffer untouched.
	 */
	public void escrever(StringBuffer texto) throws IOException {
		arquivoTexto.escrever(texto);
	}
	
	public void compactar() throws Exception {
		
		// Requires a prior abrir and an existing file, otherwise an Exception is thrown.
		if (arquivoTexto != null && arquivoTexto.existe()) {
			ArquivoTexto arquivoTemp = new ArquivoTexto(arquivoTexto.getCaminhoNome());
			String nomeArq = arquivoTemp.getCaminhoNome();
			// The text after the last dot is replaced by "zip": "/t/rel.txt" becomes "/t/rel.zip",
			// and a path with no dot just gets ".zip" appended.
			int pos = nomeArq.lastIndexOf(".");
			if (pos < 0) {
				pos = nomeArq.length();
			}
			String nomeArqZip = nomeArq.substring(0, pos) + ".zip";
			arquivoTemp.compactar(nomeArqZip, false);
			Arquivo arquivoZip = new Arquivo(nomeArqZip);
			arquivoZip.mover(nmDiretorio);			
		} else {
			throw new Exception("Arquivo a ser compactado não existe!");
		}
	}
	
	public void remover() throws Exception {
		// Throws NullPointerException if abrir was never called.
		Arquivo dirTempUser = new Arquivo(arquivoTexto.getCaminho());
		if (dirTempUser.existe()) {
			dirTempUser.remover();
		}
	}

	public void fechar() throws IOException {
		if(arquivoTexto.existe()) {
			arquivoTexto.fechar();
		}
	}
	
	protected static String rPad(String texto, char carac, int qtdeCarac) {
		return GerenciadorConsultaBackground.fillRight(texto, carac, qtdeCarac);
	}	
	
	protected static String lPad(String texto, char carac, int qtdeCarac) {
		return GerenciadorConsultaBackground.fillLeft(texto, carac, qtdeCarac);
	}
	
	private boolean camposNumericos(String nomeCampo) {
		boolean retorno = false;
		// Labels containing "vl" in any case are numeric: "VL_TOTAL" and "nVlr" are, "NOME" and
		// null are not.
		if (nomeCampo != null && nomeCampo.toLowerCase().indexOf("vl") >= 0) {
			retorno = true;
		}
		return retorno;
	}
	
	
	/**
	 * Each column's width is widened in place to the label length when needed, so the data rows
	 * use the same widths. For example, label "NOME_CONTRIBUINTE" (17 characters) with width "10"
	 * sets tamCampos[i] to "17" and is padded to 19. tamCampos needs at least as many numeric
	 * entries as there are labels.
	 */
	private boolean[] gravarCabecalho(String[] labelCampos, String[] tamCampos, StringBuffer saida) throws Exception {	
		String nomeCampo;
		int qtdCamposExibicao = labelCampos.length;
		boolean[] campoNumerico = new boolean[qtdCamposExibicao];
		int size;

		// Gravar cabeçalho.	        			
    	for (int i = 0; i < qtdCamposExibicao; i++) {
    		nomeCampo = labelCampos[i];

    		campoNumerico[i] = camposNumericos(nomeCampo);
    			
    		size = Integer.parseInt(tamCampos[i]);
    		if (size <= nomeCampo.length()) {
    			size = nomeCampo.length();
    			tamCampos[i] = String.valueOf(size);
    		}
    	
    		if (!campoNumerico[i]) {			
    			saida.append(GerenciadorConsultaBackground.fillRight(nomeCampo.trim(), ' ', size+2));
			} else {
				// Numeric columns are right-aligned and followed by four spaces, matching the
				// layout of the data rows.
				saida.append(GerenciadorConsultaBackground.fillLeft(nomeCampo.trim(), ' ', size+2));
				saida.append("    ");
			}    				
				
    	}
	
    	this.escreverLinha(saida);
    	
    	return campoNumerico;
	}
	
	
	protected abstract Object getValorCampo(String nomeCampo, Map hCampos) throws Exception;

	
	/**
	 * This is the only getValorCampo overload that gerarArquivo calls.
	 */
	protected abstract Object getValorCampo(String nomeCampo, Row row) throws Exception;
	
	
	protected void gerarArquivo(EntidadeConsultaBackground eConsultaBackground) throws Exception { 

    	// Início dos BKG´s.
    	if (eConsultaBackground == null) {
    		throw new Exception("Entidade de consulta background não informada!");
    	}

    	if (eConsultaBackground.getCdUsuario() == null || eConsultaBackground.getCdUsuario().equals("")) {
    		throw new IOException("Identificação do usuário não informada!");
    	}
    	
		// With root "/arq/", separator "/", user "123" and system "ARR", this gives
		// "/arq/123/ARR/".
		String nomeDiretorio = gCB.getDirRaizArquivoConsultaAvancada() + eConsultaBackground.getCdUsuario() + gCB.getSepArquivo() + eConsultaBackground.getCdSistema() + gCB.getSepArquivo();
    	String nomeDiretorioTemp = gCB.getDirRaizArquivoConsultaAvancadaTemporario() + eConsultaBackground.getCdUsuario() + gCB.getSepArquivo() + eConsultaBackground.getCdSistema() + gCB.getSepArquivo();
		abrir(nomeDiretorio, nomeDiretorioTemp, eConsultaBackground.getNmArquivo());
	
		try {
	    	Collection lQuery  = SQLBeanUtils.getSQLBean().executeQuery(new SQLStatement("SefazPool", eConsultaBackground.getSql()));

	    	Iterator itLinha = lQuery.iterator();

	    	Row linha = null;
	    	StringBuffer saida = new StringBuffer();;
	    	String[] aLabelCmp = eConsultaBackground.getLstLabelCampos().split(",");
	    	String[] aTamCmp = eConsultaBackground.getLstTamCampos().split(",");
	    	int qtdCamposExibicao = aLabelCmp.length;

			// With an empty result, no header is written and the opened file stays empty.
			if (itLinha.hasNext()) {

				//Cabeçalho...
				boolean[] campoNumerico = gravarCabecalho(aLabelCmp, aTamCmp, saida);
		
				Object valor = null;
				// Values are rounded half-up to two decimals and trailing zeros are dropped:
				// 1234.567 gives "1,234.57", with separators taken from the default locale.
				DecimalFormat df = new DecimalFormat("#,##0.##");
			
				while (itLinha.hasNext()) {
                    
					// Controla o registro a ser tratado
					linha = (Row) itLinha.next();        			
	
					for (int j = 0; j < qtdCamposExibicao ; j++) {
					
						if (!campoNumerico[j]) {
					
							valor = getValorCampo(aLabelCmp[j], linha);				
					
							// A null text value becomes an empty string, while a null numeric
							// value at the else branch becomes a single space.
							saida.append(GerenciadorConsultaBackground.fillRight((valor==null) ? "" : valor.toString(), ' ', Integer.parseInt(aTamCmp[j]) + 2));
						} else {

							valor = getValorCampo(aLabelCmp[j], linha);
						
							if (valor instanceof BigDecimal) {
								valor = df.format(((BigDecimal)valor).setScale(2, RoundingMode.HALF_UP));
							}
							saida.append(GerenciadorConsultaBackground.fillLeft((valor==null) ? " " : valor.toString(), ' ', Integer.parseInt(aTamCmp[j]) + 2));
							saida.append("    ");
						}
					}
			
					try {
						this.escreverLinha(saida);
				
					} catch (IOException ioEx) {
						this.escreverLog("ESCREVER LINHA 1>>> arquivoTexto: "+this.arquivoTexto+" - nomeDiretorio: "+nomeDiretorio+" - nomeDiretorioTemp: "+nomeDiretorioTemp+" - eConsultaBackground.getNmArquivo():"+eConsultaBackground.getNmArquivo());
						// Only the "not open for writing" failure triggers one reopen and retry of
						// the still-unflushed buffer. Any other IOException, or a failed retry,
						// propagates.
						if ("O arquivo não está aberto em modo de escrita.".equals(ioEx.getMessage().trim())) {
							abrir(nomeDiretorio, nomeDiretorioTemp, eConsultaBackground.getNmArquivo());
							this.escreverLinha(saida);
							this.escreverLog("ESCREVER LINHA 2>>> Abriu o arquivo e escreveu a linha: " + saida.toString());
						} else {
							throw ioEx;
						}
					}				
				}
			}
						
		} finally {
	    	// The file is closed whether the loop succeeds or fails, but compactar and remover are
	    	// left to the caller.
	    	this.fechar();
		}
	}

	protected void excluirArquivoSQL(EntidadeConsultaBackground eConsultaBackground) throws Exception {
		// A null request is ignored. Otherwise the file at the SQL root plus nmArquivoSQL is
		// deleted if it exists.
		if (eConsultaBackground != null) {			
			Arquivo arqApagar = getArquivoSQLConsulta(eConsultaBackground);
			if (arqApagar.existe()) {
				arqApagar.remover();
			}
		}
	}
	
	
	protected Arquivo getArquivoSQLConsulta(EntidadeConsultaBackground eConsultaBackground) throws Exception {
    	return new Arquivo(gCB.getDirRaizArquivoConsultaAvancadaSQL() + eConsultaBackground.getNmArquivoSQL());
	}

	
	protected void escreverLog(String menssagem) throws Exception {
		Debugger.log("GerarArquivoConsultaBackground", "==> ( CORPORATIVO - DEBUG )>>: " + menssagem);
	}

	
	protected void registrarExecucaoBKG(EntidadeConsultaBackground eConsultaBackground, short cdSituacao) throws Exception {
		// Atualizando a situação e a data de fim da execução
		eConsultaBackground.setCdSituacao(new BigDecimal(cdSituacao));
		// The end time is a new Data instance, set together with the status before the manager
		// persists the request.
		eConsultaBackground.setDtFimExecucao(new Data());					
        gCB.registrarExecucao(eConsultaBackground);		
	}
}
