/*
 * Builds a SELECT from six clauses with ComandoSelect and checks the joined text, that the copy
 * constructor makes an independent copy, that limpar empties every clause, and how salveNoArquivo
 * writes one clause per line.
 */
package br.gov.se.sefaz.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComandoSelectTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	/**
	 * set replaces a clause and add appends text as given, so every add carries its own separator
	 * such as ", " or " AND ".
	 */
	private ComandoSelect montar() {
		ComandoSelect cs = new ComandoSelect();
		cs.setSelect("SELECT a");
		cs.addSelect(", b");
		cs.setFrom("FROM t");
		cs.addFrom(", u");
		cs.setWhere("WHERE a = 1");
		cs.addWhere(" AND b = 2");
		cs.setGroupBy("GROUP BY a");
		cs.addGroupBy(", b");
		cs.setHaving("HAVING COUNT(*) > 1");
		cs.addHaving(" AND MAX(a) > 0");
		cs.setOrderBy("ORDER BY a");
		cs.addOrderBy(", b");
		return cs;
	}

	@Test
	public void clausulasECopia() {
		ComandoSelect cs = montar();
		String sql = "SELECT a, b FROM t, u WHERE a = 1 AND b = 2 GROUP BY a, b HAVING COUNT(*) > 1 AND MAX(a) > 0 ORDER BY a, b";
		// prepare joins the six clauses with single spaces in SELECT, FROM, WHERE, GROUP BY,
		// HAVING, ORDER BY order.
		assertEquals(sql, cs.prepare());
		// Changes made afterwards to either object must not show on the other.
		ComandoSelect copia = new ComandoSelect(cs);
		copia.addWhere(" AND c = 3");
		cs.addOrderBy(", c");
		assertEquals("WHERE a = 1 AND b = 2", cs.getWhere());
		assertEquals("ORDER BY a, b", copia.getOrderBy());
		copia.limpar();
		// After limpar all six clauses are empty, but toString still puts a space between each
		// pair, giving five spaces.
		assertEquals("     ", copia.toString());
	}

	@Test
	public void salveNoArquivo() throws Exception {
		String base = pasta.getRoot().getPath() + File.separator;
		// With no extension ".sql" is added; "vazia.txt" keeps its name, so the folder ends with
		// exactly two files.
		montar().salveNoArquivo(base + "consulta");
		assertEquals("SELECT a, b\nFROM t, u\nWHERE a = 1 AND b = 2\nGROUP BY a, b\nHAVING COUNT(*) > 1 AND MAX(a) > 0\nORDER BY a, b",
				new String(Files.readAllBytes(new File(base + "consulta.sql").toPath()), "UTF-8").replace(System.lineSeparator(), "\n"));
		new ComandoSelect().salveNoArquivo(base + "vazia.txt");
		// An empty command still writes five line separators, one between each of the six empty
		// clauses.
		assertEquals(5, new File(base + "vazia.txt").length() / System.lineSeparator().length());
		assertEquals(2, pasta.getRoot().list().length);
	}
}
