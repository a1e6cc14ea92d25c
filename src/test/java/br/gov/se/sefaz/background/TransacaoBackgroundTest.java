/*
 * Checks that rollbackTrans leaves an active transaction untouched and rolls it back once
 * setRollbackOnly has been called. run records the status after each call, and setContinue(false)
 * lets executar return after a single pass.
 */
package br.gov.se.sefaz.background;

import static org.junit.Assert.assertEquals;

import javax.transaction.Status;

import org.junit.Test;

public class TransacaoBackgroundTest {

	static class Processo extends TransacaoBackground {
		int[] status = new int[2];

		Processo() {
			super("Teste");
		}

		public void run() throws Exception {
			rollbackTrans("Teste");
			status[0] = getUserTransaction().getStatus();
			getUserTransaction().setRollbackOnly();
			rollbackTrans("Teste");
			status[1] = getUserTransaction().getStatus();
			setContinue(false);
		}
	}

	@Test
	public void desfazApenasTransacaoMarcadaParaRollback() throws Exception {
		Processo p = new Processo();
		p.executar();
		assertEquals(Status.STATUS_ACTIVE, p.status[0]);
		assertEquals(Status.STATUS_NO_TRANSACTION, p.status[1]);
	}
}
