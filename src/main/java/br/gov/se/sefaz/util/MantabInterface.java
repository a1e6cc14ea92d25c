package br.gov.se.sefaz.util;

import br.com.infonet.database.Row;
import br.com.infonet.system.Document;
import br.com.infonet.system.DocumentEx;

import java.util.Map;

/**
 * Interface de comunicação entre componentes do framework mantab e suas respectivas aplicações.
 * Os métodos projetados nesta interface serão utilizados na construção do XSL do componente mantab.
 * Os métodos que retornam um Documento são passíveis de indicar um prioridade de leitura de informações.
 * 
 */
public interface MantabInterface
{
	/**
	 * Retorno o nome da subseção do resultdoc correspondente a seu objeto.
	 * @return queryResult nome de sub seção do resultdoc correspondente a seu objeto.
	 */
	public String getNomeSubDoc(); 
	/**
	 * Seta em seu objeto os valores dos campos de uma pesquisa informada pela linha atual.
	 * @param doc
	 * @param rowNum
	 * @param row
	 * @throws Exception
	 */
	public void setCampos(DocumentEx doc, int rowNum, Row row) throws Exception; 
	/**
	 * Retorno o nome do objeto que faz consultas no banco de dados.
	 * @return bean
	 */
	public String getNomeSQLBean();
	/**
	 * Seta os critérios do corrente objeto que faz consultas no banco de dados a partir de um map.
	 * @param criterios
	 * @throws Exception
	 */
	public void setCriterios(Map criterios) throws Exception;
	/**
	 * Retorna o documento de entrada de dados para este objeto.
	 * @return doc
	 */
	public Document getSourceDoc();
	/**
	 * Retorna o documento de saída para o XSL de sua página.
	 * @return doc <- Deve ser o resultdoc.
	 */
	public Document getResultDoc();
	/**
	 * Retorna o nome de sua aplicação para tentativa de localização de pastas e arquivos.
	 * @return appName
	 */
	public String getApplicationName();

	/**
	 * These give the default starting position and maximum for navigation. The interface sets no
	 * range for them.
	 */
	public int getNavInicioDefault();
	public int getNavMaximoDefault();
}
