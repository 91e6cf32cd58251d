/*
 * Countdown the state handler starts when fetchState is 102; when it ends it sets fetchState back
 * to 1 so the next tick starts a fetch, and it clears its own field.
 */
package com.ixritia.android.ads;

import android.os.CountDownTimer;

class AdBackoffTimer extends CountDownTimer {
  final AdStateHandler handler;

  AdBackoffTimer(final AdStateHandler handler, final long millisInFuture, final long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.handler = handler;
  }

  @Override
  public void onFinish() {
    handler.view.fetchState = 1;
    handler.view.backoffTimer = null;
  }

  @Override
  public void onTick(final long millisUntilFinished) {
  }
}
