package br.gov.se.sefaz.util;

import br.com.infonet.database.Row;
import br.com.infonet.iworkplace.sql.SQLStatement;
import br.com.infonet.system.DocumentEx;
import br.com.infonet.system.Field;
import br.com.infonet.util.Data;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Paginação de uma consulta para o Mantab: o total de linhas e as linhas de navInicio (a partir
 * de 1) a navInicio + navMaximo - 1, paginadas no SQL com ROWNUM (da primeira página quando
 * navInicio passa do total).
 */
public class MantabUtil {

	private SQLStatement stmt;
	private int navInicio;
	private int navMaximo;
	private boolean comRowNum;
	private long total = -1;

	public MantabUtil(SQLStatement stmt, int navInicio, int navMaximo) {
		this.stmt = stmt;
		this.navInicio = navInicio;
		this.navMaximo = navMaximo;
		this.comRowNum = true;
	}

	/** Sem paginação: getDadosIntervalo dá todas as linhas. */
	public MantabUtil(SQLStatement stmt) {
		this.stmt = stmt;
		this.comRowNum = false;
	}

	public MantabUtil(String appName, String sqlBean, int navInicio, int navMaximo) throws Exception {
		this(appName, sqlBean, null, navInicio, navMaximo);
	}

	public MantabUtil(String appName, String sqlBean, Hashtable param, int navInicio, int navMaximo) throws Exception {
		this(SQLBeanUtils.getSQLStatement(appName, sqlBean), navInicio, navMaximo);
		if (param != null) {
			for (Iterator it = param.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				stmt.setParam((String) entry.getKey(), entry.getValue());
			}
		}
	}

	/** O total de linhas da consulta, contado uma vez. */
	public long getTotal() throws Exception {
		if (total < 0) {
			Row row = (Row) executar("SELECT COUNT(*) AS total FROM (" + stmt.getStatement() + ")").iterator().next();
			total = ((Number) row.get("total")).longValue();
		}
		return total;
	}

	public Collection getDadosIntervalo() throws Exception {
		if (!comRowNum) {
			return executar(stmt.getStatement());
		}
		// Como os chamadores, volta à primeira página quando navInicio passa do total.
		int inicio = (getTotal() < navInicio) ? 1 : navInicio;
		int fim = inicio + navMaximo - 1;
		return executar("SELECT * FROM (SELECT q_.*, ROWNUM AS rnum_ FROM (" + stmt.getStatement() + ") q_ WHERE ROWNUM <= " + fim
				+ ") WHERE rnum_ >= " + inicio);
	}

	private Collection executar(String sql) throws Exception {
		return SQLBeanUtils.getSQLBean().executeQuery(new SQLStatement(stmt.getPoolName(), sql));
	}

	/** Uma ocorrência por linha; cada campo com coluna de mesmo nome recebe o valor como texto. */
	public static void setDocItens(DocumentEx doc, Collection linhas) {
		doc.removeAllOccurs();
		int occur = 0;
		for (Iterator it = linhas.iterator(); it.hasNext(); occur++) {
			Row row = (Row) it.next();
			doc.addOccur();
			for (Iterator itCampos = doc.getFields(true).iterator(); itCampos.hasNext();) {
				String nome = ((Field) itCampos.next()).getName();
				if (row.containsKey(nome)) {
					Object valor = row.get(nome);
					if (valor instanceof Timestamp) {
						valor = Data.timestampToData((Timestamp) valor);
					}
					doc.setField(nome, occur, (valor == null) ? "" : valor.toString());
				}
			}
		}
	}
}
