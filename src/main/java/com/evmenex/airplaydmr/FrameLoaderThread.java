/*
 * Downloads each URL in order over HTTP on a background thread, decodes it to a Bitmap and appends
 * it to the overlay's frames list. If the list then holds as many frames as there were URLs, it
 * posts the overlay's update runnable on the overlay's handler after 10 ms, which starts the
 * animation. An exception stops the remaining downloads, closes any open stream and falls through
 * to that count check, so a partial load does not start the loop.
 */
package com.evmenex.airplaydmr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class FrameLoaderThread extends Thread {
    final AnimatedOverlay overlay;
    final String[] urls;

    FrameLoaderThread(AnimatedOverlay overlay, String[] urls) {
        this.overlay = overlay;
        this.urls = urls;
    }

    @Override
    public final void run() {
        InputStream stream = null;
        try {
            for (int i = 0; i < urls.length; i++) {
                URL url = new URL(urls[i]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Each URL gets 7 seconds to connect and 7 seconds to read.
                connection.setConnectTimeout(7000);
                connection.setReadTimeout(7000);
                connection.setDoInput(true);
                connection.connect();
                stream = connection.getInputStream();
                // decodeStream returns null for data it cannot decode; such a frame is skipped,
                // leaving the count short.
                Bitmap frame = BitmapFactory.decodeStream(stream);
                stream.close();
                stream = null;
                if (frame != null) {
                    overlay.frames.add(frame);
                }
            }
        } catch (OutOfMemoryError ex) {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        } catch (MalformedURLException ex) {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        } catch (IOException ex) {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        } catch (Exception ex) {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        } catch (Throwable t) {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
            throw t;
        }
        // Example: with three URLs where the second fails to decode, the list holds 2 frames, so
        // nothing is posted.
        if (overlay.frames.size() == urls.length) {
            overlay.handler.postDelayed(overlay.updateRunnable, 10);
        }
    }
}
