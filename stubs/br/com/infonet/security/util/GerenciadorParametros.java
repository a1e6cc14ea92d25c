package br.com.infonet.security.util;

import br.com.infonet.util.ConfigFile;

import java.io.File;

/**
 * Stand-in for the portal's parameters: the reports folder from [Relatorios] ReportsDir, ending
 * in the separator.
 */
public class GerenciadorParametros {

	public static String getReportsDir() {
		String dir = ConfigFile.getValue("Relatorios", "ReportsDir", "relatorios");
		return dir.endsWith(File.separator) ? dir : dir + File.separator;
	}
}
