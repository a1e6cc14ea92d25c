package br.com.infonet.util.zip;

/**
 * Stand-in for the portal's zip checksum error.
 */
public class CRC32Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public CRC32Exception(String mensagem) {
		super(mensagem);
	}
}
