package com.evmenex.droidsender.delegate;

import android.os.Handler;
import android.os.Message;

final class TextSwitcherHandler extends Handler {
  TextSwitcherHandler(TextSwitcherView switcherView) {
    view = switcherView;
  }
  
  @Override
  public final void handleMessage(Message msg) {
	// Only what=1 advances the text; any other message is ignored.
	switch (msg.what) {
  	  case 1:
  		view.showNextText();
  		break;
	}
  }
  
  final TextSwitcherView view;
}
