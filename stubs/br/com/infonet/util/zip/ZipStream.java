package br.com.infonet.util.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the portal's zip writer, over java.util.zip.
 */
public class ZipStream {

	private ZipOutputStream saida;

	public ZipStream(String nomeZip) throws IOException {
		saida = new ZipOutputStream(new FileOutputStream(nomeZip));
	}

	/** Adds the file under its full path (without the root). */
	public void addFile(String caminho) throws IOException {
		InputStream in = new FileInputStream(caminho);
		try {
			addFile(in, nomeEntrada(new File(caminho).getAbsolutePath()));
		} finally {
			in.close();
		}
	}

	public void addFile(InputStream in, String nomeEntrada) throws IOException {
		saida.putNextEntry(new ZipEntry(nomeEntrada));
		byte[] buffer = new byte[8192];
		int lidos;
		while ((lidos = in.read(buffer)) > 0) {
			saida.write(buffer, 0, lidos);
		}
		saida.closeEntry();
	}

	/** Adds every file below the folder, each under the folder's name and its relative path. */
	public void addDir(String diretorio) throws IOException {
		File dir = new File(diretorio);
		addDir(dir, dir.getName());
	}

	private void addDir(File dir, String prefixo) throws IOException {
		File[] arquivos = dir.listFiles();
		for (int i = 0; i < arquivos.length; i++) {
			String nome = prefixo + "/" + arquivos[i].getName();
			if (arquivos[i].isDirectory()) {
				addDir(arquivos[i], nome);
			} else {
				InputStream in = new FileInputStream(arquivos[i]);
				try {
					addFile(in, nome);
				} finally {
					in.close();
				}
			}
		}
	}

	private static String nomeEntrada(String caminho) {
		String nome = caminho.replace(File.separatorChar, '/');
		int pos = nome.indexOf(':');
		if (pos >= 0) {
			nome = nome.substring(pos + 1);
		}
		while (nome.startsWith("/")) {
			nome = nome.substring(1);
		}
		return nome;
	}

	public void close() throws IOException {
		saida.close();
	}
}
