package br.com.infonet.iworkplace.sql;

import br.com.infonet.database.Row;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Properties;

import javax.naming.NamingException;

/**
 * Stand-in for the portal's SQL bean: named SQL per system (the classpath file
 * sql/&lt;idSistema&gt;.properties, name = SQL) run over the statement's pool. Each call closes
 * the statement's connection when done.
 */
public class SQLBean {

	public static final String POOL_PADRAO = "SefazPool";

	public SQLStatement createStatement(String idSistema, String nome) throws RemoteException, SQLException {
		Properties sqls = new Properties();
		InputStream in = SQLBean.class.getClassLoader().getResourceAsStream("sql/" + idSistema + ".properties");
		if (in == null) {
			throw new SQLException("Sistema sem SQL nomeado: " + idSistema);
		}
		try {
			sqls.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			throw new RemoteException(e.getMessage(), e);
		}
		String sql = sqls.getProperty(nome);
		if (sql == null) {
			throw new SQLException("SQL nomeado não encontrado: " + idSistema + "." + nome);
		}
		return new SQLStatement(POOL_PADRAO, sql);
	}

	public Collection executeQuery(SQLStatement stmt) throws RemoteException, SQLException {
		return executeQueryFull(stmt);
	}

	/** Every row of the query. */
	public Collection executeQueryFull(SQLStatement stmt) throws RemoteException, SQLException {
		try {
			Statement st = stmt.getConnection().createStatement();
			try {
				return Row.lerLinhas(st.executeQuery(stmt.getStatement()));
			} finally {
				st.close();
			}
		} catch (NamingException e) {
			throw new RemoteException(e.getMessage(), e);
		} finally {
			stmt.close();
		}
	}

	/** The count of rows the command changed. */
	public long executeUpdate(SQLStatement stmt) throws RemoteException, SQLException {
		try {
			Statement st = stmt.getConnection().createStatement();
			try {
				return st.executeUpdate(stmt.getStatement());
			} finally {
				st.close();
			}
		} catch (NamingException e) {
			throw new RemoteException(e.getMessage(), e);
		} finally {
			stmt.close();
		}
	}
}
