/*
 * Opacity seek bar handler: keeps the value in the owner's brightness, shows it with the label's
 * format, stores it under "brt" and, while the activity holds the running service, applies it to
 * the overlay at once.
 */
package jp.ne.dorratix.freewing.MascotWalkModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
	final MascotWalkModule owner;
	final TextView label;
	final String format;

	BrightnessSeekListener(MascotWalkModule owner, SeekBar seekBar, TextView label, String format) {
		this.owner = owner;
		this.label = label;
		this.format = format;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		owner.brightness = progress;
		label.setText(String.format(format, progress));
		SharedPreferences prefs = owner.getSharedPreferences(owner.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("brt", owner.brightness);
		editor.commit();
		if (owner.monitor != null) {
			owner.monitor.setAlpha(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
