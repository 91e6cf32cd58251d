/*
 * Timer task that sends a what-0 message to the view's handler, so each run drives one pass of the
 * state handler.
 */
package com.ixritia.android.ads;

import android.os.Message;

import java.util.TimerTask;

class AdTickTask extends TimerTask {

  final AdVision view;

  AdTickTask(final AdVision vision) {
    this.view = vision;
  }

  @Override
  public void run() {
    Message msg = new Message();
    msg.what = 0;
    view.handler.sendMessage(msg);
  }
}
