package com.evmenex.ui;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmenex.utils.Config;
import com.evmenex.video.HDImageView;
import com.evmenex.video.HDVideoView;
import com.evmenex.video.SDNativeView;
import com.evmenex.video.SDVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * One stream in the player: its views in their own layout. Video goes to SDVideoView (ijkplayer)
 * when Config.PLAYER_SWITCH is 2, else to HDVideoView (MediaPlayer); photos (3) to HDVideoView's
 * HDImageView; mirroring (4, 5, 6) to SDNativeView. A touch toggles the zoom.
 */
public class WaxPlayer2 implements View.OnTouchListener
{
	public static int fontSize = 30;
	public static boolean decodeImageAsync = true;
	public static boolean sDVideoViewEnabled = true;

	public int fragment_id;
	public String client_id;
	public int mediaFormat;
	public int screenWidth;
	public int screenHeight;
	public int inBackground = 0;
	public boolean isZoomed2 = false;
	public int zoomState = 0;
	public SDNativeView sDNativeView = null;
	public SDVideoView sDVideoView = null;
	/** For a mirroring stream, the video view that hands keys on to the sender. */
	public SDVideoView keyView = null;
	public HDImageView hDImageView = null;
	public HDVideoView hDVideoView = null;
	public ViewGroup wholeLayout = null;
	public View ctrlLayout = null;
	public ViewGroup.LayoutParams savedHdImageViewLayout = null;
	public boolean vitamioHwdecEnable = Config.VITAMIO_HWDEC_ENABLE;
	/** Message 21: an image decoded off the UI thread is ready to show. */
	public Handler waxHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 21 && hDImageView != null)
				hDImageView.switchToNext(msg.arg1);
		}
	};

	final WaxPlayer activity;
	final String url;
	final String title;
	/** The server's entry for the stream this player shows. */
	Object[] stream = null;
	private boolean exiting = false;

	WaxPlayer2(WaxPlayer activity, int fragmentId, String clientId, String url, String title, int mediaFormat)
	{
		this.activity = activity;
		this.fragment_id = fragmentId;
		this.client_id = clientId;
		this.url = url;
		this.title = title;
		this.mediaFormat = mediaFormat;
		this.screenWidth = WaxPlayer.screenWidth;
		this.screenHeight = WaxPlayer.screenHeight;
	}

	/** Builds this stream's views and starts it; returns its layout. */
	View start()
	{
		RelativeLayout layout = new RelativeLayout(activity);
		wholeLayout = layout;
		RelativeLayout.LayoutParams fill = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if (mediaFormat == 4 || mediaFormat == 5 || mediaFormat == 6)
		{
			sDNativeView = new SDNativeView(activity);
			sDNativeView.mediaplayer = this;
			layout.addView(sDNativeView, fill);
			// Not shown: a mirroring sender's keys go through it to the native view.
			keyView = new SDVideoView(activity);
			keyView.mediaplayer = this;
			sDNativeView.setOnErrorListener(new SDNativeView.OnErrorListener() {
				public boolean onError(int what)
				{
					activity.closeStream(WaxPlayer2.this);
					return true;
				}
			});
			sDNativeView.setOnCompletionListener(new SDNativeView.OnCompletionListener() {
				public void onCompletion(int what)
				{
					activity.closeStream(WaxPlayer2.this);
				}
			});
		}
		else if (mediaFormat == 3 || Config.PLAYER_SWITCH != 2 || !sDVideoViewEnabled)
		{
			hDVideoView = new HDVideoView(activity);
			hDVideoView.mediaplayer = this;
			layout.addView(hDVideoView, fill);
			if (mediaFormat == 3)
			{
				hDImageView = new HDImageView(activity);
				hDImageView.mediaplayer = this;
				layout.addView(hDImageView, new RelativeLayout.LayoutParams(fill));
				savedHdImageViewLayout = hDImageView.getLayoutParams();
				hDImageView.setOnTouchListener(this);
			}
			else
			{
				hDVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp)
					{
						activity.closeStream(WaxPlayer2.this);
					}
				});
			}
			hDVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					activity.closeStream(WaxPlayer2.this);
					return true;
				}
			});
		}
		else
		{
			sDVideoView = new SDVideoView(activity);
			sDVideoView.mediaplayer = this;
			layout.addView(sDVideoView, fill);
			sDVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
				public void onCompletion(IMediaPlayer mp)
				{
					activity.closeStream(WaxPlayer2.this);
				}
			});
			sDVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
				public boolean onError(IMediaPlayer mp, int what, int extra)
				{
					activity.closeStream(WaxPlayer2.this);
					return true;
				}
			});
		}
		TextView caption = new TextView(activity);
		caption.setText(title);
		caption.setTextColor(0xFFFFFFFF);
		ctrlLayout = caption;
		layout.addView(caption, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		layout.setOnTouchListener(this);
		play();
		return layout;
	}

	private void play()
	{
		if (sDNativeView != null)
			sDNativeView.startPlayback(url);
		else if (hDVideoView != null)
		{
			hDVideoView.setVideoPath(url);
			if (mediaFormat != 3)
				hDVideoView.start();
		}
		else
		{
			sDVideoView.setVideoPath(url);
			sDVideoView.start();
		}
	}

	public boolean isExiting()
	{
		return exiting || activity.isExiting();
	}

	public boolean is_Playing()
	{
		if (exiting)
			return false;
		if (sDNativeView != null)
			return sDNativeView.isPlaying();
		if (sDVideoView != null)
			return sDVideoView.isPlaying();
		if (hDVideoView != null)
			return mediaFormat == 3 || hDVideoView.isPlaying();
		return false;
	}

	void pause()
	{
		if (sDVideoView != null)
			sDVideoView.pause();
		else if (hDVideoView != null)
			hDVideoView.pause();
		else if (sDNativeView != null)
			sDNativeView.pause2();
	}

	void resume()
	{
		if (sDVideoView != null)
			sDVideoView.start();
		else if (hDVideoView != null)
			hDVideoView.start();
		else if (sDNativeView != null)
			sDNativeView.resume2();
	}

	void seekTo(long msec)
	{
		if (sDVideoView != null)
			sDVideoView.seekTo(msec);
		else if (hDVideoView != null)
			hDVideoView.seekTo(msec);
	}

	void stop()
	{
		exiting = true;
		if (sDNativeView != null)
			sDNativeView.stopPlayback(0, true);
		if (sDVideoView != null)
			sDVideoView.stopPlayback(0);
		if (hDVideoView != null)
			hDVideoView.stopPlayback(0);
	}

	/** A tap toggles the zoom between fit (1) and zoom (3). */
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;
		isZoomed2 = !isZoomed2;
		int layout = isZoomed2 ? 3 : 1;
		if (sDNativeView != null)
			sDNativeView.setVideoLayout(layout, 0);
		else if (sDVideoView != null)
			sDVideoView.setVideoLayout(layout, 0);
		else if (hDVideoView != null)
			hDVideoView.setVideoLayout(layout, 0);
		return true;
	}
}
