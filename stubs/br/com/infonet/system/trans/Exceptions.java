package br.com.infonet.system.trans;

/**
 * Stand-in for the portal's exception helper.
 */
public class Exceptions {

	/** The innermost cause of the chain (the exception itself when it has none). */
	public static Throwable getNestedException(Throwable e) {
		Throwable atual = e;
		while (atual.getCause() != null && atual.getCause() != atual) {
			atual = atual.getCause();
		}
		return atual;
	}
}
