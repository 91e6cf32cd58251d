/*
 * Character list button handler. It opens a multi-choice list of the owner's sp2Items, checked
 * from the bits of selectedChars (characters 0 to 59) and selectedChars2 (60 to 119), and stores
 * each change as "sel" and "sel2". With no character chosen, Start is disabled as in onCreate.
 */
package jp.ne.dorratix.freewing.MascotWalkModule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import jp.ne.dorratix.freewing.TouhouProject.R;

class Sp2ClickListener implements View.OnClickListener, DialogInterface.OnMultiChoiceClickListener {
	final MascotWalkModule owner;

	Sp2ClickListener(MascotWalkModule owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		boolean[] checked = new boolean[owner.sp2Items.length];
		for (int i = 0; i < checked.length; i++) {
			long bits = (i < 60) ? owner.selectedChars : owner.selectedChars2;
			checked[i] = (bits & (1L << (i % 60))) != 0L;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(owner);
		builder.setMultiChoiceItems(owner.sp2Items, checked, this);
		builder.setPositiveButton(owner.getString(R.string.close_text), null);
		builder.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		long bit = 1L << (which % 60);
		if (which < 60) {
			owner.selectedChars = isChecked ? (owner.selectedChars | bit) : (owner.selectedChars & ~bit);
		} else {
			owner.selectedChars2 = isChecked ? (owner.selectedChars2 | bit) : (owner.selectedChars2 & ~bit);
		}
		SharedPreferences prefs = owner.getSharedPreferences(owner.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("sel", owner.selectedChars);
		editor.putLong("sel2", owner.selectedChars2);
		editor.commit();

		if (owner.selectedChars == 0 && owner.selectedChars2 == 0) {
			owner.toggleButton.setEnabled(false);
			Toast.makeText(owner, owner.getString(R.string.nosel_text), Toast.LENGTH_LONG).show();
		} else {
			owner.toggleButton.setEnabled(true);
		}
	}
}
