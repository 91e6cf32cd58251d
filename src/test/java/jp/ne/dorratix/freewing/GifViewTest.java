/*
 * Tests GifView's drawing and redraw scheduling under Robolectric. Each view is built from
 * R.drawable.character with a mode number and measured with exact specs. The first sprite is read
 * through reflection on the private field "frames", and the tests check its position after draws
 * and the next task scheduled on the main looper.
 */
package jp.ne.dorratix.freewing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.ne.dorratix.freewing.TouhouProject.R;

@RunWith(RobolectricTestRunner.class)
public class GifViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The canvas is 320 x 38 px, the size the walk tests lay out.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 38, Bitmap.Config.ARGB_8888));

    private GifView laidOut(int mode, int width, int height) {
        GifView view = new GifView(app, R.drawable.character, mode);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    private static CharacterSprite sprite(GifView view) throws Exception {
        // Reflection: renaming the field breaks the test when it runs, not when it compiles.
        java.lang.reflect.Field f = GifView.class.getDeclaredField("frames");
        f.setAccessible(true);
        return (CharacterSprite) ((List<?>) f.get(view)).get(0);
    }

    private Duration nextRedraw() {
        // Duration.ZERO when nothing is queued, which the preview test relies on.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
    }

    @Test
    public void eachFrameDrawsAdvancesTheWalkAndSchedulesTheNextAfterTheDelay() throws Exception {
        GifView view = laidOut(0, 320, 38);
        view.setFrameDelay(100);
        CharacterSprite walker = sprite(view);
        walker.posX = 50;
        assertEquals(6, walker.posY);

        view.draw(canvas);
        Duration first = nextRedraw();
        assertNotEquals(Duration.ZERO, first);
        // Ten draws in all: the first only sets the velocity and the nine later ones move it from
        // 50 to 59.
        for (int i = 0; i < 9; i++) {
            view.draw(canvas);
        }
        // the first update only sets the velocity; each later one moves a pixel right
        assertEquals(59, walker.posX);

        // Past the right edge of the 320 px view, mode 0 puts the sprite back at -32.
        walker.posX = 321;
        view.draw(canvas);
        assertEquals(-32, walker.posX);

        // a redraw from outside the handler, such as a layout pass, replaces the pending one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        view.draw(canvas);
        assertEquals(first.plusMillis(50), nextRedraw());
    }

    @Test
    public void bounceModeTurnsAtTheRightEdge() throws Exception {
        // Mode 2: the first draw sets the velocity, and the later draws starting at x 300 turn it
        // to -1.
        GifView view = laidOut(2, 320, 38);
        CharacterSprite walker = sprite(view);
        view.draw(canvas);
        walker.posX = 300;
        view.draw(canvas);
        view.draw(canvas);
        assertEquals(-1, walker.velocityX);
    }

    @Test
    public void previewIsSizedToItsFirstSpriteAndDrawnOnce() {
        // Mode -1 measures 64 x 64 whatever the 320 x 470 spec, and drawing it schedules no
        // redraw.
        GifView preview = laidOut(-1, 320, 470);
        assertEquals(64, preview.getMeasuredWidth());
        assertEquals(64, preview.getMeasuredHeight());
        preview.draw(canvas);
        assertEquals(Duration.ZERO, nextRedraw());
    }
}
