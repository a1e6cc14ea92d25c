package br.com.infonet.naming;

import br.com.infonet.iworkplace.sql.SQLBeanHome;
import br.com.infonet.util.ConfigFile;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Stand-in for the application server's JNDI (named in jndi.properties): a plain
 * new InitialContext() finds SefazPool (an H2 DataSource in Oracle mode, URL and schema script
 * from the [SefazPool] settings), SQLBean and the container's transaction service.
 * Only lookup is served.
 */
public class ContextoPortal implements InitialContextFactory, InvocationHandler {

	private static final Map objetos = new HashMap();

	public Context getInitialContext(Hashtable env) {
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class }, this);
	}

	public Object invoke(Object proxy, Method metodo, Object[] args) throws Exception {
		// A lookup given a javax.naming.Name, like close, ends in OperationNotSupportedException
		// in this stub, whereas a full JNDI context resolves a Name as it does a String and
		// accepts close.
		if (metodo.getName().equals("lookup") && args[0] instanceof String) {
			return lookup((String) args[0]);
		}
		throw new OperationNotSupportedException(metodo.getName());
	}

	private static synchronized Object lookup(String nome) throws Exception {
		Object objeto = objetos.get(nome);
		if (objeto == null) {
			if (nome.equals("SefazPool")) {
				objeto = criarPool();
			} else if (nome.equals("SQLBean")) {
				objeto = new SQLBeanHome();
			} else if (nome.equals("javax.transaction.UserTransaction") || nome.equals("javax.transaction.TransactionManager")) {
				objeto = new TransacaoContainer();
				objetos.put("javax.transaction.UserTransaction", objeto);
				objetos.put("javax.transaction.TransactionManager", objeto);
			} else {
				throw new NameNotFoundException(nome);
			}
			objetos.put(nome, objeto);
		}
		return objeto;
	}

	private static JdbcDataSource criarPool() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL(ConfigFile.getValue("SefazPool", "url", "jdbc:h2:mem:sefaz;MODE=Oracle;DB_CLOSE_DELAY=-1"));
		ds.setUser(ConfigFile.getValue("SefazPool", "usuario", "sa"));
		ds.setPassword(ConfigFile.getValue("SefazPool", "senha", ""));
		String esquema = ConfigFile.getValue("SefazPool", "esquema", "classpath:/sefaz-schema.sql");
		Connection conn = ds.getConnection();
		try {
			Statement st = conn.createStatement();
			st.execute("RUNSCRIPT FROM '" + esquema + "'");
			st.close();
		} finally {
			conn.close();
		}
		return ds;
	}
}
