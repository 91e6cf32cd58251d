/*
 * Tests ShareHelper.shareContent against a bare Robolectric activity. Each call is expected to
 * start a chooser, and the shared helper unwraps the intent inside it so that the tests can check
 * its type and extras.
 */
package jp.ne.dorratix.freewing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Fails unless the next activity the test activity started is a chooser, then returns the
     * intent it wraps.
     */
    private Intent shared() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void textAloneGoesOutAsPlainText() {
        // With no image, the text goes out as text/plain, with the address as the first entry of
        // an EXTRA_EMAIL array and no stream.
        ShareHelper.shareContent(activity, "a@app.example", "Subject", "Body", null, null);
        Intent send = shared();
        assertEquals("text/plain", send.getType());
        assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("a@app.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void anImageIsWrittenAsJpegAndSentAsAStream() {
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Null address and subject are accepted; the bitmap is written as a non-empty file named
        // send_… under 00_tmp/<package name> in external storage, and its Uri is sent as the
        // stream.
        ShareHelper.shareContent(activity, null, null, "Look", image, null);
        Intent send = shared();
        assertEquals("image/jpeg", send.getType());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        File folder = new File(Environment.getExternalStorageDirectory(), "00_tmp/" + activity.getPackageName());
        assertEquals(folder, file.getParentFile());
        assertTrue(file.getName().startsWith("send_") && file.length() > 0);
    }
}
