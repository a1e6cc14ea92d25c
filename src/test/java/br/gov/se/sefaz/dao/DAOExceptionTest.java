/*
 * Checks how DAOException reads the Oracle code in the nested SQLException's message: user error,
 * duplicate key, missing parent, existing child, and the extraction of the check constraint name
 * or the NULL column name.
 */
package br.gov.se.sefaz.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;

import org.junit.Test;

public class DAOExceptionTest {

	private static DAOException dao(String msg) {
		return new DAOException(new SQLException(msg), "Erro");
	}

	@Test
	public void errosOracle() {
		assertTrue(dao("ORA-20000: valor invalido").isUserException());
		assertTrue(dao("ORA-00001: unique constraint (S.PK_T) violated").duplicateKeyException());
		assertTrue(dao("ORA-02291: integrity constraint (S.FK) violated - parent key not found").parentKeyNotFound());
		assertTrue(dao("ORA-02292: integrity constraint (S.FK) violated - child record found").childRecordFound());
		DAOException chk = dao("ORA-02290: check constraint (SAP.CK_VALOR) violated");
		assertEquals("SAP.CK_VALOR", chk.getCheckConstraintName());
		assertNull(chk.getNullColumnName());
		// The one-argument constructor is used here; the NULL column name is expected with its
		// double quotes kept and no other flag set.
		DAOException nulo = new DAOException(new SQLException("ORA-01400: cannot insert NULL into (\"S\".\"T\".\"C\")"));
		assertEquals("\"S\".\"T\".\"C\"", nulo.getNullColumnName());
		assertNull(nulo.getCheckConstraintName());
		assertFalse(nulo.isUserException() || nulo.duplicateKeyException() || nulo.checkConstraintViolated()
				|| nulo.parentKeyNotFound() || nulo.childRecordFound());
		// With only a message string and no nested SQLException, no flag is expected, even though
		// the text starts with ORA-00001.
		DAOException semCausa = new DAOException("ORA-00001: ", "sem exceção aninhada");
		assertFalse(semCausa.duplicateKeyException() || semCausa.cannotInsertNull());
	}
}
