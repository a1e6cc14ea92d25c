package br.gov.se.sefaz.exemplo.app;

import br.com.infonet.database.Row;
import br.com.infonet.system.Field;
import br.com.infonet.system.trans.TransactionAbortException;
import br.gov.se.sefaz.trans.Transacao;
import br.gov.se.sefaz.util.SQLBeanUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * Edição e exclusão de exemplo de um feriado (data e abrangência). Com a propriedade
 * Operacao = Excluir, exclui; senão grava a descrição informada (alterando ou incluindo) e mostra o
 * feriado.
 */
public class ManterFeriado extends Transacao {

	private static final long serialVersionUID = 1L;

	public void process() throws Exception {
		super.process();
		Map valores = getSource().getFieldValues(true);
		String app = getAppName();
		if ("Excluir".equals(getProperty("Operacao"))) {
			getResult().setField("Mensagem", SQLBeanUtils.executeUpdate(app, "ExcluirFeriado", valores) + " feriado(s) excluído(s).");
			return;
		}
		if (!"".equals(valores.get("fer_dsferiado")) && SQLBeanUtils.executeUpdate(app, "AlterarFeriado", valores) == 0) {
			SQLBeanUtils.executeUpdate(app, "IncluirFeriado", valores);
		}
		Iterator linhas = SQLBeanUtils.execute(app, "ObterFeriado", valores).iterator();
		if (!linhas.hasNext()) {
			throw new TransactionAbortException("Feriado não encontrado; informe uma descrição para incluí-lo.");
		}
		Row linha = (Row) linhas.next();
		for (Iterator it = getResult().getFields(true).iterator(); it.hasNext();) {
			Field campo = (Field) it.next();
			campo.setObject(String.valueOf(linha.get(campo.getName())));
		}
	}
}
