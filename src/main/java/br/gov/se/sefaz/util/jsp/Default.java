/*
 * Builds URLs and query strings for JSP pages out of request parameters, session data and the
 * fields of a Document held by a Viewer's Transaction. The getDefaultLink overloads fill a
 * Properties set and hand it to the Properties version, which starts from the request URI or the
 * viewer's result URL and appends UrlAdicional, nested RedirectUrl and CancelUrl values, AppName
 * and TransId. Those nested URLs come from getCancelRedirectUrl and getUrl, which rebuild the
 * current request's URL with field values from getFieldsUrl. The getParam, getParams and
 * removeParam helpers parse and edit "name=value" strings joined by a limit character, "&" by
 * default.
 */
package br.gov.se.sefaz.util.jsp;

import br.com.infonet.system.Document;
import br.com.infonet.system.Field;
import br.com.infonet.system.FieldEx;
import br.com.infonet.system.Transaction;
import br.com.infonet.view.html.Viewer;
import br.gov.se.sefaz.util.Util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Default {

    /**
     * Reads the "UserId" session attribute and passes it to Util with the session id;
     * getSession(true) creates a session when none exists, so both calls return the same one.
     */
    public static String getCheckSumURL( HttpServletRequest req, String url ) {
        HttpSession session = req.getSession( true );
        String cpf = (String) session.getAttribute( "UserId" );

        return Util.getCheckSumURL( req.getSession( true ).getId(), url, cpf );
    }

    /**
     * Same as getCheckSumURL but for a token; the no-argument getSession() also creates a session
     * when none exists.
     */
    public static String getCheckSumToken( HttpServletRequest req,
        String url ) {
        HttpSession session = req.getSession( );
        String cpf = (String) session.getAttribute( "UserId" );

        return Util.getCheckSumToken( session.getId( ), url, cpf );
    }

    /**
     * Only the names of the FieldEx elements in keys are used; each value comes from the
     * document's field of that name. Names missing from doc are skipped, so the result is empty or
     * starts with "&", e.g. "&cpf=123&ano=2".
     */
    public static String getFieldsUrl( Document doc, Collection keys )
             throws Exception {
        String retorno = "";
        String name = "";
        FieldEx field = null;
        Iterator iKeys = keys.iterator( );
        while ( iKeys.hasNext( ) ) {
            field = (FieldEx) iKeys.next( );
            name = field.getName( );
            field = (FieldEx) doc.getField( name );
            if ( field != null )
                retorno += "&" + name + "=" + field.getObject( );
        }
        return retorno;
    }

    /**
     * Collects "&name=value" pairs for the document's fields, with deep passed to doc.getFields,
     * preferring the live request parameter over the stored document value.
     */
    public static String getFieldsUrl( HttpServletRequest request,
        Document doc, boolean deep ) throws Exception {
        List fieldsDoc = doc.getFields( deep );
        int size = fieldsDoc.size();
        Field field = null;
        String chave = null;
        String retorno = "";
        String name = "";
        String value = "";
        Object obj = null;
        for ( int i = 0; i < size; i++ ) {
            field = (Field) fieldsDoc.get( i );
            name = field.getName( );
            value = "";
            obj = null;
            chave = field.getProperty("Chave", "Sim");
            // The condition reduces to editable or required; of those, only fields whose "Chave"
            // property (default "Sim") equals "Não" in any case are left out.
            if ( ( field.isEditable() ) || !field.isEditable() && field.isRequired() ) {
                if (!chave.equalsIgnoreCase("Não")) {
                    value = request.getParameter( name );
                    // A missing parameter or the literal text "null" falls back to the document
                    // object; a pair whose final value is null or empty is dropped.
                    if ( value == null || value.equals( "null" ) ) {
                        obj = doc.getObject( name );
                        if ( obj != null )
                            value = obj.toString( );
                    }
                    if ( value != null && !value.equals( "" ) )
                        retorno += "&" + name + "=" + value;
                }
            }
        }
        return retorno;
    }

    /**
     * ActionTrans "false" makes the link point back at the request URI. When AppName is absent,
     * String.valueOf stores the text "null".
     */
    public static String getDefaultLink( HttpServletRequest request, Viewer viewer )
    throws Exception {
	Properties props = new Properties();
	props.setProperty( "ActionTrans", "false" );
	props.setProperty( "WithAppName", "true" );
	props.setProperty( "AppName", String.valueOf(request.getParameter( "AppName" )) );
	props.setProperty( "WithTransId", "true" );
	return getDefaultLink( request, viewer, props );
    }

    public static String getDefaultLink( HttpServletRequest request,
        Viewer viewer, boolean actionTrans ) throws Exception {
        Properties props = new Properties( );
        props.setProperty( "ActionTrans", String.valueOf( actionTrans ) );
	props.setProperty( "WithAppName", "true" );
	props.setProperty( "AppName", String.valueOf(request.getParameter( "AppName" )) );
	props.setProperty( "WithTransId", "true" );
        return getDefaultLink( request, viewer, props );
    }

    public static String getDefaultLink( HttpServletRequest request,
        Viewer viewer, Properties propsLink ) throws Exception {
        // The viewer's result URL replaces the request URI unless ActionTrans is given and is
        // anything but "true".
        String defaultLink = request.getRequestURI( ), actionTrans = propsLink
            .getProperty( "ActionTrans" );
        if ( actionTrans == null || actionTrans.equals( "true" ) )
            defaultLink = viewer.getResultUrl( );
        // Each later segment tests endsWith("?") so the first appended pair gets no "&".
        defaultLink += "?";

        Transaction trans = viewer.getTransaction( );
        Document doc = trans.getSource( );
        Properties props = trans.getProperties( );

        String urlAdicional = request.getParameter( "UrlAdicional" );
        // Semicolons in UrlAdicional separate pairs: "a=1;b=2" becomes
        // "?a=1&b=2&UrlAdicional=a=1;b=2", so the raw value is also carried on to the next
        // request.
        if ( urlAdicional != null && !( urlAdicional = urlAdicional.trim( ) ).equals( "" ) && !urlAdicional.equals( "null" ) )
            defaultLink += ( ( !defaultLink.endsWith( "?" ) ) ? "&" : "" ) + urlAdicional.replace( ';', '&' ) +
            "&UrlAdicional=" + urlAdicional;

        String redirectUrl = props.getProperty( "RedirectUrl" ),
            cancelUrl = props.getProperty( "CancelUrl" ), url;
        // Added unless the transaction sets RedirectUrl to "false". Its "&" become ";" so the
        // nested URL stays one parameter, and any CancelUrl inside it is removed so the two nested
        // URLs are not carried inside each other.
        if ( redirectUrl == null || !redirectUrl.equalsIgnoreCase( "false" ) ) {
            url = getCancelRedirectUrl( "RedirectUrl", doc, request,
                props.getProperty( "OverwriteRedirectUrl", "true" ).equalsIgnoreCase( "true" ) );
            defaultLink += ( ( !defaultLink.endsWith( "?" ) ) ? "&" : "" ) +
                "RedirectUrl=" + removeParam( url, "CancelUrl" ).replace( '&', ';' );
        }
        if ( cancelUrl == null || !cancelUrl.equalsIgnoreCase( "false" ) ) {
            url = getCancelRedirectUrl( "CancelUrl", doc, request,
                props.getProperty( "OverwriteCancelUrl", "true" ).equalsIgnoreCase( "true" ) );
            defaultLink += ( ( !defaultLink.endsWith( "?" ) ) ? "&" : "" ) +
                "CancelUrl=" + removeParam( url, "RedirectUrl" ).replace( '&', ';' );
        }

	// Only the presence of WithAppName counts; if AppName is unset, string concatenation writes
	// "null".
	if ( propsLink.getProperty( "WithAppName" ) != null )
            defaultLink += ( ( !defaultLink.endsWith( "?" ) ) ? "&" : "" ) + "AppName=" + propsLink.getProperty( "AppName" );

	// The overloads above never set TransId, so their links end with an empty "TransId=".
	if ( propsLink.getProperty( "WithTransId" ) != null ) {
            defaultLink += ( ( !defaultLink.endsWith( "?" ) ) ? "&" : "" ) + "TransId=";
            String transId = propsLink.getProperty( "TransId" );
            if ( transId != null )
                defaultLink += transId;
        }

        return defaultLink;
    }

    /**
     * With overWrite, a non-blank incoming op parameter is appended as "&op=value" unless the
     * built URL already contains that parameter.
     */
    public static String getCancelRedirectUrl( String op, Document doc,
        HttpServletRequest request, boolean overWrite ) throws Exception {
        String url = getUrl(op, doc, request, overWrite), auxUrl;
        if ( overWrite ) {
            auxUrl = request.getParameter( op );
            if ( auxUrl != null && !( auxUrl = auxUrl.trim( ) ).equals( "" ) && !auxUrl.equals( "null" ) && url.indexOf( "&" + op + "=" ) < 0 )
                url += "&" + op + "=" + auxUrl;
        }
        return url;
    }

    public static Collection getParams( String source ) throws Exception {
        return getParams( source, null, null );
    }

    /**
     * Returns parameter names in order. Only the first character of separator and limit is used.
     * E.g. "a=1&b=2" gives ["a","b"]. The loop ends when no separator follows or one sits at
     * position 0.
     */
    public static Collection getParams( String source, String separator,
        String limit ) throws Exception {
        Vector params = new Vector( );
        if ( source == null || ( source = source.trim( ) ).equals( "" ) || source.equals( "null" ) )
            return params;
        int pos = -1, ant = 0;
        String sep = "=", lim = "&";
        if ( separator != null )
            sep = String.valueOf(separator.charAt(0));
        if ( limit != null )
            lim = String.valueOf(limit.charAt(0));
        while ( ( pos = source.indexOf( sep, ant ) ) > 0 ) {
            params.add( source.substring( ant, pos ) );
            ant = source.indexOf( lim, pos );
            if ( ant > 0 )
                ant++;
            else
                ant = source.length( );
        }
        return params;
    }

    public static String getParam( String source, String param )
             throws Exception {
        return getParam( source, param, null, null );
    }

    /**
     * Prefixing the limit lets the first pair match "&name=" like the others. E.g. "x=1&y=2" with
     * param "y" becomes "&x=1&y=2" and returns "2". Returns null when the name is absent and ""
     * for "y=".
     */
    public static String getParam( String source, String param,
        String separator, String limit ) throws Exception {
        String retorno = null;
        if ( param == null || source == null || ( source = source.trim( ) ).equals( "" ) || source.equals( "null" ) )
            return retorno;
        int ini = -1, fim = -1;
        String sep = "=", lim = "&";
        if ( separator != null )
            sep = String.valueOf(separator.charAt(0));
        if ( limit != null )
            lim = String.valueOf(limit.charAt(0));
        source = lim + source;
        ini = source.indexOf( lim + param + sep );
        if ( ini >= 0 ) {
            // Moves from the match start to the separator just after the name, so the value starts
            // one character later.
            ini = source.indexOf( sep, ini );
            if ( ini >= 0 ) {
                fim = -1;
                fim = source.indexOf( lim, ini );
                if ( fim < 0 )
                    retorno = source.substring( ini + 1 );
                else
                    retorno = source.substring( ini + 1, fim );
            }
        }
        return retorno;
    }

    public static String removeParam( String source, String param )
             throws Exception {
        return removeParam( source, param, null, null );
    }

    /**
     * Removes only the first occurrence of the parameter, which is why getUrl calls it in a loop.
     * E.g. "a=1&b=2&c=3" minus "b": "&a=1&b=2&c=3" has a match at 4 and the next "&" at 8, giving
     * "&a=1&" + "c=3", then "a=1&c=3". Removing the only pair leaves "".
     */
    public static String removeParam( String source, String param,
        String separator, String limit ) throws Exception {
        String sep = "=";
        if ( separator != null )
            sep = separator;
        String lim = "&";
        if ( limit != null )
            lim = limit;

        int ini = -1, fim = -1, pos = -1;
        String srcAux = lim + source;
        ini = srcAux.indexOf( lim + param + sep );
        if ( ini >= 0 ) {
            fim = srcAux.indexOf( lim, ini + 1 );
            if ( fim < 0 ) {
                if ( ini == 0 )
                    srcAux = "&";
                else
                    srcAux = srcAux.substring( 0, ini );
            } else {
                if ( ini == 0 )
                    srcAux = srcAux.substring( fim );
                else
                    srcAux = srcAux.substring( 0, ini + 1 ) + srcAux.substring( fim + 1 );
            }
        }
        // Collapses doubled "&" left by the cut, then drops the leading limit that was added
        // above.
        while ( ( pos = srcAux.indexOf( "&&" ) ) > -1 )
            srcAux = srcAux.replaceAll( "&&", "&" );
        return srcAux.substring( 1 );
    }

    public static String getUrl( String param, Document doc,
        HttpServletRequest request ) throws Exception {
        return getUrl( param, doc, request, false );
    }

    /**
     * For a repeated parameter, the value that appears last is the one used.
     */
    public static String getLastParameter( HttpServletRequest request, String param ) { 
	String[] values = request.getParameterValues( param ); 
	return ( values == null ) ? null : values[values.length - 1]; 
    }

    /**
     * Keeps the incoming param value unless it is blank, "null", or overWrite is set; otherwise
     * rebuilds a URL back to the current page.
     */
    public static String getUrl( String param, Document doc,
        HttpServletRequest request, boolean overWrite ) throws Exception {
        String retorno = request.getParameter( param );
        if ( retorno == null || ( retorno = retorno.trim( ) ).equals( "" ) || retorno.equalsIgnoreCase( "null" ) || overWrite ) {
            String requestUri = request.getRequestURI( ), requestQuery = request.getQueryString( ),
	    appName = getLastParameter( request, "AppName" ),
	    transId = getLastParameter( request, "TransId" );

	    // For GET and other non-POST requests, every AppName and TransId is stripped from the
	    // query and put back once at the front with their last values. A POST keeps only those
	    // two.
	    if ( !String.valueOf(request.getMethod( )).equalsIgnoreCase("POST") ) {

		while ( getParam( requestQuery, "AppName" ) != null )
		    requestQuery = removeParam( requestQuery, "AppName" );
		while ( getParam( requestQuery, "TransId" ) != null )
		    requestQuery = removeParam( requestQuery, "TransId" );
		requestQuery = "AppName=" + appName + "&TransId=" + transId + "&" + requestQuery;

	    } else {

		requestQuery = "AppName=" + appName + "&TransId=" + transId;

	    }
            String fieldsUrl = "";
            if ( doc != null )
                fieldsUrl = getFieldsUrl( request, doc, true );

            // Editable documents get "Option=Process" once, so following the URL resubmits the
            // form.
            if ( doc != null && doc.isEditable() && requestQuery.indexOf("Option=Process") < 0 )
               requestQuery += "&Option=Process";

            // Field pairs are appended only if the query lacks the first field's name, e.g.
            // "&cpf=1&x=2" checks for "cpf".
            if ( !fieldsUrl.equals( "" ) && requestQuery.indexOf( fieldsUrl.substring( 1, fieldsUrl.indexOf( "=" ) ) ) < 0 )
                requestQuery += fieldsUrl;

            retorno = requestUri + "?" + requestQuery;
            String urlAdd = request.getParameter( "UrlAdicional" );
            // Each UrlAdicional name is removed from the URL, then all of its pairs are appended
            // again with ";" turned into "&".
            if ( urlAdd != null && !urlAdd.trim().equals( "null" ) ) {
                Iterator iParams = getParams( urlAdd, null, ";" ).iterator( );
                while ( iParams.hasNext( ) )
                    retorno = removeParam( retorno, (String) iParams.next( ) );
                retorno += "&" + urlAdd.replace( ';', '&' );
            }
        }
        return retorno;
    }	

    /**
     * Returns the request parameter directly, so an absent parameter gives null.
     */
    public static String getParameter(HttpServletRequest request, String param) {
        return request.getParameter(param);
    }
}
