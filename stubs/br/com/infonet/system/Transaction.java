package br.com.infonet.system;

import br.com.infonet.system.session.Session;
import br.com.infonet.system.trans.CriticalAbortException;
import br.com.infonet.system.trans.TransactionAbortException;
import br.com.infonet.system.trans.TransactionException;

import java.io.Serializable;
import java.util.Properties;

/**
 * Stand-in for the portal's transaction: what the host gives it (id, app name, user, session,
 * properties, source and result documents) and the initialize/process lifecycle it runs.
 */
public abstract class Transaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String appName;
	private String userId;
	private String message = "";
	private Session session;
	private Properties properties = new Properties();
	private Document source;
	private DocumentEx result;

	public void initialize() throws Exception {
	}

	public void process() throws Exception {
	}

	public void onException(Exception e) throws TransactionException, TransactionAbortException, CriticalAbortException {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public Properties getProperties() {
		return properties;
	}

	public String getProperty(String nome) {
		return properties.getProperty(nome);
	}

	public String getProperty(String nome, String padrao) {
		return properties.getProperty(nome, padrao);
	}

	public void setProperty(String nome, String valor) {
		properties.setProperty(nome, valor);
	}

	public Document getSource() {
		return source;
	}

	public void setSource(Document source) {
		this.source = source;
	}

	public DocumentEx getResult() {
		return result;
	}

	public void setResult(DocumentEx result) {
		this.result = result;
	}
}
