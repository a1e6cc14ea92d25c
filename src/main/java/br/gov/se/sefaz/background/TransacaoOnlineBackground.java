/*
 * Empty subclass of Transacao that declares only a serialization version.
 */
package br.gov.se.sefaz.background;

import br.gov.se.sefaz.trans.Transacao;

public class TransacaoOnlineBackground extends Transacao {

	private static final long serialVersionUID = 1L;

}
