/*
 * The first call writes a random UUID string to a private file, and every call reads that file
 * back whole. The id therefore stays the same while the file exists. Synchronized so two threads
 * cannot both create it.
 */
package com.talleria.connect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import android.content.Context;

/**
 * A random id written once per install and read back afterwards.
 */
public class Installation {

	private static final String FILE = "INSTALLATION";

	public static synchronized String id(Context context) {
		File f = new File(context.getFilesDir(), FILE);
		try {
			if (!f.exists()) {
				FileOutputStream out = new FileOutputStream(f);
				out.write(UUID.randomUUID().toString().getBytes());
				out.close();
			}
			FileInputStream in = new FileInputStream(f);
			byte[] bytes = new byte[(int) f.length()];
			in.read(bytes);
			in.close();
			return new String(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
