/*
 * Runs the path from settings screen to overlay in one test. An HTTPS ad server on port 443
 * answers the screen's ad requests while the main looper is idled. The save helper renders a view
 * to a PNG at a fixed size. The service is bound and started by hand, because Robolectric only
 * records startService and bindService calls.
 */
package jp.ne.dorratix.freewing.MascotWalkModule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.FileOutputStream;

import adserver.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import jp.ne.dorratix.freewing.TouhouProject.R;

/**
 * The start: does the host's part. It starts the launcher activity with the stand-in ad server up,
 * writes the settings screen to target/settings-screen.png, presses Start, runs the service's
 * start command as Android would, and writes the overlay window to target/overlay.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    /**
     * An exact measure and a layout at the origin give a view with no window a real size before
     * drawing; native graphics mode makes the bitmap hold real pixels.
     */
    private static void save(View view, int width, int height, String file) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdServerStub server = new AdServerStub("stubs/adserver");
        server.start(443);
        // a Japanese network, so that the AdVision banner is always among those shown
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("jp");

        MascotWalkModule screen = Robolectric.setupActivity(MascotWalkModule.class);
        // && binds tighter than ||, so the loop always idles 40 rounds of 50 ms and keeps going up
        // to 120 rounds until one ad request is answered; if the request arrives at round 10, it
        // still runs to round 39.
        for (int i = 0; i < 120 && server.requests.get() < 1 || i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        save(screen.getWindow().getDecorView(), 320, 760, "target/settings-screen.png");

        ServiceController<ServiceMonitor> controller = Robolectric.buildService(ServiceMonitor.class);
        // A bindService call for ServiceMonitor from the screen then connects to the binder of
        // this controller's service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceMonitor.class), controller.get().onBind(null));
        screen.findViewById(R.id.bt1).performClick();
        // The intent that the Start button passed to startService is fed to the controller, so the
        // service gets the same extras.
        Intent started = shadowOf(app).getNextStartedService();
        ServiceMonitor service = controller.withIntent(started).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The height the service chose for its window makes the PNG match the overlay's size.
        save(service.overlayView, 320, service.layoutParams.height, "target/overlay.png");
        server.stop();
    }
}
