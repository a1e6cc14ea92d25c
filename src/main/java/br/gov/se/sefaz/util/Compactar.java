package br.gov.se.sefaz.util;

public class Compactar {
	
	/**
	 * Any exception is printed and reaches the caller as a RuntimeException.
	 */
	public static void compactarArquivo(String nomeZip, String nomeDirArq, String nomeArq) {
		//Compacta o arquivo informado em nomeArq.
		try {
			Arquivo arquivo = new Arquivo(nomeArq);
			arquivo.compactar();			
		}
		catch (Exception e) {			
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public static void compactarArquivoComDiretorio(String nomeZip, String nomeDirArq) {
		//Compacta o diretório informado em nomeDirArq.
		try {
			Arquivo arquivo = new Arquivo(nomeDirArq);
			arquivo.compactar(true);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
	}	
	
}
