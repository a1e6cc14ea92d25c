package br.com.infonet.system;

import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the portal's field as the views use it: a view name and the value as text.
 */
public class FieldEx extends Field {

	private static final long serialVersionUID = 1L;

	public FieldEx(String name) {
		super(name);
	}

	/** A copy with the same properties and an empty value. */
	public FieldEx copia() {
		FieldEx copia = new FieldEx(getName());
		for (Iterator it = getProperties().entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			copia.setProperty((String) entry.getKey(), (String) entry.getValue());
		}
		return copia;
	}

	public String getViewName() {
		return getProperty("View", "TextView");
	}

	public String toString() {
		return String.valueOf(getObject());
	}
}
