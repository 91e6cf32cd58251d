/*
 * Path helpers for shared storage, used when writing shared files.
 */
package jp.ne.dorratix.freewing;

import android.os.Environment;

import java.io.File;

public class StorageUtils {

	public static String getStoragePath() {
			String path = Environment.getExternalStorageDirectory().getPath();

			// An existing "sd" subdirectory under external storage is preferred over the storage
			// root.
			File file = new File(path + "/" + "sd");
			if ((file.exists()) && (file.isDirectory())) {
				path = path + "/" + "sd";
			}
			return path;
	}

	public static boolean ensureDirectory(String path) {
		File dir = new File(path);

		// True when the path already exists, even as a plain file, or when mkdirs created it.
		if (!dir.exists()) {
			return dir.mkdirs();
		} else {
			return true;
		}
	}
}
