/*
 * Countdown started once an ad is on screen (displayState 3); when it ends it picks the next
 * display state and clears its field so a new one can start.
 */
package com.ixritia.android.ads;

import android.os.CountDownTimer;

class AdRefreshTimer extends CountDownTimer {

  final AdStateHandler handler;

  AdRefreshTimer(final AdStateHandler handler, final long millisInFuture, final long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.handler = handler;
  }

  @Override
  public void onFinish() {

    // fetchState 3 means a newer ad is ready, so show it now; otherwise wait in state 1 until a
    // fetch completes.
    if (handler.view.fetchState == 3) {
      handler.view.displayState = 2;
    } else {
      handler.view.displayState = 1;
    }

    handler.view.refreshTimer = null;
  }

  @Override
  public void onTick(final long millisUntilFinished) {
  }
}
