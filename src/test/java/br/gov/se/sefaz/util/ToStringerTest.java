package br.gov.se.sefaz.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToStringerTest {

	public static class Detalhe extends TestClass {
		public int getZeta() { return 7; }
		public Object getNada() { return null; }
		public boolean isBloqueada() { return false; }
		public void setQualquer(String s) { }
		public String getComParametro(int i) { return "x"; }
	}

	@Test
	public void gettersDaClasseESuperclassesOrdenados() {
		TestClass curta = new TestClass();
		curta.setAField2('A');
		assertEquals("[ AField1: texto | AField2: A | Ativa: true ]", curta.toString());
		Detalhe longa = new Detalhe();
		longa.setAField2('B');
		assertEquals("[\nAField1: texto\nAField2: B\nNada: null\nZeta: 7\nAtiva: true\nBloqueada: false\n]", longa.toString());
		ToStringer.main(new String[0]);
	}
}
