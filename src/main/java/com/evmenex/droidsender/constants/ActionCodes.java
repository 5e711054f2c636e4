/*
 * Integer codes for photo, stop, play, pause and seek actions.
 */
package com.evmenex.droidsender.constants;

public interface ActionCodes {

    int ACTION_PHOTO = 1;
    int ACTION_STOP = 2;
    int ACTION_PLAY = 3;
    int ACTION_PAUSE = 4;
    int ACTION_SEEK = 5;

}
