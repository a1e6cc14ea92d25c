/*
 * Checks Util's file helpers: reading a text file as a list without blank lines, joining several
 * files, failing on a missing file, closing what it opens, and compressing a file to a zip beside
 * it while deleting the source.
 */
package br.gov.se.sefaz.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Vector;

import com.sun.management.UnixOperatingSystemMXBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilArquivosTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void converteEUneArquivosSemLinhasEmBranco() throws Exception {
		// Empty and whitespace-only lines are dropped, leaving "x" and "y".
		File a = ArquivoTest.escrever(new File(tmp.getRoot(), "a.txt"), "x\n\n  \ny\n");
		File b = ArquivoTest.escrever(new File(tmp.getRoot(), "b.txt"), "z\n");
		assertEquals(Arrays.asList("x", "y"), Util.converterArquivo(a.getPath()));
		assertEquals(Arrays.asList("x", "y", "z"),
				Util.unirArquivos(new Vector(Arrays.asList(a.getPath(), b.getPath()))));
		// A missing file raises IOException.
		try { Util.unirArquivos(new Vector(Arrays.asList(tmp.getRoot().getPath() + "/c.txt"))); fail(); }
		catch (IOException e) { }
		// This bean exists only on Unix-like systems and reports the process's open file
		// descriptors.
		UnixOperatingSystemMXBean so = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long abertos = so.getOpenFileDescriptorCount();
		for (int i = 0; i < 20; i++)
			Util.unirArquivos(new Vector(Arrays.asList(a.getPath())));
		// Twenty calls against a margin of ten means one leaked descriptor per call would fail the
		// check.
		assertTrue(so.getOpenFileDescriptorCount() < abertos + 10);
	}

	@Test
	public void compactaArquivoEApagaAFonte() throws Exception {
		File rel = ArquivoTest.escrever(new File(tmp.getRoot(), "dir.v1/rel.txt"), "dados");
		// Only the extension after the last dot of the file name is replaced, not the dot in
		// "dir.v1", and the source file is deleted.
		String zip = Util.compactarArquivo(rel.getPath());
		assertEquals(new File(tmp.getRoot(), "dir.v1/rel.zip").getPath(), zip);
		assertFalse(rel.exists());
		new Arquivo(zip).descompactar();
		assertEquals("dados", new String(Arquivo.getBytesFromFile(rel)));
		File semPonto = ArquivoTest.escrever(new File(tmp.getRoot(), "dir.v1/rel"), "dados");
		// With no dot in the name, ".zip" is appended.
		assertEquals(semPonto.getPath() + ".zip", Util.compactarArquivo(semPonto.getPath()));
	}
}
