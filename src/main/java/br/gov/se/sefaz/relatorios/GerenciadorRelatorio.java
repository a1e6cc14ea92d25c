/*
 * Prepares a JasperReports report for a transaction and leaves it in the session.
 * preencherRelatorio builds one parameter map from the caller's parameters, the source and result
 * field values, the reports directory and a pt-BR locale. getJasperReport loads the compiled
 * .jasper file for the name in the "Relatorio" property. It first compiles that file from the
 * .jrxml, with the SQL bean's statement as the query, when the file is missing and a bean was
 * given. The map and the report go into the session as "JasperParams" and "JasperReport", and any
 * failure surfaces as ExcecaoRelatorio.
 */
package br.gov.se.sefaz.relatorios;

import br.com.infonet.iworkplace.sql.SQLStatement;
import br.com.infonet.security.util.GerenciadorParametros;
import br.com.infonet.system.Document;
import br.com.infonet.system.session.Session;
import br.gov.se.sefaz.trans.Transacao;
import br.gov.se.sefaz.util.SQLBeanUtils;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignQuery;
import net.sf.jasperreports.engine.design.JasperDesign;

public class GerenciadorRelatorio {

	/**
	 * Lazy singleton created under the synchronized getInstance; the instance holds no per-call
	 * state.
	 */
	private static GerenciadorRelatorio gerenciadorRelatorio = null;
	private static String ReportsDir = null;
	
	private GerenciadorRelatorio(){
	}
	
	public static synchronized GerenciadorRelatorio getInstance() {
		if (gerenciadorRelatorio == null) {
			gerenciadorRelatorio = new GerenciadorRelatorio();
		}
		return GerenciadorRelatorio.gerenciadorRelatorio;
	}
	
    public void preencherRelatorio(Transacao trans, String sqlBean, Map sqlParams) throws ExcecaoRelatorio {
    	try {
	        // Each putAll overrides earlier keys. Result fields win over source fields, which win
	        // over caller parameters, and "ReportsDir" and "REPORT_LOCALE" are put last.
	        Map jasperParams = Collections.synchronizedMap(new HashMap());
			jasperParams.putAll(sqlParams);
	
	        SQLStatement sqlstmt = null;
	        // Without a bean the statement stays null and nothing is compiled, so the .jasper file
	        // must already exist.
	        if (sqlBean!=null){
		        sqlstmt = SQLBeanUtils.getSQLStatement(trans.getAppName(), sqlBean);
	        }
	        if (trans.getSource()!=null){
	        	jasperParams.putAll(getFieldValuesMap(trans.getSource()));
	        }
	        if (trans.getResult()!=null){
	        	jasperParams.putAll(getFieldValuesMap(trans.getResult()));
	        }
        	
	        String caminho = GerenciadorParametros.getReportsDir();
	        String nomeRelatorio = getNomeRelatorio(trans);
	        jasperParams.put("ReportsDir", caminho);
	        jasperParams.put("REPORT_LOCALE", new Locale("pt","BR"));
	        
	        JasperReport jasperReport = getJasperReport(caminho, nomeRelatorio, sqlstmt, sqlParams, jasperParams);
	        
	        Session iwpSession = trans.getSession();
	        iwpSession.putValue("JasperParams", jasperParams);
	        iwpSession.putValue("JasperReport", jasperReport);
        
    	}catch(Exception e){
    		throw new ExcecaoRelatorio(e);
    	}
    }
    
    @SuppressWarnings("unchecked")
	private void atualizaParametros(SQLStatement sqlstmt, Map sqlParams){
	    System.out.println("[sqlParams] "+sqlParams);
    	Collection coll = sqlParams.entrySet();
	    Iterator it = coll.iterator();
	    while(it.hasNext()){
	    	Map.Entry entry = (Map.Entry)it.next();
	    	String nmParam = (String)entry.getKey();
	    	try{
	    		 // Names the statement rejects with IllegalArgumentException are skipped instead
	    		 // of stopping compilation.
	    		 sqlstmt.setParam(nmParam,"$P{"+nmParam+"}");
	    	}catch(IllegalArgumentException iae){
	    	}
	    }
    }
    
    private JasperReport getJasperReport(String caminho, String nomeRelatorio, SQLStatement sqlStmt, Map sqlParams, Map jasperParams) throws ExcecaoRelatorio {
    	// The directory is concatenated directly, so it must end with a separator; for example
    	// "/rel/" plus "notas" gives "/rel/notas.jasper".
    	String arquivoJasper = caminho+nomeRelatorio+".jasper";
    	JasperReport jasperReport = null;
    	try{
			File reportFile = new File(arquivoJasper);
			// Compilation happens only while the .jasper file is absent; once it is written, later
			// calls load it and skip rebuilding the query.
			if (!reportFile.exists() && sqlStmt!=null) {
				String arquivoJrxml = caminho+nomeRelatorio+".jrxml";
				JasperDesign jasperDesign = JasperManager.loadXmlDesign(arquivoJrxml);
				// This adds the Jasper parameters into the caller's map. The statement then gets a
				// "$P{name}" placeholder for every key, so values are bound when the report is
				// filled.
				sqlParams.putAll(jasperParams);
				atualizaParametros(sqlStmt, sqlParams);
				JRDesignQuery jrDesignQuery = new JRDesignQuery();
				jrDesignQuery.setText(sqlStmt.getStatement()); 
				jasperDesign.setQuery(jrDesignQuery);
				JasperManager.compileReportToFile(jasperDesign, arquivoJasper);
			}
			jasperReport = JasperManager.loadReport(arquivoJasper);
		}catch(JRException e){
			throw new ExcecaoRelatorio(e);
		}
		return jasperReport;
    }

	private Map getFieldValuesMap(Document doc){
		return doc.getFieldValues(true);
	}
	
    private String getNomeRelatorio(Transacao trans){
    	String nomeRelatorio = trans.getProperty("Relatorio");
    	if (nomeRelatorio==null){
	        // Thrown outside any catch here; preencherRelatorio wraps it in ExcecaoRelatorio.
	        throw new NullPointerException("Propriedade Relatorio não definida na transação.");
    	}
    	// Strips the last extension: "a.b.jrxml" becomes "a.b". A name without a dot, or whose
    	// only dot is at index 0, is kept whole.
    	int pos = nomeRelatorio.lastIndexOf(".");
    	if (pos>0){
        	nomeRelatorio = nomeRelatorio.substring(0,pos);
    	}
        return nomeRelatorio;
    }
}
