package br.com.infonet.system.trans;

/**
 * Stand-in for the portal's transaction error of that name.
 */
public class CriticalAbortException extends Exception {

	private static final long serialVersionUID = 1L;
}
