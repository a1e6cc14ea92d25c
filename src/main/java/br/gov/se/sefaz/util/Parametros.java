package br.gov.se.sefaz.util;

import br.com.infonet.util.ConfigFile;

/**
 * Parâmetros da aplicação, lidos da seção da aplicação no arquivo de configuração com a chave
 * "grupo.nome" (como Replicador.username).
 */
public class Parametros {

	public static String getParametro(String appName, String grupo, String nome, String padrao) {
		return ConfigFile.getValue(appName, grupo + "." + nome, padrao);
	}
}
