package br.com.infonet.view.html;

import br.com.infonet.system.Document;
import br.com.infonet.system.DocumentEx;
import br.com.infonet.system.Field;
import br.com.infonet.system.InformationEx;
import br.com.infonet.system.Transaction;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the portal's HTML viewer of a transaction: its result URL (with the request
 * parameters added to it) and a plain HTML table of a document's visible fields.
 */
public class Viewer {

	private Transaction transaction;
	private String resultUrl;
	private Map requestParams = new LinkedHashMap();

	public Viewer(Transaction transaction, String resultUrl) {
		this.transaction = transaction;
		this.resultUrl = resultUrl;
	}

	public Transaction getTransaction() {
		return transaction;
	}

	public void addRequestParam(String nome, String valor) {
		if (valor != null) {
			requestParams.put(nome, valor);
		}
	}

	public String getResultUrl() {
		StringBuilder url = new StringBuilder(resultUrl);
		for (Iterator it = requestParams.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			url.append(url.indexOf("?") < 0 ? "?" : "&").append(e.getKey()).append("=").append(e.getValue());
		}
		return url.toString();
	}

	/** The document's visible fields, label and value, a row each; occurrences as one row each. */
	public String getShowHtml(InformationEx info) {
		StringBuilder html = new StringBuilder("<table class=\"table\">");
		Document doc = (Document) info;
		html.append("<tr class=\"trTableTitle\"><td colspan=\"2\">").append(escape(doc.getLabel())).append("</td></tr>");
		if (doc instanceof DocumentEx && ((DocumentEx) doc).getOccursCount() > 0) {
			DocumentEx docEx = (DocumentEx) doc;
			for (int i = 0; i < docEx.getOccursCount(); i++) {
				html.append("<tr><td colspan=\"2\">").append(getShowHtml(docEx.getOccur(i))).append("</td></tr>");
			}
		} else {
			List fields = doc.getFields(false);
			for (Iterator it = fields.iterator(); it.hasNext();) {
				linha(html, (Field) it.next());
			}
			for (Iterator it = doc.getDocuments().iterator(); it.hasNext();) {
				html.append("<tr><td colspan=\"2\">").append(getShowHtml((Document) it.next())).append("</td></tr>");
			}
		}
		return html.append("</table>").toString();
	}

	private static void linha(StringBuilder html, Field field) {
		if (field.isVisible()) {
			html.append("<tr><td class=\"fontLabel\">").append(escape(field.getLabel())).append("</td><td class=\"fontValue\">")
					.append(escape(String.valueOf(field.getObject()))).append("</td></tr>");
		}
	}

	private static String escape(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
