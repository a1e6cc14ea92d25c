/*
 * Accepts only regular files, leaving directories out of filtered listings.
 */
package br.gov.se.sefaz.util;

import java.io.File;
import java.io.FileFilter;

public class ArquivoFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.isFile();
	}

}
