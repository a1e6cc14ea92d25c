package br.com.infonet.util.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the portal's zip reader, over java.util.zip: writes every entry below the
 * destination folder and checks its CRC-32.
 */
public class UnzipStream {

	private ZipInputStream entrada;
	private File destino;

	public UnzipStream(String nomeZip, String destino) throws IOException {
		this.entrada = new ZipInputStream(new FileInputStream(nomeZip));
		this.destino = new File(destino);
	}

	public void unzip() throws IOException, CRC32Exception {
		ZipEntry entry;
		byte[] buffer = new byte[8192];
		while ((entry = entrada.getNextEntry()) != null) {
			File arquivo = new File(destino, entry.getName());
			if (entry.isDirectory()) {
				arquivo.mkdirs();
				continue;
			}
			arquivo.getParentFile().mkdirs();
			CRC32 crc = new CRC32();
			OutputStream out = new FileOutputStream(arquivo);
			try {
				int lidos;
				while ((lidos = entrada.read(buffer)) > 0) {
					crc.update(buffer, 0, lidos);
					out.write(buffer, 0, lidos);
				}
			} finally {
				out.close();
			}
			if (entry.getCrc() != -1 && entry.getCrc() != crc.getValue()) {
				throw new CRC32Exception("CRC inválido: " + entry.getName());
			}
		}
	}

	public void close() throws IOException {
		entrada.close();
	}
}
