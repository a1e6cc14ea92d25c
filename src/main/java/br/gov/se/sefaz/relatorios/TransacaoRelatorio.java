/*
 * Runs the base processing, then prepares the report named by the transaction, with the "SQLBean"
 * property and no caller parameters.
 */
package br.gov.se.sefaz.relatorios;

import br.gov.se.sefaz.trans.Transacao;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class TransacaoRelatorio extends Transacao {
    
    public void process() throws Exception{
    	super.process();
    	
    	Map params = new HashMap();
    	GerenciadorRelatorio.getInstance().preencherRelatorio(this, getProperty("SQLBean"), params);
    }
}
