package br.com.infonet.system;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the portal's document with occurrences: each occurrence is a document holding a
 * copy of this document's fields.
 */
public class DocumentEx extends Document {

	private static final long serialVersionUID = 1L;

	private List occurs = new ArrayList();

	public DocumentEx(String name) {
		super(name);
	}

	public int getOccursCount() {
		return occurs.size();
	}

	public Document getOccur(int i) {
		return (Document) occurs.get(i);
	}

	public void addOccur() {
		Document occur = new Document(getName());
		occur.getProperties().putAll(getProperties());
		for (Iterator it = getFields(true).iterator(); it.hasNext();) {
			occur.addField(((FieldEx) it.next()).copia());
		}
		occurs.add(occur);
	}

	public void removeAllOccurs() {
		occurs.clear();
	}

	public void setField(String name, int occur, Object value) {
		getOccur(occur).setField(name, value);
	}
}
