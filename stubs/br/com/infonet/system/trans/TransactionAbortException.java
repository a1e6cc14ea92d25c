package br.com.infonet.system.trans;

/**
 * Stand-in for the portal's transaction error of that name.
 */
public class TransactionAbortException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransactionAbortException(String mensagem) {
		super(mensagem);
	}
}
