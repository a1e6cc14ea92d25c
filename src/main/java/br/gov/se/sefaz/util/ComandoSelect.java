package br.gov.se.sefaz.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Objeto responsável por gerar comando select
 */
public class ComandoSelect 
{
	/**
	 * Each clause is kept in its own buffer and joined only by toString(), so clauses can be set
	 * or appended in any order.
	 */
	private StringBuffer select = null;
	private StringBuffer from = null;
	private StringBuffer where = null;
	private StringBuffer groupBy = null;
	private StringBuffer having = null;
	private StringBuffer orderBy = null;
	
	/**
	 * Construtor padrão
	 */
    public ComandoSelect()
    {
    	limpar();
    }

    /**
     * Construtor a partir de um objeto ComandoSelect
     * @param cs
     */
    public ComandoSelect(ComandoSelect cs)
    {
        // The copy takes the text of every clause into fresh buffers, so appending to the copy
        // never changes cs. A null cs throws NullPointerException.
        setComandoSelect(cs);    	
    }

    /**
     * Este método inicia este objeto com um outro ComandoSelect
     * @param cs Objeto ComandoSelect 
     */
    public void setComandoSelect(ComandoSelect cs)
    {
    	setSelect(new String(cs.getSelect()));
    	setFrom(new String(cs.getFrom()));
    	setWhere(new String(cs.getWhere()));
    	setGroupBy(new String(cs.getGroupBy()));
    	setHaving(new String(cs.getHaving()));
    	setOrderBy(new String(cs.getOrderBy()));
    }

    /**
     * Este método zera todos os campos do objeto
     */
    public void limpar()
    {
    	// Every clause becomes an empty buffer, so toString() then gives only the five separating
    	// spaces.
    	select = new StringBuffer();
    	from = new StringBuffer();
    	where = new StringBuffer();
    	groupBy = new StringBuffer();
    	having = new StringBuffer();
    	orderBy = new StringBuffer();
    }
    
    /**
     * Este método salva o objeto em um arquivo.
     * @param nmArquivo Nome do arquivo. Sem extensão, acrescenta ".sql"
     * @throws Exception Exceção de IO
     */
    public void salveNoArquivo(String nmArquivo) throws Exception
    {
    	// ".sql" is added only when the file name itself has no dot; a dot in a folder does not count.
    	if (new File(nmArquivo).getName().indexOf(".") < 0)
    		nmArquivo += ".sql";
    	
    	// FileWriter replaces any existing file of that name.
    	FileWriter fw = new FileWriter(nmArquivo);
    	BufferedWriter arq = new BufferedWriter(fw);
        // Each clause goes on its own line and the last one has no line break after it; empty
        // clauses still leave their blank line.
        try {
        	arq.write(getSelect());
        	arq.newLine();
        	arq.write(getFrom());
        	arq.newLine();
        	arq.write(getWhere());
        	arq.newLine();
        	arq.write(getGroupBy());
        	arq.newLine();
        	arq.write(getHaving());
        	arq.newLine();
        	arq.write(getOrderBy());
        } finally {
        	arq.close();
        }
    }
    
    /**
     * Prepara o comando select
     * @return O comando select
     */
    public String prepare()
    {
        return toString();
    }
    
    /**
     * Monta o comando select completo
     * @return O comando select
     */
    @Override
    public String toString()
    {
        // No SQL keyword is added here, so each clause must carry its own, such as "WHERE". Empty
        // clauses still leave their space, so six empty parts give five spaces.
        return getSelect() + " " + getFrom() + " " + getWhere() + " " + getGroupBy() + " " + getHaving() + " " + getOrderBy();
    }

    /**
     * @return Retorna o campo select.
     */
    public String getSelect()
    {
        return select.toString();
    }

    /**
     * @param select O select para configurar.
     */
    public void setSelect(String select)
    {
        // Replaces the whole clause; a null argument throws NullPointerException from the
        // StringBuffer constructor.
        this.select = new StringBuffer(select);
    }

    /**
     * @param select O select para acrescentar.
     */
    public void addSelect(String select)
    {
        // Appends with no separator, so the caller must supply spaces, commas or "AND" between
        // pieces.
        this.select.append(select);
    }

    /**
     * @return Retorna o campo from.
     */
    public String getFrom()
    {
        return from.toString();
    }

    /**
     * @param from O from para configurar.
     */
    public void setFrom(String from)
    {
        this.from = new StringBuffer(from);
    }

    /**
     * @param from O from para acrescentar.
     */
    public void addFrom(String from)
    {
        this.from.append(from);
    }
    
    /**
     * @return Retorna o campo where.
     */
    public String getWhere()
    {
        return where.toString();
    }

    /**
     * @param where O where para configurar.
     */
    public void setWhere(String where)
    {
        this.where = new StringBuffer(where);
    }

    /**
     * @param where O where para acrescentar.
     */
    public void addWhere(String where)
    {
        this.where.append(where);
    }
    
    /**
     * @return Retorna o campo orderBy.
     */
    public String getOrderBy()
    {
        return orderBy.toString();
    }

    /**
     * @param orderBy O orderBy para configurar.
     */
    public void setOrderBy(String orderBy)
    {
        this.orderBy = new StringBuffer(orderBy);
    }

    /**
     * @param orderBy O orderBy para acrescentar.
     */
    public void addOrderBy(String orderBy)
    {
        this.orderBy.append(orderBy);
    }
    
    /**
     * @return Retorna o campo having.
     */
    public String getHaving()
    {
        return having.toString();
    }

    /**
     * @param having O having para configurar.
     */
    public void setHaving(String having)
    {
        this.having = new StringBuffer(having);
    }

    /**
     * @param having O having para acrescentar.
     */
    public void addHaving(String having)
    {
        this.having.append(having);
    }
    
    /**
     * @return Retorna o campo groupBy.
     */
    public String getGroupBy()
    {
        return groupBy.toString();
    }

    /**
     * @param groupBy O groupBy para configurar.
     */
    public void setGroupBy(String groupBy)
    {
        this.groupBy = new StringBuffer(groupBy);
    }

    /**
     * @param groupBy O groupBy para acrescentar.
     */
    public void addGroupBy(String groupBy)
    {
        this.groupBy.append(groupBy);
    }
}
