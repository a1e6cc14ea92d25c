/*
 * Exercises Arquivo on real files under a temporary folder: folder and file creation, copy, move,
 * rename, size and recursive removal, listings with and without filters, and zip/unzip round
 * trips. escrever creates parent folders and writes UTF-8 text, and nomes reduces a listing to a
 * sorted set of names so order does not matter. CompactarTest and UtilArquivosTest reuse escrever.
 */
package br.gov.se.sefaz.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArquivoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static File escrever(File f, String texto) throws IOException {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(texto.getBytes("UTF-8"));
		out.close();
		return f;
	}

	/**
	 * A TreeSet makes comparisons independent of the order the file system lists entries in.
	 */
	static TreeSet nomes(Collection arquivos) {
		TreeSet nomes = new TreeSet();
		for (Iterator it = arquivos.iterator(); it.hasNext();)
			nomes.add(((Arquivo) it.next()).getNome());
		return nomes;
	}

	@Test
	public void criaCopiaMoveRenomeiaERemove() throws Exception {
		String base = tmp.getRoot().getPath();
		// "x" is never created; the copy below lands at c/d/a.txt, so the test expects novoArquivo
		// to make arq refer to the file it created.
		Arquivo arq = new Arquivo(base + "/x");
		arq.novaPasta(base + "/p1/p2", true);
		assertTrue(new File(base, "p1/p2").isDirectory());
		// Without the true flag a missing parent folder ("q1") raises IOException; with it,
		// parents are created.
		try { arq.novaPasta(base + "/q1/q2"); fail(); } catch (IOException e) { }
		arq.novaPasta(base + "/q1");
		assertTrue(new File(base, "q1").isDirectory());
		arq.novoArquivo(base + "/a.txt");
		// Creating a file that already exists must raise IOException.
		try { arq.novoArquivo(base + "/a.txt"); fail(); } catch (IOException e) { }
		escrever(new File(base, "a.txt"), "abc");

		Arquivo copia = arq.copiar(base + "/c/d");
		// getCaminho is the containing folder in platform separators, not the file path.
		assertEquals(base + File.separator + "c" + File.separator + "d", copia.getCaminho());
		assertEquals("abc", new String(Arquivo.getBytesFromFile(new File(base, "c/d/a.txt"))));
		// Copying a folder ("c") is refused with IllegalArgumentException.
		try { new Arquivo(base + "/c").copiar(base + "/z"); fail(); } catch (IllegalArgumentException e) { }

		// Moving deletes the source, and the same Arquivo then points at the new location.
		copia.mover(base + "/m");
		assertFalse(new File(base, "c/d/a.txt").exists());
		assertTrue(copia.existe());
		// Renaming can target folders that do not exist yet; size 3 is the byte count of "abc".
		copia.renomear(base + "/r/s/b.txt");
		assertEquals(new File(base, "r/s/b.txt").getPath(), copia.getCaminhoNome());
		assertEquals(3, copia.getTamanho());

		// Removal deletes a non-empty folder tree; removing it again raises FileNotFoundException.
		new Arquivo(base + "/r").remover();
		assertFalse(new File(base, "r").exists());
		try { new Arquivo(base + "/r").remover(); fail(); } catch (FileNotFoundException e) { }
	}

	@Test
	public void listaRasoFundoEComFiltro() throws Exception {
		File raiz = tmp.newFolder("lista");
		escrever(new File(raiz, "f1.txt"), "1");
		escrever(new File(raiz, "d/f2.txt"), "2");
		escrever(new File(raiz, "d/e/f3.txt"), "3");
		Arquivo dir = new Arquivo(raiz.getPath());

		// The plain listing is shallow and includes folder d; the recursive one returns files
		// only.
		assertEquals(new TreeSet(Arrays.asList("d", "f1.txt")), nomes(dir.obterArquivos()));
		assertEquals(new TreeSet(Arrays.asList("f1.txt", "f2.txt", "f3.txt")), nomes(dir.obterArquivos(true)));
		// With ArquivoFileFilter and no recursion only f1.txt remains, so the folder is filtered
		// out.
		assertEquals(new TreeSet(Arrays.asList("f1.txt")), nomes(dir.obterArquivos(new ArquivoFileFilter(), false)));
		FileFilter semF2 = new FileFilter() {
			public boolean accept(File f) { return !f.getName().equals("f2.txt"); }
		};
		// The custom filter is applied at every level of the recursive walk.
		assertEquals(new TreeSet(Arrays.asList("f1.txt", "f3.txt")), nomes(dir.obterArquivos(semF2, true)));

		assertEquals(3, dir.obterNomesArquivos(true).size());
		// obterNomesArquivos returns full paths of files only, while the static obterNomeArquivos
		// also lists folder d and raises IOException when given a file.
		assertEquals(Arrays.asList(new File(raiz, "f1.txt").getPath()), dir.obterNomesArquivos(false));
		assertEquals(new TreeSet(Arrays.asList(new File(raiz, "d").getPath(), new File(raiz, "f1.txt").getPath())),
				new TreeSet(Arrays.asList(Arquivo.obterNomeArquivos(raiz.getPath()))));
		try { Arquivo.obterNomeArquivos(raiz.getPath() + "/f1.txt"); fail(); } catch (IOException e) { }
	}

	@Test
	public void compactaEDescompacta() throws Exception {
		File raiz = tmp.getRoot();
		File a = escrever(new File(raiz, "a.b.txt"), "dados de a");
		escrever(new File(raiz, "d/f2.txt"), "f2");

		// The zip name replaces only the last extension (a.b.txt becomes a.b.zip); a folder gives
		// d.zip beside it.
		new Arquivo(a.getPath()).compactar();
		new Arquivo(raiz.getPath() + "/d").compactar();
		// With true, the entry keeps the file's full path, which is why extraction into v rebuilds
		// that path below v.
		new Arquivo(raiz.getPath() + "/d/f2.txt").compactar(true);
		// Moving the original away means the check below can only pass if unzipping recreated
		// a.b.txt.
		a.renameTo(new File(raiz, "orig.txt"));

		new Arquivo(raiz.getPath() + "/a.b.zip").descompactar();
		assertEquals("dados de a", new String(Arquivo.getBytesFromFile(a)));
		// Folder archives keep the folder name in their entries, so extracting into u yields
		// u/d/f2.txt.
		new Arquivo(raiz.getPath() + "/d.zip").descompactar(raiz.getPath() + "/u");
		assertEquals("f2", new String(Arquivo.getBytesFromFile(new File(raiz, "u/d/f2.txt"))));
		new Arquivo(raiz.getPath() + "/d/f2.zip").descompactar(raiz.getPath() + "/v");
		assertTrue(new File(raiz, "v" + new File(raiz, "d/f2.txt").getPath()).isFile());
	}
}
