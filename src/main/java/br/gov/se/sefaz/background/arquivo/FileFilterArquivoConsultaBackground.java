package br.gov.se.sefaz.background.arquivo;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

/**
 *Implementação da Interface FileFilter que permite obter uma lista 
 * de arquivos com data de modificação anterior a um determinada data 
 */
public class FileFilterArquivoConsultaBackground 
	implements FileFilter{
	
	private Date dtExpiracao = null;

	public FileFilterArquivoConsultaBackground(Date dtExpiracao){
		if (dtExpiracao != null){
			this.dtExpiracao = dtExpiracao;
		}else{
			this.dtExpiracao = new Date();
		}
	}
	
	/**
	 * @see java.io.FileFilter#accept(File)
	 */
	public boolean accept(File file) {
		if (file.lastModified()<dtExpiracao.getTime() && file.canWrite()){
			return true;
		}

		return false;
	}

}
