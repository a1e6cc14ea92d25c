/*
 * Serializable base class whose toString returns what ToStringer builds from the instance.
 */
package br.gov.se.sefaz.util;

import java.io.Serializable;

public class Base implements Serializable {
	
	 @Override
	 public String toString() {
		 return new ToStringer(this).toString();
	 }
	 
}
