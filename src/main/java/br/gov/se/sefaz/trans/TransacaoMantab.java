/*
 * Generic list transaction. It fills an occurs subdocument of the result with one page of rows
 * from the SQL bean in the "SQLBean" property, sorted by an optional column. It also writes
 * navInicio, navMaximo and navTotal for navigation. The "ResultJsp" property falls back to a
 * Mantab template when unset.
 */
package br.gov.se.sefaz.trans;

import br.com.infonet.system.Document;
import br.com.infonet.system.DocumentEx;
import br.com.infonet.system.Field;
import br.gov.se.sefaz.util.MantabUtil;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class TransacaoMantab extends Transacao {

	private Document docEntrada;
	private Document docSaida;
	
    public void process() throws Exception {
    	super.process();
    	
    	setProperty("ResultJsp", getProperty("ResultJsp", "/iBusinessPortal/jsp/templates/Mantab/Mantab.jsp"));
    	
    	String nmCampoOrdenacao = getProperty("CampoOrdenacao");
    	String nmOccursDoc = getProperty("OccursDoc");
        String nmSqlBean = getProperty("SQLBean");
        
    	docEntrada = getSource();
    	docSaida = getResult();
    	
    	// The subdocument is marked as repeating before rows are added to it.
    	docSaida.getDocument(nmOccursDoc).setOccurs("n");
    	DocumentEx docItens = (DocumentEx)docSaida.getDocument(nmOccursDoc);

        // Defaults are 1 and 20; if "navInicio" fails to parse, "navMaximo" keeps 20.
        int navInicio = 1;
        int navMaximo = 20;
        try {
            navInicio = Integer.parseInt((String)docEntrada.getObject("navInicio"));
            navMaximo = Integer.parseInt((String)docEntrada.getObject("navMaximo"));
        } catch(Exception e) {}

        MantabUtil mt = null;
        
        if (nmCampoOrdenacao == null) {
            mt = new MantabUtil(getAppName(), nmSqlBean, navInicio, navMaximo);
        }
        else {
        	// The chosen column reaches the bean as the "criterio" parameter.
        	String campoOrdenacao = getCampoOrdenacao(nmCampoOrdenacao);
        	Hashtable param = new Hashtable();
        	param.put("criterio", campoOrdenacao);
            mt = new MantabUtil(getAppName(), nmSqlBean, param, navInicio, navMaximo);
        }
        long navTotal = mt.getTotal();
        
        // For example, a total of 15 with start 21 writes a start of 1.
        if(navTotal < navInicio) {
            navInicio = 1;
        }

        docSaida.setField("navInicio", String.valueOf(navInicio));
        docSaida.setField("navMaximo", String.valueOf(navMaximo));
        docSaida.setField("navTotal", String.valueOf(navTotal));

        Collection coll = mt.getDadosIntervalo();
        
        MantabUtil.setDocItens(docItens, coll);
    	  
    }
    
    @SuppressWarnings("unchecked")
	private String getCampoOrdenacao(String nmCampoOrdenacao) throws Exception {
    	String campoOrdenacao = (String)docEntrada.getObject(nmCampoOrdenacao);
		// An empty value falls back to the first visible result field, stopping the loop at the
		// first match.
		if (campoOrdenacao.equals("")){
			List lstCampos = docSaida.getFields();
			Iterator itCampos = lstCampos.iterator();
			Field campo = null;
			boolean visivel = false;
			while(itCampos.hasNext() && !visivel){
				campo = (Field) itCampos.next();
				visivel = campo.isVisible();
			}
			campoOrdenacao = campo.getName();
		}
		
		return campoOrdenacao;
    }
}
