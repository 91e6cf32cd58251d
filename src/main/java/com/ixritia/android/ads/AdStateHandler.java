/*
 * Drives an ad view through two state machines on every message. fetchState comes first: it starts
 * AdFetchTask and arms the retry, backoff or no-ad timer. displayState comes second: it shows a
 * ready ad and arms the display, refresh and error timers. The task and timers only change the
 * view's state fields, and the next message reacts to them. A timer is created only while its
 * field is null, and it clears that field when it finishes, so repeated ticks do not stack timers
 * of one kind.
 */
package com.ixritia.android.ads;

import android.os.Handler;
import android.os.Message;

class AdStateHandler extends Handler {

  final AdVision view;

  AdStateHandler(final AdVision vision) {
    this.view = vision;
  }

  @Override
  public void handleMessage(Message msg) {
    // Fetch states: 2 means a request is in flight, 3 an ad is ready, 101 a network error, 102 bad
    // data, -2 no ad and -1 stop.
    switch (view.fetchState) {
      case 0:
        view.fetchState = 1;
        break;

      case 1:
        view.fetchTask = new AdFetchTask(view);
        view.fetchState = 2;
        // State 2 is set before execute, so ticks that arrive while the task runs do nothing in
        // this switch.
        view.fetchTask.execute("");
        break;

      case 101:
        if (view.retryTimer == null) {
          view.retryTimer = new AdRetryTimer(this, 180000L, 250L);
          view.retryTimer.start();
        }

        break;

      case 102:
        if (view.backoffTimer == null) {
          view.backoffTimer = new AdBackoffTimer(this, 30000L, 250L);
          view.backoffTimer.start();
        }

        break;

      case -2:
        if (view.listener != null && view.failureNotified == false) {
          view.listener.onFailedToReceiveAd("there is no ad");
          view.failureNotified = true;
        }

        if (view.noAdTimer == null) {
          view.noAdTimer = new AdNoAdTimer(this, 180000L, 250L);
          view.noAdTimer.start();
        }

        break;

      case -1:
        view.stopAd();
        break;

      case 2:
      default:
        break;
    }

    switch (view.displayState) {
      case 0:
        view.displayState = 1;
        break;

      case 1:
        if (view.fetchState == 3) {
          view.displayState = 2;
        }

        break;

      case 2:
        // onReceiveAd fires only after a no-ad failure was reported, which pairs each failure
        // notice with one recovery notice.
        if (view.listener != null && view.failureNotified == true) {
          view.listener.onReceiveAd();
          view.failureNotified = false;
        }

        view.showAd();
        view.displayState = 3;

        if (view.displayTimer == null && view.fetchState == 3) {
          view.displayTimer = new AdDisplayTimer(this, 27000L, 250L);
          view.displayTimer.start();
        }

        break;

      case 3:
        if (view.refreshTimer == null) {
          view.refreshTimer = new AdRefreshTimer(this, 30000L, 250L);
          view.refreshTimer.start();
        }

        break;

      case 101:
        if (view.errorTimer == null) {
          view.errorTimer = new AdErrorTimer(this, 180000L, 250L);
          view.errorTimer.start();
        }

        break;

      case 100:
      default:
        break;
    }

    super.handleMessage(msg);
  }
}
