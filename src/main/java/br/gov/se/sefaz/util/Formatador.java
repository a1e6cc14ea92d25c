package br.gov.se.sefaz.util;

import br.com.infonet.util.Formatter;

import java.math.BigDecimal;

/**
 * Classe para formatação de String do sistema sefaz.
 *
 * 
 */
public class Formatador
{
	/**
	 * Formata o cep de acordo com o padrão especificado.
	 * 
	 * @param String - cep que será formatado
	 * @return String - cep formatado.
	 */
	public static String formatarCep(String numCEP) throws Exception
	{
		// Needs at least five characters. "12345678" gives "12.345-678".
		return numCEP.substring(0,2) + "." + numCEP.substring(2,5) + "-" + numCEP.substring(5);
	}
	
	/**
	 * Formata o telefone de acordo com o padrão especificado.
	 * 
	 * @param nrDDD
	 * @param numTelefone
	 * @return String Telefone formatado.
	 */
	public static String formatarTelefone(BigDecimal nrDDD, BigDecimal numTelefone) throws Exception
	{
		String stFone = numTelefone.toString();
		int tam = stFone.length();
		
		// The last four digits follow the hyphen and the result begins with a space. DDD 79 with
		// 32345678 gives " (79) 3234-5678". Fewer than four digits throws
		// StringIndexOutOfBoundsException.
		return " (" + nrDDD + ") " + stFone.substring(0, tam-4) + "-" + stFone.substring(tam-4);
	}

	/**
	 * Recebe um CNPJ com tres partes e retorna-o concatenado em forma de String
	 * 
	 * @param CNPJ
	 * @param seqCNPJContrib
	 * @param digCNPJContrib
	 * @return String CNPJ concatenado.
	 */
	public static String getCNPJ(BigDecimal CNPJ, BigDecimal seqCNPJContrib, BigDecimal digCNPJContrib)
	{
		// Parts are filled with '0' to 8, 4 and 2 characters and concatenated with no separators.
		String cnpj = Formatter.fillLeft(CNPJ.toString(), '0', 8);
		String seq = Formatter.fillLeft(seqCNPJContrib.toString(), '0', 4);
		String digito = Formatter.fillLeft(digCNPJContrib.toString(), '0', 2);

		return cnpj + seq + digito;
	}

	/**
	 * Formata a Identificação de uma Pessoa para que seja impressa adequadamente, de acordo com a quantidade de caracteres.
	 * Para isso monta uma String com a seguinte configuração:
	 * <ul>
	 * <li>Se o número possui 11 caracteres será Pessoa Física  xxx.xxx.xxx-xx.
	 * <li>Se o número possui 10 caracteres será Pessoa Física  xxx.xxx.xxx-x.
	 * <li>Se o número possui 9 caracteres será Pessoa Física  xx.xxx.xxx-x.
	 * <li>Senão será Pessoa Jurídica xx.xxx.xxx/xxxx-xx.
	 * </ul>
	 * @param String - numero da Identificação da Pessoa
	 * @return String - numero formatado.
	 */
	public static String formatarPessoa(String pessoa) throws Exception
	{
		String retorno = "";
		pessoa= pessoa.trim();
		// Lengths 9, 10 and 11 are formatted as Pessoa Física; any other length is formatted as
		// the 14-character layout. "12345678901" gives "123.456.789-01". A length under 12, other
		// than 9, 10 or 11, throws StringIndexOutOfBoundsException.
		if (pessoa.length() == 9)
			retorno += pessoa.substring(0,2) + "." + pessoa.substring(2,5) + "." + pessoa.substring(5,8) + "-" + pessoa.substring(8);
		else if (pessoa.length() == 10)
			retorno += pessoa.substring(0,3) + "." + pessoa.substring(3,6) + "." + pessoa.substring(6,9) + "-" + pessoa.substring(9);
		else if (pessoa.length() == 11)
			retorno += pessoa.substring(0,3) + "." + pessoa.substring(3,6) + "." + pessoa.substring(6,9) + "-" + pessoa.substring(9,11);
		else 
			retorno += pessoa.substring(0,2) + "." + pessoa.substring(2,5) + "." + pessoa.substring(5,8) + "/" + pessoa.substring(8,12) + "-" + pessoa.substring(12,pessoa.length());
		return retorno;
	}

    /**
     * Pega a máscara para visualização da Identificação da Pessoa
     * @param pessoa numero da Identificação da Pessoa
     * @return máscara
     */
    public static String getMascaraPessoa(String pessoa) throws Exception
	{
        String mascara = "";
        int tamanho = pessoa.trim().length();
        // Unlike formatarPessoa, only lengths 9, 10, 11 and 14 are accepted and any other length
        // throws.
        if (tamanho == 9)
            mascara = "##.###.###-#";
        else if (tamanho == 10)
            mascara = "###.###.###-#";
        else if (tamanho == 11)
            mascara = "###.###.###-##";
        else if (tamanho == 14)
            mascara = "##.###.###/####-##";
        else
            throw new Exception(" Identificação da Pessoa com formato inválido!");

        return mascara;
    }
    /**
     * Remove a formatação de uma Identificação de Pessoa
     * @param pessoa - numero da Identificação da Pessoa
     * @return - String - numero da Identificação da Pessoa sem formatação.
     */
     public static String removerFormatacaoPessoa(String pessoa) throws Exception
	 {
		String str = Formatter.replace(pessoa, ".", "");
		str = Formatter.replace(str, "-", "");
		str = Formatter.replace(str, "/", "");

		return str;
	 }

	/**
	 * Remove sinais de pontuação e outros caracteres da máscara de formatação de uma string
	 * exemplo: retirar formatação de CEP, CPF, CNPJ, etc
	 */
	public static String limparMascara(String valor) throws Exception
	{
		// Null and empty input are returned unchanged.
		if( valor != null )
		{
			if (valor != null && valor.length() < 1)
				return valor;
			else
			{
				char letra	 = ' ';
				StringBuffer sbValorLimpo = new StringBuffer();
				// Trimming runs before the scan, so input of only spaces gives "". Only the listed
				// characters are removed, so "12.345-678" gives "12345678".
				valor    = valor.trim();

				StringBuffer sbValor = new StringBuffer(valor);

				for (int i = 0, size = sbValor.length(); i < size; i++)
				{
					letra = sbValor.charAt(i);
					if( letra != '.' && letra != '-' && letra != '/'
							&& letra != '\\' && letra != '|'  && letra != '_'
							&& letra != '*'  && letra != ' '  && letra != '#' && letra != '@' )
						sbValorLimpo.append(letra);
				}

				return sbValorLimpo.toString();
			}
		}
		else
			return valor;
	}
}
