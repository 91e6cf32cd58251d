/*
 * Drives the MascotWalkModule settings screen under Robolectric. Preferences in the package-named
 * file are preset before opening and read back after each widget action, under the keys the
 * listeners write. The service tests create ServiceMonitor themselves and register its binder, so
 * that bindService connects the screen to that instance through MonitorServiceConnection and the
 * seek bars reach its overlay. Dialogs, toasts and started or stopped services and activities are
 * read from Robolectric shadows.
 */
package jp.ne.dorratix.freewing.MascotWalkModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.ne.dorratix.freewing.GifView;
import jp.ne.dorratix.freewing.TouhouProject.R;

@RunWith(RobolectricTestRunner.class)
public class MascotWalkModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        // The same file the listeners write: named after the package, in private mode.
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    private MascotWalkModule open() {
        return Robolectric.setupActivity(MascotWalkModule.class);
    }

    /** Creates the service as Android would and has bindService hand its binder to the screen. */
    static ServiceMonitor runningService(Application app) {
        // Created and then started with a null intent and id 1. Registering the binder from onBind
        // makes a later bind to this component hand over this very instance as the screen's
        // monitor.
        ServiceMonitor service = Robolectric.buildService(ServiceMonitor.class).create().get();
        service.onStart(null, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceMonitor.class), service.onBind(null));
        return service;
    }

    @Test
    public void openShowsStoredOptionsLabelsAndPreview() {
        // ibe 0 leaves cb1 unchecked, mod 3 selects spinner item 3, brt 55 gives "Opacity: 55%",
        // and sb2 1 shows "Speed: 2" because the label formats progress plus one.
        prefs().edit().putInt("ibe", 0).putInt("mod", 3).putInt("brt", 55).putInt("sb2", 1).commit();
        MascotWalkModule screen = open();

        assertFalse(((CheckBox) screen.findViewById(R.id.cb1)).isChecked());
        assertEquals(3, ((Spinner) screen.findViewById(R.id.sp1)).getSelectedItemPosition());
        assertEquals("Opacity: 55%", ((TextView) screen.findViewById(R.id.tv1)).getText().toString());
        assertEquals("Speed: 2", ((TextView) screen.findViewById(R.id.tv2)).getText().toString());
        assertEquals("Start", ((Button) screen.findViewById(R.id.bt1)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.exp_text)).getText().toString().startsWith("Touhou Mascot characters"));
        // the stub1 preview replaced the stub, and the banners fill widget35 with a divider between
        assertNull(screen.findViewById(R.id.vs1));
        // Child 12 of the seek bar's parent is the preview that took the place of the vs1 stub.
        View preview = ((android.view.ViewGroup) screen.findViewById(R.id.sb2).getParent()).getChildAt(12);
        assertTrue(preview instanceof GifView);
        assertEquals(3, ((android.view.ViewGroup) screen.findViewById(R.id.widget35)).getChildCount());
    }

    @Test
    public void characterListStoresBitsAndNothingChosenDisablesStart() {
        // With no character bit set, opening disables Start and shows the nosel toast.
        prefs().edit().putLong("sel", 0).commit();
        MascotWalkModule screen = open();
        assertFalse(screen.toggleButton.isEnabled());
        assertEquals(app.getString(R.string.nosel_text), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.sp2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertFalse(list.isItemChecked(1));
        // Item 1 is bit 1 << 1 = 2, so one click stores sel 2 and enables Start. A second click
        // clears the bit back to 0 and disables Start.
        shadowOf(list).performItemClick(1);
        assertEquals(2L, prefs().getLong("sel", -1));
        assertTrue(screen.toggleButton.isEnabled());

        shadowOf(list).performItemClick(1);
        assertEquals(0L, prefs().getLong("sel", -1));
        assertFalse(screen.toggleButton.isEnabled());
    }

    @Test
    public void characterListChecksFromStoredBits() {
        // sel 2 is bit 1 only, so item 1 opens checked and item 0 unchecked.
        prefs().edit().putLong("sel", 2).commit();
        MascotWalkModule screen = open();
        screen.findViewById(R.id.sp2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertFalse(list.isItemChecked(0));
        assertTrue(list.isItemChecked(1));
    }

    @Test
    public void modeSpinnerStoresMode() {
        MascotWalkModule screen = open();
        ((Spinner) screen.findViewById(R.id.sp1)).setSelection(4);
        // Idling runs the selection callback, so mode 4 is stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, prefs().getInt("mod", -1));
    }

    @Test
    public void seekBarsStoreLabelAndReachTheRunningOverlay() throws Exception {
        ServiceMonitor service = runningService(app);
        // One character is chosen, so the screen does not open with Start disabled.
        prefs().edit().putLong("sel", 1).commit();
        ActivityController<MascotWalkModule> controller = Robolectric.buildActivity(MascotWalkModule.class).setup();
        MascotWalkModule screen = controller.get();
        // Idling after the bind delivers onServiceConnected, which sets monitor.
        screen.bindMonitor();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service, screen.monitor);

        ((SeekBar) screen.findViewById(R.id.sb1)).setProgress(30);
        assertEquals(30, prefs().getInt("brt", -1));
        assertEquals("Opacity: 30%", ((TextView) screen.findViewById(R.id.tv1)).getText().toString());
        // Progress 30 is stored and shown as is, and it reaches the overlay as an alpha of 0.3.
        assertEquals(0.3f, service.layoutParams.alpha, 0.001f);

        ((SeekBar) screen.findViewById(R.id.sb2)).setProgress(9);
        assertEquals(9, prefs().getInt("sb2", -1));
        // Progress 9 shows as 10, and the frame delay becomes 1000 / (9 + 1) = 100 ms.
        assertEquals("Speed: 10", ((TextView) screen.findViewById(R.id.tv2)).getText().toString());
        java.lang.reflect.Field delay = GifView.class.getDeclaredField("frameDelay");
        delay.setAccessible(true);
        assertEquals(100, delay.getInt(service.overlayView));
    }

    @Test
    public void checkBoxesStoreFlags() {
        MascotWalkModule screen = open();
        // One click on each box stores 0, and a second click on cb1 stores 1.
        screen.findViewById(R.id.cb1).performClick();
        screen.findViewById(R.id.cb2).performClick();
        screen.findViewById(R.id.cb3).performClick();
        assertEquals(0, prefs().getInt("ibe", -1));
        assertEquals(0, prefs().getInt("isn", -1));
        assertEquals(0, prefs().getInt("ini", -1));
        screen.findViewById(R.id.cb1).performClick();
        assertEquals(1, prefs().getInt("ibe", -1));
    }

    @Test
    public void startButtonStartsAndBindsTheServiceThenCloses() {
        ServiceMonitor service = runningService(app);
        MascotWalkModule screen = open();
        // Start starts the service and binds to it. Idling delivers the connection; the screen
        // then shows the Start toast and finishes.
        screen.findViewById(R.id.bt1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceMonitor.class.getName(), started.getComponent().getClassName());
        assertSame(service, screen.monitor);
        assertEquals("\nStart\n", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stopButtonUnbindsAndStopsTheRunningService() {
        ServiceMonitor service = runningService(app);
        // A running-service list that holds ServiceMonitor makes the screen open in its running
        // state: it binds at once, the button reads Stop and the mode spinner is disabled.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ServiceMonitor.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(info));
        MascotWalkModule screen = open();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service, screen.monitor);
        assertEquals("Stop", screen.toggleButton.getText().toString());
        assertFalse(screen.findViewById(R.id.sp1).isEnabled());

        // Stop unbinds the connection and stops the service, leaving exactly one unbound
        // connection.
        screen.toggleButton.performClick();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ServiceMonitor.class.getName(), stopped.getComponent().getClassName());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals("\nStop\n", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void webAndMarketButtonsOpenTheirPages() {
        MascotWalkModule screen = open();
        // bt2 opens the web page and bt3 the market_url string.
        screen.findViewById(R.id.bt2).performClick();
        assertEquals("http://app.example/TouhouProject", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.bt3).performClick();
        assertEquals(app.getString(R.string.market_url), shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void menuDetailsDialogAndShop() {
        MascotWalkModule screen = open();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_details));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Touhou Mascot Walk Ver.1.0", shadowOf(dialog).getTitle().toString());

        // The positive button opens the web page. The neutral button opens a chooser that wraps a
        // feedback intent whose subject holds the dialog's title.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://app.example/TouhouProject", shadowOf(screen).getNextStartedActivity().getDataString());

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent feedback = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Feedback:[Touhou Mascot Walk Ver.1.0]", feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_shop));
        assertEquals("http://shop.example/", shadowOf(screen).getNextStartedActivity().getDataString());
        // Inflating the options menu must give both the details and the shop items.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_details));
        assertNotNull(menu.findItem(R.id.menu_shop));
    }
}
