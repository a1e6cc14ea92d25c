package br.com.infonet.security.util;

/**
 * Stand-in for the portal's error register: the error goes to the "Erro" log.
 */
public class Util {

	public static void setLogException(String appName, String transId, String usuario, String erro, String servidor) {
		Debugger.log("Erro", appName + " / " + transId + " / " + usuario + " / " + servidor + ": " + erro);
	}
}
