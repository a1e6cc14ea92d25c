package br.com.infonet.security.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the portal's log: one line on standard output per call, with time and log name.
 */
public class Debugger {

	public static void log(String nome, String mensagem) {
		System.out.println(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + " [" + nome + "] " + mensagem);
	}
}
