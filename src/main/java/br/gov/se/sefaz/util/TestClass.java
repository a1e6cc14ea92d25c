package br.gov.se.sefaz.util;

/**
 * Classe de exemplo do ToStringer.main.
 */
public class TestClass {

	private char aField2;

	public void setAField2(char aField2) {
		this.aField2 = aField2;
	}
}
