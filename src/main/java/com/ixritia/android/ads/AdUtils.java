/*
 * Static helpers for the ad views: bitmap scaling and download, text measuring and truncation by
 * display width, averaging of two '#RRGGBB' colours, and a connectivity check. Downloads send the
 * same device headers as the ad request.
 */
package com.ixritia.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdUtils {

    /*
     * Bitmap scale
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int srcX, int srcY, int destX, int destY) {

        // Scale factors are dest/src per axis; a 76x76 icon with a 38x38 target gives 0.5 on both.
        Matrix m = new Matrix();
        m.postScale((float) destX / (float) srcX, (float) destY / (float) srcY);

        return Bitmap.createBitmap(bitmap, 0, 0, srcX, srcY, m, true);

    }

    /*
     * download bitmap
     */
    public static Bitmap downloadBitmap(final String urlString) {

        // Returns null when the URL is malformed, the connection fails or BitmapFactory cannot
        // decode the stream.
        Bitmap bitmap = null;
        HttpURLConnection httpURLConnection = null;
        URL url = null;

        try {

            url = new URL(urlString);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return bitmap;
        }

        try {

            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.addRequestProperty("yichaadv-uid", DeviceInfo.getUid());
            httpURLConnection.addRequestProperty("yichaadv-sys", DeviceInfo.getSystem());
            httpURLConnection.addRequestProperty("yichaadv-appid", DeviceInfo.getAppId());
            httpURLConnection.addRequestProperty("yichaadv-model", DeviceInfo.getModel());
            httpURLConnection.addRequestProperty("yichaadv-osver", DeviceInfo.getOsVersion());
            httpURLConnection.addRequestProperty("yichaadv-sdkver", DeviceInfo.getSdkVersion());

            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            InputStream is = httpURLConnection.getInputStream();

            bitmap = BitmapFactory.decodeStream(is);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return bitmap;
    }

    /*
     * Truncate text to width
     */
    public static String truncateToWidth(final String text, final int start, final int maxWidth) {

        // Returns the longest run from start whose total width stays within maxWidth; for "abあc"
        // with start 0 and max 3, the widths go 1, 2, 4, so "ab" is returned.
        if (text.length() == 0) {
            return text;
        }

        int i = 0;
        int width = 0;
        int t = text.length();
        StringBuilder sb = new StringBuilder();
        char c;

        for (i = start; i < t; i++) {
            c = text.charAt(i);
            if (isSingleWidth(c)) {
                width++;
            } else {
                width += 2;
            }
            if (width > maxWidth) {
                break;
            }
            sb.append(c);
        }

        return sb.toString();
    }

    /*
     * Blend colors
     */
    public static String blendColors(final String color1, final String color2) {
        // Averages each channel of two '#RRGGBB' strings, which need at least seven characters;
        // black and white give (0 + 255)/2 = 127, so "#7f7f7f".
        String retCol = "#";

        String r1 = color1.substring(1,3);
        String g1 = color1.substring(3,5);
        String b1 = color1.substring(5,7);
        String r2 = color2.substring(1,3);
        String g2 = color2.substring(3,5);
        String b2 = color2.substring(5,7);

        int r = (Integer.parseInt(r1, 16) + Integer.parseInt(r2, 16)) / 2;
        int g = (Integer.parseInt(g1, 16) + Integer.parseInt(g2, 16)) / 2;
        int b = (Integer.parseInt(b1, 16) + Integer.parseInt(b2, 16)) / 2;

        // ORing into 0xFFFFFF00 forces an 8-digit hex string, so substring(6) always yields two
        // digits; r = 5 gives "ffffff05" and then "05".
        String sr = Integer.toHexString(0xFFFFFF00 | (r & 0xFF)).substring(6);
        String sg = Integer.toHexString(0xFFFFFF00 | (g & 0xFF)).substring(6);
        String sb = Integer.toHexString(0xFFFFFF00 | (b & 0xFF)).substring(6);

        return retCol + sr + sg + sb;
    }

    /*
     * Is single width 
     */
    public static boolean isSingleWidth(final char ch) {
        // True for printable ASCII from space to tilde and for the halfwidth katakana range U+FF61
        // to U+FF9F; every other char counts as double width.
        return ' ' <= ch && ch <= '~' || '\uff61' <= ch && ch <= '\uff9f';
    }

    /*
     * Is network connected
     */
    public static boolean isNetworkConnected(final Context context) {

        final boolean bNetworkConnected;
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network the result is false rather than a call on null.
        if (connectivityManager.getActiveNetworkInfo() != null) {
            bNetworkConnected = connectivityManager.getActiveNetworkInfo().isConnected();
        } else {
            bNetworkConnected = false;
        }

        return bNetworkConnected;
    }

    /*
     * Get display width
     */
    public static int displayWidth(final String text) {
        // Adds 1 for each single-width char and 2 for any other char, so "aあ" measures 3 and an
        // empty string 0.
        int result = 0;
        
        if (text.length() == 0) {
            return result;
        }

        int i = 0;
        int t = text.length();

        for (i = 0; i < t; i++) {
            if (isSingleWidth(text.charAt(i))) {
                result += 1;
            } else {
                result += 2;
            }
        }

        return result;
    }
}
