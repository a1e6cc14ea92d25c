package br.com.infonet.iworkplace.sql;

/**
 * Stand-in for the portal's SQL bean home, found in JNDI as "SQLBean".
 */
public class SQLBeanHome {

	public SQLBean create() {
		return new SQLBean();
	}
}
