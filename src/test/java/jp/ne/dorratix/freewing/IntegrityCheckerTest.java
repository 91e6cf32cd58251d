/*
 * Checks that IntegrityChecker ends the app's own process on the looper's fake clock. Opening
 * MascotWalkModule leads to the kill at 10 s, while a checker built alone kills only at its
 * deadline. killedAfter advances fake time and asks Robolectric whether the current pid was
 * killed.
 */
package jp.ne.dorratix.freewing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;

import java.time.Duration;

import jp.ne.dorratix.freewing.MascotWalkModule.MascotWalkModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class IntegrityCheckerTest {
    private static boolean killedAfter(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return ShadowProcess.wasKilled(Process.myPid());
    }

    @Test
    public void theScreensGuardKillsTheProcessWhenAStepDoesNotMatch() {
        Robolectric.setupActivity(MascotWalkModule.class);
        // step 1 loads the placeholder data at 5 s; step 2 compares the manifest with it at 10 s
        assertFalse(killedAfter(9));
        // Fake time adds up: 9 s, then 1 s more makes 10 s.
        assertTrue(killedAfter(1));
    }

    @Test
    public void theDeadlineKillsTheProcessWhenTheChecksNeverFinish() {
        // With 28 as the argument, the kill comes after 99 s and by 100 s.
        new IntegrityChecker(28);
        assertFalse(killedAfter(99));
        assertTrue(killedAfter(1));
    }
}
