/*
 * Rebuilds the full path of a file the user chose from the listing and puts it in the result field
 * FilePath. Any path that does not resolve inside the user's own folder under the advanced-query
 * root is refused.
 */
package br.gov.se.sefaz.background.arquivo;

import br.com.infonet.system.trans.TransactionAbortException;
import br.gov.se.sefaz.background.TransacaoOnlineBackground;
import br.gov.se.sefaz.corporativo.ng.GerenciadorConsultaBackground;

import java.io.File;
import java.io.IOException;

/**
 * Transacao ONLINE que monta o caminho (FilePath) necessario para efetuar o download do arquivo solicitado  
 * pelo USUARIO 
 */
public class EfetuarDownloadConsultaBackground 
	extends TransacaoOnlineBackground{

	private static final long serialVersionUID = 1L;

	public EfetuarDownloadConsultaBackground() {
		super();
	}

	public void process() throws Exception{
		super.process();
		
		GerenciadorConsultaBackground gCB = 
			GerenciadorConsultaBackground.getGerenciadorConsultaBackground(this);
		// Joins SubDiretorio and NomeArquivo with the configured separator; these are the same two
		// values the listing transaction puts in each occurrence.
		String filePath = 
				this.getSource().getField("SubDiretorio").toString() + 
				gCB.getSepArquivo() +
				this.getSource().getField("NomeArquivo").toString();
		String sDirUsuario = gCB.getDirRaizArquivoConsultaAvancada() + 
							super.getUserId() + 
							gCB.getSepArquivo();
		if (!estaDentroDe(sDirUsuario, filePath)){
			throw new TransactionAbortException("Arquivo não disponível para download!");
		}
		this.getResult().setField(
				"FilePath",
				filePath);
	}

	/**
	 * Compares canonical paths, so .. segments and links are resolved first. The base gets a
	 * trailing separator, so with base /r/u1 the target /r/u1/x passes, while /r/u10/x and /r/u1
	 * itself fail. Canonicalization errors propagate as IOException.
	 */
	static boolean estaDentroDe(String dirBase, String caminho) throws IOException{
		String base = new File(dirBase).getCanonicalPath();
		String alvo = new File(caminho).getCanonicalPath();
		String prefixo = base.endsWith(File.separator) ? base : base + File.separator;
		return alvo.startsWith(prefixo);
	}
}
