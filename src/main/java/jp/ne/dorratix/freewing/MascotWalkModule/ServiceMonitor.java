/*
 * Background service that draws the selected characters in a system overlay window and can keep an
 * ongoing notification. onCreate registers a receiver for screen on, screen off and shutdown, and
 * posts the notification. Each onStart rebuilds the overlay from the shared preferences, replacing
 * any earlier one. onDestroy removes the overlay, cancels notifications and unregisters the
 * receiver. The overlay is one GifView holding a sprite set per selected character, added through
 * WindowManager with the stored opacity and frame delay; createOverlay, setAlpha and setFrameDelay
 * synchronize on the service, so their changes to overlayView and layoutParams do not interleave.
 */
package jp.ne.dorratix.freewing.MascotWalkModule;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import jp.ne.dorratix.freewing.GifView;
import jp.ne.dorratix.freewing.ServiceClasses;
import jp.ne.dorratix.freewing.TouhouProject.R;

// This is the monitor service class..
public class ServiceMonitor extends Service {
    private NotificationManager notificationManager;

    // Unique Identification Number for the Notification.
    // We use it on Notification start, and to cancel it.
    private static int notificationId = R.string.service_monitor;
    /**
     * The same binder is handed to every client in onBind; the activity's connection receives it.
     */
    private final IBinder binder = new MonitorBinder(this);

	// Create an IntentReceiver for WindowControl Overlay
    private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
    boolean visible = true;

    /**
     * Kept after createOverlay so setAlpha can change the opacity and update the same window.
     */
    WindowManager.LayoutParams layoutParams = null; 
    View overlayView = null;
    private TextView label = null;

    private Handler handler = new MonitorHandler(this);

    private void removeOverlay() {
		// Clearing overlayView after removal makes a second call do nothing.
		if(overlayView != null) {
	        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(overlayView);
			overlayView = null;
		}
    }

    private void showNotification(boolean showIcon) {
        CharSequence text = getText(R.string.service_monitor);

        Notification notification = new Notification();
        // Ongoing and no-clear, so the notification stays until the service cancels it in
        // onDestroy.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

        // The PendingIntent to launch our activity if the user selects this notification
        Intent i = new Intent(getApplicationContext(), ServiceClasses.getMascotWalkClass());
        Bundle extras = new Bundle();
        // Tapping the notification reopens the settings activity with extra "flag" set to 1;
        // CLEAR_TOP closes activities above an existing instance of it.
        extras.putInt("flag", 1);
        i.putExtras(extras);
        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, 0);

        // Set the info for the views that show in the notification panel.
        notification.when = 0;
        notification.setLatestEventInfo(this, getText(R.string.app_name), text, contentIntent);
        if (!showIcon) {
        	// use an extreme timestamp whose sign depends on the API level
        	long when = Long.MAX_VALUE;
        	if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD)
        		when = -Long.MAX_VALUE;
            notification.when = showIcon ? System.currentTimeMillis() : when;
        }

        // Send the notification.
        notificationManager.notify(notificationId, notification);
    }

    private synchronized void refresh() {
    }

    private synchronized void createOverlay(boolean show) {
        // Any earlier overlay is removed first, so repeated starts never stack windows.
        if(overlayView != null)
        	removeOverlay();

    	if(show) {
            // load the selected characters
            GifView gifView = null;
    		
    		SharedPreferences prefs = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
            int chosenMode = prefs.getInt("mod", 0);
            long chosenList = prefs.getLong("sel", 1);
            long chosenList2 = prefs.getLong("sel2", 0);

            // With no bits set there is nothing to show, and no window is added.
            if(chosenList == 0 && chosenList2 == 0) { // nothing selected
                return;
            }

            // Bits 0 to 59 of sel map to characters 0 to 59, and bits 0 to 59 of sel2 map to
            // characters 60 to 119; for example, sel 5 (bits 0 and 2) loads character and
            // character2, and sel2 1 loads character60.
            for(int i = 0; i < 60*2; i++) {
                if(i < 60) {
                    if((chosenList & (1L << i)) == 0L)
                        continue;                    
                } else {
                    if((chosenList2 & (1L << (i-60))) == 0L)
                        continue;
                }
                
                int resId = R.drawable.character;
                // Character 0 uses the plain character drawable; the others are looked up by name
                // at run time.
                if(i != 0) {
                    resId = getResources().getIdentifier("character" + i, "drawable", getPackageName());
                }

                // The first chosen character creates the GifView, and later ones are added to it,
                // all with the same mode.
                if(gifView == null) {
                    gifView = new GifView(getApplicationContext(), resId, chosenMode);
                } else {
                    gifView.addFrame(getApplicationContext(), resId, chosenMode);
                }
            }
            overlayView = gifView;

            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.FILL_PARENT, 0, 0,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				PixelFormat.RGBA_8888);

    		int alphaValue = prefs.getInt("brt", 80);
            // Applied after overlayView is assigned, because setFrameDelay only reaches a non-null
            // overlay; sb2 4 gives 1000 / 5 = 200 ms.
            int frameDelay = 1000 / (prefs.getInt("sb2", 4) + 1);
            setFrameDelay(frameDelay);
    		// brt 80 gives alpha 0.8.
    		layoutParams.alpha = alphaValue / 100.0f;
    		final WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

    		// full width, anchored to the top
    		layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
            layoutParams.gravity = Gravity.TOP;
            // Strip modes use a 38-pixel-high window, matching CharacterSprite's placement of
            // sprite bottoms at y 38; on API 11 and up the strip sits at the bottom of the screen
            // instead of the top.
            if(chosenMode == 0 || chosenMode == 1 || chosenMode == 2) {
                layoutParams.height = 38; // strip for the walking modes
                if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB)
                    layoutParams.gravity = Gravity.BOTTOM;
            }
            
            // Replaces the flags given to the constructor while keeping the window unfocusable and
            // untouchable, so input goes to whatever lies beneath.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;


    		wm.addView(overlayView, layoutParams);
    	}
    }

    /**
     * Needs an earlier createOverlay(true), so that layoutParams and overlayView are both set.
     */
    public synchronized void setAlpha(int percent) {
    	layoutParams.alpha = percent / 100.0f;
        final WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        wm.updateViewLayout(overlayView, layoutParams);
      
    }

    public synchronized void setFrameDelay(int frameDelay) {
        if(overlayView != null) {
            ((GifView)overlayView).setFrameDelay(frameDelay);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    @Override
    public void onCreate() {
        // Create IntentReceiver and IntentFillter objects.
        IntentFilter screenFilter = new IntentFilter();
        // listen for screen on/off and shutdown
        screenFilter.addAction("android.intent.action.SCREEN_ON");
        screenFilter.addAction("android.intent.action.SCREEN_OFF");
        screenFilter.addAction("android.intent.action.ACTION_SHUTDOWN");

        // Register IntentReceiver to the overall System
        registerReceiver(screenReceiver, screenFilter);
        
		SharedPreferences prefs = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        // The notification flags are read only here, so changing them takes effect the next time
        // the service is created.
        boolean isnEnabled = prefs.getInt("isn", 1) == 1;
        boolean iniEnabled = prefs.getInt("ini", 1) == 1;

        // Get a reference to the NotificationManager, to control the notifications.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // ini becomes the showIcon argument, which chooses the notification timestamp.
        if(isnEnabled)
            showNotification(iniEnabled);

        refresh();        
    }

    @Override
    public void onDestroy() {
        notificationManager.cancel(notificationId);
    	notificationManager.cancelAll();
		// Passing false only removes the current overlay.
		createOverlay(false);
		unregisterReceiver(screenReceiver);
    }
    
    @Override
    public void onStart(Intent intent, int startId) {	
        if(intent != null) { 
            intent.getIntExtra("flag", 0);
        }

        // Every start command rebuilds the overlay, so a restart picks up changed preferences.
        createOverlay(true);
    }
}
