/*
 * Writes the listed files into one zip archive at zipFile, each as a flat entry named after the
 * part of its path that follows the last "/". Missing, unreadable or empty files are skipped. On
 * an I/O error the method returns quietly, leaving whatever was already written.
 */
package com.lanverio.mao.device;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileZipper {

	public FileZipper() {
	}

	public static void zipFiles(String srcFiles[], String zipFile) {
		FileOutputStream fosOutStream;
		ZipOutputStream zipOutStream = null;
		byte[] data;

		try {
			fosOutStream = new FileOutputStream(zipFile);
			zipOutStream = new ZipOutputStream(new BufferedOutputStream(fosOutStream));

			data = new byte[2048];
			for (int iIndx = 0; iIndx < srcFiles.length; iIndx++) {
				File file = new File(srcFiles[iIndx]);
				if (file.exists() == false) {
					continue;
				}
				if (file.canRead() == false) {
					continue;
				}
				long fileSize = file.length();
				if (0 >= fileSize) {
					continue;
				}

				FileInputStream fisInStream = new FileInputStream(srcFiles[iIndx]);
				BufferedInputStream biStream = new BufferedInputStream(fisInStream, data.length);
				try {
					// Two sources with the same file name give duplicate entry names, and
					// putNextEntry then throws ZipException, which the IOException catch absorbs.
					ZipEntry cEntry = new ZipEntry(srcFiles[iIndx].substring(srcFiles[iIndx].lastIndexOf("/") + 1));
					zipOutStream.putNextEntry(cEntry);

					// Copies the file in 2048-byte chunks until read returns -1.
					for (int iCnt = 0; (iCnt = biStream.read(data, 0, 2048)) != -1;) {
						zipOutStream.write(data, 0, iCnt);
					}
				} finally {
					biStream.close();
				}
			}
			zipOutStream.close();
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		} finally {
			if (zipOutStream != null) {
				try {
					// Covers the early-exit paths; closing a stream that is already closed does no
					// harm here.
					zipOutStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
