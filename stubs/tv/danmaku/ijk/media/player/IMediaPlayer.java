/*
 * Stand-in for ijkplayer's player interface (the native ijkplayer can't be had here): the
 * members the app's views call, implemented by IjkMediaPlayer on android.media.MediaPlayer.
 */
package tv.danmaku.ijk.media.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public interface IMediaPlayer {
    int MEDIA_ERROR_UNKNOWN = 1;
    int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;

    void setDataSource(String path) throws IOException;
    void setDisplay(SurfaceHolder holder);
    void setSurface(Surface surface);
    void setScreenOnWhilePlaying(boolean screenOn);
    void prepareAsync();
    void start();
    void pause();
    void stop();
    void release();
    void reset();
    boolean isPlaying();
    long getDuration();
    long getCurrentPosition();
    void seekTo(long msec);
    void setVolume(float left, float right);
    int getVideoWidth();
    int getVideoHeight();

    void setOnPreparedListener(OnPreparedListener listener);
    void setOnCompletionListener(OnCompletionListener listener);
    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
    void setOnSeekCompleteListener(OnSeekCompleteListener listener);
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
    void setOnErrorListener(OnErrorListener listener);
    void setOnInfoListener(OnInfoListener listener);
    void setOnTimedTextListener(OnTimedTextListener listener);
    void setOnVideoRotateListener(OnVideoRotateListener listener);

    interface OnPreparedListener { void onPrepared(IMediaPlayer mp); }
    interface OnCompletionListener { void onCompletion(IMediaPlayer mp); }
    interface OnBufferingUpdateListener { void onBufferingUpdate(IMediaPlayer mp, int percent); }
    interface OnSeekCompleteListener { void onSeekComplete(IMediaPlayer mp); }
    interface OnVideoSizeChangedListener { void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen); }
    interface OnErrorListener { boolean onError(IMediaPlayer mp, int what, int extra); }
    interface OnInfoListener { boolean onInfo(IMediaPlayer mp, int what, int extra); }
    interface OnTimedTextListener { void onTimedText(IMediaPlayer mp, IjkTimedText text); }
    interface OnVideoRotateListener { void onVideoRotate(IMediaPlayer mp, int degree); }
}
