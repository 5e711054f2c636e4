/*
 * Wraps an IjkMediaPlayer for audio-only playback behind a VideoView-style interface. Setting a
 * path or URI opens the source: it asks the music app to pause, releases any previous player, then
 * builds and configures a new IjkMediaPlayer. It then registers the internal listener objects and
 * starts asynchronous preparation. currentState tracks what the player has reached, while
 * targetState records what the caller asked for. So start, pause and seek made during preparation
 * are recorded rather than sent to the player. Most control methods log exceptions instead of
 * propagating them.
 */
package com.evmenex.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import com.evmenex.airplaydmr.WaxPlayService;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.utils.Config;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SDAudioView {
    public String client_id = "";
    /**
     * Cached duration in milliseconds. -1 means not yet known; getDuration fills it on the first
     * call made in a valid playback state.
     */
    private long duration;
    private final static String LOG_TAG = "_ADJNI_";
    private Context context;
    private String userAgent;
    // all possible internal states
    private final static int STATE_ERROR = -1;
    private final static int STATE_IDLE = 0;
    private final static int STATE_PREPARING = 1;
    private final static int STATE_PREPARED = 2;
    private final static int STATE_PLAYING = 3;
    private final static int STATE_PAUSED = 4;
    private final static int STATE_COMPLETED = 5;
    /**
     * Only resume checks for this state, and it turns it into a resume request through
     * targetState.
     */
    private final static int STATE_ABORTED = 6;
    private final static int STATE_RESUMING = 7;
    /**
     * Set by suspend after the player is released; resume then reopens audioUri.
     */
    private final static int STATE_SUSPENDED = 8;
    /**
     * Actual player state, from the STATE_ constants; isInValidPlaybackState reads it to decide
     * whether a call may reach the player.
     */
    int currentState = STATE_IDLE;
    /**
     * Requested state, which can run ahead of currentState. For example, start during
     * STATE_PREPARING sets only targetState to STATE_PLAYING.
     */
    int targetState = STATE_IDLE;
    /**
     * Source to open; null makes openSource a no-op. stopPlayback and release(true) clear it,
     * after which resume from suspension opens nothing.
     */
    private Uri audioUri = null;
    public IMediaPlayer mMediaPlayer = null;
    /**
     * Caller-supplied listeners. The player itself is registered with the internal handler objects
     * below, not with these.
     */
    IMediaPlayer.OnCompletionListener completionListener = null;
    IMediaPlayer.OnPreparedListener preparedListener = null;
    IMediaPlayer.OnErrorListener errorListener = null;
    IMediaPlayer.OnSeekCompleteListener seekCompleteListener = null;
    IMediaPlayer.OnInfoListener infoListener = null;
    IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = null;
    /**
     * Last buffering percentage; it is reset to 0 on each open, and getBufferPercentage reports it
     * only while a player exists.
     */
    int bufferPercentage;
    /**
     * Seek position stored while the player was not in a valid playback state. 0 means none is
     * pending; setAudioURI and a direct seek both reset it to 0.
     */
    long seekPosition;
    /**
     * These flags are private and never reassigned, so canPause, canSeekBackward and
     * canSeekForward always return true.
     */
    private boolean canPauseFlag = true;
    private boolean canSeekBackwardFlag = true;
    private boolean canSeekForwardFlag = true;
    /**
     * True when no release is pending. release clears it before starting a ReleaseWaitThread and
     * then polls it. It is volatile so that a write made on another thread is visible to that
     * loop.
     */
    volatile boolean releaseDone;
    /**
     * Internal listener objects, each constructed with this view and registered on every new
     * player in openSource.
     */
    private IMediaPlayer.OnSeekCompleteListener seekCompleteHandler = new AudioSeekCompleteListener(this);
    IMediaPlayer.OnPreparedListener preparedHandler = new AudioPreparedListener(this);
    private IMediaPlayer.OnCompletionListener completionHandler = new AudioCompletionListener(this);
    private IMediaPlayer.OnErrorListener errorHandler = new AudioErrorListener(this);
    private IMediaPlayer.OnBufferingUpdateListener bufferingHandler = new AudioBufferingListener(this);
    private IMediaPlayer.OnInfoListener infoHandler = new AudioInfoListener(this);

    public SDAudioView(Context context, AttributeSet attrs, int defStyle)  {
        // Starts true because no release is pending yet.
        this.releaseDone = true;
        this.context = context;
        resetState(context);
    }

    public SDAudioView(Context context) {
        this.releaseDone = true;
        this.context = context;
        resetState(context);
    }

    public SDAudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns both states to STATE_IDLE without touching the player; releasing it is left to the
     * callers.
     */
    private void resetState(Context context) {
        this.context = context;
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    public synchronized void setAudioPath(String path) {
        setAudioURI(Uri.parse(path));
    }

    /**
     * Clears any pending seek and opens the source at once. The prepared state is only reached
     * later, asynchronously.
     */
    public void setAudioURI(Uri uri) {
        audioUri = uri;
        seekPosition = 0;
        openSource();
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * stop is sent only in a valid playback state, but release runs for any existing player.
     * Exceptions from either call are logged and the fields are still reset, so the view ends idle
     * with no player and no URI.
     */
    public synchronized void stopPlayback(int currentPoi) {
        if (mMediaPlayer != null) {
            try {
                if (isInValidPlaybackState()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
            } catch (Exception iae) {
                iae.printStackTrace();
            }
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
            mMediaPlayer = null;
        }
        audioUri = null;
    }

    /**
     * A null URI makes this a no-op. Any failure while building or preparing the player leaves
     * both states at STATE_ERROR and is passed to the error listener.
     */
    private void openSource() {
        if (audioUri == null) {
            return;
        }
        // States are reset first so that a failure below leaves STATE_ERROR rather than a stale
        // state from the previous source.
        resetState(context);
        try {
            // Broadcasts a pause command to a music player app. Any failure in this step is
            // ignored and opening continues.
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            // On Android O and later, implicit broadcasts no longer reach receivers declared in a
            // manifest, so the intent names the music app's package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
                i.setPackage("com.google.android.music");
            }
            context.sendBroadcast(i);
        } catch (Exception e) {
        }
        // Releases the previous player while keeping targetState and audioUri, because
        // cleartargetstate is false.
        release(false);
        try {
            {
                // The cached duration and buffer level start over for the new source.
                duration = -1;
                bufferPercentage = 0;
                IjkMediaPlayer iplyer = new IjkMediaPlayer();
                // The log level is debug when ijkPlayer_debug is set, fatal-only when
                // Global.mDebugLevel is 2 or more, and silent otherwise.
                if (WaxPlayService.ijkPlayer_debug != 0) {
                    IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
                } else {
                    if (Global.mDebugLevel >= 2) {
                        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_FATAL);
                    } else {
                        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
                    }
                }
                iplyer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "app_work_directory", WaxPlayService.ssp);
                iplyer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
                iplyer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                iplyer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 16);
                // framedrop defaults to 4 and is lowered only when preloaderLoaded is set. It
                // becomes 1 with at least four CPU cores, 2 with two or three cores, and stays 4
                // with one core.
                iplyer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 4);
                if (WaxPlayService.preloaderLoaded) {
                    if (WaxPlayService.CPU_CORE >= 4) {
                        iplyer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
                    } else {
                        if (WaxPlayService.CPU_CORE >= 2) {
                            iplyer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 2);
                        }
                    }
                }


                // With start-on-prepared off, the player waits after preparation until start is
                // called.
                iplyer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);


                if (userAgent != null) {
                    iplyer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", userAgent);
                }
                if (WaxPlayService.ijkPlayer_debug != 0) {
                    iplyer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "debug_message_all", "1");
                } else {
                    iplyer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "debug_message_all", "0");
                }
                // The option is passed only when the config value is exactly 1; any other value
                // leaves it unset.
                if (Config.PCM_REVERSE_ENDIAN == 1)
                    iplyer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "pcm_reverse_endian", "1");
                String sch = audioUri.getScheme();
                // The player is stored in mMediaPlayer only after all options are set.
                mMediaPlayer = iplyer;
            }
            // Listeners are registered before setDataSource and prepareAsync, so events during
            // preparation reach the internal handlers.
            mMediaPlayer.setOnPreparedListener(preparedHandler);
            mMediaPlayer.setOnCompletionListener(completionHandler);
            mMediaPlayer.setOnErrorListener(errorHandler);
            mMediaPlayer.setOnBufferingUpdateListener(bufferingHandler);
            mMediaPlayer.setOnInfoListener(infoHandler);
            mMediaPlayer.setOnSeekCompleteListener(seekCompleteHandler);
            mMediaPlayer.setDataSource(audioUri.toString());
            mMediaPlayer.prepareAsync();
            // The state becomes STATE_PREPARING only after prepareAsync returns without throwing.
            currentState = STATE_PREPARING;
        } catch (IOException ex) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
        } catch (IllegalArgumentException ex) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
        } catch (UnsatisfiedLinkError ex) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
        } catch( Exception ex ) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
        }
        // A source that could not be opened is reported as a player error would be.
        if (currentState == STATE_ERROR && errorListener != null)
            errorListener.onError(mMediaPlayer, 1, 0);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        bufferingUpdateListener = l;
    }
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    /**
     * Resets the player unless it is idle. If preparation is still running, a ReleaseWaitThread is
     * started and this thread waits up to 3 seconds, in 10 ms steps, for releaseDone; otherwise
     * release is called directly. In every case mMediaPlayer is cleared and currentState becomes
     * idle. Passing true also clears targetState and audioUri.
     */
    public void release(boolean cleartargetstate) {
        try {
            if (mMediaPlayer != null && currentState != STATE_IDLE) {
                mMediaPlayer.reset();
            }
            if (mMediaPlayer != null) {
                if (currentState == STATE_PREPARING) {
                    releaseDone = false;
                    ReleaseWaitThread mReleaseWaitThread = new ReleaseWaitThread(this);
                    mReleaseWaitThread.start();
                    int k = 0;
                    while (!releaseDone) {
                        // The wait gives up after about 3000 ms, so the caller is not blocked
                        // indefinitely; the log then shows 3000.
                        if (k >= 3000) break;
                        Global.do_sleep(10);
                        k += 10;
                    }
                    Log.i(LOG_TAG, "releaseA used " + k + " ms");
                } else {
                    mMediaPlayer.release();
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // Cleared even when the wait timed out, so a later open never reuses this player.
        mMediaPlayer = null;
        currentState = STATE_IDLE;
        if (cleartargetstate) {
            targetState = STATE_IDLE;
        }
        if (cleartargetstate) {
            audioUri = null;
        }
    }

    /**
     * Calls into the player only in a valid playback state. targetState is set to STATE_PLAYING
     * either way, so a start made during preparation is remembered.
     */
    public void start() {
        try {
            if (isInValidPlaybackState()) {
                mMediaPlayer.start();
                currentState = STATE_PLAYING;
            }
            targetState = STATE_PLAYING;
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * currentState becomes STATE_PAUSED only if the player was actually playing; targetState is
     * set regardless.
     */
    public void pause() {
        try {
            if (isInValidPlaybackState()) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    currentState = STATE_PAUSED;
                }
            }
            targetState = STATE_PAUSED;
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing outside a valid playback state. Otherwise the player is released but audioUri
     * is kept, so resume can reopen it.
     */
    public void suspend() {
        if (isInValidPlaybackState()) {
        	release(false);
            currentState = STATE_SUSPENDED;
        }
    }

    /**
     * From STATE_SUSPENDED the source is opened again; from STATE_ABORTED only the request is
     * recorded. Other states are left unchanged.
     */
    public void resume() {
        if (currentState == STATE_ABORTED) {
            targetState = STATE_RESUMING;
        } else if (currentState == STATE_SUSPENDED) {
            openSource();
        }
    }

    /**
     * Queries the player once and caches a positive result. Outside a valid playback state the
     * cache is reset to -1 and -1 is returned. If the query throws, the cached value is returned,
     * such as the -1 set at open.
     */
    public long getDuration() {
        if (isInValidPlaybackState()) {
            if (duration > 0) {
                return duration;
            }
            try {
                duration = mMediaPlayer.getDuration();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return duration;
        }
        duration = -1;
        return duration;
    }

    /**
     * Returns 0 both outside a valid playback state and when the player throws.
     */
    public long getCurrentPosition() {
        try {
            if (isInValidPlaybackState()) {
                return mMediaPlayer.getCurrentPosition();
            } else {
                return 0;
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * In a valid playback state the seek goes straight to the player and clears any pending
     * position. Otherwise msec is stored; for example, seekTo(5000) while preparing leaves
     * seekPosition at 5000.
     */
    public void seekTo(long msec) {
        try {
            if (isInValidPlaybackState()) {
                mMediaPlayer.seekTo(msec);
                seekPosition = 0;
            } else {
                seekPosition = msec;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false outside a valid playback state or when the player throws.
     */
    public boolean isPlaying() {
        try {
            if (isInValidPlaybackState()) {
                return mMediaPlayer.isPlaying();
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the stored bufferPercentage, or 0 when there is no player.
     */
    public int getBufferPercentage() {
        if (mMediaPlayer != null) {
            return bufferPercentage;
        }

        return 0;
    }

    /**
     * Applies only to an existing player; the values are not stored, so a later player does not
     * receive them.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.setVolume(leftVolume, rightVolume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any state other than ERROR, IDLE and PREPARING passes, provided mMediaPlayer is non-null.
     */
    private boolean isInValidPlaybackState() {
        return mMediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    public boolean canPause() {
        return canPauseFlag;
    }

    public boolean canSeekBackward() {
        return canSeekBackwardFlag;
    }

    public boolean canSeekForward() {
        return canSeekForwardFlag;
    }

}
