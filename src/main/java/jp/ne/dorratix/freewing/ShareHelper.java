/*
 * Builds and launches a send chooser carrying an address, a subject, text and an optional
 * attachment. When a bitmap is given, it is written as a JPEG under shared storage and replaces
 * any file name passed in; otherwise the given path, if any, is attached. The attachment's MIME
 * type is picked from its file name.
 */
package jp.ne.dorratix.freewing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareHelper {
	/**
	 * Month, day, hour, minute and second digits with no year, so two shares in the same second
	 * reuse one file name.
	 */
	private static final SimpleDateFormat fileDateFormat = new SimpleDateFormat("MMddHHmmss");

	public static boolean shareContent(Context context, String mail_addr, String mail_subject, String txt, Bitmap bigImg, String fname) {
		OutputStream writer = null;
		ByteArrayOutputStream bytes = null;
		try {
			if (bigImg != null) {
				String name = "send_" + fileDateFormat.format(new Date()) + ".jpg";
				// Target directory is the storage path, then "00_tmp", then the package name. If
				// it can't be made, opening the file throws and the outer catch skips sharing.
				String base = StorageUtils.getStoragePath() + File.separator + "00_tmp" + File.separator + context.getPackageName();
				bytes = new ByteArrayOutputStream();
				bigImg.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
				bytes.flush();
				if (!StorageUtils.ensureDirectory(base)) {
				}
				fname = base + File.separator + name;
				writer = new FileOutputStream(fname);
				writer.write(bytes.toByteArray());
				writer.flush();
			} else {
				if (fname == null) {
					fname = "";
				}
			}
			Intent intent = new Intent(Intent.ACTION_SEND); 
			if (mail_addr != null) {
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mail_addr });
			}
			if (mail_subject != null) {
				intent.putExtra(Intent.EXTRA_SUBJECT, mail_subject);
			}
			// The text goes under both the SMS body key and EXTRA_TEXT so that either kind of app
			// can pick it up.
			if (txt != null) {
				/* SMS body */
				intent.putExtra("sms_body", txt);
				/* Mail body */
				intent.putExtra(Intent.EXTRA_TEXT, txt);
			}
			// The type comes from the first listed extension found anywhere in the name, so
			// "a.jpg.txt" is sent as image/jpeg; with no attachment, it is text/plain.
			if (!fname.equals("")) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fname)));
				if (fname.indexOf(".jpg") != -1) {
					intent.setType("image/jpeg");
				} else if (fname.indexOf(".png") != -1) {
					intent.setType("image/png");
				} else if (fname.indexOf(".gif") != -1) {
					intent.setType("image/gif");
				} else if (fname.indexOf(".mp3") != -1) {
					intent.setType("audio/mp3");
				} else if (fname.indexOf(".txt") != -1) {
					intent.setType("text/plain");
				} else {
					intent.setType("application/octet-stream");
				}
			} else {
				intent.setType("text/plain");
			}


			try {
				// If no app can handle the chooser, the error is ignored.
				context.startActivity(Intent.createChooser(intent, null));
			} catch (ActivityNotFoundException e) {
			}
		} catch (Exception ex) {
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
				if (bytes != null) {
					bytes.close();
				}
			} catch (Exception ex2) {
			}
		}
		// Returns true in every case, including when writing or launching failed.
		return true;
	}
}
