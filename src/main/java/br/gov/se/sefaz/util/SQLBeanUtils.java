/*
 * Runs named SQL statements that come from a SQLBean found through JNDI. The calls without a Map
 * pass the statement straight to the bean's executeQuery or executeQueryFull. The Map calls
 * instead take the statement's text and turn each :name whose key is in the map into a ?
 * placeholder. They then bind the values in the order they appear and run the result as a
 * PreparedStatement on the statement's own connection. The PreparedStatement and then the
 * SQLStatement are closed in nested finally blocks, even when the query or update throws.
 */
package br.gov.se.sefaz.util;

import br.com.infonet.database.Row;
import br.com.infonet.iworkplace.sql.SQLBean;
import br.com.infonet.iworkplace.sql.SQLBeanHome;
import br.com.infonet.iworkplace.sql.SQLStatement;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;

/**
 * Execução de SQL nomeado (SQLBean). Os valores do Map vão ao banco como parâmetros ligados
 * (:nome no SQL vira ?), nunca emendados no texto.
 */
public class SQLBeanUtils {

	/**
	 * The first character of a name must be a letter or underscore, so a colon followed by a digit
	 * is never taken as a parameter.
	 */
	private static final Pattern PARAMETRO = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)");

	public static SQLBean getSQLBean() throws Exception {
		// Every call does a new JNDI lookup and creates a new bean; nothing is cached between
		// calls.
		SQLBeanHome home = (SQLBeanHome) new InitialContext().lookup("SQLBean");
		return home.create();
	}

	public static SQLStatement getSQLStatement(String appName, String nome) throws Exception {
		return getSQLBean().createStatement(appName, nome);
	}

	public static Collection execute(String idSistema, String nome) throws Exception {
		return getSQLBean().executeQuery(getSQLStatement(idSistema, nome));
	}

	public static Collection executeFull(String idSistema, String nome) throws Exception {
		return getSQLBean().executeQueryFull(getSQLStatement(idSistema, nome));
	}

	public static Collection execute(String idSistema, String nome, Map valores) throws Exception {
		SQLStatement stmt = getSQLStatement(idSistema, nome);
		try {
			PreparedStatement ps = preparar(stmt, valores);
			try {
				return Row.lerLinhas(ps.executeQuery());
			} finally {
				ps.close();
			}
		} finally {
			stmt.close();
		}
	}

	public static long executeUpdate(String idSistema, String nome, Map valores) throws Exception {
		SQLStatement stmt = getSQLStatement(idSistema, nome);
		try {
			PreparedStatement ps = preparar(stmt, valores);
			try {
				return ps.executeUpdate();
			} finally {
				ps.close();
			}
		} finally {
			stmt.close();
		}
	}

	/** Troca cada :nome presente no Map por ? e liga os valores na ordem em que aparecem. */
	private static PreparedStatement preparar(SQLStatement stmt, Map valores) throws Exception {
		Matcher m = PARAMETRO.matcher(stmt.getStatement());
		StringBuffer sql = new StringBuffer();
		List ligados = new ArrayList();
		// Only names present as keys are replaced; any other :name stays in the text, because the
		// skipped span is copied by the next appendReplacement or by appendTail. For example, "a =
		// :x AND b = :y" with map {x} becomes "a = ? AND b = :y" with one bound value. A name that
		// appears twice gets two ? and its value is bound twice.
		while (m.find()) {
			// A key mapped to null still counts, so it becomes ? and reaches setObject with a null
			// value.
			if (valores.containsKey(m.group(1))) {
				ligados.add(valores.get(m.group(1)));
				m.appendReplacement(sql, "?");
			}
		}
		m.appendTail(sql);
		PreparedStatement ps = stmt.getConnection().prepareStatement(sql.toString());
		for (int i = 0; i < ligados.size(); i++) {
			Object valor = ligados.get(i);
			// Timestamp is checked before Date because it is a subclass of java.util.Date; in the
			// reverse order a Timestamp would be bound through setDate.
			if (valor instanceof Timestamp) {
				ps.setTimestamp(i + 1, (Timestamp) valor);
			} else if (valor instanceof Date) {
				// A plain java.util.Date is rebuilt from its milliseconds as a java.sql.Date so it
				// can be bound as an SQL DATE.
				ps.setDate(i + 1, new java.sql.Date(((Date) valor).getTime()));
			} else if (valor instanceof BigDecimal) {
				ps.setBigDecimal(i + 1, (BigDecimal) valor);
			} else {
				ps.setObject(i + 1, valor);
			}
		}
		return ps;
	}
}
