/*
 * Deletes expired files under the advanced-query root and removes each folder left without
 * remaining files. All the work happens in beforeRunTransLess; beforeRun sets continue to false,
 * and run and the after hooks do nothing.
 */
package br.gov.se.sefaz.background.arquivo;

import br.gov.se.sefaz.background.TransacaoBackgroundManterArquivo;
import br.gov.se.sefaz.corporativo.ng.GerenciadorConsultaBackground;
import br.gov.se.sefaz.util.Arquivo;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

/**
 * Remove arquivos que não estao mais disponiveis para download  
 * pelo USUARIO 
 */
public class LimparArquivoConsultaBackground 
	extends TransacaoBackgroundManterArquivo {
	private Arquivo dirRaiz = null;
	
	public LimparArquivoConsultaBackground() {
		super("CORPORATIVO:Consulta TB - Remove arquivos expurgados.");
	}
	
	/**
	 * @see br.gov.se.sefaz.background.TransacaoBackgroundManterArquivo#beforeRunTransLess()
	 */
	public void beforeRunTransLess() throws Exception {
		GerenciadorConsultaBackground gCB = 
			GerenciadorConsultaBackground.getGerenciadorConsultaBackground(this);
		
		this.dirRaiz = 
			new Arquivo(gCB.getDirRaizArquivoConsultaAvancada());
		// One filter accepts writable files modified before the configured expiry date, the other
		// writable files modified before now; a null expiry date is replaced by now.
		FileFilterArquivoConsultaBackground fileFilter = 
			new FileFilterArquivoConsultaBackground(gCB.getDtExpiracaoArq());
		FileFilterArquivoConsultaBackground fileFilterDtAgora = 
			new FileFilterArquivoConsultaBackground(new Date(System.currentTimeMillis()));
		Iterator itRemoverDir = null;
		
		Iterator itArquivos = 
			dirRaiz.obterArquivos(
					fileFilter, true).iterator();
		Arquivo arquivoRemovido = null;
		Arquivo dirARemover = null;
		String caminhoAnterior = null;
		
		String dirRaizSQL = gCB.getDirRaizArquivoConsultaAvancadaSQL();
		// Drops one trailing separator, so a configured /dados/sql/ becomes /dados/sql and can
		// equal a folder path from getCaminho; that folder is then skipped below.
		dirRaizSQL = (dirRaizSQL.charAt(dirRaizSQL.length()-1)==File.separatorChar?
					  dirRaizSQL.substring(0,dirRaizSQL.length()-1):
					  dirRaizSQL);

		for(;itArquivos.hasNext();){
			try{
				arquivoRemovido = (Arquivo) itArquivos.next();
				arquivoRemovido.remover();
				
				// After this step caminhoAnterior always holds the folder of the file just
				// deleted.
				if (caminhoAnterior == null || 
						!caminhoAnterior.equals(arquivoRemovido.getCaminho())){
					caminhoAnterior = arquivoRemovido.getCaminho();
				}
					
				dirARemover = new Arquivo(caminhoAnterior);
				
				itRemoverDir = 
					dirARemover.obterArquivos(
							fileFilterDtAgora,
							true).iterator();
				
				// The folder is removed only when it holds no writable file modified before now
				// and it is not the SQL root.
				if (!itRemoverDir.hasNext()&& 
						!caminhoAnterior.equals(dirRaizSQL)){
					dirARemover.remover();
				}
			}catch (IOException ioe) {
				// An IOException on one file is printed and the loop goes on with the next file.
				ioe.printStackTrace();
			}
		}
	}
		
	/**
	 * @see br.gov.se.sefaz.background.TransacaoBackgroundManterArquivo#beforeRun()
	 */
	public void beforeRun() throws Exception {
		this.setContinue(false);
	}

	/**
	 * @see br.gov.se.sefaz.background.TransacaoBackgroundManterArquivo#run()
	 */
	public void run() throws Exception {
	}

	/**
	 * @see br.gov.se.sefaz.background.TransacaoBackgroundManterArquivo#afterRun()
	 */
	public void afterRun() throws Exception {
	}

	/**
	 * @see br.gov.se.sefaz.background.TransacaoBackgroundManterArquivo#afterRunTransLess()
	 */
	public void afterRunTransLess() throws Exception {
	}
	
}
