package br.com.infonet.naming;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

/**
 * Stand-in for the container's transaction service: keeps each thread's transaction status and
 * timeout; a transaction marked for rollback or past its timeout is rolled back at commit.
 * It coordinates no resources. JNDI hands out one instance for both names.
 */
public class TransacaoContainer implements UserTransaction, TransactionManager {

	private final ThreadLocal status = new ThreadLocal();
	private final ThreadLocal prazo = new ThreadLocal();
	/**
	 * One timeout serves every thread, since JNDI hands out a single instance, whereas JTA ties
	 * setTransactionTimeout to the calling thread's later transactions.
	 */
	private int segundosTimeout = 300;

	public void begin() throws NotSupportedException, SystemException {
		if (getStatus() != Status.STATUS_NO_TRANSACTION) {
			throw new NotSupportedException("Transação já iniciada");
		}
		status.set(Integer.valueOf(Status.STATUS_ACTIVE));
		prazo.set(Long.valueOf(System.currentTimeMillis() + segundosTimeout * 1000L));
	}

	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException {
		int atual = getStatus();
		if (atual == Status.STATUS_NO_TRANSACTION) {
			throw new IllegalStateException("Nenhuma transação ativa");
		}
		boolean expirou = System.currentTimeMillis() > ((Long) prazo.get()).longValue();
		status.remove();
		if (atual == Status.STATUS_MARKED_ROLLBACK || expirou) {
			throw new RollbackException(expirou ? "Transação expirada" : "Transação marcada para rollback");
		}
	}

	public void rollback() throws SystemException {
		if (getStatus() == Status.STATUS_NO_TRANSACTION) {
			throw new IllegalStateException("Nenhuma transação ativa");
		}
		status.remove();
	}

	public void setRollbackOnly() throws SystemException {
		if (getStatus() == Status.STATUS_NO_TRANSACTION) {
			throw new IllegalStateException("Nenhuma transação ativa");
		}
		status.set(Integer.valueOf(Status.STATUS_MARKED_ROLLBACK));
	}

	public int getStatus() {
		Integer atual = (Integer) status.get();
		return (atual == null) ? Status.STATUS_NO_TRANSACTION : atual.intValue();
	}

	public void setTransactionTimeout(int segundos) {
		this.segundosTimeout = (segundos > 0) ? segundos : 300;
	}

	/**
	 * JTA returns the thread's Transaction, or null when there is none; this stub, like suspend
	 * and resume, always throws SystemException.
	 */
	public Transaction getTransaction() throws SystemException {
		throw new SystemException("Não suportado pelo stand-in");
	}

	public void resume(Transaction t) throws InvalidTransactionException, SystemException {
		throw new SystemException("Não suportado pelo stand-in");
	}

	public Transaction suspend() throws SystemException {
		throw new SystemException("Não suportado pelo stand-in");
	}
}
