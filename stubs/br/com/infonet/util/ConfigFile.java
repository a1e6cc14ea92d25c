package br.com.infonet.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.BufferedReader;

/**
 * Stand-in for the portal's settings reader: reads the INI file config/sefaz.ini (or the file named
 * by the system property sefaz.config) on each call, so that a changed file is seen at once.
 */
public class ConfigFile {

	public static String getArquivo() {
		return System.getProperty("sefaz.config", "config/sefaz.ini");
	}

	public static String getValue(String secao, String chave) {
		return getValue(secao, chave, null);
	}

	public static String getValue(String secao, String chave, String padrao) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(getArquivo()), "UTF-8"));
			try {
				String atual = null;
				String linha;
				while ((linha = in.readLine()) != null) {
					linha = linha.trim();
					if (linha.startsWith("[") && linha.endsWith("]")) {
						atual = linha.substring(1, linha.length() - 1).trim();
					} else if (atual != null && atual.equalsIgnoreCase(secao) && linha.indexOf('=') > 0
							&& !linha.startsWith(";") && !linha.startsWith("#")) {
						int pos = linha.indexOf('=');
						if (linha.substring(0, pos).trim().equalsIgnoreCase(chave)) {
							return linha.substring(pos + 1).trim();
						}
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			System.err.println("ConfigFile: " + e.getMessage());
		}
		return padrao;
	}
}
