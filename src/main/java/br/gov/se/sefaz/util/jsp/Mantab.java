/*
 * Builds, as HTML strings, a list screen for a transaction's result or source document. The screen
 * holds a filter form, an optional multi-delete form, a new-item link, a range caption, a table
 * with one row per occurrence, buttons and a page bar. getMantabHtml and getMantabSourceHtml read
 * the Transaction and its Properties from the Viewer and call getTable, which uses getTrTitle for
 * the header and getTr for each row. Properties keys such as ExcluirVariosTrans, ExcluirTrans and
 * IconTrans add columns, and the header and row builders test the same keys so the cells line up.
 * Most links pass through Default.getCheckSumURL and are escaped for their attribute.
 */
package br.gov.se.sefaz.util.jsp;

import br.com.infonet.system.Document;
import br.com.infonet.system.DocumentEx;
import br.com.infonet.system.Field;
import br.com.infonet.system.FieldEx;
import br.com.infonet.system.InformationEx;
import br.com.infonet.system.Transaction;
import br.com.infonet.util.Formatter;
import br.com.infonet.view.html.Viewer;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class Mantab 
{
	/**
	 * Builds the header row, whose cells must follow the order of the body cells getTr emits. That
	 * order is a blank cell above the checkboxes when ExcluirVariosTrans is set, one label per
	 * visible field, a delete icon when ExcluirTrans is set, then IconColumnView icon headers read
	 * from IconTransTopCol1..n. The icon headers come once for IconTrans and once more when any of
	 * IconTrans1 to IconTrans3 is set.
	 */
	public static String getTrTitle( HttpServletRequest request, Properties props, String sortLink, Vector fields ) throws Exception
	{
		String retorno = new String(); 
		retorno += "\n<tr class=\"trTableTitle\">"; 
		if( props.getProperty( "ExcluirVariosTrans" ) != null )
		{
			retorno += "\n<td align=\"center\" width=\"0\">&nbsp;</td>";
		}
		
		retorno += getColumnsTitle( request, fields, props, sortLink );
		
		if( props.getProperty( "ExcluirTrans" ) != null )
		{
			retorno += "\n<td align=\"center\" width=\"0\"><img src=\"images/deletar.gif\"></td>";
		}
		if( props.getProperty( "IconTrans" ) != null )
		{
			// imagens de titulo das colunas de icones
			int nCols = 1;
			String auxCols = props.getProperty( "IconColumnView" );
			// IconColumnView is required whenever IconTrans is set: a missing value makes
			// Integer.parseInt throw NumberFormatException, which propagates out of the method,
			// and a value of 0 emits no icon headers.
			nCols = Integer.parseInt( auxCols );
			for(int i=1;i<=nCols;i++)
			{		
				retorno += "\n<td align=\"center\" width=\"0\">"
						+ "<img src=\"" + props.getProperty( "IconTransTopCol"+i ) +"\"></td>";
			}
			
		}
		if( (props.getProperty( "IconTrans1" ) != null) || (props.getProperty( "IconTrans2" ) != null) || (props.getProperty( "IconTrans3" ) != null) )
		{
			// imagens de titulo das colunas de icones
			int nCols = 1;
			String auxCols = props.getProperty( "IconColumnView" );
			// Same precondition as above; with IconTrans and IconTrans1 both set, two runs of icon
			// headers are emitted, matching the two icon blocks in getTr.
			nCols = Integer.parseInt( auxCols );
			for(int i=1;i<=nCols;i++)
			{		
				retorno += "\n<td align=\"center\" width=\"0\">"
						+ "<img src=\"" + props.getProperty( "IconTransTopCol"+i ) +"\"></td>";
			}
		}
	
		retorno += "\n</tr>";
		return retorno;
	}

	/**
	 * Emits one header cell per visible field; when CampoOrdenacao names a sort parameter, each
	 * label becomes a link that reloads the list sorted by that field's name.
	 */
	public static String getColumnsTitle( HttpServletRequest request, List fields, Properties props, String sortLink )
	{
		int count = fields.size();
		Field field = null;
		String retorno = "";
		String sortField = props.getProperty( "CampoOrdenacao" );
		// Names the sort-direction parameter, SentidoOrdenacao unless CampoSentidoOrdenacao
		// overrides it; it is removed from the link before the sort links are built, and a failure
		// there is only printed, leaving the link as it was.
		String campoSentido = props.getProperty("CampoSentidoOrdenacao","SentidoOrdenacao");
		
		try
		{
			sortLink = Default.removeParam(sortLink, campoSentido);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		for( int i = 0; i < count; i++ )
		{
			field = (Field)fields.get(i);
			if (field.isVisible())
			{
				String orderInicio = "<font class=\"fontTableTitle\">";
				String orderFim = "</font>";
				
				// When the caller has removed CampoOrdenacao because there is no source document,
				// labels stay plain text.
				if( sortField != null )
				{
					int pos = -1;
					String link = "";
					// Replaces an existing value in place or appends a new pair; for example
					// sortLink "list?A=1&Ord=Nome&B=2" with sortField "Ord" and field "Data" gives
					// "list?A=1&Ord=Data&B=2", while "list?A=1" gives "list?A=1&Ord=Data".
					if( ( pos = sortLink.indexOf(sortField + "=") ) >= 0)
					{
						int fim = sortLink.indexOf( "&", pos );
						// The parameter is the last one, so its value runs to the end of the
						// string.
						if (fim < 0)
						{
							fim = sortLink.length();							
						}
						link = sortLink.substring(0, pos) + sortField + "=" + field.getName() + sortLink.substring(fim);
					}
					else
					{
						link = sortLink + "&" + sortField + "=" + field.getName();
					}
					
					link = Default.getCheckSumURL(request, link);	
					
					orderInicio = "<a class=\"fontTableTitle\" href=\"" + escapeHref( link ) + "\">";
					orderFim = "</a>";
				}
				
				retorno += "\n<td noWrap>" + orderInicio + field.getLabel() + orderFim + "&nbsp;</td>";
			}
				
		}
		
		return retorno;
	}

	/**
	 * Builds one body row for an occurrence, adding cells in the same order as getTrTitle; edit,
	 * delete and icon links are the base link plus the configured transaction value plus the
	 * key-field string from Default.getFieldsUrl.
	 */
	public static String getTr( HttpServletRequest request, Document doc, Properties props, String link, Collection visibleFields, Collection keysFields, int occur ) throws Exception
	{
		String retorno = new String();
	
		// Rows alternate classes starting with odd: occurrence 0 gives (0+1)%2 = 1, so
		// trTableImpar, and occurrence 1 gives trTablePar.
		if( ( occur + 1 ) % 2 == 0 )
		{
			retorno += "\n<tr class=\"trTablePar\">";
		}else
		{
			retorno += "\n<tr class=\"trTableImpar\">";
		}
		
		String keysLink = Default.getFieldsUrl( doc, keysFields );
		if( props.getProperty( "ExcluirVariosTrans" ) != null )
		{
			// The checkbox name is "Key." plus everything after the first '&' of keysLink, so the
			// checked rows' keys are posted by formMantab; if keysLink has no '&', indexOf returns
			// -1 and the whole string is used.
			retorno += "\n<td align=\"center\" width=\"0%\"><input type=\"checkbox\" name=\"Key." + keysLink.substring( keysLink.indexOf( "&" ) + 1 ) + "\"></td>"; 
		}

		String aux = props.getProperty( "EditarTrans" );
		String target = props.getProperty( "Target", "_self" );
		// Field cells link to the edit transaction only when EditarTrans is set and the row
		// document's TemLink property is not "Nao" (it defaults to "Sim"); getTableColumns
		// additionally requires each field's own TemLink property.
		retorno += getTableColumns( request, doc, visibleFields, link + aux + keysLink, (aux == null ? false : !doc.getProperty("TemLink","Sim").equalsIgnoreCase("Nao")), target );
		if( (aux = props.getProperty( "ExcluirTrans" )) != null )
		{
			retorno += "\n<td align=\"center\" width=\"0%\"><a target=\"" + target + "\" href=\"" + escapeHref( Default.getCheckSumURL( request, link + aux + keysLink ) ) + "\"><img border=\"0\" src=\"images/delx.gif\"></a></td>";
		}
		aux = props.getProperty( "IconTrans" );
		String auxTrans = aux; 
		String targetIcon = props.getProperty( "TargetIcon" );
		if (targetIcon == null)
		{
			targetIcon = "_self";
		}
		if( aux != null )
		{

			// IconTrans holds one transaction per icon column, separated by ';'. With
			// IconColumnView 3 and "a;b;c", columns 1 and 2 take "a" and "b" by cutting at each
			// ';' and the last takes the remainder "c", including any further ';'. Fewer than
			// nCols-1 separators makes indexOf return -1 and substring throw.
			int nCols = 1;
			String auxCols = props.getProperty( "IconColumnView" );
			nCols = Integer.parseInt( auxCols );
			int pos = 0;
			for(int i=1; i <= nCols;i++)
			{		
				if( i == nCols )
				{
					auxTrans = aux.substring(0, aux.length());
				}
				else
				{
					auxTrans = aux.substring(0, aux.indexOf(";"));
					pos = aux.indexOf(";");
					aux = aux.substring(pos+1, aux.length());
				}

				// Icon images come from IconTransCol1..n, and the links open in TargetIcon, or
				// _self when it is absent.
				retorno += "\n<td align=\"center\" width=\"0%\"><a target=\""+ targetIcon +"\" href=\"" + escapeHref( Default.getCheckSumURL( request, link + auxTrans + keysLink ) ) + "\"><img border=\"0\" src=\"" + props.getProperty( "IconTransCol"+i ) + "\"></a></td>";
				
			}
			
		}		
		// icones que chamam atribuirCodConjunto com os codigos de conjunto do documento
		aux = props.getProperty( "IconTrans1" );
		String cleanProcessMenu = "/portal/cleanProcessMenu.jsp";
		if( (aux) != null )
		{			
			// troca os 19 primeiros caracteres do link pela pagina cleanProcessMenu
			int pos = 19;
			// Drops the first 19 characters of the base link and puts the cleanProcessMenu page
			// path in their place; a link shorter than 19 characters makes substring throw.
			link = link.substring(pos, link.length());
			link = cleanProcessMenu + link;
			
			auxTrans = aux; 
			String auxTransMultante = "";
			String auxCodConjuntoIE = "";
			String auxCodConjuntoDCL = "";
			String auxCodConjuntoNF = "";
			
			// TransIdNF, when the document has that field, supplies the transaction used by any
			// icon column configured with the literal value TransIdNF.
			FieldEx field = (FieldEx)doc.getField("TransIdNF");
			if(field != null)
				auxTransMultante =(String)field.getObject();
			
			FieldEx fieldCodConjuntoIE = (FieldEx)doc.getField("CodConjuntoIE");
			FieldEx fieldCodConjuntoDCL = (FieldEx)doc.getField("CodConjuntoDCL");
			FieldEx fieldCodConjuntoNF = (FieldEx)doc.getField("CodConjuntoNF");
			
			// Each set code defaults to "0" when its field is missing or empty, but only if at
			// least one of the three fields exists; otherwise all three stay empty strings and the
			// JavaScript call receives empty arguments.
			if((fieldCodConjuntoIE) != null || (fieldCodConjuntoDCL) != null || (fieldCodConjuntoNF) != null)
			{
				auxCodConjuntoIE = (fieldCodConjuntoIE == null) ? null : (String)fieldCodConjuntoIE.getObject();
				if((auxCodConjuntoIE == null) || (auxCodConjuntoIE.equals(""))){
					auxCodConjuntoIE = "0";
				}
				
				auxCodConjuntoDCL = (fieldCodConjuntoDCL == null) ? null : (String)fieldCodConjuntoDCL.getObject();
				if((auxCodConjuntoDCL == null) || (auxCodConjuntoDCL.equals(""))){
					auxCodConjuntoDCL = "0";
				}
				
				auxCodConjuntoNF = (fieldCodConjuntoNF == null) ? null : (String)fieldCodConjuntoNF.getObject();
				if((auxCodConjuntoNF == null) || (auxCodConjuntoNF.equals(""))){
					auxCodConjuntoNF = "0";
				}
			}			
			
			int nCols = 1;
			String auxCols = props.getProperty( "IconColumnView" );
			nCols = Integer.parseInt( auxCols );
			int pos1 = 0;
			// Unlike the IconTrans block, each column's transaction comes from its own
			// IconTrans1..n property, and each of those must exist because equals is called on the
			// value. Each icon calls atribuirCodConjunto in the page's JavaScript with the link,
			// the column number and the three set codes instead of navigating directly.
			for(int i=1; i <= nCols;i++)
			{		
				auxTrans = props.getProperty( "IconTrans" + i );
				if (!(auxTrans.equals("TransIdNF"))){
					retorno += "\n<td align=\"center\" width=\"0%\">"+						
							   "<a href=\"javascript:atribuirCodConjunto('" + escapeJs( link + auxTrans + keysLink ) + "'," + i + ","+ auxCodConjuntoIE +","+ auxCodConjuntoDCL+","+ auxCodConjuntoNF+")\">" +						
							   "<img border=\"0\" src=\"" + props.getProperty( "IconTransCol"+i ) + "\"></a></td>";						
				}else{
					retorno += "\n<td align=\"center\" width=\"0%\">"+						
					"<a href=\"javascript:atribuirCodConjunto('" + escapeJs( link + auxTransMultante + keysLink ) + "'," + i + ","+ auxCodConjuntoIE +","+ auxCodConjuntoDCL+","+ auxCodConjuntoNF+")\">" +						
					"<img border=\"0\" src=\"" + props.getProperty( "IconTransCol"+i ) + "\"></a></td>";					
				}
				
			}			
		}
		retorno += "\n</tr>";

		return retorno;
	}
	
	/**
	 * Wraps the header row and one getTr row per occurrence in a full-width table; the same key
	 * and field vectors go to every row, so all rows share the same columns.
	 */
	public static String getTable( HttpServletRequest request, DocumentEx doc, Properties props, String defaultLink, String sortLink, Vector keys, Vector fields ) throws Exception
	{
		String retorno = new String();
		
		retorno += "\n<table border=\"0\" cellPadding=\"0\" width=\"100%\">" + getTrTitle( request, props, sortLink, fields );

		int occurs = doc.getOccursCount();
		if( occurs != 0 )
		{
			for( int i = 0; i < occurs; i++ )
			{
				// Each occurrence is cast to Document and rendered with its index, which getTr
				// uses for the row parity.
				retorno += getTr( request, (Document)doc.getOccur(i), props, defaultLink, fields, keys, i );
			}
		}else
		{
			// With no occurrences, a single placeholder row is written whose message cell spans
			// fields.size() columns, with empty cells kept for the checkbox and delete columns
			// when those are enabled.
			retorno += "\n<tr class=\"trTablePar\">";
			if( props.getProperty( "ExcluirVariosTrans" ) != null )
			{
				retorno += "\n<td align=\"center\" width=\"0%\"></td>"; 
			}
			retorno += "\n<td colspan=\"" + fields.size() + "\"><font class=\"fontValue\">Nenhum item encontrado!!</font></td>";
			if( props.getProperty( "ExcluirTrans" ) != null )
			{
				retorno += "\n<td align=\"center\" width=\"0%\"></td>";
			}
			retorno += "\n</tr>";
		}
		retorno += "\n</table>";
	
		return retorno;
	}

	/**
	 * Builds the base link used for sorting and paging. For a GET request the URL from
	 * Default.getUrl is returned as is. For a POST it appends CancelUrl, RedirectUrl and the
	 * UrlAdicional entries, so a list reached by form submission keeps them in its links, then
	 * passes the result through getCheckSumURL. Any exception is printed and an empty string
	 * returned.
	 */
	public static String getSortLink( Document doc, HttpServletRequest request, Properties props )
	{
		try
		{
			String sortLink = Default.getUrl( "RequestUrl", doc, request );
			// String.valueOf turns a null method into "null", which is then handled like a GET.
			if( !String.valueOf( request.getMethod() ).equalsIgnoreCase( "POST" ) )
			{
				return sortLink;
			}
			
			String strAux;
			if( (strAux = request.getParameter("CancelUrl") ) != null )
			{
				sortLink += "&CancelUrl=" + strAux;
			}
			if( (strAux = request.getParameter("RedirectUrl") ) != null )
			{
				sortLink += "&RedirectUrl=" + strAux;
			}
			if( ( strAux = request.getParameter("UrlAdicional") ) != null )
			{
				// UrlAdicional is read as a ';'-separated list: for each name Default.getParams
				// returns, the value is taken from the same string with ';' turned into '&' and
				// appended as its own parameter, and then the raw list is appended under
				// UrlAdicional.
				Iterator iParams = Default.getParams( strAux, null, ";" ).iterator();
				while( iParams.hasNext() )
				{
					String param = (String)iParams.next();
					sortLink += "&" + param + "=" + Default.getParam( strAux.replace( ';', '&' ), param );
				}
				sortLink += "&UrlAdicional=" + strAux;
			}
			sortLink = Default.getCheckSumURL(request, sortLink);
			return sortLink;
		}catch( Exception e )
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Returns the "from X to Y of Z occurrences" caption built from the navInicio, navMaximo and
	 * navTotal strings held in the document, which default to 0, 20 and 20 when absent or empty.
	 */
	public static String getTituloNavegacao( Document doc )
	{
		String retorno = "";
		try
		{
			int inicio = 0;
			int maximo = 20;
			int total = 20;
	
			String aux = (String)doc.getObject( "navInicio" );
			if( (aux != null) && !aux.equals("") )
			{
				inicio = Integer.parseInt( aux );
			}
			aux = (String)doc.getObject( "navMaximo" );
			if( (aux != null) && !aux.equals("") )
			{
				maximo = Integer.parseInt( aux );
			}
			aux = (String)doc.getObject( "navTotal" );
			if( (aux != null) && !aux.equals("") )
			{
				total = Integer.parseInt( aux );
			}
	
			// The last shown index is inicio + maximo - 1, capped at total; for example inicio 21,
			// maximo 20 and total 45 gives 21 to 40, and inicio 41 gives 41 to 45 because 60 is
			// capped.
			int fim = inicio + maximo - 1;
			if( fim > total )
			{
				fim = total;
			}
	
			// Nothing is written when total is 0 or less; a non-numeric value makes parseInt
			// throw, and the catch below then returns an empty string because the text is only
			// appended here.
			if( total > 0 )
			{
				retorno += "\n<font class=\"fontValue\">de <font class=\"fontNavDestaque\">" + inicio + "</font> a <font class=\"fontNavDestaque\">" + fim + "</font> em <font class=\"fontNavDestaque\">" + total + "</font>&nbsp;ocorrência(s)</font>";
			}
	
		}catch( Exception e )
		{
			e.printStackTrace();
		}
		
		return retorno;
	}

	/**
	 * Writes the numbered page bar, shown only when the total exceeds one page. Pages appear in
	 * windows of maxPags (10) numbers, with Anterior linking to the first item of the previous
	 * window and Próximo to the first item after the current one. navInicio is a 1-based item
	 * index: 0-based page i starts at i * maximo + 1.
	 */
	public static String getBarraNavegacao( HttpServletRequest request, Document doc, String defaultLink )
	{
		String retorno = "";
		try
		{
			int inicio = 0;
			int maximo = 20;
			int total = 20;
	
			String aux = (String)doc.getObject( "navInicio" );
			if( (aux != null) && !aux.equals("") )
			{
				inicio = Integer.parseInt( aux );
			}
			aux = (String)doc.getObject( "navMaximo" );
			if( (aux != null) && !aux.equals("") )
			{
				maximo = Integer.parseInt( aux );
			}
			aux = (String)doc.getObject( "navTotal" );
			if( (aux != null) && !aux.equals("") )
			{
				total = Integer.parseInt( aux );
			}
	
			if( total > maximo )
			{
				retorno += "\n<table border=\"0\" width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">\n<tr>\n<td width=\"100%\" align=\"center\"><font class=\"fontValue\">&nbsp;</font><table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"0%\">\n<tr>";
	
				// The paging and javascript parameters are removed so each page link can append
				// fresh navMaximo and navInicio values.
				String link = Default.removeParam( defaultLink, "navInicio" );
				link = Default.removeParam( link, "navMaximo" );
				link = Default.removeParam( link, "javascript" );
	
				int maxPags = 10;
				int pgInicio = 0;
				// pgAtual is the 1-based number of the current page: inicio 1 gives 0 + 1 = 1, and
				// inicio 21 with maximo 20 gives 1 + 1 = 2. totalPags rounds up the same way, so
				// total 45 gives 3. A maximo of 0 makes the division throw ArithmeticException,
				// which the catch below prints.
				int pgAtual = inicio / maximo;
				if( (inicio % maximo) != 0 )
				{
					pgAtual += 1;
				}
				int totalPags = total / maximo;
				if( (total % maximo) != 0 )
				{
					totalPags += 1;
				}
				int pgFim = totalPags;
				if( pgFim > maxPags )
				{
					pgFim = maxPags;
				}
				// Past the first window, the window is recomputed. With inicio 221, maximo 20 and
				// total 500, pgAtual is 12 and totalPags 25. pgInicio becomes proximoDivisor(12,
				// 10, -1) = 10 and pgFim becomes proximoDivisor(11, 10, 1) = 20, so pages 11 to 20
				// show. Anterior points to navInicio 1 and Próximo to 401. When pgAtual is a
				// multiple of 10, such as 20, the window is 10 to 20, keeping the current page
				// last.
				if( pgAtual > maxPags )
				{
					pgInicio = proximoDivisor( pgAtual, maxPags, -1 );
					if( pgAtual == pgInicio )
					{
						pgInicio -= maxPags;
						pgFim = pgAtual;
					}else
					{
						pgFim = proximoDivisor( pgInicio + 1, maxPags, 1);
					}
	
					if( pgFim > totalPags )
					{
						pgFim = totalPags;
					}
				}
	
				// pgFim can only exceed maxPags after the window was moved above, so Anterior
				// appears only from the second window on.
				if( pgFim > maxPags )
				{
					retorno += "\n<td width=\"0%\" align=\"left\" nowrap><font class=\"fontValue\"><b><a class=\"linkNavDestaque\" href=\"" + escapeHref( Default.getCheckSumURL( request, link + "&navMaximo=" + maximo + "&navInicio=" + ( ( ( pgInicio - maxPags ) * maximo ) + 1 ) ) ) + "\">Anterior</a>&nbsp;</b></font></td>";
				}
				for(int i=pgInicio; i<pgFim; i++)
				{
					retorno += "\n<td width=\"0%\" nowrap><font class=\"fontValue\">|</font></td>";
					int iLink = ( ( i * maximo ) + 1 );
					// The current page is shown highlighted without a link; it is recognized by
					// its start index equalling inicio exactly, so an inicio not of the form i *
					// maximo + 1 highlights no page.
					if( iLink == inicio )
					{
						retorno += "\n<td width=\"0%\" nowrap class=\"pgAtualNav\"><font class=\"fontPgAtualNav\"><b>&nbsp;" + (i+1) + "&nbsp;</b></font></td>";
					}else
					{
						retorno += "\n<td width=\"0%\" nowrap><font class=\"fontValue\"><a class=\"linkNav\" href=\"" + escapeHref( Default.getCheckSumURL( request, link + "&navMaximo=" + maximo + "&navInicio=" + iLink ) ) + "\">" + (i+1) + "</a></font></td>";
					}
				}
				retorno += "<td width=\"0%\" nowrap><font class=\"fontValue\">|</font></td>";
				// Próximo is omitted when the window already reaches the last page.
				if( pgFim != totalPags )
				{
					retorno += "\n<td width=\"0%\" align=\"left\" nowrap><font class=\"fontValue\"><b>&nbsp;<a class=\"linkNavDestaque\" href=\"" + escapeHref( Default.getCheckSumURL( request, link + "&navMaximo=" + maximo + "&navInicio=" + ( ( pgFim * maximo ) + 1 ) ) ) + "\">Próximo</a></b></font></td>";
				}
	
				retorno += "\n</tr>\n</table>\n<font class=\"fontValue\">&nbsp;</font>\n</td>\n</tr>\n</table>";
			}
	
		}catch( Exception e )
		{
			e.printStackTrace();
		}
		
		return retorno;
	}

	/**
	 * Moves numero up (sentido > 0) or down (otherwise) to the nearest multiple of base, returning
	 * it unchanged if it already is one; for example (12, 10, -1) gives 10 and (11, 10, 1) gives
	 * 20. A base of 0 makes the modulo throw ArithmeticException.
	 */
	public static int proximoDivisor( int numero, int base, int sentido )
	{
		if( sentido > 0 )
		{
			while( ( numero % base ) != 0 )
			{
				numero++;
			}
			return numero;
		}
		
		while( ( numero % base ) != 0 )
		{
			numero--;
		}
		return numero;
	}

	
	/**
	 * Retorna o html da coleção de ocorrências especificada.
	 */
	public static String getMantabHtml( HttpServletRequest request, Viewer viewer ) throws Exception
	{
		// Takes the occurrences from the result document, or from its named sub-document when
		// OccursDoc is set; navigation values, the filter form and the new-item keys are still
		// read from the whole result document.
		Transaction trans = viewer.getTransaction();
		DocumentEx res = trans.getResult();
		Document src = trans.getSource();    	
		Properties props = trans.getProperties();

		DocumentEx doc = res;
		if( props.getProperty( "OccursDoc" ) != null )
		{
			doc = (DocumentEx)res.getDocument( props.getProperty( "OccursDoc" ) );
		}

		// Without a source document the sort field is removed from the transaction's Properties,
		// so getColumnsTitle renders plain header labels.
		if( src == null )
		{
			props.remove( "CampoOrdenacao" );
		}
		
		// Both URLs come from Default.getCancelRedirectUrl, with OverwriteCancelUrl (default
		// "true") passed as its flag; they are later stored with '&' turned into ';', the same
		// separator UrlAdicional uses.
		String redirectUrl = Default.getCancelRedirectUrl("RedirectUrl", src, request, props.getProperty("OverwriteCancelUrl","true").equalsIgnoreCase("true") );
		String cancelUrl = Default.getCancelRedirectUrl("CancelUrl", src, request, props.getProperty("OverwriteCancelUrl","true").equalsIgnoreCase("true") );
		String sortLink = getSortLink( src, request, props );
		String defaultLink = Default.getDefaultLink(request, viewer);
		String appName = request.getParameter("AppName");
		
		String retorno = new String();

		// The body tag opened here is closed at the end of the method under the same condition.
		if( props.getProperty( "MouseButtonRight" ) != null )
		{
			retorno += "\n<body onMouseDown=\"bloquearButtonMouse()\">";
		}
		
		if( props.getProperty( "FilterDoc" ) != null )
		{
			retorno += viewer.getShowHtml( (InformationEx)res.getDocument( props.getProperty( "FilterDoc" ) ) ) + "\n";
		}
                // The bordered frame opened here, titled with the document label, is closed after
                // the navigation bar under the same HasBorder test, so both tests must stay in
                // step.
                if( doc.getProperty( "HasBorder", "false" ).equals( "true" ) )
		{
                retorno += 
                    "<table cellspacing=\"0\" class=\"table\" width=\"100%\">\n" +
                    "  <tr class=\"trTableTitle\">\n" +
                    "    <td><font class=\"fontTableTitle\">" + doc.getLabel() + "</font> </td>\n" +
                    "  </tr>\n" +
                    "  <tr>\n" + 
                    "    <td>\n";
		}

		// The multi-delete form is opened before the table so the per-row Key checkboxes from
		// getTr belong to it, and closed after the select-all control below; it posts to
		// SelectAll.jsp with the ExcluirVariosTrans value as TransId.
		if( props.getProperty( "ExcluirVariosTrans" ) != null )
		{
			retorno += "\n<form action=\"/iBusinessPortal/jsp/templates/Mantab/SelectAll.jsp\" method=\"post\" name=\"formMantab\">" +
				  	  "\n<input type=\"hidden\" name=\"AppName\" value=\"" + escapeHtml( appName ) + "\">" + 
					  "\n<input type=\"hidden\" name=\"TransId\" value=\"" + escapeHtml( props.getProperty( "ExcluirVariosTrans" ) ) + "\">";

			if( redirectUrl != null )
			{
				retorno += "\n<input type=\"hidden\" name=\"RedirectUrl\" value=\"" + escapeHtml( redirectUrl.replace ('&', ';') ) + "\">";
			}
			if( cancelUrl != null )
			{
				retorno += "\n<input type=\"hidden\" name=\"CancelUrl\" value=\"" + escapeHtml( cancelUrl.replace ('&', ';') ) + "\">";
			}
			String urlAdicional = request.getParameter("UrlAdicional");
			// Each UrlAdicional pair is also sent as its own hidden field; the raw list is added
			// only when present and not the text "null".
			Iterator iParams = Default.getParams( urlAdicional, null, ";" ).iterator();
			while( iParams.hasNext() )
			{
				String param = (String)iParams.next();
				retorno += "\n<input type=\"hidden\" name=\"" + escapeHtml( param ) + "\" value=\"" + escapeHtml( Default.getParam( urlAdicional.replace ( ';', '&' ), param ) ) + "\">";
			}
			
			if (urlAdicional != null && !urlAdicional.trim().equals("null"))
			{
				retorno += "\n<input type=\"hidden\" name=\"UrlAdicional\" value=\"" + escapeHtml( urlAdicional ) + "\">";
			}
		}

		retorno += "\n<table border=\"0\" width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">\n<tr>\n"
			     + "<td width=\"100%\" valign=\"bottom\">";
		if( props.getProperty( "InserirTrans" ) != null )
		{
			String urlNovo;
			
			// With InserirComChaves, the new-item link carries the key fields of that named
			// sub-document of the result, with spaces encoded as %20. The escaped URL is followed
			// by the closing quote and the start of the image tag, so the anchor written below
			// wraps the new-item image just as in the other branch.
			if( props.getProperty( "InserirComChaves" ) != null )
			{
				Document dAux = res.getDocument( props.getProperty( "InserirComChaves" ) );
				urlNovo = defaultLink + props.getProperty( "InserirTrans" ) + Default.getFieldsUrl( dAux, new Vector( getKeysDocument( dAux ) ) );
				urlNovo = Formatter.replace( urlNovo, " ", "%20" );
				urlNovo = escapeHref( Default.getCheckSumURL(request, urlNovo) )+"\"><img border=\"0\" src=\"images/new.gif";
				retorno += "\n<a href=\"" + urlNovo + "\"></a>";
			}else
			{
				urlNovo = defaultLink + props.getProperty( "InserirTrans" );
				retorno += "\n<a href=\"" + escapeHref( Default.getCheckSumURL(request, urlNovo) ) + "\"><img border=\"0\" src=\"images/new.gif\"></a>";
			}
		}
		retorno += "\n</td>\n"      +
		           "<td width=\"0%\" nowrap valign=\"bottom\">";
		// The range caption is shown only when navigation is enabled and the occurrence document
		// has at least one item.
		if( (props.getProperty( "ComNavegacao" ) != null) && doc.getOccursCount() > 0 )
		{
			retorno += getTituloNavegacao( res );
		}
		retorno += "\n</td>\n</tr>\n</table>";
		
		// Keys are the occurrence document's fields with a Chave property, and the columns are its
		// visible fields.
		Vector keys = new Vector( getKeysDocument( doc ) );
		Vector fields = new Vector( getVisibleFields( doc ) );
		retorno += getTable( request, doc, props, defaultLink, sortLink, keys, fields );
	
		if( props.getProperty( "ExcluirVariosTrans" ) != null )
		{
			retorno += "\n<input type=\"checkbox\" name=\"All\" onClick=\"selectAll( this.checked == true );\"><a href=\"javascript:document.formMantab.All.checked = !document.formMantab.All.checked;selectAll( document.formMantab.All.checked == true );\" onMouseOver=\"window.status='Selecionar todos os itens';return true;\" onMouseOut=\"window.status='';return true;\"><font class=\"fontLabel\">Selecionar Todos</font></a><br>\n" +
							"<input type=\"submit\" value=\"Excluir itens selecionados\">\n" +
						   "</form>";  
		}

		// Ok and Cancel rebuild a link from the part of defaultLink before '?', so defaultLink
		// must contain '?' or substring throws.
		if( props.getProperty( "OkTrans" ) != null )
		{
			retorno += "\n<input type=\"button\" class=\"button\" value=\"   Ok   \" onClick=\"window.location= '" + escapeJs( Default.getCheckSumURL(request, defaultLink.substring(0, defaultLink.indexOf( "?" ) ) + "?AppName=" + appName + "&TransId=" + props.getProperty( "OkTrans" )) ) + "'\">";  
		}

		if( props.getProperty( "CancelarTrans" ) != null )
		{
			retorno += "\n<input type=\"button\" class=\"button\" value=\"Cancelar\" onClick=\"window.location= '" + escapeJs( Default.getCheckSumURL(request, defaultLink.substring(0, defaultLink.indexOf( "?" ) ) + "?AppName=" + appName + "&TransId=" + props.getProperty( "CancelarTrans" )) ) + "'\">";  
		}

		
		// The page bar is built from sortLink, which already carries the sort and the extra
		// request parameters.
		if(props.getProperty( "ComNavegacao" ) != null )
		{
			retorno += getBarraNavegacao( request, res, sortLink );
		}
                if( doc.getProperty( "HasBorder", "false" ).equals( "true" ) )
		{
                retorno += "    </td>\n" +
                           "  </tr>\n" +
                           "</table>\n";
		}
		if( props.getProperty( "MouseButtonRight" ) != null )
		{
			retorno += "\n</body>";
		}
		
		return retorno;
	}
		
	
	/**
	 * Renders the same screen as getMantabHtml but from the transaction's source document, with
	 * editable rather than visible fields as columns. When OkTrans is "submit", the whole output
	 * is wrapped in a POST form to the viewer's result URL carrying Option=process, opened here
	 * and closed at the very end.
	 */
	public static String getMantabSourceHtml( HttpServletRequest request, Viewer viewer ) throws Exception
	{
		Transaction trans = viewer.getTransaction();
		DocumentEx res = trans.getResult();
		Document src = trans.getSource();
		Properties props = trans.getProperties();

		DocumentEx doc = res;
		// OccursDoc is only honored when a source document exists; otherwise the result document
		// supplies the occurrences.
		if( props.getProperty( "OccursDoc" ) != null && src != null )
		{
			doc =  (DocumentEx)src.getDocument( props.getProperty( "OccursDoc" ) );
		}

		if( src == null )
		{
			props.remove( "CampoOrdenacao" );
		}
		
		String retorno = new String();
		String appName = request.getParameter("AppName");
		
		if(props.getProperty( "OkTrans" ) != null && props.getProperty( "OkTrans" ).equalsIgnoreCase("submit") )
		{
			String transId = request.getParameter("TransId");
			String imagem = request.getParameter("Imagem");
			String flag = request.getParameter("Flag");
			String cancelUrl = request.getParameter("CancelUrl");
			String redirectUrl = request.getParameter("RedirectUrl");
			
			// The request parameters are registered on the viewer before getResultUrl is called
			// for the form action.
			viewer.addRequestParam( "AppName" , appName);
			viewer.addRequestParam( "TransId" , transId);
			viewer.addRequestParam( "Imagem" , imagem);
			viewer.addRequestParam( "Flag" , flag);
			viewer.addRequestParam( "CancelUrl" , cancelUrl);
			viewer.addRequestParam( "RedirectUrl" , redirectUrl);
			
			retorno += "<form name=\"form\" method=\"POST\" action=\""+escapeHtml( viewer.getResultUrl() )+"\">";
			retorno += "<input type=\"hidden\" name=\"AppName\" value=\""+escapeHtml( appName )+"\">";
			retorno += "<input type=\"hidden\" name=\"TransId\" value=\""+escapeHtml( transId )+"\">";
			retorno += "<input type=\"hidden\" name=\"Imagem\" value=\""+escapeHtml( imagem )+"\">";
			retorno += "<input type=\"hidden\" name=\"Flag\" value=\""+escapeHtml( flag )+"\">";
			retorno += "<input type=\"hidden\" name=\"Option\" value=\"process\">";		

		}
		String redirectUrl = Default.getCancelRedirectUrl("RedirectUrl", src, request, props.getProperty("OverwriteCancelUrl","true").equalsIgnoreCase("true") );
		String cancelUrl = Default.getCancelRedirectUrl("CancelUrl", src, request, props.getProperty("OverwriteCancelUrl","true").equalsIgnoreCase("true") );
		String sortLink = getSortLink( src, request, props );
		
		String defaultLink = Default.getDefaultLink(request, viewer );
		// Removes the value from each Option=Process in defaultLink, so
		// "page?AppName=x&Option=Process&y=1" becomes "page?AppName=x&Option=&y=1". Each delete is
		// applied to sb and defaultLink is copied from it, keeping both strings and their indexes
		// in step. The match is case-sensitive, and the loop runs only while a match is found
		// after position 0.
		int posIni = defaultLink.indexOf("Option=Process");
		
		// remove o valor "Process" do parametro Option no link padrao
		StringBuffer sb = new StringBuffer(defaultLink);
		while(posIni > 0)
		{
			defaultLink = new String(sb.delete(posIni + "Option=".length(), posIni + "Option=Process".length()));
			posIni = defaultLink.indexOf("Option=Process");
		}
		
		if( props.getProperty( "FilterDoc" ) != null )
		{
			// Unlike getMantabHtml, the filter form and the new-item keys come from the source
			// document, so FilterDoc and InserirComChaves both need src to be non-null.
			retorno += viewer.getShowHtml( (InformationEx)src.getDocument( props.getProperty( "FilterDoc" ) ) ) + "\n";
		}

                if( doc.getProperty( "HasBorder", "false" ).equals( "true" ) )
		{
                retorno += 
                    "<table cellspacing=\"0\" class=\"table\" width=\"100%\">\n" +
                    "  <tr class=\"trTableTitle\">\n" +
                    "    <td><font class=\"fontTableTitle\">" + doc.getLabel() + "</font> </td>\n" +
                    "  </tr>\n" +
                    "  <tr>\n" + 
                    "    <td>\n";
		}
		if( props.getProperty( "ExcluirVariosTrans" ) != null )
		{
			retorno += "\n<form action=\"/iBusinessPortal/jsp/templates/Mantab/SelectAll.jsp\" method=\"post\" name=\"formMantab\">" +
				  	  "\n<input type=\"hidden\" name=\"AppName\" value=\"" + escapeHtml( appName ) + "\">" + 
				       "\n<input type=\"hidden\" name=\"TransId\" value=\"" + escapeHtml( props.getProperty( "ExcluirVariosTrans" ) ) + "\">";

			if( redirectUrl != null )
			{
				retorno += "\n<input type=\"hidden\" name=\"RedirectUrl\" value=\"" + escapeHtml(redirectUrl.replace( '&', ';' )) + "\">";
			}
			if( cancelUrl != null )
			{
				retorno += "\n<input type=\"hidden\" name=\"CancelUrl\" value=\"" + escapeHtml(cancelUrl.replace( '&', ';' )) + "\">";
			}
			String urlAdicional = request.getParameter("UrlAdicional");
			Iterator iParams = Default.getParams( urlAdicional, null, ";" ).iterator();
			while( iParams.hasNext() )
			{
				String param = (String)iParams.next();
				retorno += "\n<input type=\"hidden\" name=\"" + escapeHtml( param ) + "\" value=\"" + escapeHtml( Default.getParam( urlAdicional.replace ( ';', '&' ), param ) ) + "\">";
			}
			if (urlAdicional != null && !urlAdicional.trim().equals("null"))
			{
				retorno += "\n<input type=\"hidden\" name=\"UrlAdicional\" value=\"" + escapeHtml( urlAdicional ) + "\">";
			}
		}

		retorno += "\n<table border=\"0\" width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">\n<tr>\n"
			       + "<td width=\"100%\" valign=\"bottom\">";
		
		
		if( props.getProperty( "InserirTrans" ) != null )
		{
			String urlNovo;
			if( props.getProperty( "InserirComChaves" ) != null )
			{
				Document dAux = src.getDocument( props.getProperty( "InserirComChaves" ) );
				urlNovo = defaultLink + props.getProperty( "InserirTrans" ) + Default.getFieldsUrl( dAux, new Vector( getKeysDocument( dAux ) ) );
				urlNovo = Formatter.replace( urlNovo, " ", "%20" );
				urlNovo = escapeHref( Default.getCheckSumURL(request, urlNovo) )+"\"><img border=\"0\" src=\"images/new.gif";
				retorno += "\n<a href=\"" + urlNovo + "\"></a>";
			}
			else {
				urlNovo = defaultLink + props.getProperty( "InserirTrans" );
				retorno += "\n<a href=\"" + escapeHref( Default.getCheckSumURL(request, urlNovo) ) + "\"><img border=\"0\" src=\"images/new.gif\"></a>";
			}
		}
		retorno +="\n</td>\n"
			       +"<td width=\"0%\" nowrap valign=\"bottom\">";
		if( (props.getProperty( "ComNavegacao" ) != null) && doc.getOccursCount() > 0 )
		{
			retorno += getTituloNavegacao( src );
		}
		retorno += "\n</td>\n</tr>\n</table>";
		
		Vector keys = new Vector( getKeysDocument( doc ) );
		// Editable fields are the columns here, which sets this screen apart from getMantabHtml.
		Vector fields = new Vector( getEditableFields( doc ) );
		
		
		retorno += getTable( request, doc, props, defaultLink, sortLink, keys, fields );
		
		retorno += "<br>";
	
		if( props.getProperty( "ExcluirVariosTrans" ) != null )
		{
			retorno += "\n<input type=\"checkbox\" name=\"All\" onClick=\"selectAll( this.checked == true );\"><a href=\"javascript:document.formMantab.All.checked = !document.formMantab.All.checked;selectAll( document.formMantab.All.checked == true );\" onMouseOver=\"window.status='Selecionar todos os itens';return true;\" onMouseOut=\"window.status='';return true;\"><font class=\"fontLabel\">Selecionar Todos</font></a><br>\n" +
							"<input type=\"submit\" value=\"Excluir itens selecionados\">\n" +
					           "</form>";  
		}

		// RedirectTrans adds a button, labeled by RedirectButtonLabel or "Redirecionar", that
		// loads the part of defaultLink before '?' with AppName and that transaction.
		if( props.getProperty( "RedirectTrans" ) != null )
		{
			String redirectButtonLabel = "Redirecionar";
			
			if( props.getProperty( "RedirectButtonLabel" ) != null )
			{
				redirectButtonLabel = props.getProperty( "RedirectButtonLabel" );
			}
			retorno += "\n<input type=\"button\" class=\"button\" value=\"" + redirectButtonLabel + "\" onClick=\"window.location= '"  + escapeJs( Default.getCheckSumURL(request, defaultLink.substring(0, defaultLink.indexOf( "?" ) ) + "?AppName=" + appName + "&TransId=" + props.getProperty( "RedirectTrans" )) ) + "'\">";  
		}
		
		if( props.getProperty( "OkTrans" ) != null )
		{
			String okButtonLabel = "  OK  ";
			
			if( props.getProperty( "OkButtonLabel" ) != null )
			{
				okButtonLabel = props.getProperty( "OkButtonLabel" );
			}
			
			// In submit mode the Ok button submits the enclosing form; otherwise it navigates with
			// Option=process added to the link.
			if( props.getProperty( "OkTrans" ).equalsIgnoreCase("submit") )
			{
					retorno += "\n<input type=\"submit\" class=\"button\" value=\"" + okButtonLabel + "\">";
			}
			else
			{	
				retorno += "\n<input type=\"button\" class=\"button\" value=\"" + okButtonLabel + "\" onClick=\"window.location= '"  + escapeJs( Default.getCheckSumURL(request, defaultLink.substring(0, defaultLink.indexOf( "?" ) ) + "?AppName=" + appName + "&Option=process&TransId=" + props.getProperty( "OkTrans" )) ) + "'\">";  
			}
		}

		if( props.getProperty( "CancelarTrans" ) != null )
		{
			retorno += "\n<input type=\"button\" class=\"button\" value=\"Cancelar\" onClick=\"window.location= '"  + escapeJs( Default.getCheckSumURL(request, defaultLink.substring(0, defaultLink.indexOf( "?" ) ) + "?AppName=" + appName + "&TransId=" + props.getProperty( "CancelarTrans" )) ) + "'\">";  
		}

		if(props.getProperty( "ComNavegacao" ) != null )
		{
			retorno += getBarraNavegacao( request, src, sortLink );
		}
                if( doc.getProperty( "HasBorder", "false" ).equals( "true" ) )
		{
                retorno += "    </td>\n" +
                           "  </tr>\n" +
                           "</table>\n";
		}
		if( props.getProperty( "OkTrans" ) != null && props.getProperty( "OkTrans" ).equalsIgnoreCase("submit") )
		{
			retorno += "</form>";
		}
		return retorno;
	}
	/**
	 * Convenience overloads that fill in no width (-1), no forced alignment (null) and the _self
	 * target.
	 */
	public static String getTableColumns( HttpServletRequest request, Document doc, Collection fields, String link, boolean withLink ) throws Exception
	{
		return getTableColumns( request, doc, fields, link, withLink, -1, null, "_self" );
	}

	public static String getTableColumns( HttpServletRequest request, Document doc, Collection fields, String link, boolean withLink, int percentage, String align ) throws Exception
	{
		return getTableColumns( request, doc, fields, link, withLink, percentage, align, "_self" );
	}

	public static String getTableColumns( HttpServletRequest request, Document doc, Collection fields, String link, boolean withLink, String target ) throws Exception
	{
		return getTableColumns( request, doc, fields, link, withLink, -1, null, target );
	}

	/**
	 * Maps every field name to the same link and delegates to the Hashtable overload; link must
	 * not be null, since Hashtable rejects null values.
	 */
	public static String getTableColumns( HttpServletRequest request, Document doc, Collection fields, String link, boolean withLink, int percentage, String align, String target ) throws Exception
	{
		Hashtable links = new Hashtable();
		Iterator iFields = fields.iterator();
		while( iFields.hasNext() )
		{
			FieldEx field = (FieldEx)iFields.next();
			links.put( field.getName(), link );
		}
		return getTableColumns( request, doc, fields, links, withLink, percentage, align, target );
	}

	/**
	 * Emits one cell per entry of fields, taking only the name from each entry and the value and
	 * properties from the field of that name in doc, so every name must exist in doc. A cell is
	 * linked only when withLink is true and the field's TemLink property is non-blank; the link is
	 * looked up by field name, then under "All".
	 */
	public static String getTableColumns( HttpServletRequest request, Document doc, Collection fields, Hashtable links, boolean withLink, int percentage, String align, String target ) throws Exception
	{
		String retorno = new String();

		String fieldName, temLink, nowrap, link;
		FieldEx field;
		
		String inicioLink, fimLink;

		Iterator iFields = fields.iterator();
		while( iFields.hasNext() )
		{
			FieldEx aux = (FieldEx)iFields.next();
			fieldName = aux.getName();
			
			field = (FieldEx)doc.getField( fieldName );
			
			temLink = field.getProperty( "TemLink" );
			nowrap = field.getProperty( "NoWrap" );

			inicioLink = "";
			fimLink = "";
			if( withLink && (temLink != null) && !temLink.trim().equals("") )
			{
				link = (String)links.get( fieldName );
				if( (link == null) || ( link = link.trim() ).equals( "" ) )
				{
					link = (String)links.get( "All" );
				}
	
				if( (link != null) && !( link = link.trim() ).equals( "" ) )
				{
					// Links containing "javascript" are used as they are; others get spaces
					// encoded as %20 and go through getCheckSumURL.
					if( link.indexOf( "javascript" ) < 0 )
					{
						link = Formatter.replace( link, " ", "%20" );
						link = Default.getCheckSumURL(request, link);
					}
					inicioLink = "<a target=\"" + target + "\" class=\"trLink\" href=\"" + escapeHref( link ) + "\">";
					fimLink = "</a>";
				}
			}
			
			
			retorno += "\n<td";

			if( nowrap != null )
			{
				retorno += " nowrap";
			}
			// An explicit align wins, otherwise NumberView fields are right-aligned; a negative
			// percentage omits the width attribute.
			if( align != null )
			{
				retorno += " align=\"" + align + "\"";
			}
			else if (field.getViewName().equalsIgnoreCase("NumberView"))
			{
				retorno += " align=\"right\"";
			}
			if( percentage >= 0 )
			{
				retorno += " width=\"" + percentage + "%\"";
			}
			retorno += "><font class=\"fontValue\">" + inicioLink + field.toString() + fimLink + "&nbsp;" + "</font></td>";
		}
		
		return retorno;
	}

	/**
	 * Escapes the five HTML-special characters for text and attribute values; String.valueOf turns
	 * null into the text "null".
	 */
	private static String escapeHtml( Object valor )
	{
		String texto = String.valueOf( valor );
		StringBuffer sb = new StringBuffer( texto.length() );
		for( int i = 0; i < texto.length(); i++ )
		{
			char c = texto.charAt( i );
			switch( c )
			{
				case '&': sb.append( "&amp;" ); break;
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '"': sb.append( "&quot;" ); break;
				case '\'': sb.append( "&#39;" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}

	/** Escapa o link para um atributo href entre aspas; o & entre os parâmetros fica como está. */
	private static String escapeHref( String link )
	{
		// A null link throws NullPointerException because replace is called on it.
		return link.replace( "\"", "&quot;" ).replace( "'", "&#39;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
	}

	/** Escapa o texto para uma string JavaScript entre apóstrofos dentro de um atributo entre aspas. */
	private static String escapeJs( String texto )
	{
		// Backslashes are doubled before apostrophes get one, otherwise the added backslashes
		// would be doubled too. The result then goes through escapeHref, so "it's" becomes "it\'s"
		// and then "it\&#39;s", which the browser decodes back to it\'s inside the JavaScript
		// string.
		return escapeHref( texto.replace( "\\", "\\\\" ).replace( "'", "\\'" ) );
	}

	public static Collection getKeysDocument( Document doc ) throws Exception
	{
		return getKeysDocument( doc, true );
	}
	
	public static Collection getKeysDocument( Document doc, boolean deep ) throws Exception
	{
		return getKeysDocument( doc, deep, "Chave" );
	}

	/**
	 * Collects, in document order, the fields whose given property (Chave by default, with deep
	 * true) is non-blank; deep is passed to doc.getFields.
	 */
	public static Collection getKeysDocument( Document doc, boolean deep, String property ) throws Exception
	{
		List fields = doc.getFields( deep );
		int count = fields.size();
		Field field = null;
		Vector keys = new Vector();
		String prop;
		for( int i = 0; i < count; i++ )
		{
			field = (Field)fields.get( i );
			prop = field.getProperty( property );
			if( (prop != null) && !prop.trim().equals("") )
			{
				keys.add( field );
			}
		}
		return keys;
	}

	public static Collection getVisibleFields( DocumentEx doc ) throws Exception
	{
		return getVisibleFields( doc, true );
	}
	
	public static Collection getVisibleFields( Document doc ) throws Exception
	{
		return getVisibleFields( doc, true );
	}
	
	/**
	 * Keeps the fields whose isVisible is true, in document order; the one-argument overloads pass
	 * deep as true.
	 */
	public static Collection getVisibleFields( Document doc, boolean deep ) throws Exception
	{
		List fields = doc.getFields( deep );
		int count = fields.size();
		Field field = null;
		Vector visibles = new Vector();
		for( int i = 0; i < count; i++ )
		{
			field = (Field)fields.get( i );
			if( field.isVisible() )
			{
				visibles.add( field );
			}
		}
		return visibles;
	}

	public static Collection getEditableFields( DocumentEx doc ) throws Exception
	{
		return getEditableFields( doc, true );
	}
	
	public static Collection getEditableFields( Document doc ) throws Exception
	{
		return getEditableFields( doc, true );
	}
	
	/**
	 * Same filter using isEditable; getMantabSourceHtml uses it to choose its columns.
	 */
	public static Collection getEditableFields( Document doc, boolean deep ) throws Exception
	{
		List fields = doc.getFields( deep );
		int count = fields.size();
		Field field = null;
		Vector editables = new Vector();
		for( int i = 0; i < count; i++ )
		{
			field = (Field)fields.get( i );
			if( field.isEditable() )
			{
				editables.add( field );
			}
		}
		return editables;
	}
}
