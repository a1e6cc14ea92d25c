package br.com.infonet.system;

/**
 * Stand-in for the portal's document field: a named value with its properties.
 */
public class Field extends InformationEx {

	private static final long serialVersionUID = 1L;

	private Object object = "";

	public Field(String name) {
		super(name);
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = (object == null) ? "" : object;
	}

	public boolean isVisible() {
		return isSim("Visible", "Sim");
	}

	public boolean isEditable() {
		return isSim("Editable", "Nao");
	}

	public boolean isRequired() {
		return isSim("Required", "Nao");
	}
}
