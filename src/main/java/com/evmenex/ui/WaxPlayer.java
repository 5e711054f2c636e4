package com.evmenex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evmenex.airplaydmr.WaxPlayService;
import com.evmenex.droidsender.doodle.DoodleWindow;
import com.evmenex.utils.Config;
import com.evmenex.video.GalleryView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The player screen: one WaxPlayer2 for each stream the server sends (up to
 * WaxPlayService.MAX_PLAYERS_N1), side by side; the gallery while none plays. It closes when its
 * last stream ends and no other waits.
 */
public class WaxPlayer extends Activity
{
	public static WaxPlayService waxPlayService = null;
	public static int inBackground = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	public int MPlayerCount = 0;
	public boolean activityRunning = false;
	private boolean exiting = false;
	private final LinkedHashMap<String, WaxPlayer2> players = new LinkedHashMap<String, WaxPlayer2>();
	private LinearLayout root;
	private GalleryView gallery;
	private int fragmentCount = 0;
	/** The doodle overlay, shown while Config.DOODLE_VIEW is on. */
	public DoodleWindow doodleWindow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		root = new LinearLayout(this);
		root.setBackgroundColor(0xFF000000);
		setContentView(root);
		WaxPlayService.mediaplayer = this;
		activityRunning = true;
		if (Config.DOODLE_VIEW != 0)
		{
			doodleWindow = new DoodleWindow(this);
			doodleWindow.show((ViewGroup) findViewById(android.R.id.content));
		}
		openStreams();
	}

	/** Opens a player for each stream of the server that has none yet. */
	public void openStreams()
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
				if (exiting)
					return;
				List<Map.Entry<String, Object[]>> streams;
				synchronized (WaxPlayService.streamMap)
				{
					streams = new ArrayList<Map.Entry<String, Object[]>>(WaxPlayService.streamMap.entrySet());
				}
				for (Map.Entry<String, Object[]> e : streams)
				{
					Object[] s = e.getValue();
					WaxPlayer2 shown = players.get(e.getKey());
					// A new stream of a client replaces what that client's player shows.
					if (shown != null && shown.stream == s || shown == null && players.size() >= Math.max(1, WaxPlayService.MAX_PLAYERS_N1))
						continue;
					if (shown != null)
						removePlayer(shown);
					WaxPlayer2 player = new WaxPlayer2(WaxPlayer.this, ++fragmentCount, e.getKey(), (String) s[0], (String) s[1], (Integer) s[2]);
					player.stream = s;
					players.put(e.getKey(), player);
					if (gallery != null)
						stopGallery();
					root.addView(player.start(), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
					if (doodleWindow != null && player.keyView != null)
						doodleWindow.videoView = player.keyView;
				}
				MPlayerCount = players.size();
				WaxPlayService.player_Counter = MPlayerCount;
				if (players.isEmpty() && gallery == null)
				{
					gallery = new GalleryView(WaxPlayer.this);
					gallery.mediaplayer = new WaxPlayer2(WaxPlayer.this, 0, "", null, null, 0);
					root.addView(gallery, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					gallery.start();
				}
			}
		});
	}

	private void removePlayer(WaxPlayer2 p)
	{
		p.stop();
		players.remove(p.client_id);
		root.removeView(p.wholeLayout);
	}

	/** p's stream leaves the server's list; with notify, the server stops p's client. */
	private void closePlayer(WaxPlayer2 p, int notify)
	{
		removePlayer(p);
		synchronized (WaxPlayService.streamMap)
		{
			WaxPlayService.streamMap.remove(p.client_id);
		}
		if (notify != 0 && waxPlayService != null)
			waxPlayService.sp(p.client_id, 1, 1);
	}

	private void stopGallery()
	{
		gallery.cancel();
		root.removeView(gallery);
		gallery = null;
	}

	private List<WaxPlayer2> matching(String tag)
	{
		List<WaxPlayer2> ret = new ArrayList<WaxPlayer2>();
		for (WaxPlayer2 p : players.values())
		{
			if (tag == null || tag.equals("*") || tag.equals(p.client_id))
				ret.add(p);
		}
		return ret;
	}

	/** A stream ended or failed: its player closes, and the screen with the last one. */
	void closeStream(final WaxPlayer2 player)
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
				gotoStop(player.client_id, true, 1, false, -1);
			}
		});
	}

	/**
	 * Stops the players of tag ("*" for all); with notify, the server stops their clients too. The
	 * screen closes when none is left and no stream waits; a waiting stream opens instead.
	 */
	public void gotoStop(final String tag, boolean stopPlayback, final int notify, boolean keepScreen, int index)
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
				for (WaxPlayer2 p : matching(tag))
					closePlayer(p, tag.equals("*") ? 0 : notify);
				if (notify != 0 && tag.equals("*") && waxPlayService != null)
					waxPlayService.spa();
				boolean waiting;
				synchronized (WaxPlayService.streamMap)
				{
					waiting = !WaxPlayService.streamMap.isEmpty();
				}
				MPlayerCount = players.size();
				WaxPlayService.player_Counter = MPlayerCount;
				if (players.isEmpty() && !waiting)
				{
					exiting = true;
					finish();
				}
				else
					openStreams();
			}
		});
	}

	public boolean isExiting()
	{
		return exiting || isFinishing();
	}

	/** True when no player of tag is playing. */
	public boolean is_Stopped(String tag, int flags)
	{
		for (WaxPlayer2 p : matching(tag))
		{
			if (p.is_Playing())
				return false;
		}
		return true;
	}

	/** The media format of the first player of tag, 0 when there is none. */
	public int get_mediaFormat(String tag, int flags)
	{
		List<WaxPlayer2> found = matching(tag);
		return found.isEmpty() ? 0 : found.get(0).mediaFormat;
	}

	public void pause(final String tag)
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
				for (WaxPlayer2 p : matching(tag))
					p.pause();
			}
		});
	}

	public void resume(final String tag)
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
				for (WaxPlayer2 p : matching(tag))
					p.resume();
			}
		});
	}

	public void seekTo(final String tag, final long msec)
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
				for (WaxPlayer2 p : matching(tag))
					p.seekTo(msec);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		inBackground = 0;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		inBackground = 1;
		if (WaxPlayService.exitOnActivityPause == 1)
			gotoStop("*", true, 1, false, -1);
	}

	@Override
	protected void onDestroy()
	{
		exiting = true;
		if (doodleWindow != null)
			doodleWindow.dismiss();
		for (WaxPlayer2 p : new ArrayList<WaxPlayer2>(players.values()))
			closePlayer(p, 1);
		if (gallery != null)
			gallery.cancel();
		if (WaxPlayService.mediaplayer == this)
			WaxPlayService.mediaplayer = null;
		WaxPlayService.player_Counter = 0;
		activityRunning = false;
		super.onDestroy();
	}
}
