/*
 * Reads and writes spreadsheet files through the jxl library, on top of the path handling
 * inherited from Arquivo. Writing starts with abrirParaEscrita, which creates the workbook with
 * one sheet and makes it the current sheet; setFonte, escreverNaPlanilha and the sheet methods act
 * on that sheet, salvar writes the workbook out and fechar closes it. On the read side, getSheet
 * opens the workbook on first use, so lerLinha and recLinhas work without an explicit
 * abrirParaLeitura call.
 */
package br.gov.se.sefaz.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class ArquivoExcel extends Arquivo {
	
	/**
	 * Set by abrirParaEscrita; isEscrita tests it, so the sheet and save methods do nothing until
	 * it exists.
	 */
	private WritableWorkbook workbookEscrita;
	/**
	 * Current sheet that escreverNaPlanilha writes into; addPlanilha and ativarPlanilha both
	 * replace it.
	 */
	private WritableSheet planilha;
	private WorkbookSettings wbSettings;
	/**
	 * Cell format applied to every cell written after setFonte sets it.
	 */
	private WritableCellFormat fonte;
	/**
	 * Read-side workbook, opened lazily by getSheet and reset to null by fechar so a later read
	 * reopens the file.
	 */
	private Workbook workbook = null;
	
	public ArquivoExcel(String fileName) {
		super(fileName);
	}	
	
	/**
	 * Makes listings and recursive removal inherited from Arquivo produce ArquivoExcel instances.
	 */
	@Override
	protected Arquivo getArquivo(String fileName) {
		return new ArquivoExcel(fileName);
	}
	
	public void abrirParaEscrita() 
		throws FileNotFoundException, IOException, ExcecaoSefaz {
		
		String caminhoArquivo = getCaminhoNome();
		// The parent folders must exist before jxl can create the file.
		criarDiretorios();
		
		try {
			wbSettings = new WorkbookSettings();
			wbSettings.setLocale(new Locale("en", "EN"));
			workbookEscrita = Workbook.createWorkbook(new File(caminhoArquivo), wbSettings);
			addPlanilha("Relatório", 0);
			ativarPlanilha(0);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ExcecaoSefaz("Não foi possível abrir o arquivo. Do caminho:"+caminhoArquivo);
		}
	}
	
	private void criarDiretorios() {
		new File(getCaminho()).mkdirs();
	}
	
	private boolean isEscrita(){
		if (workbookEscrita != null) 	
			return true; 
		else
			return false;
	}

	public void salvar() throws IOException {
		if (isEscrita()) workbookEscrita.write();		
	}
	
	public void fechar() throws IOException, ExcecaoSefaz {
		if (isEscrita()) {			
			try {
				workbookEscrita.close();
			} catch (WriteException e) {
				e.printStackTrace();
				throw new ExcecaoSefaz("Não foi possível fechar o arquivo.");
			}				
		}
		// Nulling the field lets getSheet reopen the file on the next read.
		if (workbook != null) {
			workbook.close();
			workbook = null;
		}		
	}
		
	/**
	 * The new sheet becomes the current one, so the writes that follow go to it.
	 */
	public void addPlanilha(String label, int index) {
		if (isEscrita())
			planilha = workbookEscrita.createSheet(label, index);
	}
	
	public void renomerRotuloPlanilha(String label) {
		if (isEscrita())
			planilha.setName(label);
	}
		
	public void ativarPlanilha(int index) {
		if (isEscrita())
			planilha = workbookEscrita.getSheet(index);	
	}
			
	public void escreverNaPlanilha(int row, int column, String valor) 
		throws ExcecaoSefaz {
		
		try {
			// jxl takes column before row, so the arguments swap here: row 2, column 5 becomes
			// Label(5, 2, ...).
			planilha.addCell(new Label(column, row, valor, fonte));
		} catch (RowsExceededException e) {
			e.printStackTrace();
			throw new ExcecaoSefaz("Não foi escrever na planilha.");
		} catch (WriteException e) {
			e.printStackTrace();
			throw new ExcecaoSefaz("Não foi escrever na planilha.");
		}				
	}
	
	public void escreverNaPlanilha(int row, int column, double valor) 
		throws ExcecaoSefaz {
		
		try {			
			planilha.addCell(new jxl.write.Number(column, row, valor, fonte));
		} catch (RowsExceededException e) {
			e.printStackTrace();
			throw new ExcecaoSefaz("Não foi escrever na planilha.");
		} catch (WriteException e) {
			e.printStackTrace();
			throw new ExcecaoSefaz("Não foi escrever na planilha.");
		}
	}
	
	/**
	 * Builds the format used by later writes. A null name becomes Microsoft Sans Serif and size 0
	 * becomes 10; four names map to jxl's built-in fonts, and any other is created by name.
	 */
	public void setFonte(String nome, int size, boolean flNegrito) {
		if (nome==null) nome = "Microsoft Sans Serif";
		if (size==0) size = 10;
		WritableFont tipoFonte = null;
		
		// Trimming comes before the comparisons, so " Arial " still matches Arial.
		nome = nome.trim();
		
		if ("Arial".equals(nome)) {
			if (flNegrito) {
				tipoFonte = new WritableFont(WritableFont.ARIAL, size, WritableFont.BOLD);
			} else {
				tipoFonte = new WritableFont(WritableFont.ARIAL, size);				
			}
		} else if ("Courier".equals(nome)) {
			if (flNegrito) {
				tipoFonte = new WritableFont(WritableFont.COURIER, size, WritableFont.BOLD);
			} else {
				tipoFonte = new WritableFont(WritableFont.COURIER, size);				
			}
		} else if ("Tahoma".equals(nome)) {
			if (flNegrito) {
				tipoFonte = new WritableFont(WritableFont.TAHOMA, size, WritableFont.BOLD);
			} else {
				tipoFonte = new WritableFont(WritableFont.TAHOMA, size);				
			}
		} else if ("Times New Roman".equals(nome)) {
			if (flNegrito) {
				tipoFonte = new WritableFont(WritableFont.TIMES, size, WritableFont.BOLD);
			} else {
				tipoFonte = new WritableFont(WritableFont.TIMES, size);				
			}
		} else {
			if (flNegrito) {
				tipoFonte = new WritableFont(WritableFont.createFont(nome),size,WritableFont.BOLD);
			} else {
				tipoFonte = new WritableFont(WritableFont.createFont(nome),size);				
			}			
		}		
		fonte = new WritableCellFormat(tipoFonte);		
	}
	
	/**
	 * Any jxl failure, including a missing file, is reported as ExcecaoSefaz with the path.
	 */
	public void abrirParaLeitura() throws FileNotFoundException, IOException, ExcecaoSefaz {

		String path = getCaminhoNome();		
		try {
			workbook = Workbook.getWorkbook(new File(path));
		} catch (Exception e) {
			e.printStackTrace();
			throw new ExcecaoSefaz("Não foi possível abrir o arquivo. Caminho:"+path);
		}
	}

	
	/**
	 * Returns every cell of one row as text, one entry per column of the sheet; planilha and linha
	 * are zero-based.
	 */
	public String[] lerLinha(int planilha, int linha) throws IOException, ExcecaoSefaz {				
		Sheet sheet = getSheet(planilha);	
		
		// A sheet with 5 rows accepts linha 0 to 4; linha 5 raises the exception.
		if (sheet.getRows() <= linha) {
			throw new ExcecaoSefaz("Linha solicitada não existe na planilha.");
		}
		
		int nrColunas = sheet.getColumns();
		
		String [] linhaLer = new String[nrColunas];
		
	    for (int i = 0; i < nrColunas; i++) {
	      linhaLer[i] = sheet.getCell(i, linha).getContents();
		}
	    
		return linhaLer;
	}	
	
	public Hashtable recLinhas(int planilha) throws IOException, ExcecaoSefaz {
		Sheet sheet = getSheet(planilha);
		// Spans columns 0 to the last; on a sheet with no columns the three-argument form rejects
		// colunaInicial 0.
		return recLinhas(planilha,0, (sheet.getColumns()-1));
	}	
	
	public Hashtable recLinhas(int planilha, int coluna) throws IOException, ExcecaoSefaz {
		return recLinhas(planilha,coluna,coluna);
	}
	
	/**
	 * Collects columns colunaInicial to colunaFinal, both inclusive, from every row. Keys count
	 * down: with 3 rows, row 0 is stored under 3, row 1 under 2 and row 2 under 1.
	 */
	public Hashtable recLinhas(int planilha, int colunaInicial, int colunaFinal) throws IOException, ExcecaoSefaz {

		Hashtable hash = new Hashtable();
		int linha;
		
		Sheet sheet = getSheet(planilha);	
		
		//verifica o numero da coluna inicial solicitado 
		int nrColunas = sheet.getColumns();
		if (colunaInicial >= nrColunas ) {
			throw new ExcecaoSefaz("A coluna inicial informada é maior que a quantidade de colunas da planilhas.");
		}

		//verifica o numero da coluna final solicitado 
		if (colunaFinal >= nrColunas ) {
			throw new ExcecaoSefaz("A coluna final informada é maior que a quantidade de colunas da planilhas.");
		}
		
		//verifica se o numero da coluna final é menor que a inicial
		if (colunaFinal < colunaInicial ) {
			throw new ExcecaoSefaz("A coluna final informada é menor que a coluna inicial informada.");
		}
		
		int totalLinhas = sheet.getRows();
		
		String [] linhaLer = null;		

		//gera linhas para adicionar
		for (linha = 0; linha < totalLinhas; linha++) {      
		    linhaLer = new String[(colunaFinal - colunaInicial) + 1];
		    for (int i = colunaInicial; i <= colunaFinal; i++) {
		    	
		    	// Each branch puts column i at index i - colunaInicial, which is just i when
		    	// colunaInicial is 0; columns 2 to 4 fill indexes 0 to 2.
		    	if (colunaFinal == colunaInicial) {
		    		linhaLer[i - colunaInicial] = sheet.getCell(i, linha).getContents();
		    	} else {
			    	if (colunaInicial == 0) {
			    		linhaLer[i] = sheet.getCell(i, linha).getContents();
			    	} else {
			    		linhaLer[i - colunaInicial] = sheet.getCell(i, linha).getContents();
			    	}
		    	}
			}
		    hash.put(new Integer(totalLinhas - linha), linhaLer);
		}
		
		return hash;
	}
	
	/**
	 * Loads the read workbook on first use and checks the zero-based index against the sheet
	 * count; with 2 sheets, index 2 is rejected.
	 */
	private Sheet getSheet(int planilha) 
		throws FileNotFoundException, IOException, ExcecaoSefaz {
		
		if (workbook==null) {
			abrirParaLeitura();
		}		
		if (workbook.getNumberOfSheets() <= planilha) {
			throw new ExcecaoSefaz("Número da planila solicitado maior que a quantidade de planilhas no arquivo.");	
		}
		
		try {
			return workbook.getSheet(planilha);
		} catch(Exception ex) {
			ex.printStackTrace();
			throw new ExcecaoSefaz("Não foi possível recuperar o Sheet do arquivo.");	
		}		
	}

}
