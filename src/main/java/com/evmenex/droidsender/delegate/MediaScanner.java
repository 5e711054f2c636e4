package com.evmenex.droidsender.delegate;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileOutputStream;
import java.net.URI;
import java.util.HashMap;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.DIDLObject.Property.UPNP.ALBUM_ART_URI;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.VideoItem;
import org.jupnp.util.MimeType;

/**
 * Thread that either rescans the storage or fills the media server's video, audio and
 * image containers from the media store.
 */
final class MediaScanner extends Thread {
    final boolean rescan;

    MediaScanner(boolean rescan) {
        this.rescan = rescan;
    }

    @Override
    public void run() {
        if (rescan) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Environment.getExternalStorageDirectory();
            }

            // The rescan branch hands all the work to DlnaMediaServer and builds no items here.
            DlnaMediaServer.rescanMedia();
        } else {
            Cursor cursor = null;

            try {
                // Videos first.
                cursor = DlnaMediaServer.context.getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                                MediaStore.Video.Media._ID,
                                MediaStore.Video.Media.TITLE,
                                MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media.ARTIST,
                                MediaStore.Video.Media.MIME_TYPE,
                                MediaStore.Video.Media.SIZE,
                                MediaStore.Video.Media.DURATION,
                                MediaStore.Video.Media.RESOLUTION,
                                MediaStore.Video.Media.DESCRIPTION
                        }, null, null, null);

                // initState is checked before each row, so a server leaving state 1 ends the loop
                // at the next row.
                while (DlnaMediaServer.initState == 1 && cursor.moveToNext()) {
                    long id = cursor
                            .getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    // The prefix keeps ids from the three tables distinct even when their row ids
                    // are equal.
                    String itemid = "video-item-" + String.valueOf(id);
                    String title = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String artist = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                    String filepath = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    String mime = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    // A row without a type/subtype MIME can't be announced; the rows after it
                    // still are.
                    if (mime == null || mime.indexOf('/') < 0)
                        continue;
                    long fsize = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    long durationMs = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    String resolution = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                    String description = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DESCRIPTION));

                    String filepathurl = "http://"
                            + DlnaMediaServer.getServerAddress() + "/"
                            + DlnaMediaServer.httpServer.encodePath(filepath);
                    // The MIME is split at its first '/', so "video/mp4" gives type "video" and
                    // subtype "mp4"; the check above ensures that '/' exists.
                    Res res = new Res(new MimeType(mime.substring(0,
                            mime.indexOf('/')), mime.substring(mime.indexOf('/') + 1)), fsize,
                            filepathurl);

                    // For 3725000 ms this gives 1 hour, 125000 / 60000 = 2 minutes and 5000 / 1000
                    // = 5 seconds, set as "1:2:5" with no zero padding.
                    long durationHr = durationMs / (1000 * 60 * 60);
                    long durationMin = (durationMs % (1000 * 60 * 60)) / (1000 * 60);
                    long durationSec = (durationMs % (1000 * 60)) / 1000;
                    res.setDuration(String.valueOf(durationHr) + ":"
                            + String.valueOf(durationMin) + ":"
                            + String.valueOf(durationSec));
                    res.setResolution(resolution);

                    // try to get thumbnail
                    FileOutputStream fos = null;
                    String fthumbpath = null;
                    try {
                        Options options = new Options();
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        // The MediaStore micro thumbnail is tried first, with a thumbnail made
                        // from the file as the fallback; either is written as a PNG under
                        // thumbsPath/video named by the item id.
                        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
                                DlnaMediaServer.context.getContentResolver(), id,
                                MediaStore.Video.Thumbnails.MICRO_KIND, options);
                        if (bitmap == null)
                            bitmap = Global.generateVideoThumb(filepath);
                        if (bitmap != null) {
                            fthumbpath = DlnaMediaServer.thumbsPath + "/video/" + itemid;
                            fos = new FileOutputStream(fthumbpath);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        }
                    } catch (Exception e) {
                        fthumbpath = null;
                    } catch (Throwable e) {
                        fthumbpath = null;
                    } finally {
                        // The stream is closed on success and on failure, and an error while
                        // closing is ignored.
                        if (fos != null)
                            try {
                                fos.close();
                            } catch (Exception e) {
                            }
                    }

                    // Parent id "1" places videos in the video container; audio uses "2" and
                    // images "3".
                    VideoItem videoItem = new VideoItem(itemid, "1", title, artist, res);
                    // The album art URL is built the same way as the media URL, from the
                    // thumbnail's file path.
                    if (fthumbpath != null) {
                        String thumbpathurl = "http://"
                                + DlnaMediaServer.getServerAddress() + "/"
                                + DlnaMediaServer.httpServer.encodePath(fthumbpath);
                        DIDLObject.Property albumArtURI = new ALBUM_ART_URI(
                                URI.create(thumbpathurl));
                        videoItem.addProperties(new DIDLObject.Property[] { albumArtURI });
                    }
                    videoItem.setDescription(description);
                    DlnaMediaServer.videosContainer.addItem(videoItem);
                    // The child count is kept in step with addItem by adding one for each item.
                    DlnaMediaServer.videosContainer.setChildCount(DlnaMediaServer.videosContainer.getChildCount() + 1);
                    // putObject stores the item with its file path under its id.
                    DlnaMediaServer.putObject(itemid,
                            new DirectoryEntry(itemid, videoItem, filepath));

                    if (Global.mDebugLevel >= 2)
                        Log.v(Global.LOGTAG, "[DMS]added video item {" + title
                                + "} from " + filepathurl);
                }
                cursor.close();
            } catch (Exception e) {
            } catch (Throwable e) {
            }

            try {
                // Audios second.
                cursor = DlnaMediaServer.context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.MIME_TYPE,
                                MediaStore.Audio.Media.SIZE,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.ALBUM
                        }, null, null, null);

                while (DlnaMediaServer.initState == 1 && cursor.moveToNext()) {
                    long id = cursor
                            .getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String itemid = "audio-item-" + String.valueOf(id);
                    String title = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String artist = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String filepath = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    String mime = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                    // A row without a type/subtype MIME can't be announced; the rows after it
                    // still are.
                    if (mime == null || mime.indexOf('/') < 0)
                        continue;
                    long fsize = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    long durationMs = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    String album = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));

                    String filepathurl = "http://"
                            + DlnaMediaServer.getServerAddress() + "/"
                            + DlnaMediaServer.httpServer.encodePath(filepath);
                    Res res = new Res(new MimeType(mime.substring(0,
                            mime.indexOf('/')), mime.substring(mime.indexOf('/') + 1)), fsize,
                            filepathurl);

                    long durationHr = durationMs / (1000 * 60 * 60);
                    long durationMin = (durationMs % (1000 * 60 * 60)) / (1000 * 60);
                    long durationSec = (durationMs % (1000 * 60)) / 1000;
                    res.setDuration(String.valueOf(durationHr) + ":"
                            + String.valueOf(durationMin) + ":"
                            + String.valueOf(durationSec));

                    // Audio goes under parent "2" with no thumbnail step; the artist is also given
                    // as the performer.
                    MusicTrack audioItem = new MusicTrack(itemid, "2", title, artist, album, new PersonWithRole(artist,
                            "Performer"), res);
                    DlnaMediaServer.audiosContainer.addItem(audioItem);
                    DlnaMediaServer.audiosContainer.setChildCount(DlnaMediaServer.audiosContainer.getChildCount() + 1);
                    DlnaMediaServer.putObject(itemid,
                            new DirectoryEntry(itemid, audioItem, filepath));

                    if (Global.mDebugLevel >= 2)
                        Log.v(Global.LOGTAG, "[DMS]added audio item {" + title
                                + "} from " + filepathurl);
                }
                cursor.close();
            } catch (Exception e) {
            } catch (Throwable e) {
            }

            // Images thumbnails index preload.
            HashMap<Integer, String> thumbs = new HashMap<Integer, String>();
            // Loads image id to thumbnail path pairs once, so the image loop can look them up
            // without a query per row.
            try {
                cursor = DlnaMediaServer.context.getContentResolver().query(
                        MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] {
                                MediaStore.Images.Thumbnails.IMAGE_ID,
                                MediaStore.Images.Thumbnails.DATA
                        }, null, null, null);
                while (DlnaMediaServer.initState == 1 && cursor.moveToNext())
                    thumbs.put(cursor.getInt(0), cursor.getString(1));
                cursor.close();
            } catch (Exception e) {
            } catch (Throwable e) {
            }

            // Images are sorted by their DATA column, the file path, so they are added in path
            // order.
            try {
                // Images third.
                cursor = DlnaMediaServer.context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.TITLE,
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.MIME_TYPE,
                                MediaStore.Images.Media.SIZE,
                                MediaStore.Images.Media.DESCRIPTION
                        }, null, null, MediaStore.Images.Media.DATA);

                Container imageContainer = DlnaMediaServer.imagesContainer;
                while (DlnaMediaServer.initState == 1 && cursor.moveToNext()) {
                    long id = cursor
                            .getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String itemid = "image-item-" + String.valueOf(id);
                    String title = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                    // Every image gets this same placeholder artist.
                    String artist = "unkown";
                    String filepath = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    String mime = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                    // A row without a type/subtype MIME can't be announced; the rows after it
                    // still are.
                    if (mime == null || mime.indexOf('/') < 0)
                        continue;
                    long fsize = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                    String description = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DESCRIPTION));

                    String filepathurl = "http://"
                            + DlnaMediaServer.getServerAddress() + "/"
                            + DlnaMediaServer.httpServer.encodePath(filepath);
                    Res res = new Res(new MimeType(mime.substring(0,
                            mime.indexOf('/')), mime.substring(mime.indexOf('/') + 1)), fsize,
                            filepathurl);

                    // try to get thumbnail
                    String fthumbpath = null;
                    Container container = imageContainer;
                    // The parent id comes from DlnaMediaServer.IMAGE_ID rather than a literal like
                    // the other two media kinds.
                    ImageItem item = new ImageItem(itemid, DlnaMediaServer.IMAGE_ID,
                            title, artist, res);
                    // The id is cast to int to match the Integer keys of the index; without an
                    // index entry, a 64 by 64 thumbnail is made under thumbsPath/image, and a null
                    // result leaves the item without album art.
                    if (thumbs.containsKey((int) id)) {
                        fthumbpath = thumbs.get((int) id);
                    } else {
                        fthumbpath = Global.generateImageThumb(filepath,
                                DlnaMediaServer.thumbsPath + "/image/" + itemid, 64, 64);
                    }
                    if (fthumbpath != null) {
                        String thumbpathurl = "http://"
                                + DlnaMediaServer.getServerAddress() + "/"
                                + DlnaMediaServer.httpServer.encodePath(fthumbpath);
                        DIDLObject.Property albumArtURI = new ALBUM_ART_URI(
                                URI.create(thumbpathurl));
                        item.addProperties(new DIDLObject.Property[] { albumArtURI });
                    }
                    item.setDescription(description);
                    container.addItem(item);
                    // container and imageContainer are the same object, so this adds one to the
                    // images container's own count.
                    container.setChildCount(imageContainer.getChildCount() + 1);
                    DlnaMediaServer.putObject(itemid,
                            new DirectoryEntry(itemid, item, filepath));

                    if (Global.mDebugLevel >= 2)
                        Log.v(Global.LOGTAG, "[DMS]added image item {" + title
                                + "} from " + filepathurl);
                }
                cursor.close();
            } catch (Exception e) {
            } catch (Throwable e) {
            }
        }

        // Also reached after a rescan; a scan stopped by initState leaving 1 does not report
        // completion.
        if (DlnaMediaServer.initState == 1) {
            DlnaMediaServer.onScanComplete();
        }
    }
}
