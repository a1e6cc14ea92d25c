/*
 * Runs DataBringerGateway against an H2 TCP server. Class setup starts the server, writes an ini
 * file with the server address under [Sefaz] and credentials under [Legado], and points the
 * "sefaz.config" system property at it; each gateway is built with the section name "Legado".
 * Before each test the NOTA table is created if needed and emptied through the gateway itself. The
 * tests cover commit visibility in a new session, rollback, and the negative return code and log
 * line for bad SQL.
 */
package br.gov.se.sefaz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataBringerGatewayTest {

	@ClassRule
	public static TemporaryFolder pasta = new TemporaryFolder();

	private static Server servidor;

	private DataBringerGateway gateway;

	@BeforeClass
	public static void iniciarServidor() throws Exception {
		// Port 0 lets the server pick a free port, read back with getPort; -ifNotExists lets the
		// first connection create the database.
		servidor = Server.createTcpServer("-tcpPort", "0", "-ifNotExists").start();
		File ini = pasta.newFile("sefaz.ini");
		FileWriter escritor = new FileWriter(ini);
		escritor.write("[Sefaz]\nReplicador.ipServidorDataBringer = 127.0.0.1:" + servidor.getPort()
				+ "\n[Legado]\nReplicador.username = legado\nReplicador.passwordAtual = segredo\n");
		escritor.close();
		// Must be set before any gateway is constructed; cleared again after the class.
		System.setProperty("sefaz.config", ini.getPath());
	}

	@AfterClass
	public static void pararServidor() {
		System.clearProperty("sefaz.config");
		servidor.stop();
	}

	@Before
	public void limpar() throws Exception {
		gateway = new DataBringerGateway("Legado");
		// Setup runs in its own committed transaction so each test starts with an empty table and
		// the same open gateway.
		gateway.beginTransaction();
		gateway.execute("CREATE TABLE IF NOT EXISTS NOTA (ID INT, NOME VARCHAR(20))");
		gateway.execute("DELETE FROM NOTA");
		gateway.commitTransaction();
	}

	@Test
	public void insertConfirmadoELidoNaSessaoSeguinte() throws Exception {
		// For INSERT the return is the number of rows changed; for SELECT it is the number of rows
		// found (2 below).
		assertEquals(1, gateway.execute("INSERT INTO NOTA VALUES (1, 'um')"));
		gateway.execute("INSERT INTO NOTA VALUES (2, 'dois')");
		gateway.commitTransaction();
		gateway.desconectar();
		// After desconectar, execute reports failure with a negative value instead of throwing.
		assertTrue(gateway.execute("SELECT ID FROM NOTA") < 0);

		gateway = new DataBringerGateway("Legado");
		gateway.beginTransaction();
		assertEquals(2, gateway.execute("SELECT ID, NOME FROM NOTA ORDER BY ID"));
		// moreResults gives 1 each time it moves to a row and 0 past the last; getField is 1-based
		// and returns text, so ID 1 reads as "1".
		assertEquals(1, gateway.moreResults());
		assertEquals("1", gateway.getField(1));
		assertEquals("um", gateway.getField(2));
		assertEquals(1, gateway.moreResults());
		assertEquals("dois", gateway.getField(2));
		assertEquals(0, gateway.moreResults());
		gateway.desconectar();
	}

	@Test
	public void insertDesfeitoSome() throws Exception {
		gateway.execute("INSERT INTO NOTA VALUES (3, 'tres')");
		gateway.rollbackTransaction();
		// The rolled-back insert is gone, so the count is 0 and there is no row to move to.
		assertEquals(0, gateway.execute("SELECT ID FROM NOTA"));
		assertEquals(0, gateway.moreResults());
		gateway.desconectar();
	}

	@Test
	public void comandoRuimDevolveCodigoNegativoELoga() throws Exception {
		PrintStream saida = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.out is swapped to capture the log and restored in finally even if the assertion
		// fails.
		System.setOut(new PrintStream(log, true));
		try {
			assertTrue(gateway.execute("SELEC ID FROM NOTA") < 0);
		} finally {
			System.setOut(saida);
		}
		// The log line holds the prefix, the message from getStrMsgErro, "StrArea" and the failing
		// SQL.
		assertTrue(log.toString().contains("DataBringer ERRO: " + gateway.getStrMsgErro() + " StrArea SELEC ID FROM NOTA"));
		gateway.desconectar();
	}
}
