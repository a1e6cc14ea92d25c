/*
 * Checked exception for the data layer that keeps the underlying exception and lets callers test
 * its message for specific Oracle error codes. Only the constructors that take an Exception set
 * the nested exception, so every predicate returns false for an exception built from strings
 * alone. getNullColumnName and getCheckConstraintName take the name inside the first parentheses
 * of the nested message.
 */
package br.gov.se.sefaz.dao;

public class DAOException extends Exception {

	/**
	 * Null unless an Exception was given; the predicates test this exception's message, not the
	 * one of this object.
	 */
	private Exception nestedException;

	static final String ORA_UNIQUE_CONSTRAINT_VIOLATED = "ORA-00001";

	public static final String ORA_CHECK_CONSTRAINT_VIOLATED = "ORA-02290";
	
	static final String ORA_CANNOT_INSERT_NULL_INTO = "ORA-01400";

	static final String ORA_PARENT_KEY_NOT_FOUND = "ORA-02291";

	static final String ORA_CHILD_RECORD_FOUND = "ORA-02292";
	
	static final String ORA_APP_ERROR = "ORA-20000";

	public DAOException(String message) {
		super(message);
	}

	/**
	 * Joins the two strings with no separator; for example, ('Erro: ', 'x') gives 'Erro: x'.
	 */
	public DAOException(String error, String message) {
		this(error + message);
	}

	public DAOException(String error, Exception exception) {
		this(error,exception.getMessage());
	}

	public DAOException(String error, Object object){
		this(error, object.toString());
	}
	
	/**
	 * The given message replaces the nested one as this exception's message, which lets DAO pass
	 * the trimmed Oracle text.
	 */
	public DAOException(Exception e,String msg) {
		this(msg);
		nestedException = e;
	}

	public DAOException(Exception e) {
		this(e, e.getMessage());
	}

	public Exception getNestedException() {
		return nestedException;
	}
	
	public boolean isUserException() {
		if(nestedException != null && nestedException.getMessage() != null &&
		        nestedException.getMessage().indexOf(ORA_APP_ERROR) >= 0 )
			return true;
		else
			return false;
	}

	public boolean duplicateKeyException() {
		if(nestedException != null && nestedException.getMessage() != null &&
		        nestedException.getMessage().indexOf(ORA_UNIQUE_CONSTRAINT_VIOLATED) >= 0 )
			return true;
		else
			return false;
	}
	
	public boolean checkConstraintViolated(){
		if(nestedException != null && nestedException.getMessage() != null &&
		        nestedException.getMessage().indexOf(ORA_CHECK_CONSTRAINT_VIOLATED) >= 0 )
			return true;
		else
			return false;		
	}
	
	public boolean cannotInsertNull(){
		if(nestedException != null && nestedException.getMessage() != null &&
		        nestedException.getMessage().indexOf(ORA_CANNOT_INSERT_NULL_INTO) >= 0 )
			return true;
		else
			return false;		
	}

	public String getNullColumnName(){
		String nullColumnName = null;
		if(cannotInsertNull()){
			nullColumnName = getMsgEntreParentesis(nestedException.getMessage());
		}
		return nullColumnName;
	}
	
	public String getCheckConstraintName(){
		String chkName = null;
		if(checkConstraintViolated())
			chkName = getMsgEntreParentesis(nestedException.getMessage());
		return chkName;
	}
	
	/**
	 * Returns the text after the first '(' up to the next ')'.
	 */
	private String getMsgEntreParentesis(String msg){
		int posini = msg.indexOf("(") + 1;
		int posfim = msg.indexOf(")",posini);
		return msg.substring(posini, posfim);
	}
	
	public boolean parentKeyNotFound(){
		if(nestedException != null && nestedException.getMessage() != null &&
		        nestedException.getMessage().indexOf(ORA_PARENT_KEY_NOT_FOUND) >= 0 )
			return true;
		else
			return false;		
	}

	public boolean childRecordFound(){
		if(nestedException != null && nestedException.getMessage() != null &&
		        nestedException.getMessage().indexOf(ORA_CHILD_RECORD_FOUND) >= 0 )
			return true;
		else
			return false;		
	}
	
	/**
	 * Traces the parenthesis extraction on a sample check-constraint message and prints
	 * SAP.CK_SAP_MAIORQZERO135.
	 */
	public static void main(String[] args) {
	    String msg = "ORA-02290: check constraint (SAP.CK_SAP_MAIORQZERO135) violated";
		int posini = msg.indexOf("(") + 1;
		int posfim = msg.indexOf(")",posini);
		System.out.println(msg.substring(posini, posfim));
    }

}
