/*
 * Handler that GifView uses to pace redraws: any message, whatever its code, just invalidates the
 * view.
 */
package jp.ne.dorratix.freewing;

import android.os.Handler;
import android.os.Message;

class InvalidateHandler extends Handler {
	final GifView view;

	InvalidateHandler(GifView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message message) {
		view.invalidate();
	}
}
