package com.evmenex.droidsender.delegate;

import android.os.Message;

import java.util.TimerTask;

final class TextSwitcherTimerTask extends TimerTask {
  TextSwitcherTimerTask(TextSwitcherView switcherView) {
    view = switcherView;
  }
  
  /**
   * Runs on the Timer thread, so it only posts what=1 to the view's handler.
   */
  @Override
  public final void run() {
	Message msg = new Message();
	msg.what = 1;
	this.view.handler.sendMessage(msg);
  }
  
  final TextSwitcherView view;
}
