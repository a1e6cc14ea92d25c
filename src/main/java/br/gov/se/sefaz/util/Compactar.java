package br.gov.se.sefaz.util;

public class Compactar {
	
	/**
	 * Any exception is only printed, and the caller gets no sign that compaction failed.
	 */
	public static void compactarArquivo(String nomeZip, String nomeDirArq, String nomeArq) {
		//Compacta o arquivo informado em nomeArq.
		try {
			Arquivo arquivo = new Arquivo(nomeArq);
			arquivo.compactar();			
		}
		catch (Exception e) {			
			e.printStackTrace();
		}
	}

	public static void compactarArquivoComDiretorio(String nomeZip, String nomeDirArq) {
		//Compacta o diretório informado em nomeDirArq.
		try {
			Arquivo arquivo = new Arquivo(nomeDirArq);
			arquivo.compactar(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
}
