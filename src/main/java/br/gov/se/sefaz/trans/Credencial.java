/*
 * Gives the logged-in user's identifier; Transacao returns its user id.
 */
package br.gov.se.sefaz.trans;

public interface Credencial {
	  String getUsuarioLogado() throws Exception;
}
