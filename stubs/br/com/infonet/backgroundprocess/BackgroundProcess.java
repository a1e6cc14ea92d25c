package br.com.infonet.backgroundprocess;

import br.com.infonet.security.util.Debugger;

import java.util.Properties;

import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

/**
 * Stand-in for the portal's background process: a description, its properties and one pass of
 * the lifecycle (executar), which the host's scheduler runs.
 */
public abstract class BackgroundProcess {

	private String descricao;
	private Properties properties = new Properties();
	private boolean continuar = true;

	public BackgroundProcess(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public void setContinue(boolean continuar) {
		this.continuar = continuar;
	}

	public abstract void beforeRunTransLess() throws Exception;

	public abstract void beforeRun() throws Exception;

	public abstract void run() throws Exception;

	public abstract void afterRun() throws Exception;

	public abstract void afterRunTransLess() throws Exception;

	/**
	 * One pass: beforeRunTransLess; when it continues, inside a transaction, beforeRun, run while
	 * it continues and afterRun, then commit what is still open (roll back on error); last afterRunTransLess.
	 */
	public void executar() throws Exception {
		continuar = true;
		beforeRunTransLess();
		if (continuar) {
			UserTransaction ut = (UserTransaction) new InitialContext().lookup("javax.transaction.UserTransaction");
			ut.begin();
			try {
				beforeRun();
				while (continuar) {
					run();
				}
				afterRun();
			} catch (Exception e) {
				ut.rollback();
				Debugger.log("BackgroundProcess", descricao + ": " + e);
				throw e;
			}
			if (ut.getStatus() != Status.STATUS_NO_TRANSACTION) {
				ut.commit();
			}
		}
		afterRunTransLess();
	}
}
