package br.com.infonet.security.trans.util;

import br.com.infonet.security.util.Debugger;
import br.com.infonet.system.Transaction;
import br.com.infonet.system.trans.CriticalAbortException;
import br.com.infonet.system.trans.Exceptions;
import br.com.infonet.system.trans.TransactionAbortException;
import br.com.infonet.system.trans.TransactionException;

/**
 * Stand-in for the portal's session transaction: the host calls executar(), which runs
 * initialize() and process() and hands a failure of process to onException wrapped in a
 * TransactionException (its cause is the failure) before passing the failure on.
 */
public abstract class SessionTransaction extends Transaction {

	private static final long serialVersionUID = 1L;

	public void initialize() throws Exception {
		doInitialize();
	}

	public void process() throws Exception {
		doProcess();
	}

	public abstract void doInitialize() throws Exception;

	public abstract void doProcess() throws Exception;

	/** Logs the failure; the message the user sees is the exception's. */
	public void onException(Exception e) throws TransactionException, TransactionAbortException, CriticalAbortException {
		Debugger.log(getAppName(), "Transacao " + getId() + ": " + Exceptions.getNestedException(e));
		setMessage(Exceptions.getNestedException(e).getMessage());
	}

	/** One request of the host: initialize, then process; a failure of process goes to onException. */
	public void executar() throws Exception {
		initialize();
		try {
			process();
		} catch (Exception e) {
			onException(new TransactionException(e.getMessage(), e));
			throw e;
		}
	}
}
