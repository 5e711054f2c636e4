package com.evmenex.droidsender.delegate;

/**
 * A single callback for a text switch that receives no arguments or state.
 */
public interface TextSwitchListener {
  void onTextSwitched();
}
