/*
 * Checks the Transacao life cycle with a subclass whose initialize and process steps can be made
 * to throw. Every run must call initializeTransaction, rename the thread, optionally clear the
 * source, and clear the message. Failures must become the expected TransactionAbortException or
 * pass through, and must be logged to System.out, which each test captures and restores. With a
 * [Mail] section, failing runs can send error emails to a local GreenMail server.
 */
package br.gov.se.sefaz.trans;

import static org.junit.Assert.*;

import br.com.infonet.system.Document;
import br.com.infonet.system.DocumentEx;
import br.com.infonet.system.session.Session;
import br.com.infonet.system.trans.TransactionAbortException;
import br.gov.se.sefaz.sac.TransacaoSAC;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransacaoTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	/**
	 * The original stdout and thread name are kept so restaurar can put them back after each test.
	 */
	private final PrintStream saida = System.out;
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private final String nomeThread = Thread.currentThread().getName();

	public static class Teste extends Transacao {
		boolean limpar;
		int inicializacoes;
		Exception erroInicializar, erroProcessar;

		/**
		 * With limpar true, the test expects the "cpf" field in the source to be blanked after a
		 * run.
		 */
		protected boolean autoClear() {
			return limpar;
		}

		public void initializeTransaction() throws Exception {
			inicializacoes++;
			if (erroInicializar != null) {
				throw erroInicializar;
			}
		}

		public void doProcess() throws Exception {
			if (erroProcessar != null) {
				throw erroProcessar;
			}
		}
	}

	public static class TesteSAC extends Teste implements TransacaoSAC {
	}

	@Before
	public void capturar() throws Exception {
		// Autoflush and UTF-8 let log.toString("UTF-8") see accented lines as soon as they are
		// printed.
		System.setOut(new PrintStream(log, true, "UTF-8"));
	}

	@After
	public void restaurar() {
		System.setOut(saida);
		System.clearProperty("sefaz.config");
		Thread.currentThread().setName(nomeThread);
	}

	private static Teste preparar(Teste t, String app) {
		t.setId("T1");
		t.setAppName(app);
		t.setUserId("12345678901");
		t.setSession(new Session());
		t.setSource(new Document("Entrada"));
		// The source is marked Editable "Sim" with one filled field, so the clearing in
		// cicloDeVida has something to clear.
		t.getSource().setProperty("Editable", "Sim");
		t.getSource().setField("cpf", "123");
		t.setResult(new DocumentEx("Saida"));
		return t;
	}

	private static String falha(Teste t) {
		try {
			t.executar();
			return null;
		} catch (Exception e) {
			// Returns null on success, or "SimpleName: message" so a test can compare the failure
			// in one string.
			return e.getClass().getSimpleName() + ": " + e.getMessage();
		}
	}

	private void mail(String erroAplicacao, int porta) throws Exception {
		File ini = new File(pasta.getRoot(), "sefaz.ini");
		// The [Mail] section sets whether errors are emailed (ErroAplicacao), plus the SMTP host
		// and port read by MensagemEmail.enviar.
		Files.write(ini.toPath(), ("[Mail]\nErroAplicacao = " + erroAplicacao + "\nServidorSMTP = 127.0.0.1\nPortaSMTP = " + porta + "\n").getBytes("UTF-8"));
		System.setProperty("sefaz.config", ini.getPath());
	}

	@Test
	public void cicloDeVida() throws Exception {
		Thread.currentThread().setName("trabalho");
		Teste t = preparar(new Teste(), "Fisco");
		t.limpar = true;
		t.executar();
		// Running twice calls initializeTransaction each time, so inicializacoes reaches 2.
		t.executar();
		assertEquals("", t.getSource().getObject("cpf"));
		// The thread name is expected as "App: previous name".
		assertEquals("Fisco: trabalho", Thread.currentThread().getName());
		assertEquals(2, t.inicializacoes);
		t.setMessage("antiga");
		t.process();
		assertEquals("", t.getMessage());

		Teste semLimpar = preparar(new Teste(), "Fisco");
		semLimpar.executar();
		assertEquals("123", semLimpar.getSource().getObject("cpf"));

		t.erroInicializar = new IllegalStateException("banco fora");
		// A non-abort error from initialization is expected to be replaced by a generic abort
		// message. It is also logged under an upper-cased header "FISCO / T1 / user" together with
		// the original exception.
		assertEquals("TransactionAbortException: Serviço não disponível no momento!", falha(t));
		assertTrue(log.toString("UTF-8").contains("[Erro] FISCO / T1 / 12345678901 / "));
		assertTrue(log.toString("UTF-8").contains("java.lang.IllegalStateException: banco fora"));
		t.erroInicializar = new TransactionAbortException("CPF inválido");
		// A TransactionAbortException is expected to pass through with its own message.
		assertEquals("TransactionAbortException: CPF inválido", falha(t));
		assertFalse(log.toString("UTF-8").contains("[SAC]"));
	}

	@Test
	public void sac() throws Exception {
		// Only a TransacaoSAC logs [SAC] lines, keeping the app name as given, for both initialize
		// and process.
		preparar(new TesteSAC(), "Fisco").executar();
		String linhas = log.toString("UTF-8");
		assertTrue(linhas.contains("[SAC] Fisco / T1 / 12345678901 / initialize"));
		assertTrue(linhas.contains("[SAC] Fisco / T1 / 12345678901 / process"));
	}

	@Test
	public void emailDeErro() throws Exception {
		// Port 0 with dynamicPort lets GreenMail pick a free port, which mail() then writes into
		// the ini.
		GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		smtp.start();
		try {
			mail("sim", smtp.getSmtp().getPort());
			Teste t = preparar(new Teste(), "Fisco");
			t.erroProcessar = new Exception("falhou", new RuntimeException("causa"));
			// Two ordinary errors under Fisco and Frota are expected to send two emails. The abort
			// "aviso", and the error after ErroAplicacao is set to "nao", must send none.
			assertEquals("Exception: falhou", falha(t));
			t.setAppName("Frota");
			falha(t);
			t.erroProcessar = new TransactionAbortException("aviso");
			falha(t);
			mail("nao", smtp.getSmtp().getPort());
			t.erroProcessar = new Exception("falhou");
			falha(t);
			// onException called directly is expected to log even with mail turned off, here under
			// app FROTA.
			t.onException(new IllegalStateException("sem causa"));
			assertTrue(log.toString("UTF-8").matches("(?s).*\\[Erro\\] FROTA / T1 / 12345678901 / [^\\n]*IllegalStateException: sem causa.*"));
			MimeMessage[] msgs = smtp.getReceivedMessages();
			assertEquals(2, msgs.length);
			assertEquals("equipefisco@orgao.example", msgs[0].getAllRecipients()[0].toString());
			// Each app's error is expected to go to a different team address.
			assertEquals("equipesaif@orgao.example", msgs[1].getAllRecipients()[0].toString());
			assertEquals("Gerência de Sistemas", ((InternetAddress) msgs[0].getFrom()[0]).getPersonal());
			assertTrue(msgs[0].getSubject().matches("Erro em (Produção|Homologação)!"));
			// Carriage returns are removed because mail bodies arrive with CRLF line endings.
			String corpo = ((String) msgs[0].getContent()).replace("\r", "");
			assertTrue(corpo, corpo.contains("USUARIO : 12345678901\nAPPNAME : FISCO / TRANSID : T1\nMENSAGEM : falhou"));
		} finally {
			smtp.stop();
		}
	}
}
