/*
 * Checks that Base.toString lists a bean's properties from its getters, including those declared
 * in superclasses, using two nested sample classes.
 */
package br.gov.se.sefaz.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToStringerTest {

	/**
	 * Three properties, so the output fits one line between "[ " and " ]" with " | " between
	 * entries.
	 */
	public static class Curta extends Base {
		private char aField2;
		public String getAField1() { return "texto"; }
		public char getAField2() { return aField2; }
		public void setAField2(char aField2) { this.aField2 = aField2; }
		public boolean isAtiva() { return true; }
	}

	/**
	 * Adds three readable properties; setQualquer has no getter and getComParametro takes a
	 * parameter, and neither appears in the output.
	 */
	public static class Detalhe extends Curta {
		public int getZeta() { return 7; }
		public Object getNada() { return null; }
		public boolean isBloqueada() { return false; }
		public void setQualquer(String s) { }
		public String getComParametro(int i) { return "x"; }
	}

	@Test
	public void gettersDaClasseESuperclassesOrdenados() {
		Curta curta = new Curta();
		curta.setAField2('A');
		assertEquals("[ AField1: texto | AField2: A | Ativa: true ]", curta.toString());
		Detalhe longa = new Detalhe();
		longa.setAField2('B');
		// With six properties the output puts one per line; all "get" properties come first in
		// name order across both classes, then the "is" ones.
		assertEquals("[\nAField1: texto\nAField2: B\nNada: null\nZeta: 7\nAtiva: true\nBloqueada: false\n]", longa.toString());
	}
}
