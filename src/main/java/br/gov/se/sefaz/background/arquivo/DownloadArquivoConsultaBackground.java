/*
 * Lists the files a user can download for one origin system and returns them as repeated
 * occurrences in the result document. The system name from AppNameOrigem is appended to the user's
 * folder under the advanced-query root. That folder must lie inside the user's own folder, as
 * checked by estaDentroDe. Each file yields NomeArquivo, SubDiretorio, Tamanho and Data;
 * EfetuarDownloadConsultaBackground later joins the first two back into a path.
 */
package br.gov.se.sefaz.background.arquivo;

import br.com.infonet.system.Document;
import br.com.infonet.system.DocumentEx;
import br.com.infonet.system.trans.TransactionAbortException;
import br.com.infonet.util.Data;
import br.gov.se.sefaz.background.TransacaoOnlineBackground;
import br.gov.se.sefaz.corporativo.ng.GerenciadorConsultaBackground;
import br.gov.se.sefaz.util.Arquivo;

import java.text.DecimalFormat;
import java.util.Iterator;

/**
 * Transacao ONLINE que obtem a lista de arquivos para download para um determinado 
 * SISTEMA para um determinado USUARIO  
 * 
 */
public class DownloadArquivoConsultaBackground 
	extends TransacaoOnlineBackground{

	private static final long serialVersionUID = 1L;

	public DownloadArquivoConsultaBackground() {
		super();
	}

	public void process() throws Exception{
		super.process();
		
		Document docEntrada = super.getSource();
		DocumentEx docSaida = this.getResult();
		
		String appNameOrigem = 
			(String) docEntrada.getObject("AppNameOrigem");
		
		// Proceeds only when the name is present and not blank after trimming; otherwise the
		// transaction aborts with the missing-name message.
		if (appNameOrigem!=null && 
				(appNameOrigem==null || 
						!"".equals(appNameOrigem.trim())) ){
			GerenciadorConsultaBackground gCB = 
				GerenciadorConsultaBackground.getGerenciadorConsultaBackground(this);
			String sDirUsuario = gCB.getDirRaizArquivoConsultaAvancada() + 
								super.getUserId() + 
								gCB.getSepArquivo() + 
								appNameOrigem +
								gCB.getSepArquivo();
			// A name such as ../other canonicalizes to a folder outside the user's own folder, so
			// it is rejected with the same message as an empty listing.
			if (!EfetuarDownloadConsultaBackground.estaDentroDe(gCB.getDirRaizArquivoConsultaAvancada() + super.getUserId() + gCB.getSepArquivo(), sDirUsuario)){
				throw new TransactionAbortException("Nenhum arquivo de download disponível!");
			}
			
			Arquivo dirUsuario = new Arquivo(sDirUsuario);
			Iterator itArqs = 
				dirUsuario.obterArquivos(true).iterator();
			if (itArqs!=null && itArqs.hasNext()){
				// Clears any earlier occurrences so that occurrence indexes start at zero and
				// match ocurr.
				docSaida.removeAllOccurs();
				int ocurr = 0;
				Arquivo arquivoAtual = null;
				// Sizes are formatted with the default locale's grouping, so 1234567 bytes becomes
				// 1,234,567b in an English locale.
				DecimalFormat df = new DecimalFormat("###,###,##0");
				
				for(ocurr=0; itArqs.hasNext();ocurr++){
					arquivoAtual = (Arquivo) itArqs.next();
					docSaida.addOccur();
					docSaida.setField(
							"NomeArquivo", 
							ocurr, arquivoAtual.getNome());
					docSaida.setField(
							"SubDiretorio", 
							ocurr, arquivoAtual.getCaminho());
					docSaida.setField(
							"Tamanho", 
							ocurr, 
							df.format(arquivoAtual.getTamanho())+"b");
					docSaida.setField(
							"Data",
							ocurr, 
							new Data(arquivoAtual.getUltimaAlteracao()).toString());						
				}
			}else {
				throw new TransactionAbortException("Nenhum arquivo de download disponível!");
			}
		}else{
			throw new TransactionAbortException("Nome do sistema de origem não informado!");
		}
	}
}
