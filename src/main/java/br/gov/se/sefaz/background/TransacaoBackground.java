/*
 * Abstract base for background jobs that reports the name set through setSistema as the logged-in
 * user for Credencial. Subclasses override its empty lifecycle hooks. It also offers JTA helpers:
 * a UserTransaction lookup and a rollback that acts only on a transaction already marked for
 * rollback.
 */
package br.gov.se.sefaz.background;

import br.com.infonet.backgroundprocess.BackgroundProcess;
import br.com.infonet.security.util.Debugger;
import br.com.infonet.system.trans.Exceptions;
import br.gov.se.sefaz.trans.Credencial;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

public abstract class TransacaoBackground extends BackgroundProcess implements Credencial {

	/**
	 * Stays null until setSistema is called, so getUsuarioLogado returns null before that.
	 */
	private String nmSistema;
	
	
	public void setSistema(String nmSistema) {
		
		this.nmSistema = nmSistema;
		
	}

	@Override
	public String getUsuarioLogado() {
		
		return nmSistema;
	
	}
	

	public TransacaoBackground(String descricao) {
		
		super(descricao);
	
	}

	
	public void beforeRunTransLess() throws Exception {
	}

	public void beforeRun() throws Exception {
	}

	public void run() throws Exception {
	}
	
	public void afterRun() throws Exception {
	}

	public void afterRunTransLess() throws Exception {
	}

	/**
	 * Tries the standard JNDI name first and falls back to the short name only on
	 * NameNotFoundException. A failure in the second lookup propagates to the caller, and each
	 * call builds a new InitialContext.
	 */
	protected UserTransaction getUserTransaction() throws Exception{
		UserTransaction userTransaction = null;
		try{
			userTransaction = (UserTransaction) new InitialContext().lookup("javax.transaction.UserTransaction");
		}catch(NameNotFoundException nnfe) {
			userTransaction = (UserTransaction) new InitialContext().lookup("UserTransaction");
		}
		return userTransaction;
	}
	
	protected void rollbackTrans(String nomelog) throws Exception{
		// The status and the rollback come from separate lookups, and both refer to the current
		// thread's transaction under JTA.
		int transStatus = getUserTransaction().getStatus();
		
		// Desfaz apenas transações marcadas para rollback
		if(transStatus == Status.STATUS_MARKED_ROLLBACK) {
			try{
				getUserTransaction().rollback();                    
			}catch(Exception e){
				Debugger.log(nomelog, Exceptions.getNestedException(e).getMessage());
            e.printStackTrace();
			}
		}
	}   
}
