package br.gov.se.sefaz.util;

import br.com.infonet.util.ConfigFile;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Envio de e-mail por SMTP (servidor e porta da seção [Mail] da configuração).
 */
public class MensagemEmail {

	private static MensagemEmail mensagemEmail = new MensagemEmail();

	public static MensagemEmail getMensagemEmail() {
		return mensagemEmail;
	}

	public void enviar(String para, String de, String assunto, String corpo) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", ConfigFile.getValue("Mail", "ServidorSMTP", "127.0.0.1"));
		props.put("mail.smtp.port", ConfigFile.getValue("Mail", "PortaSMTP", "25"));
		MimeMessage mensagem = new MimeMessage(javax.mail.Session.getInstance(props));
		mensagem.setFrom(enderecos(de)[0]);
		mensagem.setRecipients(Message.RecipientType.TO, enderecos(para));
		mensagem.setSubject(assunto, "UTF-8");
		mensagem.setText(corpo, "UTF-8");
		mensagem.setSentDate(new Date());
		Transport.send(mensagem);
	}

	/** Os endereços da lista, com o nome (que pode ter acentos) codificado em UTF-8 no cabeçalho. */
	private static InternetAddress[] enderecos(String lista) throws Exception {
		InternetAddress[] enderecos = InternetAddress.parse(lista);
		for (int i = 0; i < enderecos.length; i++) {
			enderecos[i].setPersonal(enderecos[i].getPersonal(), "UTF-8");
		}
		return enderecos;
	}
}
