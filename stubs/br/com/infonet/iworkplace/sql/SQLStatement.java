package br.com.infonet.iworkplace.sql;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Stand-in for the portal's SQL statement: the text of a query over a named pool, whose
 * parameters (:name) setParam replaces by the value as text.
 */
public class SQLStatement implements Serializable {

	private static final long serialVersionUID = 1L;

	private String poolName;
	private String statement;
	private transient Connection connection;

	public SQLStatement(String poolName, String statement) {
		this.poolName = poolName;
		this.statement = statement;
	}

	public static Pattern padraoParametro(String nome) {
		return Pattern.compile(":" + Pattern.quote(nome) + "(?![A-Za-z0-9_])");
	}

	/** Puts the value, as text, in place of every :name; a name the statement lacks is refused. */
	public void setParam(String nome, Object valor) {
		Matcher m = padraoParametro(nome).matcher(statement);
		if (!m.find()) {
			throw new IllegalArgumentException("Parâmetro inexistente: " + nome);
		}
		statement = m.replaceAll(Matcher.quoteReplacement(String.valueOf(valor)));
	}

	public String getStatement() {
		return statement;
	}

	public String getPoolName() {
		return poolName;
	}

	/** The statement's connection, opened from the pool's DataSource on first use. */
	public Connection getConnection() throws SQLException, NamingException {
		if (connection == null || connection.isClosed()) {
			connection = ((DataSource) new InitialContext().lookup(poolName)).getConnection();
		}
		return connection;
	}

	public void close() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		connection = null;
	}
}
