/*
 * Reads a whole file into a byte array, and throws FileNotFoundException when the path does not
 * exist.
 */
package com.tradplus.ads;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public  class FileUtils2 {


	public static byte[] readFileBytes(String path) throws IOException {

		File file = new File(path);

		if (!file.exists()) {

			throw new FileNotFoundException(path);

		}

		// The buffer is presized to the file length.
		ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());

		BufferedInputStream in = null;

		try {

			in = new BufferedInputStream(new FileInputStream(file));

			int buf_size = 1024;

			byte[] buffer = new byte[buf_size];

			int len = 0;

			// Copies up to 1024 bytes per read until read returns -1.
			while (-1 != (len = in.read(buffer, 0, buf_size))) {

				bos.write(buffer, 0, len);

			}

			return bos.toByteArray();

		}

		finally {

			// A failure to close is printed instead of thrown, so the bytes already read are still
			// returned.
			if (in != null) {

				try {

					in.close();

				} catch (IOException e) {

					e.printStackTrace();

				}

			}

			bos.close();

		}

	}





}
