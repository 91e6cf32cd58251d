/*
 * Robolectric tests that start ServiceMonitor through its create, start-command and destroy calls
 * after writing its settings into the app's private shared preferences. They then check the views
 * held by the shadow window manager, the posted notification and private GifView fields. The
 * second test rewrites the settings between two starts, so each start reads the stored values
 * anew. Broadcasts reach the service only when the main looper is idled.
 */
package jp.ne.dorratix.freewing.MascotWalkModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import jp.ne.dorratix.freewing.GifView;

@RunWith(RobolectricTestRunner.class)
public class ServiceMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * commit writes synchronously, so the values are stored before the service starts; brt is
     * fixed at 60, which the first test expects as a window alpha of 0.6.
     */
    private void store(long sel, int mode) {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong("sel", sel).putInt("mod", mode).putInt("brt", 60).putInt("sb2", 1).commit();
    }

    /**
     * Views added through the application's window manager, read from Robolectric's shadow; the
     * list is empty once the service removes its overlay.
     */
    private List<?> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The field is always looked up on GifView, so owner must be a GifView instance or get throws.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = GifView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void startBuildsTheOverlayAndNotificationAndStopRemovesThem() throws Exception {
        store(3, 0);
        // Flags 0 and start id 1, as for a first start.
        ServiceController<ServiceMonitor> controller = Robolectric.buildService(ServiceMonitor.class).create().startCommand(0, 1);
        ServiceMonitor service = controller.get();

        // List equality means the overlay is the one and only added view.
        assertEquals(List.of(service.overlayView), overlays());
        assertEquals(2, ((List<?>) field(service.overlayView, "frames")).size());
        assertEquals(500, field(service.overlayView, "frameDelay"));
        assertEquals(0.6f, service.layoutParams.alpha, 0.001f);
        // With mode 0 the test expects a height of 38, while mode 3 in the next test fills the
        // screen.
        assertEquals(38, service.layoutParams.height);

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The notification's tap intent targets MascotWalkModule, so tapping it reopens that
        // activity.
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MascotWalkModule.class.getName(), reopen.getComponent().getClassName());

        // a second start command replaces the overlay instead of stacking another
        controller.startCommand(0, 2);
        assertEquals(1, overlays().size());

        // Destroy must remove both the overlay and the ongoing notification.
        controller.destroy();
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void freeModesFillTheScreenAndNoCharacterAddsNoOverlay() {
        store(1, 3);
        ServiceMonitor service = Robolectric.buildService(ServiceMonitor.class).create().startCommand(0, 1).get();
        assertEquals(WindowManager.LayoutParams.FILL_PARENT, service.layoutParams.height);

        store(0, 0);
        // The legacy onStart entry is called with a null intent after sel is set to 0; the earlier
        // overlay is removed and none replaces it.
        service.onStart(null, 2);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void screenOffPausesTheWalkAndScreenOnResumesIt() throws Exception {
        store(1, 0);
        ServiceMonitor service = Robolectric.buildService(ServiceMonitor.class).create().startCommand(0, 1).get();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are queued on the main looper, so idling delivers them before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.visible);
        assertEquals(false, field(service.overlayView, "running"));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.visible);
        assertEquals(true, field(service.overlayView, "running"));

        // A shutdown broadcast hides the overlay just as screen-off does.
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.visible);
    }
}
