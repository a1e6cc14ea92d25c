/*
 * Writes a five-row spreadsheet through ArquivoExcel, then reads it back both through ArquivoExcel
 * and directly with the jxl library. gravar is the shared setup: it writes, saves and closes, then
 * returns a new, unopened instance on the same path, so every read comes from disk. The tests
 * check cell text, row maps, the sheet name, font face, size and weight, and that a missing sheet,
 * row or column is refused.
 */
package br.gov.se.sefaz.util;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArquivoExcelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String[] FONTES = {"Arial", "Courier", "Tahoma", "Times New Roman", "Verdana"};

	private ArquivoExcel gravar() throws Exception {
		// The "novo" subfolder does not exist yet, so opening for writing has to create it.
		String caminho = tmp.getRoot().getPath() + "/novo/rel.xls";
		ArquivoExcel xls = new ArquivoExcel(caminho);
		xls.abrirParaEscrita();
		for (int i = 0; i < FONTES.length; i++) {
			// Only row 0 (Arial) is bold, which later shows up as weight 700 against 400 for the
			// other rows.
			xls.setFonte(FONTES[i], 12, i == 0);
			xls.escreverNaPlanilha(i, 0, FONTES[i]);
			// Column 1 gets i * 1.5, giving 0, 1.5, 3, 4.5 and 6, read back as text such as "3"
			// and "4.5".
			xls.escreverNaPlanilha(i, 1, i * 1.5);
		}
		xls.salvar();
		xls.fechar();
		return new ArquivoExcel(caminho);
	}

	@Test
	public void gravaEmFontesELeDeVolta() throws Exception {
		ArquivoExcel xls = gravar();
		assertEquals(Arrays.asList("Tahoma", "3"), Arrays.asList(xls.lerLinha(0, 2)));
		Hashtable linhas = xls.recLinhas(0);
		assertEquals(5, linhas.size());
		// Row 0 comes back under key 5 and row 4 under key 1, so keys count down from the row
		// total (5 - index); recLinhas(0, 1) below holds only column 1, with row 3 under key 2.
		assertEquals(Arrays.asList("Arial", "0"), Arrays.asList((String[]) linhas.get(new Integer(5))));
		assertEquals(Arrays.asList("Verdana", "6"), Arrays.asList((String[]) linhas.get(new Integer(1))));
		assertEquals(Arrays.asList("4.5"), Arrays.asList((String[]) xls.recLinhas(0, 1).get(new Integer(2))));
		xls.fechar();

		Workbook wb = Workbook.getWorkbook(new File(xls.getCaminhoNome()));
		Sheet planilha = wb.getSheet(0);
		assertEquals("Relatório", planilha.getName());
		// "Courier" was requested but the file is expected to hold "Courier New".
		String[] faces = {"Arial", "Courier New", "Tahoma", "Times New Roman", "Verdana"};
		for (int i = 0; i < faces.length; i++) {
			jxl.format.Font fonte = planilha.getCell(0, i).getCellFormat().getFont();
			assertEquals(faces[i], fonte.getName());
			assertEquals(12, fonte.getPointSize());
			assertEquals(i == 0 ? 700 : 400, fonte.getBoldWeight());
		}
		wb.close();
	}

	@Test
	public void planilhaLinhaOuColunaInexistenteEhRecusada() throws Exception {
		ArquivoExcel xls = gravar();
		try { xls.lerLinha(1, 0); fail(); } catch (ExcecaoSefaz e) { }
		// Row 5 is one past the last written row (index 4), and sheet 1 above was never created.
		try { xls.lerLinha(0, 5); fail(); } catch (ExcecaoSefaz e) { }
		// Only columns 0 and 1 were written, so column 2 must fail.
		try { xls.recLinhas(0, 2); fail(); } catch (ExcecaoSefaz e) { }
		xls.fechar();
	}
}
