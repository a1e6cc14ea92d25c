package br.gov.se.sefaz.util;

import br.com.infonet.util.Data;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.SimpleTimeZone;

/**
 * Métodos utilitários para as classes que implementam java.util.Date
 */
public final class DataUtil
{
	/**
	 * Converte um objeto do tipo Data em um objeto do tipo Date
	 * 
	 * @param data Objeto do tipo Data que será convertido para um objeto do tipo Date
	 * @return Objeto do tipo Date convertido
	 */
	public static Date dataToDate(Data data)
	{
		// Keeps the same millisecond value. A null argument throws NullPointerException; this
		// holds for all four conversions.
		return new Date(data.getTime());
	}

	/**
	 * Converte um objeto do tipo Date em um objeto do tipo Data
	 *  
	 * @param date Objeto do tipo Date que será convertido para um objeto do tipo Data
	 * @return Objeto do tipo Data convertido
	 */
	public static Data dateToData(Date date)
	{
		return new Data(date.getTime());
	}

	/**
	 * Converte um objeto do tipo Data em um objeto do tipo Timestamp
	 * 
	 * @param data Objeto do tipo Data que será convertido para um objeto do tipo Timestamp
	 * @return Objeto do tipo Timestamp convertido
	 */
	public static Timestamp dataToTimestamp(Data data)
	{
		return new Timestamp(data.getTime());
	}

	/**
	 * Converte um objeto do tipo Timestamp em um objeto do tipo Data
	 * 
	 * @param timestamp Objeto do tipo Timestamp que será convertido para um objeto do tipo Data
	 * @return Objeto do tipo Data convertido
	 */
	public static Data timestampToData(Timestamp timestamp)
	{
		return new Data(timestamp.getTime());
	}
	
	/**
	 * Converte o formato da string para timestamp
	 * @param string String a ser convertida no formato dd/MM/yyyy HH:mm:ss
	 * @return Objeto do tipo timestamp convertido.
	 */
	public static Timestamp stringToTimestamp(String string) throws ParseException
	{
		// A new formatter on each call keeps calls independent across threads, since
		// SimpleDateFormat holds mutable parse state.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// A fixed offset of -3 h with no daylight saving makes parsing independent of the JVM's
		// default zone. A midnight in the text becomes 03:00 UTC of the same day.
		simpleDateFormat.setTimeZone(new SimpleTimeZone (	-3 * 60 * 60 * 1000,"BET"));
		return new Timestamp(simpleDateFormat.parse(string).getTime());
				
	}
	
	/**
	 * Converte o formato da string para date
	 * @param string String a ser convertida.
	 * @return Objeto do tipo date convertido.
	 */
	public static Date stringTodate(String string) throws ParseException
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		// Same fixed -3 h offset as stringToTimestamp. The resulting Date holds 03:00 UTC of the
		// parsed day.
		simpleDateFormat.setTimeZone(new SimpleTimeZone (	-3 * 60 * 60 * 1000,"BET"));
		return new Date(simpleDateFormat.parse(string).getTime());
				
	}		
}
