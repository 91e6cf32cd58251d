/*
 * Checks the order of the three children that MascotWalkModule puts in widget35: a banner, a plain
 * View as divider, then another banner. Which banner comes first depends on the last digit of the
 * current second and on the phone's network and SIM country. Each case opens the screen, records
 * the digit it saw, and compares the children's classes with expected.
 */
package jp.ne.dorratix.freewing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.ixritia.android.ads.AdVision;

import java.util.Arrays;
import java.util.List;

import jp.Adlantis.Android.AdlantisView;
import jp.ne.dorratix.freewing.MascotWalkModule.MascotWalkModule;
import jp.ne.dorratix.freewing.TouhouProject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerOrderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static int secondDigit() {
        // Seconds since the epoch modulo 10; 1700000007123 ms gives 7.
        return (int) ((System.currentTimeMillis() / 1000) % 10);
    }

    /** The banners' classes in widget35, with the second digit that chose them. */
    private List<Object> bannersOnOpen() {
        // Opens the screen again until the digit is the same before and after, so the digit
        // recorded is the one the screen used.
        while (true) {
            int before = secondDigit();
            ViewGroup banners = Robolectric.setupActivity(MascotWalkModule.class).findViewById(R.id.widget35);
            if (before == secondDigit()) {
                return Arrays.asList(before, banners.getChildAt(0).getClass(),
                        banners.getChildAt(1).getClass(), banners.getChildAt(2).getClass());
            }
        }
    }

    /**
     * Digits from 0 to lastAdlantisDigit put AdlantisView first, the others put `other` first. The
     * middle child is a plain View.
     */
    private static List<Object> expected(int digit, int lastAdlantisDigit, Class<?> other, Class<?> afterDivider) {
        Class<?> first = digit <= lastAdlantisDigit ? AdlantisView.class : other;
        return Arrays.asList(digit, first, android.view.View.class, afterDivider);
    }

    @Test
    public void japaneseNetworkOrSimPutsAdVisionLastElsewhereAdMobLast() {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With both countries "us", digits 0 to 3 give Adlantis first and the rest AdVision, with
        // AdMob last.
        shadowOf(phone).setNetworkCountryIso("us");
        shadowOf(phone).setSimCountryIso("us");
        List<Object> shown = bannersOnOpen();
        assertEquals(expected((Integer) shown.get(0), 3, AdVision.class, AdView.class), shown);

        // Either country set to "jp" is enough: digits 0 to 4 give Adlantis first and the rest
        // AdMob, with AdVision last. The SIM is checked here and the network below.
        shadowOf(phone).setSimCountryIso("jp");
        shown = bannersOnOpen();
        assertEquals(expected((Integer) shown.get(0), 4, AdView.class, AdVision.class), shown);

        shadowOf(phone).setNetworkCountryIso("jp");
        shadowOf(phone).setSimCountryIso("us");
        shown = bannersOnOpen();
        assertEquals(expected((Integer) shown.get(0), 4, AdView.class, AdVision.class), shown);
    }
}
