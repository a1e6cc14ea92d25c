/*
 * Static helpers used across the application. They cover date, time and number comparisons, and
 * checks of date or hour strings against a mask. Other helpers zip a file and delete it, run named
 * SQL statements through a SQLBean looked up over JNDI, and read the non-blank lines of text
 * files. There are also padding and trimming utilities, MD5-based URL tokens, CNPJ check digits
 * and CPF/CNPJ validation, JTA lookups, and a configured files directory. The only shared state is
 * the lazily cached files directory.
 */
package br.gov.se.sefaz.util;

import br.com.infonet.iworkplace.sql.SQLBean;
import br.com.infonet.iworkplace.sql.SQLBeanHome;
import br.com.infonet.iworkplace.sql.SQLStatement;
import br.com.infonet.security.MD5Encripter;
import br.com.infonet.system.util.CpfCgc;
import br.com.infonet.util.ConfigFile;
import br.com.infonet.util.Data;
import br.com.infonet.util.Formatter;
import br.com.infonet.util.Modulo11;
import br.com.infonet.util.zip.ZipToolKit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.swing.text.MaskFormatter;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

@SuppressWarnings("unchecked")
public class Util {

	/**
	 * Null means not yet read; a failed read leaves it null, so the next getFilesDir call retries.
	 */
	private static String filesDir = null;

	/**
	 * Strict comparison: equal dates return false.
	 */
	public static boolean validarDatas(java.sql.Date dataInicial,
			java.sql.Date dataFinal) {

		if (dataInicial.before(dataFinal))
			return true;
		else
			return false;
	}

	public static boolean validarDatas(java.sql.Timestamp dataInicial,
			java.sql.Timestamp dataFinal) {

		if (dataInicial.before(dataFinal))
			return true;
		else
			return false;
	}

	/**
	 * intValue drops any fraction, so 2023.7 is compared as 2023.
	 */
	public static boolean mesmoAno(BigDecimal ano, Data data) {

		if (ano.intValue() == data.getYear())
			return true;
		else
			return false;
	}

	/**
	 * Strict and scale-insensitive: 1.0 against 1.00 compares as equal and returns false.
	 */
	public static boolean validarValores(BigDecimal valorInicial,
			BigDecimal valorFinal) {

		if (valorInicial.compareTo(valorFinal) < 0)
			return true;
		else
			return false;
	}

	public static Collection sqlBeanExecute(String idSistema, String nomeSqlBean)
			throws Exception {
		return SQLBeanUtils.execute(idSistema, nomeSqlBean);
	}


	/**
	 * Every failed check and every parse or substring error ends in false through the catch.
	 * Example with mask "dd/MM/yyyy" and "31/04/2020": day is 31 at index 0, month is 04 at index
	 * 3, and month 4 with day 31 is rejected.
	 */
	public static boolean dataValida(String dataStr, String mascara) {

		boolean resultado = false;

		try {

			int posDia = mascara.indexOf("dd");
			// If the mask lacks dd, MM or yyyy, indexOf gives -1 and this substring throws, which
			// also yields false.
			int dia = Integer.parseInt(dataStr.substring(posDia, posDia + 2));

			int posMes = mascara.indexOf("MM");
			int mes = Integer.parseInt(dataStr.substring(posMes, posMes + 2));

			int posAno = mascara.indexOf("yyyy");
			int ano = Integer.parseInt(dataStr.substring(posAno, posAno + 4));

			// indexOf is case-sensitive, so hh (limit 12) and HH (limit 24) are told apart, as are
			// mm for minutes and MM for month.
			int posHora01 = mascara.indexOf("hh");
			int posHora02 = mascara.indexOf("HH");

			int posMinuto = mascara.indexOf("mm");
			int posSegundo = mascara.indexOf("ss");

			if (posDia < 0 || posMes < 0 || posAno < 0)
				throw new Exception("");

			// The value must be exactly as long as the mask, so "1/1/2020" fails against
			// "dd/MM/yyyy".
			if (dataStr.length() != mascara.length())
				throw new Exception("");

			if (mes > 12)
				throw new Exception("");

			if (dia > 31)
				throw new Exception("");

			if (mes == 2 || mes == 4 || mes == 6 || mes == 9 || mes == 11) {
				if (dia == 31)
					throw new Exception();
			}

			if (posMinuto >= 0) {
				int minuto = Integer.parseInt(dataStr.substring(posMinuto,
						posMinuto + 2));
				if (minuto > 59)
					throw new Exception();
			}

			if (posSegundo >= 0) {
				int segundo = Integer.parseInt(dataStr.substring(posSegundo,
						posSegundo + 2));
				if (segundo > 59)
					throw new Exception();
			}

			if (posHora01 >= 0) {
				int hora = Integer.parseInt(dataStr.substring(posHora01,
						posHora01 + 2));

				if (hora > 12)
					throw new Exception();
			}

			if (posHora02 >= 0) {
				int hora = Integer.parseInt(dataStr.substring(posHora02,
						posHora02 + 2));

				if (hora > 24)
					throw new Exception();
			}

			if (ano < 1900)
				throw new Exception();

			// February allows 29 days when the year divides by 4 and 28 otherwise, e.g.
			// "29/02/2021" returns false.
			if (ano % 4 == 0 && mes == 2 && dia > 29)
				throw new Exception();

			if (ano % 4 != 0 && mes == 2 && dia > 28)
				throw new Exception();

			resultado = true;
		} catch (Exception ex) {
			resultado = false;
		}
		return resultado;
	}

	public static String compactarArquivo(String stringArquivoFonte)
			throws Exception {
		ZipToolKit zipper = new ZipToolKit();

		// O zip fica ao lado do arquivo, com o nome dado por Arquivo.getNomeZIP.
		String stringArquivoZip = stringArquivoFonte.substring(0,
				stringArquivoFonte.length() - new File(stringArquivoFonte).getName().length())
				+ new Arquivo(stringArquivoFonte).getNomeZIP();

		// If zipping throws, the source file is left in place; it is deleted only after a
		// successful zip.
		zipper.zipFile(stringArquivoFonte, stringArquivoZip);

		File f = new File(stringArquivoFonte);

		if (f.exists())
			f.delete();

		return stringArquivoZip;
	}

	public static long sqlBeanExecuteUpdate(String idSistema, String nomeSqlBean)
			throws Exception {

		// A fresh InitialContext lookup and bean creation happen on every call; the result is the
		// count returned by executeUpdate.
		SQLBeanHome home = (SQLBeanHome) new javax.naming.InitialContext()
				.lookup("SQLBean");

		SQLBean sqlBean = home.create();
		SQLStatement sqlStmt = sqlBean.createStatement(idSistema, nomeSqlBean);

		return sqlBean.executeUpdate(sqlStmt);
	}

	public static long sqlBeanExecuteUpdate(String idSistema,
			String nomeSqlBean, Hashtable hashParametros) throws Exception {

		SQLBeanHome home = (SQLBeanHome) new javax.naming.InitialContext()
				.lookup("SQLBean");

		SQLBean sqlBean = home.create();
		SQLStatement sqlStmt = sqlBean.createStatement(idSistema, nomeSqlBean);

		// Each key is cast to String and bound as a named parameter, so a non-String key throws
		// ClassCastException.
		Enumeration eParametros = hashParametros.keys();
		while (eParametros.hasMoreElements()) {
			String parametro = (String) eParametros.nextElement();
			sqlStmt.setParam(parametro, hashParametros.get(parametro));
		}

		return sqlBean.executeUpdate(sqlStmt);
	}

	/**
	 * Lines that are empty after trimming are skipped, and kept lines stay untrimmed. The reader
	 * is closed even when reading fails. The rethrown IOException only copies the message and does
	 * not attach the original exception.
	 */
	public static Vector converterArquivo(String nomeArquivo) throws IOException {

		Vector txt = new Vector();

		try {

			BufferedReader in = new BufferedReader(new FileReader(nomeArquivo));

			try {
				String linha = in.readLine();

				while (linha != null) {

					if (linha.trim().length() > 0) {
						txt.addElement(linha);
					}
					linha = in.readLine();
				}
				return txt;
			} finally {
				in.close();
			}

		}
		catch (IOException e) {
			throw new IOException("Arquivo inválido " + e.getMessage());
		}

	}

	/**
	 * Files are read in vector order and their lines concatenated. The first unreadable file
	 * aborts with no partial result, and an empty vector gives an empty result.
	 */
	public static Vector unirArquivos(Vector vetorArquivos) throws IOException {

		Vector aux = new Vector();
		Vector txt = new Vector();

		try {
			int pos1 = 0;
			if (vetorArquivos.size() > 0) {
				while (pos1 < vetorArquivos.size()) {

					aux = converterArquivo((String) vetorArquivos.get(pos1));

					for (int pos2 = 0; pos2 < aux.size(); pos2++) {
						txt.add(aux.get(pos2));

					}
					pos1 = pos1 + 1;
				}
				return txt;
			} else
				return txt;

		}
		catch (IOException e) {
			throw new IOException(
					"Erro na manipulação de um dos arquivos "
							+ e.getMessage());

		}

	}


	/**
	 * Example: "0012" gives "12", "000" gives "", and "12" is returned unchanged.
	 */
	public static String retirarZeroEsquerda(String strValor) {

		int pos = 0;
		String testeZero = "";
		String strNovoValor = "";
		int tamanho = strValor.length();

		if (strValor.equals("") || strValor.equals(null)) {
			return strNovoValor;
		}

		if (pos + 1 == tamanho)
			testeZero = strValor.substring(pos);
		else
			testeZero = strValor.substring(pos, pos + 1);

		// Each pass reads the character at pos and then advances, so pos ends one past the first
		// non-zero character; that is why the cut below uses pos - 1.
		while ((pos < tamanho) && testeZero.equals("0")) {

			if (pos + 1 == tamanho)
				testeZero = strValor.substring(pos);
			else
				testeZero = strValor.substring(pos, pos + 1);

			pos = pos + 1;
		}

		// no leading zero: nothing to remove
		if (pos == 0)
			return strValor;

		// An all-zero input leaves the last character read as "0" with pos at the end, so the
		// result is empty.
		if (pos == tamanho && testeZero.equals("0"))
			strValor = "";
		else
			strValor = strValor.substring(pos - 1);

		return strValor;

	}


	/**
	 * Splits the path into one-character strings, replaces each backslash with two, and rejoins
	 * them; "C:\dir" becomes "C:\\dir". Empty input is returned as is.
	 */
	public static String duplicarBarraPath(String strPath) {

		if (strPath.length() == 0)
			return strPath;

		Vector vetor = new Vector();
		String novoPath;

		int i = 0;
		int fim = 0;
		int tam = strPath.length();
		String aux = "";

		while (i < tam) {
			fim = i + 1;
			if (fim == tam) {
				vetor.add(strPath.substring(i));
			} else {
				vetor.add(strPath.substring(i, fim));
			}

			i = i + 1;
		}

		i = 0;
		aux = "";
		while (i < tam) {
			aux = (String) vetor.get(i);
			if (aux.equals("\\"))
				vetor.set(i, "\\\\");
			i = i + 1;
		}

		i = 0;
		novoPath = "";

		while (i < tam) {

			novoPath = novoPath + vetor.get(i);
			i = i + 1;

		}
		return novoPath;

	}

	/**
	 * Trims, then prepends "0" until the length reaches tamanhoFinal; " 42" with 5 gives "00042".
	 * Longer values come back trimmed but uncut, and a blank value gives "".
	 */
	public static String completarZerosEsquerda(String strValor,
			int tamanhoFinal) {

		strValor = strValor.trim();
		String strTemp = strValor;
		int tamanhoAtual = strValor.length();

		if (strValor.equals("") || strValor.equals(null)) {
			strValor = "";
			return strValor;
		}

		while (tamanhoAtual < tamanhoFinal) {
			strTemp = "0" + strTemp;
			tamanhoAtual = strTemp.length();
		}

		return strTemp;

	}

	/**
	 * Appends caracter until the length is at least tamanhoFinal, without trimming. A
	 * multi-character filler can overshoot: "ab", 5, "xy" gives "abxyxy".
	 */
	public static String completarFinalString(String strValor, int tamanhoFinal,
			String caracter) {

		String strTemp = strValor;
		int tamanhoAtual = strValor.length();

		if (strValor.equals("") || strValor.equals(null)) {
			strValor = "";
			return strValor;
		}

		while (tamanhoAtual < tamanhoFinal) {
			strTemp = strTemp + caracter;
			tamanhoAtual = strTemp.length();
		}

		return strTemp;

	}

	public static String getCheckSumURL(String jSessionId, String url,
			String cdPessoa) {

		// The URL is cut to 1900 characters before spaces become %20 and the token is appended, so
		// the result can be longer.
		if (url.length() > 1900) {

			url = url.substring(0, 1900);
		}

		url = Formatter.replace(url, " ", "%20");

		// The token covers the text after the first '?'; with no '?', indexOf gives -1 and the
		// whole URL is used.
		int index = url.indexOf("?");
		String token = "&token=" + getCheckSumToken(jSessionId, url.substring(index + 1), cdPessoa);

		url = url + token;

		return url;
	}

	public static String geraDigitoCnpj(String cnpj) throws Exception {

		if (cnpj.equals("")) {
			return null;
		}

		// Expects 12 digits, which the leading "0" turns into 13. Empty or wrong-length input, or
		// the four characters at indices 9 to 12 equal to "9999", return null.
		if (cnpj.length() != 12) {
			return null;
		}

		cnpj = new StringBuilder("0").append(cnpj).toString();

		String filial = cnpj.substring(9, 13);
		if (filial.compareTo("9999") == 0) {
			return null;
		}

		// The second check digit is computed over the 13 characters plus the first digit, and the
		// method returns both digits as a two-character string.
		String digito1 = new Modulo11(cnpj).getDigit();

		return digito1 + new Modulo11(cnpj + digito1).getDigit();
	}

	public static String getCheckSumToken(String jSessionId, String url,
			String cdPessoa) {

		StringBuilder strBufToken = new StringBuilder();

		MD5Encripter encripter = new MD5Encripter();
		// Hashes url, then session id, then cdPessoa concatenated in that order; callers must use
		// the same order to get a matching token.
		String token = encripter.encript(strBufToken.append(url).append(jSessionId)
				.append(cdPessoa).toString());

		// Any '+', '/' or '=' in the hash is replaced so the token can go in a URL query without
		// escaping.
		token = token.replace('+', 'A');
		token = token.replace('/', 'B');
		token = token.replace('=', 'C');

		return token;
	}

	public static String getTokenLinkView(String jSessionId, String cdPessoa)
			throws Exception {

		MaskFormatter maskFormat = null;
		// The trimmed length picks a mask (5, 8, 9 or 11 characters), and other lengths make
		// cdPessoa empty. With literal characters excluded, the mask inserts its separators, so
		// "12345678901" is formatted as "123.456.789-01" before hashing with an empty URL part.
		if (cdPessoa != null && !"".equals(cdPessoa.trim()))
			switch (cdPessoa.trim().length()) {
			case 5:
				maskFormat = new MaskFormatter("##.###");
				maskFormat.setValueContainsLiteralCharacters(false);
				break;
			case 8:
				maskFormat = new MaskFormatter("LL-######");
				maskFormat.setValueContainsLiteralCharacters(false);
				break;
			case 9:
				maskFormat = new MaskFormatter("##.###.###-#");
				maskFormat.setValueContainsLiteralCharacters(false);
				break;
			case 11:
				maskFormat = new MaskFormatter("###.###.###-##");
				maskFormat.setValueContainsLiteralCharacters(false);
				break;
			default:
				cdPessoa = "";
			}
		else if (cdPessoa == null)
			cdPessoa = "";

		return Util
				.getCheckSumToken(
						jSessionId, "",
						"".equals(cdPessoa) ? "" : maskFormat
								.valueToString(cdPessoa));
	}

	/**
	 * As in dataValida, any failure returns false; with mask "HH:mm", "23:75" fails the minute
	 * limit.
	 */
	public static boolean horaValida(String horaStr, String mascara) {

		boolean resultado = false;

		try {

			int posHora = mascara.indexOf("HH");
			if (posHora > 0)
				Integer.parseInt(horaStr.substring(posHora,
						posHora + 2));

			int posHora02 = mascara.indexOf("hh");
			if (posHora02 > 0)
				Integer.parseInt(horaStr.substring(posHora02,
						posHora02 + 2));

			int posMin = mascara.indexOf("mm");
			if (posMin >= 0)
				Integer.parseInt(horaStr.substring(posMin, posMin + 2));

			int posSegundo = mascara.indexOf("ss");

			if (posMin >= 0) {
				int minuto = Integer.parseInt(horaStr.substring(posMin,
						posMin + 2));
				if (minuto > 59)
					throw new Exception();
			}

			if (posSegundo >= 0) {
				int segundo = Integer.parseInt(horaStr.substring(posSegundo,
						posSegundo + 2));
				if (segundo > 59)
					throw new Exception();
			}

			if (posHora >= 0) {
				int hora = Integer.parseInt(horaStr.substring(posHora,
						posHora + 2));

				if (hora > 24)
					throw new Exception();
			}

			if (posHora02 >= 0) {
				int hora = Integer.parseInt(horaStr.substring(posHora02,
						posHora02 + 2));

				if (hora > 12)
					throw new Exception();
			}

			resultado = true;
		} catch (Exception ex) {
			resultado = false;
		}
		return resultado;
	}

	/**
	 * Compares each adjacent pair of characters, returning true when all are equal ("1111") and
	 * false at the first difference ("1121"). Length 0 or 1 returns true.
	 */
	private static boolean verificaDigitosIguais(String digitos)
			throws Exception {

		int tam = digitos.length();

		String digito1 = null;
		String digito2 = null;

		for (int i = 0, pos = 1; i < tam - 1;) {
			digito1 = digitos.substring(i, pos);
			i++;
			pos++;
			digito2 = digitos.substring(i, pos);

			if (!digito1.equals(digito2))
				return false;
		}

		return true;

	}

	/**
	 * A value the CpfCgc constructor rejects by throwing gives false, as does a value made of one
	 * repeated character.
	 */
	public static boolean validarCpfCnpj(String valorCpfCnpJ) throws Exception {
		try {
			new CpfCgc(valorCpfCnpJ);
			return (!verificaDigitosIguais(valorCpfCnpJ));
		} catch (Exception e) {
			return false;
		}
	}

	public static void setTempoTimeout(int tempoTimeout) throws NamingException,
			SystemException {
		Context ctx = null;
		TransactionManager tm = null;
		try {
			// The standard JNDI name is tried first, and only NameNotFoundException falls back to
			// the alternative name; other naming errors propagate. JTA takes the timeout in
			// seconds.
			ctx = new javax.naming.InitialContext();
			tm = (javax.transaction.TransactionManager) ctx
					.lookup("javax.transaction.TransactionManager");
		} catch (NameNotFoundException ex) {
			tm = (javax.transaction.TransactionManager) ctx
					.lookup("java:/TransactionManager");
		}
		tm.setTransactionTimeout(tempoTimeout);
	}

	public static javax.transaction.UserTransaction getUserTransaction()
			throws NamingException {
		javax.transaction.UserTransaction ut = null;
		Context ctx = null;
		try {
			ctx = new javax.naming.InitialContext();
			// Same fallback scheme: only NameNotFoundException switches to the name
			// "UserTransaction".
			ut = (javax.transaction.UserTransaction) ctx
					.lookup("javax.transaction.UserTransaction");
		} catch (NameNotFoundException ex) {
			ut = (javax.transaction.UserTransaction) ctx
					.lookup("UserTransaction");
		}
		return ut;
	}

	public static String getFilesDir() {
		try {
			// The value is cached after the first successful read, while any failure returns ""
			// without caching.
			if (filesDir == null)
				filesDir = ConfigFile.getValue("APPSERVER", "FilesDir");
			return filesDir;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean validarCaracterRepetidos(String valor) throws Exception {
		boolean isValido = false;

		// Returns false when the value is one digit repeated ("7777") or consists only of ASCII
		// letters ("abc"). Null, empty and mixed values such as "12a" return true.
		if (valor != null && !"".equals(valor)) {
			if (Character.isDigit(valor.charAt(0))) {
				// The first character is a digit here, so it can be placed in the regex without
				// escaping; "^(7+)$" matches only runs of 7.
				isValido = Pattern.matches(
						new StringBuilder("^(").append(
								valor.substring(0, 1)).append("+)$").toString(),
						valor);
			} else {
				isValido = Pattern.matches("^([a-zA-Z]*)$", valor);
			}
		}

		return !isValido;

	}	
}
