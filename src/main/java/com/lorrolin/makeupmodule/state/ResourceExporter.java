/*
 * Copies a raw resource into a private app directory and returns the copy's absolute path. The
 * file name is taken from the resource's own string value, and any I/O failure is logged and
 * rethrown as an unchecked exception.
 */
package com.lorrolin.makeupmodule.state;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceExporter {
	private static final String TAG = ConstantsHolder.class.getSimpleName();
	
	public static String exportResource(Context context, int resId, String folderName) {
		// extract resource path as file name
		String resName = context.getResources().getString(resId);
		// Keeps only the text after the last slash, e.g. "a/b.dat" gives "b.dat"; with no slash
		// lastIndexOf returns -1, so the whole string is used.
		String outFileName = resName.substring(resName.lastIndexOf("/")+1);
		try {
			InputStream is = context.getResources().openRawResource(resId);
			File cacheDir = context.getDir(folderName, Context.MODE_PRIVATE);

			File outFile = new File(cacheDir, outFileName);
			FileOutputStream fos = new FileOutputStream(outFile);
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			is.close();
			fos.close();
			return outFile.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "failed to export resource", e);
			throw new RuntimeException("failed to export resource");
		}
	}	
}
