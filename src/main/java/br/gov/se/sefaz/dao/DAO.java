/*
 * Base class for data access objects that run named SQL statements from a shared SQLBean against
 * the pooled data source bound as SefazPool. Subclasses call executeUpdate or executeSelect with a
 * system id and a statement name. An optional Map fills named parameters, which setParams turns
 * into SQL literals. The SQLBean and DataSource are static and created on first use, so every
 * instance shares them. Failures come out as DAOException, with messages carrying known Oracle
 * codes cut down by getErrorMessage.
 */
package br.gov.se.sefaz.dao;

import br.com.infonet.iworkplace.sql.SQLBean;
import br.com.infonet.iworkplace.sql.SQLStatement;
import br.gov.se.sefaz.trans.Credencial;
import br.gov.se.sefaz.util.SQLBeanUtils;

import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public abstract class DAO {

	/**
	 * JNDI name of the data source; also used as the pool name when executeSelect(String) builds a
	 * raw statement.
	 */
	private static final String SEFAZ_POOL = "SefazPool";
	
	/**
	 * Set only by the Credencial constructor; stays null for subclasses built with the no-argument
	 * constructor.
	 */
	private Credencial cred;

	private static SQLBean sqlBean;

	private static DataSource dataSource;

	private static final boolean DEBUG = false;

	/**
	 * Construtor para ser utilizado por subclasses via super()
	 * @throws DAOException 
	 */
	public DAO() throws DAOException {
	}
	
	/**
	 * Runs the login procedure for the logged-in user before the object is returned, so
	 * construction fails with a DAOException if that call fails.
	 */
	public DAO(Credencial cred) throws DAOException {
		this.cred = cred;
		try {
			executeProcedureLogin(cred.getUsuarioLogado());
		} catch (Exception e) {
			throw new DAOException(e, getErrorMessage(e.getMessage()));
		}
	}

	/**
	 * Takes the DAOLogin statement of the Corporativo set and calls it with the user code as its
	 * only parameter, on a connection of its own that is closed in finally.
	 */
	private void executeProcedureLogin(String cdUsuario) throws DAOException{
		Connection conn = null;
		try {
			SQLBean sqlBean = getSqlBean();
			SQLStatement stmt = sqlBean.createStatement("Corporativo","DAOLogin");
			conn = getConnection();
			CallableStatement callstmt = conn.prepareCall(stmt
					.getStatement());
			callstmt.setString(1,cdUsuario);		
			callstmt.execute();
			callstmt.close();
		} catch (Exception e) {
			throw new  DAOException(e, getErrorMessage(e.getMessage()));
		} finally {
			if (conn != null){
				try {
					conn.close();
				} catch (SQLException e1) {
					throw new  DAOException(e1, getErrorMessage(e1.getMessage()));
				}
			}
		}
	}

	protected long executeUpdate(String idSistema, String sqlBeanName)throws DAOException {
		return executeUpdate(idSistema, sqlBeanName, null);
	}
	
	protected long executeUpdate(String idSistema, String sqlBeanName, Map param) throws DAOException{
		return executeUpdate(idSistema, sqlBeanName, param, false);
	}
	
	/**
	 * Fills the named statement using update rules, runs it on a fresh pooled connection and
	 * returns the row count from executeUpdate. The initial -1 is never returned, because every
	 * failure path throws. show prints the SQL even while DEBUG is false.
	 */
	protected long executeUpdate(String idSistema, String sqlBeanName, Map param, boolean show) throws DAOException{
		if(idSistema == null)
			throw new DAOException("Parametro idSistema nulo invalido para atualizacao");
		if(sqlBeanName == null)
			throw new DAOException("Parametro sqlBeanName nulo invalido para atualizacao");
		Statement sqlStmt;
		long result = -1;
		Connection conn = null;
		try {
			SQLBean sqlBean = getSqlBean();
			SQLStatement stmt = sqlBean.createStatement(idSistema,sqlBeanName);
			if(param!=null && param.size()!=0) {
				setParams(param, stmt, true);
			}
			if(DEBUG|| show){
				System.out.println("[executeUpdate] [SQL] [" + new Date()+"] " + stmt.getStatement());
			}
			conn = getConnection();
			sqlStmt = conn.createStatement();
			result = sqlStmt.executeUpdate(stmt.getStatement());
			sqlStmt.close();
		} catch (SQLException e){
			throw new  DAOException(e, getErrorMessage(e.getMessage()));
		} catch (RemoteException e) {
			throw new  DAOException(e, getErrorMessage(e.getMessage()));
		} catch (Exception e) {
			throw new  DAOException(e, getErrorMessage(e.getMessage()));
		} finally {
			// The connection is closed on every path; an error while closing is also wrapped in a
			// DAOException.
			if (conn != null){
				try {
					if(!conn.isClosed())
						conn.close();
				} catch (SQLException e) {
					throw new  DAOException(e, getErrorMessage(e.getMessage()));
				}
			}
		}
		
		return result;
	}
	
	protected Collection executeSelect(String idSistema, String sqlBeanName)throws DAOException{
		return executeSelect(idSistema, sqlBeanName, false);
	}
	
	protected Collection executeSelect(String idSistema, String sqlBeanName, boolean show)throws DAOException{
		Map map = new HashMap();
		return executeSelect(idSistema, sqlBeanName, map, show);
	}

	protected Collection executeSelect(String idSistema, String sqlBeanName, String criterio)
			throws DAOException {
		return executeSelect(idSistema, sqlBeanName, criterio, false);
	}
	
	/**
	 * Wraps criterio as the single parameter named criterio; a null criterio is rejected before
	 * any statement is built.
	 */
	protected Collection executeSelect(String idSistema, String sqlBeanName, String criterio, boolean show)
			throws DAOException {
		if(criterio == null)
			throw new DAOException("Parametro criterio nulo invalido para consulta");
		Map param = new HashMap();
		param.put("criterio",criterio);
		return executeSelect(idSistema, sqlBeanName, param, show);
	}

	protected Collection executeSelect(String idSistema, String sqlBeanName, Map param)
			throws DAOException{
		return executeSelect(idSistema, sqlBeanName, param, false);
	}
	
	/**
	 * All map-based select overloads end here. Under select rules, strings and null go in
	 * unchanged and only dates become to_date calls. The query runs through the SQLBean, so no
	 * connection is opened here, and the statement is closed in finally. SQLException messages are
	 * kept whole; other errors go through getErrorMessage.
	 */
	protected Collection executeSelect(String idSistema, String sqlBeanName, Map param, boolean show)
			throws DAOException{
		if(idSistema == null) 
			throw new DAOException("Parametro idSistema nulo invalido para consulta");
		if(sqlBeanName == null)
			throw new DAOException("Parametro sqlBeanName nulo invalido para consulta");
		SQLStatement stmt = null;
		try {
			SQLBean sqlBean = getSqlBean();
			
			stmt = sqlBean.createStatement(idSistema,sqlBeanName);
			if(param!=null && param.size()!=0) {
				setParams(param, stmt, false);
			}
			if(DEBUG || show){
				System.out.println("\n[SQL] [" + new Date()+"] " + stmt.getStatement());
			}
			return sqlBean.executeQueryFull(stmt);
		} catch (SQLException e){
			throw new  DAOException(e, e.getMessage());
		} catch (RemoteException e) {
			throw new  DAOException(e, getErrorMessage(e.getMessage()));
		} catch (DAOException e) {
			throw new  DAOException(e, getErrorMessage(e.getMessage()));
		} catch (Exception e) {
			throw new  DAOException(e, getErrorMessage(e.getMessage()));
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}
	
	/**
	 * Runs a complete SQL text against SefazPool with no named statement and no parameters.
	 */
	protected Collection executeSelect(String comando) throws DAOException{
		if(comando == null)
			throw new DAOException("Parametro comando nulo invalido para consulta");
		SQLStatement stmt = null;
		try {
			SQLBean sqlBean = getSqlBean();
			
			stmt = new SQLStatement(SEFAZ_POOL,comando);
			return sqlBean.executeQueryFull(stmt);
		} catch (SQLException e){
			throw new  DAOException(e, e.getMessage());
		} catch (RemoteException e) {
			throw new  DAOException(e, getErrorMessage(e.getMessage()));
		}  catch (Exception e) {
			throw new  DAOException(e, getErrorMessage(e.getMessage()));
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}
	
	/**
	 * Cuts a message holding one of the listed Oracle codes down to its text, from 11 characters
	 * past the first ORA- up to the next ORA- or the end. Those 11 characters cover the code,
	 * colon and space. For example, 'ORA-00001: unique constraint (X.PK) violated' becomes 'unique
	 * constraint (X.PK) violated'. Null and other messages come back unchanged.
	 */
	private String getErrorMessage(String msg){
		if(msg != null && 
		        (msg.indexOf(DAOException.ORA_APP_ERROR) >= 0 ||
				msg.indexOf(DAOException.ORA_UNIQUE_CONSTRAINT_VIOLATED) >= 0 ||
				msg.indexOf(DAOException.ORA_CHILD_RECORD_FOUND) >= 0 ||
				msg.indexOf(DAOException.ORA_CHECK_CONSTRAINT_VIOLATED) >= 0 ||
				msg.indexOf(DAOException.ORA_CANNOT_INSERT_NULL_INTO) >= 0 ||
				msg.indexOf(DAOException.ORA_PARENT_KEY_NOT_FOUND) >= 0 )){
			int posIni = msg.indexOf("ORA-");
			int posFim = msg.indexOf("ORA-",posIni + 1); 
			if(posFim >= 0 && posFim != posIni)
				posFim = posFim;
			else
				posFim = msg.length();
			msg = msg.substring(posIni + 11 , posFim);
		}
		return msg;
	}
	
	/**
	 * Turns each map value into text the SQLBean can put into the statement, keyed by parameter
	 * name. With updating set, null becomes the word null and O'Brien becomes 'O''Brien'. Dates
	 * are converted in both modes.
	 */
	private void setParams(Map param, SQLStatement stmt, boolean updating)
	throws DAOException {
		if(stmt == null)
			throw new DAOException("Parametro SQLStatement nulo invalido para colocar parametros");
		if(param == null)
			throw new DAOException("Parametro map nulo invalido para colocar parametros");
		Iterator iParam = param.entrySet().iterator();
		while(iParam.hasNext()) {
			Map.Entry entry = (Map.Entry)iParam.next();
			Object valor = entry.getValue();
			if(valor == null && updating) {
				valor = "null";
			}
			else 
				if(valor instanceof String && updating)
					// aspas simples internas são duplicadas para formar um literal SQL válido
					valor = new StringBuilder("'")
					.append(((String)valor).replace("'", "''"))
					.append("'")
					.toString();
				else
					if(valor instanceof Timestamp) { // por padrão, timestamp estende date.
						// For example, 31 Jan 2009 14:05:09 becomes to_date('31012009140509',
						// 'ddmmyyyyhh24miss').
						SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
						valor = new StringBuilder("to_date('")
						.append(sdf.format((Date)valor))
						.append("', 'ddmmyyyyhh24miss')")
						.toString();
					}				
					else 
						if(valor instanceof Date) { 
							// A plain Date keeps only the day: 31 Jan 2009 becomes
							// to_date('31012009', 'ddmmyyyy'), and any time of day is dropped.
							SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
							valor = new StringBuilder("to_date('")
							.append(sdf.format((Date)valor))
							.append("', 'ddmmyyyy')")
							.toString();						
						}				
			stmt.setParam((String)entry.getKey(),valor);
		}
	}

	private void getBDUserId(Connection conn) throws Exception {
		CallableStatement callstmt = conn
				.prepareCall("{?= call portal.PKG_USUARIO_SESSAO.fu_getUsuario}");
		callstmt.registerOutParameter(1, Types.VARCHAR);
		callstmt.execute();
	}

	private void getBDSessionId(Connection conn) throws Exception {
		CallableStatement callstmt = conn
				.prepareCall("{?= call corp.pc_login.getSessionId}");
		callstmt.registerOutParameter(1, Types.VARCHAR);
		callstmt.execute();
	}

	protected Credencial getCredencial() {
		return cred;
	}

	/**
	 * Creates the shared SQLBean through SQLBeanUtils on the first call and reuses it afterwards.
	 */
	private static SQLBean getSqlBean() throws Exception {
		if (sqlBean == null) {
			sqlBean = SQLBeanUtils.getSQLBean();
		}
		return sqlBean;
	}

	/**
	 * Looks up SefazPool through JNDI once, keeps the DataSource in a static field and returns a
	 * new connection on each call; the caller closes it.
	 */
	private Connection getConnection() throws SQLException, NamingException {
		if (dataSource == null) {
			Context ctx = new InitialContext();
			dataSource = (DataSource) ctx.lookup(SEFAZ_POOL);
		}
		return dataSource.getConnection();
	}

}
