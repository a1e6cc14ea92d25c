package br.gov.se.sefaz.util;

import br.com.infonet.util.zip.CRC32Exception;
import br.com.infonet.util.zip.UnzipStream;
import br.com.infonet.util.zip.ZipStream;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Wraps one java.io.File. Methods that create, copy, move or rename replace the wrapped file only
 * after the step succeeds. Subclasses override getArquivo so that copies and listings keep their
 * own type.
 */
public class Arquivo {
	
	private File file = null;	

	
	public Arquivo(String fileName) {
		//Normaliza os separadores do caminho para o separador do sistema
		file = new File(fileName.replace('/', File.separatorChar));
	}
	
	public long getTamanho() {
		return file.length();
	}
	
	public boolean existe() {
		return file.exists();
	}
	
	public long getUltimaAlteracao() {
		return file.lastModified();
	}
	
	public void novoArquivo(String novoArquivo) throws IOException {
		File fileNovo = new File(novoArquivo);
		
		// createNewFile returns false when the file already exists, so an existing file counts as
		// an error.
		if (!fileNovo.createNewFile())
			throw new IOException("Erro na criação do arquivo");
		
		file = fileNovo;
	}

	// Returns the contents of the file in a byte array.  
	public static byte[] getBytesFromFile(File file) throws IOException {
	    InputStream is = new FileInputStream(file);
	    // Get the size of the file
	    long length = file.length();
	    if (length > Integer.MAX_VALUE) {
	        // File is too large
	    	throw new IOException("O arquivo é muito grande.");
	    }
	
	    // Create the byte array to hold the data
	    byte[] bytes = new byte[(int)length];
	
	    // Read in the bytes
	    int offset = 0;
	    int numRead = 0;
	    // read may return fewer bytes than asked, so the loop keeps going until the array is full
	    // or read returns -1. A file that shrank while being read ends with offset below length.
	    while (offset < bytes.length
	           && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
	        offset += numRead;
	    }
	
	    // Ensure all the bytes have been read in
	    if (offset < bytes.length) {
	    	throw new IOException("O arquivo não foi completamente lido: "+file.getName());
	    }
	
	    // Close the input stream and return bytes
	    is.close();
	    return bytes;
	}
	
	
	public static File getFileFromBytes(byte[] bytes) throws IOException {
		// Always writes to "arq" in the working directory and overwrites it on every call.
		File file = new File("arq");
		OutputStream os = new FileOutputStream(file);
		
	    os.write(bytes);
	    os.flush();
	    os.close();

		return file;
	}

	public void novaPasta(String novaPasta) throws IOException {
		File fileNovo = new File(novaPasta);

		if (!fileNovo.mkdir())
			throw new IOException("Erro na criação da pasta!");

		file = fileNovo;
	}

	public void novaPasta(String novaPasta, boolean flComSubPastas) throws IOException {
		
		if (flComSubPastas) {
			File fileNovo = new File(novaPasta);

			// mkdirs also creates missing parents, but it returns false for a folder that already
			// exists, which is treated as an error.
			if (!fileNovo.mkdirs())
				throw new IOException("Erro na criação das pastas!");

			file = fileNovo;

		} else {
			novaPasta(novaPasta);
		}
	}

	/**
	 * Copies first and deletes second. If the delete fails, the copy remains and this object still
	 * points to the source. destino must name a directory.
	 */
	public void mover(String destino) throws IOException {
		Arquivo arq = copiar(destino);
		remover();
		file = arq.file;
	}
	
	public Arquivo copiar(String destino) throws IOException {
		File fileDest = new File(destino);
		return copiar(fileDest);
	}
	
	/**
	 * The source must be a regular file. The destination is a directory, created with its parents
	 * if missing. The copy keeps the source name and replaces any file with that name.
	 */
	public Arquivo copiar(File fileDest) throws IOException {
		
		if (!file.isFile()) 
			throw new IllegalArgumentException("O arquivo de origem não é válido para esta operação.");

		if (!fileDest.exists() && !fileDest.mkdirs()) {
			throw new IOException("Erro na criação da pasta");
		}

		if (!fileDest.isDirectory())
			throw new IllegalArgumentException("O parâmetro destino deve referenciar um diretório.");
		
		String nomeArq = file.getName();
		fileDest = new File(fileDest.getAbsolutePath()+File.separator+nomeArq);
		fileDest.createNewFile();
			
		InputStream inputStream  = new FileInputStream(file);
		OutputStream outputStream = new FileOutputStream(fileDest);

		byte[] buffer = new byte[1024];
		int length;
		while ( ( length = inputStream.read(buffer)) > 0) {
			outputStream.write(buffer, 0, length);
		}
		
		inputStream.close();
		outputStream.flush();
		outputStream.close();
		
		return getArquivo(fileDest.getAbsolutePath());
	}
	
	/*
	 * Método para mudar o nome ou mover o arquivo
	 */
	public void renomear(String novoCaminhoNome) throws IOException {
		
		File fileDest = new File(novoCaminhoNome);
		
		// The parent folder is whatever comes before the last separator of the new path. It is created
		// if missing.
		File dir = new File(getArquivo(novoCaminhoNome).getCaminho());
		
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Erro na criação da pasta");
		}
		
		if (!file.renameTo(fileDest))
			throw new IOException("Erro na renomeação do arquivo");
		
		file = fileDest;
	}
	
	public void remover() throws FileNotFoundException, IOException {

		if (!file.exists())
			throw new FileNotFoundException("Arquivo não encontrado");

		// Directory contents are removed first, because delete only succeeds on an empty folder.
		if (file.isDirectory()) {
			
			File[] files = file.listFiles();

			for (int i = 0; i < files.length; i++) {
				getArquivo(files[i].getAbsolutePath()).remover();
			}
		}

		if (!file.delete()) {
			throw new IOException("Erro na deleção do arquivo");
		}
	}

	/**
	 * Only calls renameTo. It reports failure as false and creates no folders.
	 */
	public static boolean mover(String nomeArqOrigem, String nomeArqDest) {
		
		File fileOrig = new File(nomeArqOrigem);
		File fileDest = new File(nomeArqDest);
		
		return fileOrig.renameTo(fileDest);
	}
	
	public static void remover(String fileName) {
		try {
			new Arquivo(fileName).remover();
		} catch (Exception e) {
			//Falhas na remoção são ignoradas
		}
	}
	
	
	/**
	 * Retorna o nome do arquivo sem o caminho do arquivo
	 */
	public String getNome() {
		return file.getName();
	}
	
	/**
	 * "rel.txt" gives "rel.zip", "a.b.txt" gives "a.b.zip", and "dados" gives "dados.zip". The
	 * path is cut off first because ArquivoTexto returns the full path as the name.
	 */
	String getNomeZIP() {
		String nome = getNome();
		
		int pos = nome.lastIndexOf(File.separator);
		//Remove o caminho, se houver
		if (pos > -1) {
			nome = nome.substring(pos+1);
		}
		
		pos = nome.lastIndexOf(".");
		//Nao tem extensao
		if (pos < 0) {
			pos = nome.length();
		}
		//Substitui ou coloca a extensao
		return nome.substring(0, pos)+".zip";
	}
	
	public String getCaminhoNome() {
		return file.getAbsolutePath();
	}
	
	public String getCaminho() {
		String str = file.getAbsolutePath();
		// "C:\dados\a.txt" gives "C:\dados" ("/dados/a.txt" gives "/dados"). The absolute path
		// must contain a separator.
		return str.substring(0, str.lastIndexOf(File.separator));
	}
	
	public static String[] obterNomeArquivos(String diretorio) throws Exception {

		try {
			//Verifica se é um diretório válido
			File dir = new File(diretorio);
			if (!dir.isDirectory()) throw new Exception();
			
		} catch (Exception e) {
			throw new IOException("Diretório inválido!");
		}
			
		// Not deep, so subfolders come back as entries alongside the files.
		Collection coll = new Arquivo(diretorio).obterArquivos();
		
		Iterator itArqs = coll.iterator();
		
		String[] nomes = new String[coll.size()];
		int i=0;
		while (itArqs.hasNext()) {
			nomes[i] = ((Arquivo) itArqs.next()).getCaminhoNome();
			i++;
		}
		
		return nomes;
	}
	

	public Collection obterArquivos() throws FileNotFoundException {
		return obterArquivos(false);
	}
	
	public Collection obterArquivos(boolean deep) throws FileNotFoundException {
		return obterArquivos(null, deep);
	}
	
	/**
	 * When deep is false, subfolders are listed as entries. When deep is true, they are replaced
	 * by their contents. The filter applies at every level, folders included. A non-directory
	 * gives an empty list.
	 */
	public Collection obterArquivos(FileFilter fileFilter, boolean deep) throws FileNotFoundException {

		if (!file.isDirectory())
			return new LinkedList();

		Collection arqs = new LinkedList();

		File[] files = file.listFiles(fileFilter);

		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory() && deep) {
				arqs.addAll(getArquivo(files[i].getAbsolutePath())
						.obterArquivos(fileFilter, deep));
			} else {
				arqs.add(getArquivo(files[i].getAbsolutePath()));
			}
		}
		return arqs;
	}
	
	/**
	 * Lists absolute paths of files only. Subfolders are never listed, only walked when deep is
	 * true.
	 */
	public Collection obterNomesArquivos(boolean deep) throws FileNotFoundException {

		if (!file.isDirectory())
			return new LinkedList();

		Collection arqs = new LinkedList();

		File[] files = file.listFiles();

		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory() && deep) {
				arqs.addAll(getArquivo(files[i].getAbsolutePath())
						.obterNomesArquivos(deep));
			} else if (!files[i].isDirectory()) {
				arqs.add(files[i].getAbsolutePath());
			}
		}
		return arqs;
	}
	
	protected Arquivo getArquivo(String fileName) {
		return new Arquivo(fileName);
	}
	
	/**
	 * Compacta o arquivo utilizando a lib zip, usando apenas o nome do arquivo.
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public void compactar() throws IOException, FileNotFoundException {
		compactar(false);
	}
	
	public void compactar(boolean caminho) throws IOException, FileNotFoundException {
		// The zip goes beside the file, named by getNomeZIP.
		compactar(getCaminho()+File.separator+getNomeZIP(), caminho);
	}
	
	
	/**
	 * When caminho is true, the entry keeps the full path. When it is false, it keeps the bare
	 * file name. Directories always go through addDir.
	 */
	public void compactar(String nomeZip, boolean caminho) throws IOException, FileNotFoundException {
        ZipStream zipStream = new ZipStream(nomeZip);

        if (file.isDirectory()) {
        	zipStream.addDir(getCaminhoNome());
        } else {
            FileInputStream fileInputStream =
                    new FileInputStream(getCaminhoNome());
            if (caminho)
            	zipStream.addFile(getCaminhoNome());
            else {
            	String arqName = getNome();
            	//Em ArquivoTexto o getNome() retorna o caminho informado,
            	//por isso aqui fica apenas o nome do arquivo
            	if (this instanceof ArquivoTexto) 
            		arqName = new Arquivo(arqName).getNome();
            	
            	zipStream.addFile(fileInputStream, arqName);
            }
            fileInputStream.close();
        }
        zipStream.close();
	}
	
	
	public void descompactar() throws IOException, CRC32Exception {
		descompactar(getCaminho());
	}
	
	public void descompactar(String destino) throws IOException, CRC32Exception {
		File dest = new File(destino);
		
		// mkdir creates only the last folder, not missing parents.
		if (!dest.exists())
			dest.mkdir();
		
		UnzipStream unzipStream =
		     new UnzipStream(getCaminhoNome(), destino);
		unzipStream.unzip();
		unzipStream.close();	
	}
}
