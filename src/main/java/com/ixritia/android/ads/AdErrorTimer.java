/*
 * Countdown the state handler starts when displayState is 101 after a network error; when it ends
 * it sets displayState to 1, where display waits for a ready ad, and clears its field.
 */
package com.ixritia.android.ads;

import android.os.CountDownTimer;

class AdErrorTimer extends CountDownTimer {

  final AdStateHandler handler;

  AdErrorTimer(final AdStateHandler handler, final long millisInFuture, final long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.handler = handler;
  }

  @Override
  public void onFinish() {
    handler.view.displayState = 1;
    handler.view.errorTimer = null;
  }

  @Override
  public void onTick(final long millisUntilFinished) {
  }
}
