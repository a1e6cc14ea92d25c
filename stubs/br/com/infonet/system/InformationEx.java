package br.com.infonet.system;

import java.io.Serializable;
import java.util.Properties;

/**
 * Stand-in for the portal's named, labelled element (document or field) with its properties
 * (Label, Visible, Editable, Chave, TemLink, Tamanho...).
 */
public abstract class InformationEx implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private Properties properties = new Properties();

	protected InformationEx(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return getProperty("Label", name);
	}

	public String getProperty(String nome) {
		return properties.getProperty(nome);
	}

	public String getProperty(String nome, String padrao) {
		return properties.getProperty(nome, padrao);
	}

	public void setProperty(String nome, String valor) {
		properties.setProperty(nome, valor);
	}

	public Properties getProperties() {
		return properties;
	}

	/** A Sim/Nao property: anything but "Nao"/"Não"/"false" counts as yes. */
	protected boolean isSim(String nome, String padrao) {
		String valor = getProperty(nome, padrao).trim();
		return !(valor.equalsIgnoreCase("Nao") || valor.equalsIgnoreCase("Não") || valor.equalsIgnoreCase("false"));
	}
}
