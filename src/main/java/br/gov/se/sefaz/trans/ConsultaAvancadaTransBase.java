/*
 * Template for paged search transactions. process reads paging values, asks the subclass for the
 * SQL, runs it through MantabUtil on the pool configured for the application, and hands the page
 * of rows and the total to montaDoctoSaida. Subclasses supply the query, the output document and
 * the page size. Helpers strip punctuation from arguments and check dates and periods.
 */
package br.gov.se.sefaz.trans;

import br.com.infonet.iworkplace.sql.SQLStatement;
import br.com.infonet.system.Document;
import br.com.infonet.system.DocumentEx;
import br.com.infonet.system.trans.TransactionAbortException;
import br.com.infonet.util.Data;
import br.com.infonet.util.Formatter;
import br.gov.se.sefaz.util.MantabUtil;
import br.gov.se.sefaz.util.Parametros;

import java.util.Collection;
import java.util.Date;

public abstract class ConsultaAvancadaTransBase extends Transacao {
    
    private boolean comRowNum = true;

    protected boolean getComRowNum() {
        return comRowNum;
    }
    
    protected void setComRowNum(boolean b) {
        this.comRowNum = b;
    }
    
    @SuppressWarnings({ "deprecation", "unchecked" })
	public void process() throws Exception {
        super.process();
        
        // Reset on every call. montaQuery runs after this, so a subclass can turn it off there to
        // get an unpaged MantabUtil.
        this.setComRowNum(true);
        
        Document source = this.getSource();
        DocumentEx result = this.getResult();

        
        int navInicio = 1;
        // The subclass page size wins; the source's "navMaximo" is read only when it is zero or
        // less. If "navInicio" fails to parse, the jump to the catch leaves start at 1 and skips
        // reading "navMaximo".
        int navMaximo = this.getQuantdRegistrosExibir(source);
        try {
            navInicio = Integer.parseInt((String)source.getObject("navInicio"));
            if (navMaximo<=0){
            	navMaximo = Integer.parseInt((String)source.getObject("navMaximo"));
            }
        } catch(Exception e) {}
        
        String query = this.montaQuery(source, result);
        MantabUtil mantabUtil = null;
        SQLStatement stmt = null;
        try{ 
            // Pool name comes from the CONFIG/NOMEPOOL parameter, with "SefazPool" as the default.
            String nomePool = Parametros.getParametro(this.getAppName(), "CONFIG", "NOMEPOOL", "SefazPool");
            stmt = new SQLStatement(nomePool, query);
            if (this.getComRowNum()){
                mantabUtil = new MantabUtil(stmt, navInicio, navMaximo);
            }else{
                mantabUtil = new MantabUtil(stmt);
            }
            
		    Collection coll = mantabUtil.getDadosIntervalo();
		    int navTotal = (int)mantabUtil.getTotal();
		    // A start past the end resets to the first page; for example, start 41 with 30 rows
		    // gives 1.
		    if(navTotal < navInicio) {
		        navInicio = 1;
		    }
		    this.montaDoctoSaida(coll, navInicio, navMaximo, navTotal, source);
        } catch(Exception e) {
        	// The query is printed on every failure, but the stack trace only for errors that are
        	// not aborts; the exception is rethrown either way.
        	System.out.println("SQL - ConsultaAvancada>>>: "+query);
            if(!(e instanceof TransactionAbortException)) {
                e.printStackTrace();
            }
            throw e;
        } finally {
            // Closing in finally releases the statement on success and on failure.
            if (stmt!=null){
                stmt.close();
            }
        }
        
    }
    
	protected abstract void montaDoctoSaida(Collection col, int navInicio, int navMaximo, int navTotal, Document source) throws Exception;
	protected abstract String montaQuery(Document source, DocumentEx result) throws Exception;
	protected abstract void montaCriterioExibicao(Document source, Document result) throws Exception;
	protected abstract int getQuantdRegistrosExibir(Document source) throws Exception;
	
    /**
     * Removes ".", "/" and "-": "12.345/67-8" becomes "12345678".
     */
    public static String formataArgumento(String argumento) throws Exception {
        argumento = Formatter.replace(argumento, ".", "");
        argumento = Formatter.replace(argumento, "/", "");
        argumento = Formatter.replace(argumento, "-", "");
        return argumento;
    }
    
	// Valida que a data nao esta no futuro
	protected boolean dataValida(Data data) throws Exception {
		// True when the date is before or equal to now; any exception, such as a null date,
		// returns false.
		try {
			if (data.before(new Data())
					|| (data.getTime() == new Data().getTime())) {
				return (true);
			}
		} catch (Exception e) {
			return (false);
		}
		return (false);
	}
	
	protected boolean dataValida(Date data) throws Exception {
		return dataValida(new Data(data.getTime()));
	}
	
	protected boolean periodoValido(Date dataInicio, Date dataFim) throws Exception {
		// Equal start and end count as valid; null arguments are not caught.
		if (dataInicio.getTime() <= dataFim.getTime()) {
			return true;
		}
		return false;
	}
}
