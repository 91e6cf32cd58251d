/*
 * Settings screen that starts and stops ServiceMonitor and stores the options the service reads
 * when it builds its overlay. onCreate checks whether the service is already running and binds to
 * it if so. It then loads every option from the private preferences file named after the package
 * and wires the checkboxes, spinner, list button and seek bars to small listener classes that
 * write changes back to that file. The bt1 button starts or stops the service and closes the
 * screen, while the other buttons and menu items open web pages, a details dialog or a feedback
 * share. bound records whether bindService was called, so the connection is released at most once.
 */
package jp.ne.dorratix.freewing.MascotWalkModule;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.List;

import jp.ne.dorratix.freewing.AdHostDetector;
import jp.ne.dorratix.freewing.AdMobBanner;
import jp.ne.dorratix.freewing.AdVisionBanner;
import jp.ne.dorratix.freewing.AdlantisBanner;
import jp.ne.dorratix.freewing.IntegrityChecker;
import jp.ne.dorratix.freewing.ServiceClasses;
import jp.ne.dorratix.freewing.TouhouProject.R;

public class MascotWalkModule extends Activity implements OnClickListener {

    /**
     * Mirrors of stored options: ibe, isn and ini are 1 or 0 flags, selectedMode is the spinner
     * position, and intervalIndex is the seek bar value the service turns into a frame delay.
     */
    int ibeEnabled, isnEnabled, iniEnabled, selectedMode;
    /**
     * Bit masks of chosen characters: bit i of selectedChars is character i for i below 60, and
     * bit i of selectedChars2 is character 60 + i.
     */
    long selectedChars, selectedChars2;
    int brightness, intervalIndex;

    /**
     * Set only in onCreate from the running-service scan; the bt1 handler uses it to decide
     * between start and stop.
     */
    boolean serviceRunning = false;
	private Context appContext = null;
    Activity activity = null; 
    private boolean blocked = true;
    /**
     * When true, onDestroy leaves the AdMob banner alive.
     */
    boolean restarting = false;
    String versionName = "";
    private boolean bound = false;
    ServiceMonitor monitor = null;
	Button toggleButton = null;
	private Spinner sp1 = null;
	private Button listButton = null;
    String sp2Items[] = null;
	String webUrl = "";
	
    /**
     * One connection object is reused for every bind and unbind, since unbindService must receive
     * the same object passed to bindService.
     */
    private ServiceConnection connection = new MonitorServiceConnection(this);

    /**
     * Starts the service and then binds to it, so the activity holds a connection while it is
     * open.
     */
    private void startMonitorService() {
    	if (startService(new Intent(this, ServiceClasses.getServiceMonitorClass())) == null) {
    	}
    	
    	bindMonitor();
    }
    
    /**
     * Unbinding comes before stopService because a service bound with BIND_AUTO_CREATE stays alive
     * while a binding remains.
     */
    private void stopMonitorService() {
    	unbindMonitor();


        if (!stopService(new Intent(this, ServiceClasses.getServiceMonitorClass()))) {
        }
    }
    
    void bindMonitor() {
        bindService(new Intent(this, ServiceClasses.getServiceMonitorClass()), 
        		connection, Context.BIND_AUTO_CREATE);
        // Set right after the request so unbindMonitor knows a connection has to be released.
        bound = true;

    }
    
    void unbindMonitor() {
        // The guard makes extra calls do nothing, for example onDestroy after a stop has already
        // unbound.
        if (bound) {
            // Detach our existing connection.
            unbindService(connection);

            bound = false;
        }
    	
    }


	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bt1:
	        // The button label was set in onCreate to match this state, so the toast repeats the
	        // action just taken; finish closes the screen so its state never goes stale.
	        if (!serviceRunning) {
	            startMonitorService();
	        } else {
	            stopMonitorService();
	        }

            CharSequence msgText = ((Button)v).getText();
			Toast.makeText(this, "\n" + msgText + "\n", Toast.LENGTH_LONG).show();
            finish();
			break;
		case R.id.bt2: {
			// webUrl is the web_url string plus the last package segment, built in onCreate.
			Uri uri = Uri.parse(webUrl);
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
						
			if(serviceRunning) {
				
			}
			break; }
        case R.id.bt3: {
            Uri uri = Uri.parse(getString(R.string.market_url));
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            break; }
		}
	}


   @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.main);

        String packageName = this.getPackageName();
        // For example, a package named com.example.Foo contributes Foo.
        String productName = packageName.substring(packageName.lastIndexOf(".") + 1);
        webUrl = getString(R.string.web_url) + productName;

        appContext = this.getApplicationContext();
        activity = this;

        PackageInfo packageInfo = null;
        try {
            // On failure the name falls back to "???"; it only appears in the details dialog title
            // and the feedback subject.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = packageInfo.versionName;
        } catch(Exception e) {
            versionName = "???";
        }

        blocked = AdHostDetector.isAdHostBlocked();
        if(blocked) {
        	Toast.makeText(this, "Can't run this firmware", Toast.LENGTH_SHORT).show();
        	this.finish();
        }

        IntegrityChecker ic = new IntegrityChecker(28);
        if(!ic.startVerification(getApplicationContext(), R.raw.r)){}

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.widget35);
        if(AdHostDetector.isJapanCarrier(getApplicationContext())) {
            // The last digit of the current second picks the banner order: for Japanese carriers,
            // 0 to 4 shows AdlantisBanner first and 5 to 9 shows AdMobBanner, then AdVisionBanner
            // follows a divider.
            int secondDigit = (int)((new Date().getTime()/1000)%10);
            if (secondDigit <= 4) {
                AdlantisBanner.showAdlantis(this, getApplicationContext(), adLayout);
            } else {
                AdMobBanner.showAd(this, adLayout);
            }
            AdMobBanner.addDivider(this, adLayout);
            AdVisionBanner.showAdVision(this, getApplicationContext(), adLayout);
        } else {
            // Elsewhere, digits 0 to 3 show AdlantisBanner and 4 to 9 show AdVisionBanner, with
            // AdMobBanner after a divider.
            int secondDigit = (int)((new Date().getTime()/1000)%10);
            if (secondDigit <= 3) {
                AdlantisBanner.showAdlantis(this, getApplicationContext(), adLayout);
            } else {
                AdVisionBanner.showAdVision(this, getApplicationContext(), adLayout);
            }
            AdMobBanner.addDivider(this, adLayout);
            AdMobBanner.showAd(this, adLayout);
        }

        // 実行中のサービスを調べる
        ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Scans every running service for the monitor class by name, because the screen may be
        // opened while the service still runs from an earlier start.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        String serviceName = ServiceClasses.getServiceMonitorClass().getName();
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
            if (serviceName.equals(serviceInfo.service.getClassName())) {
                serviceRunning = true;
                break;
            }
        }       
        
        if(serviceRunning) {
            // Binding to the running service sets bound, so onDestroy releases it.
            bindMonitor();
        }

        // Same file and keys that ServiceMonitor reads; the defaults select only character 0, mode
        // 0, 80 percent opacity and interval index 4.
        SharedPreferences prefs = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        ibeEnabled = prefs.getInt("ibe", 1);
        isnEnabled = prefs.getInt("isn", 1);
        iniEnabled = prefs.getInt("ini", 1);
        selectedMode = prefs.getInt("mod", 0);
        selectedChars = prefs.getLong("sel", 1);
        selectedChars2 = prefs.getLong("sel2", 0);
        brightness = prefs.getInt("brt", 80);
        intervalIndex = prefs.getInt("sb2", 4);

        findViewById(R.id.bt2).setOnClickListener(this);
        findViewById(R.id.bt3).setOnClickListener(this);

        toggleButton = ((Button)findViewById(R.id.bt1));
        toggleButton.setOnClickListener(this);

        // With no character bit set the service would build no overlay, so starting is blocked.
        if(selectedChars == 0 && selectedChars2 == 0) { // nothing selected
            toggleButton.setEnabled(false);
            Toast.makeText(this, getString(R.string.nosel_text), Toast.LENGTH_LONG).show();
        }
        
        if(serviceRunning) {
            toggleButton.setText(getString(R.string.bt1_text_2));
        } else {
            toggleButton.setText(getString(R.string.bt1_text_1));
        }

        // show app description with linkable words
        TextView tvAppExp = (TextView) findViewById(R.id.exp_text);
        String appName = getString(R.string.app_name);
        // Strips a trailing " XP" and then the last word; for example, "Foo Bar Walk XP" becomes
        // "Foo Bar Walk" and then "Foo Bar". The name is expected to contain at least one space at
        // this point.
        int idx = appName.lastIndexOf(" XP");
        if(idx != -1)
            appName = appName.substring(0, idx);
        String appName2 = appName.substring(0, appName.lastIndexOf(" "));
        tvAppExp.setText(getString(R.string.exp_text, appName2, getString(R.string.dot_text)));
        Linkify.addLinks(tvAppExp, Linkify.ALL);
        tvAppExp.setLinkTextColor(Color.rgb(255,192,64));

        CheckBox cbHatsumimi = (CheckBox)findViewById(R.id.cb1);
        cbHatsumimi.setChecked(ibeEnabled == 1);
        cbHatsumimi.setOnClickListener(new IbeCheckListener(this));

        CheckBox cbIsn = (CheckBox)findViewById(R.id.cb2);
        cbIsn.setChecked(isnEnabled == 1);
        // These two boxes stay wired to their listeners but are hidden.
        cbIsn.setVisibility(View.GONE);
        cbIsn.setOnClickListener(new IsnCheckListener(this));

        CheckBox cbInd = (CheckBox)findViewById(R.id.cb3);
        cbInd.setChecked(iniEnabled == 1);
        cbInd.setVisibility(View.GONE);
        cbInd.setOnClickListener(new IniCheckListener(this));

        sp1 = (Spinner)findViewById(R.id.sp1);
        sp1.setSelection(selectedMode);
        // Mode and character selection are read by the service only when it builds the overlay, so
        // they are locked while it runs.
        if(serviceRunning) {
            sp1.setEnabled(false);
        }
        sp1.setOnItemSelectedListener(new ModeSelectListener(this));

        listButton = (Button)findViewById(R.id.sp2);
        sp2Items = getResources().getStringArray(R.array.array_sp2);
        // An empty character list hides the button.
        if(sp2Items.length == 0) {
            listButton.setVisibility(View.GONE);
        } else {
            if(serviceRunning)
                listButton.setEnabled(false);
            listButton.setOnClickListener(new Sp2ClickListener(this));
        }

        SeekBar sb1 = (SeekBar)findViewById(R.id.sb1);
        TextView tv1 = (TextView)findViewById(R.id.tv1);
        sb1.setProgress(brightness);
        String tv1fmt = getString(R.string.brt_text);
        // brt_text is a format taking the percentage, which the service uses as window alpha: 80
        // means 0.8.
        tv1.setText(String.format(tv1fmt, brightness));
        sb1.setOnSeekBarChangeListener(new BrightnessSeekListener(this, sb1, tv1, tv1fmt));

        SeekBar sb2 = (SeekBar)findViewById(R.id.sb2);
        TextView tv2 = (TextView)findViewById(R.id.tv2);
        sb2.setProgress(intervalIndex);
        String tv2fmt = getString(R.string.tv2_text);
        // The label shows the index plus one, matching the service's frame delay of 1000 / (index
        // + 1) ms: index 4 shows 5 and gives 200 ms.
        tv2.setText(String.format(tv2fmt, intervalIndex+1));
        sb2.setOnSeekBarChangeListener(new IntervalSeekListener(this, sb2, tv2, tv2fmt));

        ViewStub stub = (ViewStub)findViewById(R.id.vs1);
        stub.setLayoutResource(R.layout.stub1);
        // Replaces the stub in the layout with the inflated stub1 content.
        stub.inflate();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list, menu);		
		return true;
	}
    
    @Override
    public void onDestroy() {
    	if(!restarting)
    		AdMobBanner.destroyAd();
        super.onDestroy();
        // Runs after super.onDestroy; the bound check inside unbindMonitor covers the case where
        // the toggle already unbound.
        unbindMonitor();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.menu_details: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.icon);
            builder.setTitle(getString(R.string.app_name) + " Ver." + versionName);
            builder.setMessage(getString(R.string.exp2_text));
            builder.setPositiveButton(getString(R.string.bt2_text), new OpenUrlListener(this));
            builder.setNeutralButton(getString(R.string.feedb_text), new FeedbackListener(this));
            builder.setNegativeButton(getString(R.string.close_text), null);
            builder.create();
            builder.show();
            break; }
        case R.id.menu_shop: {
            Uri uri = Uri.parse(getString(R.string.amz_url));
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            break; }
        }
        // Both handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	}
}
