package br.gov.se.sefaz.util;

/**
 * Implementação de Debugger.
 */
public class Debugger extends br.com.infonet.security.util.Debugger 
{

}
