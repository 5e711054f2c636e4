package com.evmenex.droidsender.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evmenex.airplaydmr.WaxPlayService;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.ui.WaxPlayer;
import com.evmenex.utils.Config;
import com.evmenex.video.SDVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.evmenex.testing.MainLooper;

/** The doodle overlay over the player, with Config.DOODLE_VIEW on. */
@RunWith(RobolectricTestRunner.class)
public class DoodleTest {
    final List<Integer> keys = new CopyOnWriteArrayList<>();

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** The tool row's item i: pen, rectangle, line, undo, clear, screenshot. */
    static View tool(DoodleMenu menu, int i) {
        ViewGroup tools = (ViewGroup) ((ViewGroup) menu.mMenuWindow.rootView.getChildAt(0)).getChildAt(0);
        return tools.getChildAt(i).findViewById(Global.RES_drawbtn_draw_menu_item);
    }

    @Test
    public void drawUndoClearScreenshotAndKeys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Config.DOODLE_VIEW = 1;
        Global.sdcardPath = app.getFilesDir().getPath();
        Robolectric.buildService(WaxPlayService.class).create();
        File photo = new File(app.getFilesDir(), "photo.png");
        Bitmap white = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        white.eraseColor(0xFFFFFFFF);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WaxPlayService.lpb("127.0.0.1", photo.getPath(), 3, "photo");
        Intent started = shadowOf(app).getNextStartedActivity();
        WaxPlayer player = Robolectric.buildActivity(WaxPlayer.class, started).setup().get();

        // the bar shows over the player, compact in this app: the draw button only
        DoodleWindow doodle = player.doodleWindow;
        assertNotNull(doodle);
        assertNotNull(doodle.layout.getParent());
        assertEquals(View.VISIBLE, doodle.menu.btnDraw.getVisibility());
        assertEquals(View.GONE, doodle.menu.btnKeyHome.getVisibility());

        // open the draw menu, pick blue and the largest size, draw a line and a rectangle
        tap(doodle.menu.btnDraw);
        assertTrue(doodle.menu.isDoodleMenuShown());
        tool(doodle.menu, 0).performClick();
        ((ViewGroup) doodle.menu.mMenuWindow.colorItemsLayout.getChildAt(2)).findViewById(Global.RES_drawitem_color_bg).performClick();
        ((ViewGroup) doodle.menu.mMenuWindow.sizeItemsLayout.getChildAt(5)).findViewById(Global.RES_drawitem_size_bg).performClick();
        DoodleWindow.DoodleView surface = doodle.doodleView;
        touch(surface, MotionEvent.ACTION_DOWN, 20, 40);
        touch(surface, MotionEvent.ACTION_MOVE, 120, 40);
        touch(surface, MotionEvent.ACTION_UP, 200, 40);
        tool(doodle.menu, 1).performClick();
        touch(surface, MotionEvent.ACTION_DOWN, 30, 100);
        touch(surface, MotionEvent.ACTION_UP, 150, 200);
        assertEquals(2, surface.strokes.size());
        DrawPath line = (DrawPath) surface.strokes.get(0);
        assertEquals(0xFF0000FF, line.paint.getColor());
        assertEquals(doodle.menu.convertDpToPixel(20), (int) line.paint.getStrokeWidth());
        GraphShape rect = (GraphShape) surface.strokes.get(1);
        assertEquals(150f, rect.rects.get(0).right, 0f);

        // undo takes the rectangle back; the screenshot is written and the bar shows again
        tool(doodle.menu, 3).performClick();
        assertEquals(1, surface.strokes.size());
        tool(doodle.menu, 5).performClick();
        assertTrue(doodle.lastShot.exists());
        Bitmap shot = BitmapFactory.decodeFile(doodle.lastShot.getPath());
        assertEquals(player.getWindow().getDecorView().getWidth(), shot.getWidth());
        assertEquals(0.8f, doodle.menu.getChildAt(0).getAlpha(), 0.01f);
        tool(doodle.menu, 4).performClick();
        assertTrue(surface.strokes.isEmpty());

        // keys: a bar with the remote panel, as another package shows it
        doodle.videoView = new SDVideoView(player) {
            @Override
            public int putKeyEvent(int key, int mode) {
                keys.add(key);
                return 0;
            }
        };
        Context other = new ContextWrapper(player) {
            @Override
            public String getPackageName() {
                return "com.example.remote";
            }
        };
        DoodleMenu remote = new DoodleMenu(other, null);
        remote.setDoodleMenuListener(doodle);
        doodle.layout.addView(remote);
        tap(remote.btnKeyHome);
        assertTrue(MainLooper.await(5000, () -> keys.contains(KeyEvent.KEYCODE_HOME)));
        tap(remote.btnControl);
        DirectionPadView pad = find(remote.mMenuWindow.rootView, DirectionPadView.class);
        pad.touching = true;
        new RepeatActionThread(pad, 1).start();
        assertTrue(MainLooper.await(5000, () -> keys.contains(KeyEvent.KEYCODE_DPAD_UP)));
        // the parent takes the gesture over: the repeat ends
        touch(pad, MotionEvent.ACTION_CANCEL, 5, 5);
        assertFalse(pad.touching);
    }
}
