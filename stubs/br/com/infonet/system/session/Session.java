package br.com.infonet.system.session;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Stand-in for the portal's user session: named values kept between requests.
 */
public class Session implements Serializable {

	private static final long serialVersionUID = 1L;

	private Hashtable valores = new Hashtable();

	public Object getValue(String nome) {
		return valores.get(nome);
	}

	public void putValue(String nome, Object valor) {
		valores.put(nome, valor);
	}

	public void removeValue(String nome) {
		valores.remove(nome);
	}
}
