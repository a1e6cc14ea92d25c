package br.com.infonet.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the portal's date class: a java.util.Date shown as dd/MM/yyyy.
 */
public class Data extends Date {

	private static final long serialVersionUID = 1L;

	public Data() {
		super();
	}

	public Data(long tempo) {
		super(tempo);
	}

	public Data(Date data) {
		super(data.getTime());
	}

	public static Data timestampToData(Timestamp timestamp) {
		return new Data(timestamp.getTime());
	}

	public static String toDDMMYYYY(Date data) {
		return new SimpleDateFormat("ddMMyyyy").format(data);
	}

	public String toDDMMYYYY() {
		return toDDMMYYYY(this);
	}

	public String toString(String padrao) {
		return new SimpleDateFormat(padrao).format(this);
	}

	/** The year with four digits. */
	@SuppressWarnings("deprecation")
	public int getYear() {
		// Unlike java.util.Date.getYear, which gives the year minus 1900, this gives the
		// four-digit year.
		Calendar cal = Calendar.getInstance();
		cal.setTime(this);
		return cal.get(Calendar.YEAR);
	}

	public String toString() {
		return toString("dd/MM/yyyy");
	}
}
