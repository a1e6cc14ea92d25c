/*
 * Lists holidays a page at a time through the base class's advanced-query flow. montaQuery fills
 * the named statement with the abrangencia code, and getQuantdRegistrosExibir fixes the page size.
 * montaDoctoSaida writes the navigation numbers and the rows into the repeating sub-document named
 * by the OccursDoc property, then adds the text for the filter. getAbrangencia is also called by
 * SolicitarArquivoFeriados, so both apply the same validation.
 */
package br.gov.se.sefaz.exemplo.app;

import br.com.infonet.iworkplace.sql.SQLStatement;
import br.com.infonet.system.Document;
import br.com.infonet.system.DocumentEx;
import br.com.infonet.system.trans.TransactionAbortException;
import br.gov.se.sefaz.trans.ConsultaAvancadaTransBase;
import br.gov.se.sefaz.util.MantabUtil;
import br.gov.se.sefaz.util.SQLBeanUtils;

import java.util.Collection;

/**
 * Consulta avançada de exemplo: os feriados de uma abrangência (vazia: todas), 5 por página, no
 * sub-documento OccursDoc do resultado.
 */
public class ConsultarFeriados extends ConsultaAvancadaTransBase {

	/**
	 * Indexed by the code that getAbrangencia returns: 0 gives "Todas" and 3 gives "Municipal".
	 */
	private static final String[] ABRANGENCIAS = { "Todas", "Nacional", "Estadual", "Municipal" };

	protected String montaQuery(Document source, DocumentEx result) throws Exception {
		SQLStatement stmt = SQLBeanUtils.getSQLStatement(getAppName(), "FeriadosPorAbrangencia");
		// An empty filter is passed as 0.
		stmt.setParam("abrangencia", Integer.valueOf(getAbrangencia(source)));
		return stmt.getStatement();
	}

	protected int getQuantdRegistrosExibir(Document source) throws Exception {
		return 5;
	}

	protected void montaDoctoSaida(Collection col, int navInicio, int navMaximo, int navTotal, Document source) throws Exception {
		DocumentEx result = getResult();
		result.setField("navInicio", String.valueOf(navInicio));
		result.setField("navMaximo", String.valueOf(navMaximo));
		result.setField("navTotal", String.valueOf(navTotal));
		// OccursDoc comes from the definition's properties and names the sub-document that
		// receives one occurrence per row.
		MantabUtil.setDocItens((DocumentEx) result.getDocument(getProperty("OccursDoc")), col);
		montaCriterioExibicao(source, result);
	}

	protected void montaCriterioExibicao(Document source, Document result) throws Exception {
		result.setField("dsAbrangencia", ABRANGENCIAS[getAbrangencia(source)]);
	}

	/** A abrangência pedida no campo abrangencia: 1 nacional, 2 estadual, 3 municipal; 0 se vazia. */
	static int getAbrangencia(Document source) throws TransactionAbortException {
		// A missing value becomes "null" through String.valueOf, which fails the pattern below and
		// is rejected.
		String valor = String.valueOf(source.getObject("abrangencia")).trim();
		if (valor.equals("")) {
			return 0;
		}
		// Only a single digit from 1 to 3 passes, so "01", "4" and " 2x" all throw.
		if (!valor.matches("[123]")) {
			throw new TransactionAbortException("Abrangência inválida: informe 1 (nacional), 2 (estadual), 3 (municipal) ou nada.");
		}
		return Integer.parseInt(valor);
	}
}
