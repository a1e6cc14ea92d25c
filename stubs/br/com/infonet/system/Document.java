package br.com.infonet.system;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the portal's document: fields and sub-documents, with their properties.
 */
public class Document extends InformationEx {

	private static final long serialVersionUID = 1L;

	private List fields = new ArrayList();
	private List documents = new ArrayList();
	private String occurs = "1";

	public Document(String name) {
		super(name);
	}

	public void addField(Field field) {
		fields.add(field);
	}

	public void addDocument(Document document) {
		documents.add(document);
	}

	public List getDocuments() {
		return documents;
	}

	/** The sub-document of that name, at any depth, or null. */
	public Document getDocument(String name) {
		for (Iterator it = documents.iterator(); it.hasNext();) {
			Document doc = (Document) it.next();
			if (doc.getName().equals(name)) {
				return doc;
			}
			Document achado = doc.getDocument(name);
			if (achado != null) {
				return achado;
			}
		}
		return null;
	}

	/** The field of that name, in this document or its sub-documents, or null. */
	public Field getField(String name) {
		for (Iterator it = getFields(true).iterator(); it.hasNext();) {
			Field field = (Field) it.next();
			if (field.getName().equals(name)) {
				return field;
			}
		}
		return null;
	}

	/** Every field, sub-documents included (so a result's first visible field may lie in its list). */
	public List getFields() {
		return getFields(true);
	}

	public List getFields(boolean deep) {
		List lista = new ArrayList(fields);
		if (deep) {
			for (Iterator it = documents.iterator(); it.hasNext();) {
				lista.addAll(((Document) it.next()).getFields(true));
			}
		}
		return lista;
	}

	public Object getObject(String name) {
		Field field = getField(name);
		return (field == null) ? null : field.getObject();
	}

	/** Sets the field's value; a field the document lacks is added. */
	public void setField(String name, Object value) {
		Field field = getField(name);
		if (field == null) {
			field = new FieldEx(name);
			field.setProperty("Visible", "Nao");
			addField(field);
		}
		field.setObject(value);
	}

	public Map getFieldValues(boolean deep) {
		Map valores = new HashMap();
		for (Iterator it = getFields(deep).iterator(); it.hasNext();) {
			Field field = (Field) it.next();
			valores.put(field.getName(), field.getObject());
		}
		return valores;
	}

	/** Empties every field, sub-documents included. */
	public void clear() {
		for (Iterator it = getFields(true).iterator(); it.hasNext();) {
			((Field) it.next()).setObject("");
		}
	}

	public boolean isEditable() {
		return isSim("Editable", "Nao");
	}

	public void setOccurs(String occurs) {
		this.occurs = occurs;
	}
}
