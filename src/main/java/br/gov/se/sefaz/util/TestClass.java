package br.gov.se.sefaz.util;

/**
 * Classe de exemplo do ToStringer.main.
 */
public class TestClass extends Base {

	private String aField1 = "texto";
	private char aField2;
	private boolean ativa = true;

	public String getAField1() {
		return aField1;
	}

	public char getAField2() {
		return aField2;
	}

	public void setAField2(char aField2) {
		this.aField2 = aField2;
	}

	public boolean isAtiva() {
		return ativa;
	}
}
