/*
 * Speed seek bar handler: keeps the value in the owner's intervalIndex, shows it plus one with
 * the label's format, stores it under "sb2" and, while the activity holds the running service,
 * sets the overlay's frame delay to 1000 / (value + 1) ms.
 */
package jp.ne.dorratix.freewing.MascotWalkModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

class IntervalSeekListener implements SeekBar.OnSeekBarChangeListener {
	final MascotWalkModule owner;
	final TextView label;
	final String format;

	IntervalSeekListener(MascotWalkModule owner, SeekBar seekBar, TextView label, String format) {
		this.owner = owner;
		this.label = label;
		this.format = format;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		owner.intervalIndex = progress;
		label.setText(String.format(format, progress + 1));
		SharedPreferences prefs = owner.getSharedPreferences(owner.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("sb2", owner.intervalIndex);
		editor.commit();
		if (owner.monitor != null) {
			owner.monitor.setFrameDelay(1000 / (progress + 1));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
