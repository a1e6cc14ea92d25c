/*
 * Checks where Compactar puts its zip files: next to the compressed file, and next to a compressed
 * folder, with the folder archive keeping its entries under the folder name.
 */
package br.gov.se.sefaz.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompactarTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void deixaOZipAoLadoDoArquivoEDaPasta() throws Exception {
		File raiz = tmp.getRoot();
		ArquivoTest.escrever(new File(raiz, "d/rel.txt"), "r");

		// Both calls get "ignorado" as first argument and the asserted locations do not depend on
		// it; the zip lands beside rel.txt, not in the folder given as second argument.
		Compactar.compactarArquivo("ignorado", raiz.getPath(), raiz.getPath() + "/d/rel.txt");
		assertTrue(new File(raiz, "d/rel.zip").isFile());
		Compactar.compactarArquivoComDiretorio("ignorado", raiz.getPath() + "/d");
		assertTrue(new File(raiz, "d.zip").isFile());
		new Arquivo(raiz.getPath() + "/d.zip").descompactar(raiz.getPath() + "/u");
		// The folder archive was made after rel.zip, so it contains that zip under d/.
		assertTrue(new File(raiz, "u/d/rel.zip").isFile());
	}
}
