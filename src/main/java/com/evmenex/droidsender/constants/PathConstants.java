/*
 * Request path strings for showing a photo, stopping and playing.
 */
package com.evmenex.droidsender.constants;

public interface PathConstants {

    String PATH_PHOTO = "/photo";
    String PATH_STOP = "/stop";
    String PATH_PLAY = "/play";

}
