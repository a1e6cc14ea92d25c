/*
 * Keeps a single Hashtable in the transaction's session under the key "ObjetoSessao" and reads and
 * writes entries in it. The getters create and store an empty table when none exists. Setting by
 * key changes the stored table in place. Removing drops the whole table, so the next read starts
 * over with an empty one.
 */
package br.gov.se.sefaz.gerenciadores;

import br.com.infonet.system.session.Session;
import br.gov.se.sefaz.trans.Transacao;

import java.util.Hashtable;

public class GerenciadorSessao {
	private Session session = null;

	
	/**
	 * The session is taken once, here, and every later call works on it.
	 */
	public GerenciadorSessao(Transacao trans) {
		this.session = trans.getSession();
	}
	
    public void setObjetoSessao(Hashtable hash) throws Exception  {
    	this.session.putValue("ObjetoSessao", hash); 
    }    

    @SuppressWarnings("unchecked")
	public void setObjetoSessao(String chaveHash,Object valor) throws Exception {
		// The getter has already stored a table if none existed, so this put lands in the table
		// held by the session and needs no second putValue.
		Hashtable hash = this.getObjetoSessao();
		hash.put(chaveHash, valor);       
    }

    @SuppressWarnings("unchecked")
	public Hashtable getObjetoSessao() throws Exception {
		Hashtable hash = (Hashtable) this.session.getValue("ObjetoSessao");
        if(hash==null){
        	hash = new Hashtable();
            this.setObjetoSessao(hash);
        }
        return(hash);
    }    

    @SuppressWarnings("unchecked")
	public Object getObjetoSessao(String chaveHash) throws Exception {
        Hashtable hash = (Hashtable) this.session.getValue("ObjetoSessao");
        if(hash==null){
        	hash = new Hashtable();
            this.setObjetoSessao(hash);
        } 
        // An absent key gives null; a null key makes Hashtable throw NullPointerException.
        return( hash.get(chaveHash) );
    }

    public void removeObjetoSessao() throws Exception {
    	this.session.removeValue("ObjetoSessao");
    }		
}
