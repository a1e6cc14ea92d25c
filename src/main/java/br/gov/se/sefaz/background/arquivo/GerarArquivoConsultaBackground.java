/*
 * Within a configured hour window, picks one pending background query, generates its result file
 * from the stored SQL file, compresses it and records the outcome. beforeRunTransLess does the
 * selection and generation and passes its decision on through setContinue. run then records
 * success, deletes the SQL file and calls remover. The request is kept in eConsultaBackground
 * between the two phases and is cleared at the end of either path. Situation 1 is set when
 * generation starts, 2 when the SQL file is missing or a step fails, and 3 on completion.
 */
package br.gov.se.sefaz.background.arquivo;

import br.com.infonet.database.Row;
import br.com.infonet.util.Data;
import br.gov.se.sefaz.background.TransacaoBackgroundConsultaArquivo;
import br.gov.se.sefaz.corporativo.ne.EntidadeConsultaBackground;
import br.gov.se.sefaz.corporativo.ng.GerenciadorConsultaBackground;
import br.gov.se.sefaz.util.Arquivo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

public class GerarArquivoConsultaBackground 
	extends TransacaoBackgroundConsultaArquivo {
	
	private boolean executar = false;
	private EntidadeConsultaBackground eConsultaBackground = null;
	private GerenciadorConsultaBackground gCB = 
		GerenciadorConsultaBackground.getGerenciadorConsultaBackground(this);

	public GerarArquivoConsultaBackground() throws Exception {
		super("CORPORATIVO:Consulta TB - Geração de arquivo para consulta background.");
	}

	/**
	 * @see br.gov.se.sefaz.background.TransacaoBackgroundConsultaArquivo#beforeRunTransLess()
	 */
	public void beforeRunTransLess() throws Exception {
		try{
			BigDecimal hrAtual = new BigDecimal(
						new Data().toString("HH"));
			BigDecimal hrInicial = new BigDecimal(
					this.getProperties().getProperty("HORAINICIAL","18"));
			BigDecimal hrFinal = new BigDecimal(
					this.getProperties().getProperty("HORAFINAL","06"));

			// The window wraps past midnight: with the defaults 18 and 06, hour 03 runs (3 <= 6),
			// hour 19 runs (19 >= 18) and hour 12 does not.
			executar = hrAtual.compareTo(hrFinal)<=0 || hrAtual.compareTo(hrInicial)>=0;
			if (executar){
				eConsultaBackground = gCB.getConsultaBackgroundPendente();
				// A request is processed only when one is pending and its SQL text is not the
				// empty string.
				executar = (eConsultaBackground != null && !"".equals(eConsultaBackground.getSql()));
				if(executar){
					
					//verificar se o arquivo SQL solicitado existe
					Arquivo arquivoSQL = this.getArquivoSQLConsulta(eConsultaBackground);
					if (arquivoSQL.existe()){
						//Registrar controle à respeito da ação de gerar arquivo
						//para este sistema solicitado por este usuario.
						eConsultaBackground.setDtInicioExecucao( new Data(System.currentTimeMillis()));
						eConsultaBackground.setCdSituacao(new BigDecimal(1));
						gerarArquivo(eConsultaBackground);
						this.compactar();
					}else{
						//Controle à respeito desta ação de geração de arquivo 
						//para este sistema solicitado pelo usuario esta ERRADO.
						registrarExecucaoBKG(
								eConsultaBackground,
								(short)2);
						executar = false;
						this.escreverLog(
								"Sistema: " + eConsultaBackground.getCdSistema() + 
								" - O arquivo do SQL: " + 
								eConsultaBackground.getNmArquivoSQL() +
								" NÃO EXISTE solicitado pelo USUÁRIO: " + 
								eConsultaBackground.getCdUsuario());												
					}
				}
			}
			this.setContinue(executar);
		}catch (Exception e) {
			//Controle à respeito desta ação de geração de arquivo 
			//para este sistema solicitado pelo usuario FALHOU.
			
			Context ctx = new InitialContext();
		    UserTransaction ut = null;
		    try{
		    	ut = (UserTransaction)
		    	    ctx.lookup("javax.transaction.UserTransaction");
		    }catch (Exception e1) {
		    	ut = (UserTransaction)
		    	   ctx.lookup("UserTransaction");
			}
		    
		    ut.begin();  
		    try{ 
		    	// The request is null when the failure came from fetching it; then nothing is
		    	// marked and an empty transaction is committed.
		    	if (eConsultaBackground != null){
		    		registrarExecucaoBKG(
						eConsultaBackground,
						(short)2);
		    	}
		    	ut.commit();
		    }catch (Exception e2) {
				// A failure while recording is rolled back and only printed, so the original error
				// is still logged below.
				ut.rollback();
				e2.printStackTrace();
			}  
		    
			e.printStackTrace();
			if (eConsultaBackground != null){
				this.escreverLog(
						"Sistema: " + eConsultaBackground.getCdSistema() + 
						" - ERRO na geração do arquivo: " + 
						eConsultaBackground.getNmArquivo() +
						" do USUÁRIO: " + 
						eConsultaBackground.getCdUsuario());
			}else{
				this.escreverLog("ERRO na obtenção da consulta background pendente: " + e);
			}
			eConsultaBackground = null;
			executar = false;
			this.setContinue(executar);
		}
	}

	/**
	 * @see br.gov.se.sefaz.background.TransacaoBackgroundConsultaArquivo#run()
	 */
	public void run() throws Exception {
		//Controle à respeito desta ação de geração de arquivo 
		//para este sistema solicitado pelo usuario foi FINALIZADO COM SUCESSO.
		registrarExecucaoBKG(
						eConsultaBackground,
						(short)3);
		// After situation 3 is recorded, the SQL file is deleted and the request is dropped, so a
		// later cycle fetches a new one.
		this.excluirArquivoSQL(this.eConsultaBackground);
		this.remover();
		eConsultaBackground = null;
		this.setContinue(false);
	}

	/**
	 * @see br.gov.se.sefaz.background.TransacaoBackgroundConsultaArquivo#getValorCampo(String,Map)
	 */
	protected Object getValorCampo(String nomeCampo, Map linha) throws Exception {
		Object retorno = linha.get(nomeCampo);

    	if ((nomeCampo!=null) && (retorno!=null)){
    		if(retorno instanceof java.sql.Timestamp){
    			retorno = 
    				Data.timestampToData((Timestamp)retorno);
    		}
    		if(retorno instanceof BigDecimal){
    			// A BigDecimal whose upper-cased field name contains VL becomes text with two
    			// decimals, so 1234.5 in vlTotal becomes 1,234.50 in an English locale. Other
    			// numbers stay BigDecimal, timestamps become Data, and nulls are returned as they
    			// are.
    			if (nomeCampo.toUpperCase().indexOf("VL")>=0){
    				DecimalFormat df = new DecimalFormat ("#,##0.00");
    				retorno = df.format (retorno);
    			}
    		}
    	}
		return retorno;
	}

	/**
	 * @see br.gov.se.sefaz.background.TransacaoBackgroundConsultaArquivo#getValorCampo(String,Row)
	 */
	protected Object getValorCampo(String nomeCampo, Row linha) throws Exception {
		Object retorno = 
			linha.get(nomeCampo);
	
    	if ((nomeCampo!=null) && (retorno!=null)){
    		if(retorno instanceof java.sql.Timestamp){
    			retorno = 
    				Data.timestampToData((Timestamp)retorno);
    		}
    		if(retorno instanceof BigDecimal){
    			if (nomeCampo.toUpperCase().indexOf("VL")>=0){
    				DecimalFormat df = new DecimalFormat ("#,##0.00");
    				retorno = df.format (retorno);
    			}
    		}
    	}
		return retorno;
	}
}
