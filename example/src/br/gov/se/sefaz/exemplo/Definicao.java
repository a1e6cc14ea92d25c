/*
 * Reads one definition from a classpath text file and builds from it a class name, a Properties
 * set and the source and result documents. ler first keeps every line that is neither blank nor
 * starts with '#'. It then walks those lines once. recuo gives each line's depth in leading tabs,
 * and the pais array, indexed by depth, remembers the latest document opened at each level. Fields
 * and sub-documents are hung on the right parent this way. Parsing stops at the first column-zero
 * line after the matching identifier.
 */
package br.gov.se.sefaz.exemplo;

import br.com.infonet.system.Document;
import br.com.infonet.system.DocumentEx;
import br.com.infonet.system.FieldEx;
import br.com.infonet.system.InformationEx;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Uma transação (ou processo background) definida no arquivo definicoes/&lt;arquivo&gt;.def do
 * classpath. "Id = classe" abre a definição; abaixo dela, com uma tabulação, vêm as propriedades
 * ("Nome = valor") e os documentos source e result. Em um documento cada linha é um campo,
 * "nome Propriedade=valor; Propriedade=valor"; a linha seguida de linhas mais recuadas é um
 * sub-documento. Cada leitura dá documentos novos.
 */
public class Definicao {

	public String classe;
	public Properties propriedades = new Properties();
	/**
	 * These default to empty documents, so a definition with no source or result line still hands
	 * callers usable documents.
	 */
	public Document source = new DocumentEx("source");
	public DocumentEx result = new DocumentEx("result");

	public static Definicao ler(String arquivo, String id) throws Exception {
		// Restricting the file name to word characters keeps slashes and dots out of the resource
		// path. A null or rejected name returns null, just as a missing file or an unmatched id
		// does.
		if (arquivo == null || id == null || !arquivo.matches("\\w+")) {
			return null;
		}
		InputStream in = Definicao.class.getClassLoader().getResourceAsStream("definicoes/" + arquivo + ".def");
		if (in == null) {
			return null;
		}
		List linhas = new ArrayList();
		BufferedReader leitor = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		for (String linha; (linha = leitor.readLine()) != null;) {
			if (linha.trim().length() > 0 && !linha.trim().startsWith("#")) {
				linhas.add(linha);
			}
		}
		leitor.close();
		Definicao def = null;
		// A line at depth d attaches to pais[d - 1]. A line indented 20 tabs or more throws
		// ArrayIndexOutOfBoundsException.
		Document[] pais = new Document[20];
		for (int i = 0; i < linhas.size(); i++) {
			String linha = (String) linhas.get(i);
			int recuo = recuo(linha);
			String texto = linha.trim();
			// The first token before whitespace or '=': "Nome = valor" gives "Nome", and "source
			// Label=x" gives "source".
			String nome = texto.split("[\\s=]+")[0];
			if (recuo == 0) {
				// Once the definition is found, the next top-level line ends it. Before that,
				// lines of other definitions are skipped because def is still null.
				if (def != null) {
					break;
				}
				if (nome.equals(id)) {
					def = new Definicao();
					// With no '=' present, indexOf returns -1 and the whole trimmed line becomes
					// the class name.
					def.classe = texto.substring(texto.indexOf('=') + 1).trim();
				}
			} else if (def != null && recuo == 1 && !nome.equals("source") && !nome.equals("result")) {
				def.propriedades.setProperty(nome, texto.substring(texto.indexOf('=') + 1).trim());
			} else if (def != null) {
				// A line is a document if it sits at depth 1, or if the next kept line is deeper.
				// Comment and blank lines were dropped earlier, so they never count as that next
				// line.
				boolean documento = recuo == 1 || (i + 1 < linhas.size() && recuo((String) linhas.get(i + 1)) > recuo);
				InformationEx info = documento ? (InformationEx) new DocumentEx(nome) : new FieldEx(nome);
				// The text after the name is split on ';'. Pieces with no '=', or with '=' in
				// first position, are ignored: " Label=Data; Editable" sets only Label.
				String[] propriedades = texto.substring(nome.length()).split(";");
				for (int p = 0; p < propriedades.length; p++) {
					int igual = propriedades[p].indexOf('=');
					if (igual > 0) {
						info.setProperty(propriedades[p].substring(0, igual).trim(), propriedades[p].substring(igual + 1).trim());
					}
				}
				if (recuo == 1 && nome.equals("source")) {
					def.source = (Document) info;
				} else if (recuo == 1) {
					def.result = (DocumentEx) info;
				} else if (documento) {
					pais[recuo - 1].addDocument((Document) info);
				} else {
					pais[recuo - 1].addField((FieldEx) info);
				}
				if (documento) {
					// The document is registered after it is attached, so that its deeper lines
					// find it as their parent.
					pais[recuo] = (Document) info;
				}
			}
		}
		return def;
	}

	private static int recuo(String linha) {
		int n = 0;
		// Only tabs count, not spaces. Every kept line has a non-blank character, so this loop
		// stops before the end of the string.
		while (linha.charAt(n) == '\t') {
			n++;
		}
		return n;
	}
}
