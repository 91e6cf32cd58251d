/*
 * Dialog button handler that sends feedback through ShareHelper, using the owner activity's app
 * name and version in both the subject and the body.
 */
package jp.ne.dorratix.freewing.MascotWalkModule;

import android.content.DialogInterface;

import jp.ne.dorratix.freewing.ShareHelper;
import jp.ne.dorratix.freewing.TouhouProject.R;

class FeedbackListener implements DialogInterface.OnClickListener{	
	final MascotWalkModule owner;
	
	FeedbackListener(MascotWalkModule owner) {
		this.owner = owner;
	}
	
	public void onClick(DialogInterface dialog, int which) {
        // The subject reads like "feedb_text:[app_name Ver.versionName]", and the body starts with
        // the same text.
        String agent = owner.getString(R.string.app_name) + " Ver." + owner.versionName;
        String subject = owner.getString(R.string.feedb_text);

        ShareHelper.shareContent(owner.activity, "feedback@app.example",
                subject + ":[" + agent + "]",
                subject + ":[" + agent + "]\n\nmailto:feedback@app.example\n--------\n",
                null,
                null);

	}
}
