package br.gov.se.sefaz.util;

import br.com.infonet.database.Row;
import br.com.infonet.util.Data;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Classe para a manipulação de feriados.
 *
 */
public class Feriado
{
    /**
     * One instance is created on first use. hashFeriados is shared by getFeriados and
     * getFeriadoEstadual, and each call of either replaces it while holding the class lock.
     */
    private static Feriado feriado = null;
    private static Map hashFeriados = null;
    private static final BigDecimal FERIADO_NACIONAL = new BigDecimal(1);
    private static final BigDecimal FERIADO_ESTADUAL = new BigDecimal(2);

    private static final BigDecimal FERIADO_MUNICIPAL = new BigDecimal(3);

    /**
     * This is compared with fer_tpferiado, not with fer_tpabrangencia.
     */
    private static final BigDecimal PONTO_FACULTATIVO = new BigDecimal(2);

    protected static final String APP_NAME_CORPORATIVO = "Corporativo";

    public static Feriado getFeriado()
	{
        if (feriado == null)
            feriado = new Feriado();

        return feriado;
    }

    public Map getFeriados() throws Exception
	{
        // Reloads from the database on every call, so each diaUtil check runs one query.
        synchronized (Feriado.class) {
            setFeriados();

            return hashFeriados;
        }
    }
    
    public Map getFeriadoEstadual() throws Exception
	{
        synchronized (Feriado.class) {
            setFeriadoEstadual();

            return hashFeriados;
        }
    }
    

    private void setFeriados() throws Exception
	{
        // The key is the abrangência value followed by the toDDMMYYYY text of the date. A date
        // present under several abrangências gives several keys, and a repeated key keeps the last
        // description read.
        hashFeriados = new HashMap();
        Collection coll = SQLBeanUtils.executeFull(APP_NAME_CORPORATIVO, "Feriados");

        Iterator it = coll.iterator();
        Row r = null;
        Timestamp ts = null;
        Data dtFeriado = null;
        BigDecimal tpAbrangencia = null;
        String dsFeriado = null;
        String abrangenciaDataFeriado = "";
        hashFeriados.clear();
        while (it.hasNext())
		{
            r = (Row) it.next();

            ts = (Timestamp) r.get("fer_dtferiado");
            dtFeriado = new Data(ts.getTime());
            tpAbrangencia = (BigDecimal) r.get("fer_tpabrangencia");
            dsFeriado = (String) r.get("fer_dsferiado");
            abrangenciaDataFeriado = tpAbrangencia + dtFeriado.toDDMMYYYY();

            hashFeriados.put(abrangenciaDataFeriado, dsFeriado);
        }
    }

    /**
	 * Obtém um mapa com a lista de feriados bancários
	 *
	 * @return Mapa com lista de feriados.
	 * @throws Exception
	 */
    public Map getFeriadosBancario()  throws Exception
    {
        Map hashFeriadosBancario = new HashMap();
        Collection coll = SQLBeanUtils.executeFull(APP_NAME_CORPORATIVO, "FeriadosBancario");
        Row r = null;
        Data dtFeriado = null;

        Iterator it = coll.iterator();
        while (it.hasNext())
		{
            r = (Row) it.next();
            dtFeriado = new Data(((java.sql.Timestamp) r.get("fer_dtferiado")).getTime());
            // Keys here are only the date text, with no abrangência prefix, and the values are the
            // Data objects.
            hashFeriadosBancario.put(dtFeriado.toDDMMYYYY(), dtFeriado);
        }

        return hashFeriadosBancario;
    }

    private void setFeriadoEstadual() throws Exception
	{
        hashFeriados = new HashMap();
        Collection coll = SQLBeanUtils.executeFull(APP_NAME_CORPORATIVO, "Feriados");

        Iterator it = coll.iterator();
        Row r = null;
        Timestamp ts = null;
        Data dtFeriado = null;
        BigDecimal tpAbrangencia = null;
        BigDecimal tpFeriado = null;
        String dsFeriado = null;
        String abrangenciaDataFeriado = "";
        hashFeriados.clear();
        while (it.hasNext())
		{
            r = (Row) it.next();

            ts = (Timestamp) r.get("fer_dtferiado");
            dtFeriado = new Data(ts.getTime());
            tpAbrangencia = (BigDecimal) r.get("fer_tpabrangencia");
			tpFeriado = (BigDecimal) r.get("fer_tpferiado");
            dsFeriado = (String) r.get("fer_dsferiado");

			// Estaduais with fer_tpferiado equal to PONTO_FACULTATIVO are left out. Every other
			// abrangência is kept whatever its type.
			if (tpAbrangencia.equals(FERIADO_ESTADUAL))
			{
				//adiciona somente feriado estadual que não for ponto facultativo
				if (!tpFeriado.equals(PONTO_FACULTATIVO))
				{
	   	            abrangenciaDataFeriado = tpAbrangencia + dtFeriado.toDDMMYYYY();
		            hashFeriados.put(abrangenciaDataFeriado, dsFeriado);
				}
			}else
			{
				//adiciona os feriados das demais abrangências
				abrangenciaDataFeriado = tpAbrangencia + dtFeriado.toDDMMYYYY();
	            hashFeriados.put(abrangenciaDataFeriado, dsFeriado);

			}


        }
    }

    /**
     * Verifica se a data é fim de semana (sábado ou domingo)
     *
     * @param data A data a ser verificada
     * @return <code>true</code> se o dia for um sábado ou domingo
     * @throws ParseException
     */
     public boolean fimDeSemana(Date data) throws ParseException
	 {
     	GregorianCalendar gregCal = new GregorianCalendar();
        gregCal.setTime(data);

        int diaDaSemana = gregCal.get(Calendar.DAY_OF_WEEK);
        //Domingo=1,Sabado=7
        if (diaDaSemana == Calendar.SATURDAY ||
				diaDaSemana == Calendar.SUNDAY)
        	return true;

        return false;
     }


    /**
     * Verifica se a data número dia, número mês e número ano é fim de semana (sábado ou domingo)
     *
     * @param numDia O número do dia
     * @param numMes O número do mês
     * @param numAno O número do ano
     * @return <code>true</code> se o dia for um sábado ou domingo
     * @throws ParseException
     */
    public boolean fimDeSemana(byte numDia, byte numMes, short numAno) throws ParseException
	{
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        DecimalFormat df = new DecimalFormat("00");
        // DecimalFormat("00") pads day and month to two digits, so 5, 3, 2020 gives "05032020".
        // The year is not padded. A lenient SimpleDateFormat rolls invalid days, such as 31 of
        // month 2, into the next month.
        Date data = sdf.parse(df.format(numDia) + df.format(numMes) + numAno);

        return fimDeSemana(data);
    }
    
    /**
	 * Diz se uma data é um dia útil ou não
	 * para os feriados nacionais, estadual e municipal
	 *
	 * @param data A data sendo verificada
	 * @return <code>true</code> se o dia não for feriado nem fim de semana
	 * @throws Exception
	 */
	public boolean diaUtil(Date data) throws Exception
	{
		boolean util = false;

		// Weekends are tested first, so no holiday query runs for them.
		if (fimDeSemana(data))
			util = false;
		else
		{
			String abrangenciaDataFeriado = "";
			Map map = getFeriados();

			//Verificar feriado Nacional.. 
			abrangenciaDataFeriado = FERIADO_NACIONAL + Data.toDDMMYYYY(data);
			// Each later abrangência is checked only while the day is still useful, in the order
			// nacional, estadual, municipal.
			util = !map.containsKey(abrangenciaDataFeriado);

			//Verificar feriado Estadual.. 
			if (util)
			{
				abrangenciaDataFeriado = FERIADO_ESTADUAL + Data.toDDMMYYYY(data);
				util = !map.containsKey(abrangenciaDataFeriado);
			}

			//Verificar feriado Municipal.. 
			if (util)
			{
				abrangenciaDataFeriado = FERIADO_MUNICIPAL + Data.toDDMMYYYY(data);
				util = !map.containsKey(abrangenciaDataFeriado);
			}
		}
		return util;
	}

    /**
     * Diz se um dia é um dia útil bancário ou não
     *
     * @param data A data sendo verificada
     * @return <code>true</code> se o dia não for um feriado bancário ou fim de semana
     * @throws Exception
     */
    public boolean diaUtilBancario(Date data) throws Exception
	{
        boolean util = false;

        if (fimDeSemana(data))
			util = false;
        else
			util = !getFeriadosBancario().containsKey(Data.toDDMMYYYY(data));
        return util;
    }


	/**
	 * Diz se uma data é um dia útil ou não
	 * Consulta feriados nacionais e estadual
	 *
	 * @param date A data sendo verificada
	 * @return <code>true</code> se o dia não for feriado nem fim de semana
	 * @throws Exception
	 */
	public boolean diaUtilEstadual(Date date) throws Exception
	{
		boolean util = false;

	    GregorianCalendar gregCal = new GregorianCalendar();
        gregCal.setTime(date);

        gregCal.get(Calendar.DAY_OF_WEEK);

		if (fimDeSemana(new Data(date)))
			util = false;
		else
		{
			String abrangenciaDataFeriado = "";
			// This map has no estadual pontos facultativos, and municipal holidays are not checked
			// here.
			Map map = getFeriadoEstadual();

			//Verificar feriado Nacional.. 
			abrangenciaDataFeriado = FERIADO_NACIONAL + Data.toDDMMYYYY(date);
			util = !map.containsKey(abrangenciaDataFeriado);

			//Verificar feriado Estadual.. 
			if (util)
			{
				abrangenciaDataFeriado = FERIADO_ESTADUAL + Data.toDDMMYYYY(date);
				util = !map.containsKey(abrangenciaDataFeriado);
			}
		}
		return util;
	}

	/**
	 * Recupera o dia util da data passada - PLSQL
     *
     * 
	 * @param data A data sendo verificada
	 * @return <code>Data</code> Retorna o dia útil 
	 * 							  
	 * @throws Exception
	 */

   public Data obterDiaUtilEstadualPLSQL(Data data) throws Exception
   {
		Map hash = new HashMap();
		hash.put("data",data.toString("dd/MM/yyyy"));
		
		Iterator iter = SQLBeanUtils.execute(APP_NAME_CORPORATIVO, "ObterDiaUtilEstadualPLSQL",hash).iterator();
		// next() throws NoSuchElementException when the query returns no row.
		Row r = (Row)iter.next();
		
        return new Data(((Timestamp) r.get("diaUtil")).getTime());
   }
   /**
     * Devolve o último dia útil com relação a data corrente
     *
     * @see Data
     * @return A data do último dia útil
     * @throws Exception
     */
    public Data ultimoDiaUtil() throws Exception
	{
        return ultimoDiaUtil(new Date());
    }
    
    /**
     * Devolve o último dia útil anterior à data parâmetro
     *
     * @see Data
     * @param date A data para a qual deseja-se descobrir o último dia útil
     * @return A data do último dia útil
     * @throws Exception
     */
    public Data ultimoDiaUtil(Date date) throws Exception
	{
        GregorianCalendar gregCal = new GregorianCalendar();
        gregCal.setTime(date);

        Date dataAux = gregCal.getTime();
        // Stepping back before the first test means the given date itself is never returned, even
        // when it is a useful day. Each day tried reloads the holidays.
        do {
        	gregCal.add(Calendar.DATE, -1);
        	dataAux = gregCal.getTime();
        }while (!diaUtil(dataAux));

        return new Data(dataAux);
    }

    /**
     * Devolve o último dia útil do mês corrente
     *
     * @see Data
     * @return A data do último dia útil
     * @throws Exception
     */
    public Data ultimoDiaUtilMes() throws Exception
	{
        return ultimoDiaUtilMes(new java.sql.Date(System.currentTimeMillis()));
    }
    
    /**
     * Devolve o último dia do mês em questão
     *
     * @param numMes O número do mês
     * @param numAno O número do ano
     * @return Qtd de dias
     * @throws ParseException
     */    
    public int ultimoDiaMes(byte numMes, short numAno) throws ParseException
	{		
        
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        DecimalFormat df = new DecimalFormat("00");
        // Day 01 of the month is parsed, so getActualMaximum gives the month's length. Month 2 of
        // a leap year gives 29.
        Date data = sdf.parse("01" + df.format(numMes) + numAno);
    	
    	GregorianCalendar gregCal = new GregorianCalendar();    	
    	gregCal.setTime(data);        

		//Último dia desse mês.
        return gregCal.getActualMaximum(Calendar.DATE);
    }
    
    /**
     * Devolve o último dia útil do mês em questão
     *
     * @see Data
     * @param date A data para a qual deseja-se descobrir o último dia útil
     * @return A data do último dia útil
     * @throws Exception
     */
    public Data ultimoDiaUtilMes(Date date) throws Exception
	{
    	GregorianCalendar gregCal = new GregorianCalendar();
    	
    	gregCal.setTime(date);
        
		//Último dia do mês corrente
    	int qtdDias =  gregCal.getActualMaximum(Calendar.DATE);
    	// Unlike ultimoDiaUtil(Date), the month's last day itself is returned when it is a useful
    	// day.
    	gregCal.set(Calendar.DATE,qtdDias);
    	
        Date dataAux = gregCal.getTime();        
		
        //Caso não seja dia útil, tentar o dia anterior.
        while (!diaUtil(dataAux))        
        {
        	gregCal.add(Calendar.DATE, -1);
		
        	dataAux = gregCal.getTime();        	
        }
        

        return new Data(dataAux);
    }       
    
    /** 
     * Consultar feriado por abrangencia nacional/estadual
     * @param dtFeriado
     * @param tpAbrangencia
     * @return
     * @throws Exception
     */
    public Collection getFeriadoPorAbrangencia(Date dtFeriado, BigDecimal tpAbrangencia) throws Exception
	{
        Map hash = new HashMap();
        hash.put("dtFeriado", dtFeriado);
        hash.put("tpAbrangencia", tpAbrangencia);
        
        return SQLBeanUtils.execute(APP_NAME_CORPORATIVO, "ConsultarFeriadoPorAbrangencia", hash);
    }

    /** 
     * Consultar feriado por localidade ..Nacional/Estadual/Municipal
     * @param dtFeriado
     * @param cdLocalidade
     * @return
     * @throws Exception
     */
    public boolean getFeriadoPorLocalidade(Date dtFeriado, BigDecimal cdLocalidade) throws Exception
	{
        
    	boolean feriado = false;
        
    	Collection coll = getFeriadoPorAbrangencia(dtFeriado, Feriado.FERIADO_NACIONAL);
    	
    	if (coll != null && coll.size() > 0)
    	{
    		int quant = coll.size();    		
    		
    		if (quant > 0)
    			feriado = true;
    	    	
    	}
    	else
    	{
    		coll = getFeriadoPorAbrangencia(dtFeriado, Feriado.FERIADO_ESTADUAL);
    		if (coll != null && coll.size() > 0)
    		{
    			int quant = coll.size();    		
        		
        		if (quant > 0)
        			feriado = true;    			
    		}
    		else
    		{
   		     Map hash = new HashMap();
   		     hash.put("dtFeriado", dtFeriado);
   		     hash.put("cdLocalidade", cdLocalidade);  		
   		     
   		     coll = SQLBeanUtils.execute(APP_NAME_CORPORATIVO, "ConsultarFeriadoPorLocalidade", hash);
   		     
   		     if (coll != null)
   		     {
   		    	 int quant = coll.size();    		
       		
   		    	 if (quant > 0)
   		    		 feriado = true;
   		    	 
   		     }   		     
    		}
    	}
    	return feriado;
        
    }
}
