package br.gov.se.sefaz.exemplo.app;

import br.com.infonet.iworkplace.sql.SQLStatement;
import br.com.infonet.system.Document;
import br.com.infonet.system.Field;
import br.com.infonet.system.trans.TransactionAbortException;
import br.gov.se.sefaz.background.consulta.ConsultaBackgroundArquivoSQL;
import br.gov.se.sefaz.util.SQLBeanUtils;

import java.util.Iterator;

/**
 * Pedido de exemplo de um arquivo de feriados gerado em background: as colunas dos campos marcados
 * (valor 1) do sub-documento CamposExibir, cada uma com o rótulo do campo por nome (o gerador lê os
 * valores pelo rótulo), filtradas pela abrangência.
 */
public class SolicitarArquivoFeriados extends ConsultaBackgroundArquivoSQL {

	private static final long serialVersionUID = 1L;

	public void initializeTransaction() throws Exception {
		setIdSistema(getAppName());
	}

	protected String montaQuery(Document source) throws Exception {
		String colunas = "";
		for (Iterator it = source.getDocument("CamposExibir").getFields(true).iterator(); it.hasNext();) {
			Field campo = (Field) it.next();
			if (campo.getObject().toString().trim().equals("1")) {
				colunas += (colunas.equals("") ? "" : ", ") + campo.getProperty("Coluna") + " AS \"" + campo.getLabel() + "\"";
			}
		}
		if (colunas.equals("")) {
			throw new TransactionAbortException("Marque ao menos um campo do arquivo.");
		}
		SQLStatement stmt = SQLBeanUtils.getSQLStatement(getAppName(), "ArquivoFeriados");
		stmt.setParam("colunas", colunas);
		stmt.setParam("abrangencia", Integer.valueOf(ConsultarFeriados.getAbrangencia(source)));
		return stmt.getStatement();
	}

	protected String getLabelETamanhoCampos(Document source) {
		return getLabelETamanhoCampos(source, "CamposExibir");
	}

	public void process() throws Exception {
		super.process();
		getResult().setField("Mensagem", "Solicitação gravada; o arquivo será gerado pelo processo GerarArquivoConsultaBackground.");
	}
}
