/*
 * Checks that the session object table is created on first use, is shared by two transactions on
 * the same Session, and is removed along with its contents.
 */
package br.gov.se.sefaz.gerenciadores;

import static org.junit.Assert.*;

import br.com.infonet.system.session.Session;
import br.gov.se.sefaz.trans.Transacao;

import java.util.Hashtable;

import org.junit.Test;

public class GerenciadorSessaoTest {

	/** O hash de objetos da sessão: criado no primeiro uso, lido por outra transação da mesma sessão, removido. */
	@Test
	public void objetosDaSessao() throws Exception {
		Session sessao = new Session();
		Transacao t1 = new Transacao();
		t1.setSession(sessao);
		new GerenciadorSessao(t1).setObjetoSessao("contribuinte", "123");

		Transacao t2 = new Transacao();
		t2.setSession(sessao);
		GerenciadorSessao g2 = new GerenciadorSessao(t2);
		assertEquals("123", g2.getObjetoSessao("contribuinte"));
		assertEquals("123", ((Hashtable) sessao.getValue("ObjetoSessao")).get("contribuinte"));

		// After removal, reads return null or an empty table instead of throwing.
		g2.removeObjetoSessao();
		assertNull(sessao.getValue("ObjetoSessao"));
		assertNull(g2.getObjetoSessao("contribuinte"));
		assertTrue(g2.getObjetoSessao().isEmpty());
	}
}
