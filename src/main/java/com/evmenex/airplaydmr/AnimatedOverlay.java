/*
 * Sets up an animated overlay view and starts its periodic update on the main thread. configure
 * stores the source, mode, counts and space-separated frame URL list, then creates a Handler on
 * the context's main looper. In mode 2 it hands the URLs to a FrameLoaderThread, which fills the
 * shared frames list and posts updateRunnable only after every frame has decoded. In other modes
 * configure posts updateRunnable itself after 10 ms. A static flag caches whether one particular
 * package is installed; the first instance constructed in the process checks it.
 */
package com.evmenex.airplaydmr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evmenex.droidsender.delegate.Global;

import java.util.ArrayList;

public final class AnimatedOverlay extends RelativeLayout {
    private Context context = null;
    /**
     * Static, so shared by every instance: -1 means not yet checked, 1 means the package is
     * installed, 0 means it is not.
     */
    private static int flashPlayerState = -1;
    public RelativeLayout selfView = null;
    Handler handler = null;
    private long startTime = 0;
    private long lastTime = 0;
    private int frameDelay = 0;
    private int loopCount = 0;
    int repeatCount = 0;
    /**
     * Set to 1 by configure when repeatCount is 0; otherwise it keeps its initial 0.
     */
    private int redrawFlag = 0;
    boolean running = false;
    boolean stopped = false;
    private String source = null;
    private String frameUrls = null;
    private int frameCount = 0;
    /**
     * Appended to in URL order by FrameLoaderThread on its own thread; only frames that decoded
     * are added.
     */
    ArrayList<Bitmap> frames = new ArrayList<Bitmap>();

    public static final int MODE_SINGLE = 1;
    public static final int MODE_URLS = 2;
    public static final int MODE_FLASH = 3;
    public static final int MODE_VIDEO = 4;

    private int mode = 0;
    private int duration = 0;
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    private RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Posted on handler, and it reposts itself every 10 ms once started.
     */
    Runnable updateRunnable = new OverlayUpdateRunnable(this);

    private AnimatedOverlay(Context context) {
        super(context);
        selfView = this;
        this.context = context;
        // Only the first instance does the package lookup; later instances reuse the cached
        // result.
        if (flashPlayerState == -1) {
            if (Global.checkApkInstalled(this.context, "com.adobe.flashplayer")) {
                flashPlayerState = 1;
            } else {
                flashPlayerState = 0;
            }
        }
    }

    private void loadFrames() {
        // Splits on single spaces, so "a b" gives two URLs; split drops trailing empty strings.
        String[] urls = frameUrls.split(" ");
        if (urls == null || urls.length <= 0) {
            return;
        }
        new FrameLoaderThread(this, urls).start();
    }

    private void configure(String source, int mode, int repeatCount, int
            duration, int
                                   frameDelay, int loopCount, String frameUrls) {
        // Created before any loader thread starts, because that thread posts through this handler
        // when it finishes.
        handler = new Handler(this.context.getMainLooper());
        this.source = source;
        this.mode = mode;
        this.repeatCount = repeatCount;
        if (this.repeatCount == 0) {
            redrawFlag = 1;
        }
        this.duration = duration;
        this.frameDelay = frameDelay;
        this.loopCount = loopCount;
        this.frameUrls = frameUrls;

        // In URL mode the first post is left to FrameLoaderThread, so the loop starts only after
        // all frames have loaded.
        if (this.mode == MODE_URLS) {
            String[] urls = this.frameUrls.split(" ");
            if (urls != null && urls.length > 0) {
                new FrameLoaderThread(this, urls).start();
            }
            return;
        } else if (this.mode == MODE_FLASH && flashPlayerState == 0) {
            return;
        }

        // Every other case starts the update loop after 10 ms.
        handler.postDelayed(updateRunnable, 10);
    }
}
