package br.com.infonet.database;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Stand-in for the portal's query row: column values by name, the name in any case.
 */
public class Row extends HashMap {

	private static final long serialVersionUID = 1L;

	public Object get(Object nome) {
		return super.get(String.valueOf(nome).toLowerCase());
	}

	public boolean containsKey(Object nome) {
		return super.containsKey(String.valueOf(nome).toLowerCase());
	}

	public Object put(Object nome, Object valor) {
		return super.put(String.valueOf(nome).toLowerCase(), valor);
	}

	/** Every remaining row of the result set, each column under its label. */
	public static Collection lerLinhas(ResultSet rs) throws SQLException {
		Collection linhas = new ArrayList();
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next()) {
			Row row = new Row();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				row.put(meta.getColumnLabel(i), rs.getObject(i));
			}
			linhas.add(row);
		}
		return linhas;
	}
}
