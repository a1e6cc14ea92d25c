/*
 * Exercises DAO subclasses against the feriado table through named statements of the TesteBanco
 * application. Instances come from FabricaDAO or a direct constructor, and values are passed in
 * Maps. Oracle errors and unregistered classes must surface as DAOException with the expected
 * messages.
 */
package br.gov.se.sefaz.dao;

import static org.junit.Assert.*;

import br.com.infonet.database.Row;
import br.gov.se.sefaz.trans.Credencial;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DAOTest {

	public static class DAOTeste extends DAO {
		public DAOTeste(Credencial cred) throws DAOException {
			super(cred);
		}
	}

	private static final Credencial CRED = new Credencial() {
		public String getUsuarioLogado() {
			return "usuario1";
		}
	};

	private static Row unica(Collection c) {
		assertEquals(1, c.size());
		return (Row) c.iterator().next();
	}

	@Test
	public void atualizaEConsultaPelaFabrica() throws Exception {
		// The class is registered as both key and implementation; getDAO then builds it with the
		// credential.
		FabricaDAO.getInstancia().addDAOClass(DAOTeste.class, DAOTeste.class);
		DAOTeste dao = (DAOTeste) FabricaDAO.getInstancia().getDAO(DAOTeste.class, CRED);
		dao.executeUpdate("TesteBanco", "Limpar");

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Map p = new HashMap();
		p.put("dt", sdf.parse("10/09/2024 09:00:00"));
		// The apostrophe checks that the value is bound rather than spliced into the SQL.
		p.put("ds", "Dia d'Oeste");
		// A key with a null value still becomes a bound parameter.
		p.put("loc", null);
		assertEquals(1, dao.executeUpdate("TesteBanco", "Inserir", p));
		p.clear();
		p.put("dt", sdf.parse("10/09/2024 00:00:00"));
		// The test expects the midnight date of the same day to find the row inserted at 09:00.
		assertEquals("Dia d'Oeste", unica(dao.executeSelect("TesteBanco", "PorData", p)).get("fer_dsferiado"));

		Timestamp ts = new Timestamp(sdf.parse("11/09/2024 14:30:15").getTime());
		p.clear();
		p.put("ts", ts);
		p.put("ds", "Dia d'Oeste");
		assertEquals(1, dao.executeUpdate("TesteBanco", "Ajustar", p));
		// This overload takes a criterion string instead of a Map.
		Row r = unica(dao.executeSelect("TesteBanco", "PorCriterio", "fer_cdlocalidade IS NULL"));
		assertEquals(ts, r.get("fer_dtferiado"));
		// Raw SQL must double the apostrophe itself.
		assertEquals(1, dao.executeSelect("SELECT * FROM feriado WHERE fer_dsferiado LIKE '%''Oeste'").size());
	}

	@Test
	public void errosDoBancoEDaFabrica() throws Exception {
		DAOTeste dao = new DAOTeste(CRED);
		Map p = new HashMap();
		p.put("msg", "ORA-20000: Valor invalido ORA-06512: linha 1");
		try {
			dao.executeUpdate("TesteBanco", "ErroOracle", p);
			fail();
		} catch (DAOException e) {
			// The expected message is the text after the ORA-20000 code, cut before ORA-06512 and
			// keeping the trailing space.
			assertEquals("Valor invalido ", e.getMessage());
		}
		try {
			FabricaDAO.getInstancia().getDAO(String.class, CRED);
			fail();
		} catch (DAOException e) {
			assertEquals("FabricaDAO.getDAO():: DAO nao cadastrado: java.lang.String", e.getMessage());
		}
	}
}
