package br.gov.se.sefaz.sac;

import br.gov.se.sefaz.trans.Transacao;
import br.gov.se.sefaz.util.Debugger;

/**
 * Registra no log do SAC cada passo (aplicação, transação, usuário, passo) das transações SAC.
 */
public class SACManager {

	public static void initializeSACTrans(Transacao trans) {
		registrar(trans, "initialize");
	}

	public static void processSACTrans(Transacao trans) {
		registrar(trans, "process");
	}

	private static void registrar(Transacao trans, String passo) {
		Debugger.log("SAC", trans.getAppName() + " / " + trans.getId() + " / " + trans.getUsuarioLogado() + " / " + passo);
	}
}
