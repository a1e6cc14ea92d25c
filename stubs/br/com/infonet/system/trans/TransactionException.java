package br.com.infonet.system.trans;

/**
 * Stand-in for the portal's transaction error of that name.
 */
public class TransactionException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransactionException(String mensagem, Throwable causa) {
		super(mensagem, causa);
	}
}
