/*
 * Writes two lines with ArquivoTexto, closes, reads them back to end of file, and lists the
 * entries of a folder as ArquivoTexto objects.
 */
package br.gov.se.sefaz.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArquivoTextoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void escreveFechaELeAteOFim() throws Exception {
		String caminho = tmp.getRoot().getPath() + "/t.txt";
		ArquivoTexto arq = new ArquivoTexto(caminho);
		arq.abrirParaEscrita(false);
		arq.escreverLinha("linha 1");
		arq.escrever("linha");
		// escrever adds no line break, so "linha" and " 2" join into one line.
		arq.escreverLinha(new StringBuffer(" 2"));
		// Opening for reading while still open for writing raises IOException.
		try { arq.abrirParaLeitura(); fail(); } catch (IOException e) { }
		arq.fechar();

		arq.abrirParaLeitura();
		assertEquals("linha 1", arq.lerLinha());
		assertEquals("linha 2", arq.lerLinha());
		assertNull(arq.lerLinha());
		arq.fechar();

		tmp.newFolder("sub");
		// The root holds t.txt and folder sub, and the expected length 2 means the folder is
		// listed too; every entry's getCaminho is the root.
		ArquivoTexto[] lista = ArquivoTexto.obterArquivos(tmp.getRoot().getPath());
		assertEquals(2, lista.length);
		for (int i = 0; i < lista.length; i++)
			assertEquals(tmp.getRoot().getPath(), lista[i].getCaminho());
	}
}
