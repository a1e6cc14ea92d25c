/*
 * Reads and writes a text file line by line with buffered streams, and getNome returns the path
 * exactly as given. abrirParaLeitura or abrirParaEscrita opens one stream, lerLinha or the
 * escrever methods use it, and fechar closes it. Only one stream may be open at a time, and after
 * fechar the file can be opened again in either mode.
 */
package br.gov.se.sefaz.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class ArquivoTexto extends Arquivo {
	
	private BufferedReader bufferedReader;
	private BufferedWriter bufferedWriter;
	
	/**
	 * Nome do arquivo como informado no construtor, retornado pelo método getNome()
	 */
	private String nomeArquivo = null;
	
	
	public ArquivoTexto(String fileName) {
		super(fileName);
		// Stored with the same separator replacement so that getNome matches the wrapped path.
		nomeArquivo = fileName.replace('/', File.separatorChar);
	}

	/**
	 * Retorna o nome do arquivo como informado no construtor
	 */	
	@Override
	public String getNome() {
		return nomeArquivo;
	}
	
	/**
	 * Lists a folder's direct entries; the array copy works because the getArquivo override makes
	 * every element an ArquivoTexto.
	 */
	public static ArquivoTexto[] obterArquivos(String diretorio) throws Exception {
		ArquivoTexto arq = new ArquivoTexto(diretorio);
		Vector v = new Vector(arq.obterArquivos());
		ArquivoTexto [] retorno = new ArquivoTexto[ v.size() ];
		v.toArray(retorno);
		return retorno;		
	}
	
	@Override
	protected Arquivo getArquivo(String fileName) {
		return new ArquivoTexto(fileName);
	}
	
	/**
	 * Refuses to open a second stream while either one is open.
	 */
	private void validarAbertura() throws FileNotFoundException, IOException {
		if (bufferedReader != null)	throw new IOException("O arquivo já está aberto em modo de leitura.");
		if (bufferedWriter != null)	throw new IOException("O arquivo já está aberto em modo de escrita.");		
	}
	
	/**
	 * With append false the file is truncated; with true new text goes at its end.
	 */
	public void abrirParaEscrita(boolean append) throws FileNotFoundException, IOException {
		validarAbertura();			
		bufferedWriter = new BufferedWriter(new FileWriter(getCaminhoNome(), append));
	}
	
	public void abrirParaLeitura() throws FileNotFoundException, IOException {
		validarAbertura();
		bufferedReader = new BufferedReader(new FileReader(getCaminhoNome()));		
	}
	
	/**
	 * Returns null once the end of the file is reached.
	 */
	public String lerLinha() throws IOException {
		try {
			return bufferedReader.readLine();
		} catch (IOException e) {
			throw new IOException("Erro na leitura do arquivo: " + e.getMessage(), e);
		}
	}
	
	public void escrever(StringBuffer linha) throws IOException {
		escrever(new String(linha));
	}
	
	public void escreverLinha(StringBuffer linha) throws IOException {
		escreverLinha(new String(linha));
	}
	
	public void escrever(String linha) throws IOException {
		try {
			bufferedWriter.write(linha);
		} catch (IOException e) {			
			throw new IOException("O arquivo não está aberto em modo de escrita.");
		}	
	}

	/**
	 * The line ends with the platform line separator written by newLine.
	 */
	public void escreverLinha(String linha) throws IOException {
		try {			
			bufferedWriter.write(linha);
			bufferedWriter.newLine();
		} catch (IOException e) {			
			throw new IOException("O arquivo não está aberto em modo de escrita.");
		}	
	}
	
	/**
	 * Resetting both fields to null lets validarAbertura accept a later reopen.
	 */
	public void fechar() throws IOException {
		if (bufferedReader != null) {
			bufferedReader.close();
			bufferedReader = null;
		}
		if (bufferedWriter != null) {
			bufferedWriter.close();
			bufferedWriter = null;
		}
	}

}
