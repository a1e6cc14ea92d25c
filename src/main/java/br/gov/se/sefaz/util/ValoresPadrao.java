/*
 * Shared constant values: an organ code, status flags as one-character strings, sort-direction
 * keywords, person-type codes as chars and numbers, and location flags.
 */
package br.gov.se.sefaz.util;

import java.math.BigDecimal;

/**
 * Declared abstract and holding only static constants, so it is read through the class name and
 * cannot be instantiated directly.
 */
public abstract class ValoresPadrao {
	
	public final static BigDecimal ORGAO_SEFAZ = new BigDecimal("16000");
	
	// Valores padrões para status
	public static final String BLOQUEADO = "1";
	/**
	 * Status strings overlap: "1" means both blocked and active, "0" both not blocked and
	 * inactive, so the value alone doesn't tell which pair it belongs to.
	 */
	public static final String NAO_BLOQUEADO = "0";
	public static final String ATIVO = "1";
	public static final String INATIVO = "0";
	public static final String INDEFINIDO = "2";
	
	// Valores para parâmetro de ordenação
	public static final String ORDENACAO_ASC = "ASC";
	public static final String ORDENACAO_DESC = "DESC";
	
	// Valores para tipo de pessoa
	public final static char PESSOA_FISICA = 'F';
	public final static char PESSOA_JURIDICA = 'J';
	public final static char PESSOA_JURIDICA_CONTRIB = 'S';
	public final static char PESSOA_JURIDICA_NAO_CONTRINB = 'N';
	public final static BigDecimal PESSOA_FISICA_CONTADOR = new BigDecimal(1);
	public final static BigDecimal PESSOA_FISICA_OUTROS = new BigDecimal(9);
	
	// Valor para localização
	public final static String UNIDADE_OFICIAL = "1";
	public final static String UNIDADE_EXTRA_OFICIAL = "0";
}
