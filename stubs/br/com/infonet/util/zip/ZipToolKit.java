package br.com.infonet.util.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the portal's zip helper: one file into one zip, under its bare name.
 */
public class ZipToolKit {

	public void zipFile(String arquivo, String nomeZip) throws IOException {
		ZipStream zip = new ZipStream(nomeZip);
		InputStream in = new FileInputStream(arquivo);
		try {
			zip.addFile(in, new File(arquivo).getName());
		} finally {
			in.close();
			zip.close();
		}
	}
}
