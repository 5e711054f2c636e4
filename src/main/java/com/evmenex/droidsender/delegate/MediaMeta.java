/*
 * Caches media details per lowercased path for directory entries from local storage (type 3), URLs
 * picked by DlnaCastManager (type 1) and SMB shares (type 2): audio tags, image thumbnails and
 * video frame thumbnails. The request methods store a placeholder the first time a path is asked
 * for, then fetch the real value inline or on a new thread, and return what the cache holds; the
 * get methods only read. A result replaces a slot only while the placeholder is still there, and
 * loadFrame then posts a message to the Handler set for that source type. Each map has its own
 * static lock. The constructor clears the maps and starts three loader threads.
 */
package com.evmenex.droidsender.delegate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;

import com.evmenex.airplaydmr.R;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class MediaMeta {
   /**
    * Keyed by lowercased path; the defaultImage object in a slot marks a thumbnail that is pending
    * or could not be made.
    */
   public TreeMap<String, Bitmap> imageThumbs = new TreeMap<>();
   public TreeMap<String, Bitmap> frameThumbs = new TreeMap<>();
   /**
    * Keyed by lowercased path; the shared emptyInfo object marks tags that are pending.
    */
   public TreeMap<String, MediaInfo> infos = new TreeMap<>();
   public Context context;
   public Context _context;
   Bitmap defaultImage = null;
   Bitmap defaultFrame = null;
   MediaInfo emptyInfo = null;
   /**
    * The locks are static, so every MediaMeta instance serialises on the same three monitors, one
    * per map.
    */
   public static final Object thumbLock = new Object();
   public static final Object infoLock = new Object();
   public static final Object frameLock = new Object();
   /**
    * Filled lazily by buildCachePath and shared by all callers; while it is empty, buildCachePath
    * returns null for every name.
    */
   public static ArrayList<String> knownExtensions = null;
   final int bufferSize = 32768;
   final int thumbWidth = 96;
   final int thumbHeight = 96;
   int pendingCount = 0;
   int timeout = 10000;
   /**
    * The caller's thread sleeps this long before each network thumbnail thread is started.
    */
   private int sleepMs = 30;
   int flags;
   int limit;
   Handler fileHandler;
   Handler urlHandler;
   Handler httpHandler;

   /**
    * The tags of the audio or video file at path, as a MediaInfo: duration, title, album, artist
    * and its picture (at most thumbWidth x thumbHeight); null when none can be read.
    */
   final Object pat(String path, int flags) {
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      try {
         retriever.setDataSource(path);
         String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
         Bitmap cover = null;
         byte[] picture = retriever.getEmbeddedPicture();
         if(picture != null) {
            cover = BitmapFactory.decodeByteArray(picture, 0, picture.length);
            if(cover != null) {
               // createScaledBitmap yields exactly 96 x 96, so the picture's aspect ratio is not
               // kept.
               cover = Bitmap.createScaledBitmap(cover, this.thumbWidth, this.thumbHeight, true);
            }
         }
         // A missing duration becomes 0; a non-numeric one throws from parseInt, and the method
         // returns null.
         return new MediaInfo(duration == null ? 0 : Integer.parseInt(duration),
               retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
               retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
               retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST), cover);
      } catch (Exception e) {
         return null;
      } finally {
         try {
            // Runs after the return value is built, on both the success and the failure path.
            retriever.release();
         } catch (Exception e) {
         }
      }
   }

   /** The extensions of the media files that the app plays: images, music and video. */
   public static ArrayList<String> ge() {
      ArrayList<String> ret = new ArrayList<>();
      Global.FileFmt("");
      for(java.util.Map.Entry<String, Integer> e : Global.supportFmt.entrySet()) {
         if(e.getValue() == 2 || e.getValue() == 4 || e.getValue() == 8) {
            ret.add(e.getKey());
         }
      }
      return ret;
   }

   public MediaMeta(Context context) {
      this.flags = 0;
      this.limit = 60;
      this.fileHandler = null;
      this.urlHandler = null;
      this.httpHandler = null;
      this.context = context;
      this._context = context;
      gtu(null);
      // pat and ge are plain Java, ready at once.
      Global.jni2Loaded = true;
      // Each start method clears its map under its lock and then starts a loader thread given this
      // instance; none of them runs when context is null.
      this.startInfoLoad();
      this.startImageLoad();
      this.startFrameLoad();
   }

   public void setFileHandler(Handler handler) {
      this.fileHandler = handler;
   }

   public void setUrlHandler(Handler handler) {
      this.urlHandler = handler;
   }

   public void setHttpHandler(Handler handler) {
      this.httpHandler = handler;
   }

   private static String unescapeHtml(String text) {
      String[] entities = new String[]{"&lt;", "&quot;", "&gt;", "&amp;", "&nbsp;"};
      String[] chars = new String[]{"<", "\"", ">", "&", " "};

      // Order matters. "&amp;" is decoded after "&lt;", "&quot;" and "&gt;", so "&amp;lt;" becomes
      // "&lt;", not "<". "&nbsp;" comes last, so "&amp;nbsp;" ends up as a space.
      for(int index = 0; index < 5 && index < 5; ++index) {
         if(text.contains(entities[index])) {
            // Pattern.quote makes the entity match literally, and the replacement characters hold
            // no "$" or backslash, so replaceAll inserts them as they are.
            text = text.replaceAll(Pattern.quote(entities[index]), chars[index]);
         }
      }

      return text;
   }

   public static String gtu(byte[] bytes) {
      if(bytes == null) {
         return "";
      } else {
         try {
            // If the platform lacks the GBK charset, the result is an empty string rather than an
            // exception.
            return unescapeHtml(new String(bytes, "GBK"));
         } catch (UnsupportedEncodingException e) {
            return "";
         }
      }
   }

   public static String buildCachePath(String name, String fallbackName) {
      // "%" goes first, so the percent signs of the other escapes are not escaped again.
      String[] chars = new String[]{"%", " ", "!", "*", "'", "\\", "\"", "(", ")", ";", ":", "@", "&", "=", "+", "$", ",", "/", "?", "#", "[", "]"};
      String[] escapes = new String[]{"%25", "%20", "%21", "%2A", "%27", "%5C", "%22", "%28", "%29", "%3B", "%3A", "%40", "%26", "%3D", "%2B", "%24", "%2C", "%2F", "%3F", "%23", "%5B", "%5D"};
      if(name == null) {
         return null;
      }

      // Computed once; if ge throws, the list is set to empty and is not computed again.
      if(knownExtensions == null) {
         try {
            knownExtensions = ge();
         } catch (Exception e) {
         } catch (Throwable e) {
         }

         if(knownExtensions == null) {
            knownExtensions = new ArrayList<>();
         }
      }

      boolean found = false;
      String suffix = "";
      int dot = name.lastIndexOf(46);
      // A dot at index 0 or as the last character does not count, so ".mp3" and "song." have no
      // extension.
      if(dot > 0 && dot < -1 + name.length()) {
         suffix = name.substring(dot + 1);
         for(int index = 0; index < knownExtensions.size(); ++index) {
            if(suffix.compareToIgnoreCase(knownExtensions.get(index)) == 0) {
               found = true;
               // The name already ends in a known extension, so nothing is appended.
               suffix = "";
               break;
            }
         }
      }

      // otherwise borrow a known extension from the second name
      if(!found && fallbackName != null) {
         dot = fallbackName.lastIndexOf(46);
         if(dot > 0 && dot < -1 + fallbackName.length()) {
            suffix = fallbackName.substring(dot + 1);
            for(int index = 0; index < knownExtensions.size(); ++index) {
               if(suffix.compareToIgnoreCase(knownExtensions.get(index)) == 0) {
                  found = true;
                  // Example: name "track" and fallback "Song.MP3" give suffix ".MP3" and the
                  // result SYSPATH/track.MP3. An unknown extension on the name stays in it, and
                  // the borrowed one follows.
                  suffix = "." + suffix;
                  break;
               }
            }
         }
      }

      if(!found) {
         // Neither name ends in an extension from the known list, so no cache path is made.
         return null;
      }

      for(int index = 0; index < 22 && index < 22; ++index) {
         if(name.contains(chars[index])) {
            // Example: "50% off!.mp3" becomes "50%25%20off%21.mp3". Had "%" gone later, the "%" of
            // "%20" would turn into "%2520". Because "/" is escaped, a slash in the name adds no
            // directory level.
            name = name.replaceAll(Pattern.quote(chars[index]), escapes[index]);
         }
      }

      return Global.SYSPATH + "/" + name + suffix;
   }

   private void startInfoLoad() {
      if(this.context != null) {
         synchronized(infoLock) {
            this.infos.clear();
         }

         (new AudioMetaLoader(this)).start();
      }
   }

   private void startImageLoad() {
      if(this.context != null) {
         synchronized(thumbLock) {
            this.imageThumbs.clear();
         }

         (new ImageThumbLoader(this)).start();
      }
   }

   private void startFrameLoad() {
      if(this.context != null) {
         synchronized(frameLock) {
            this.frameThumbs.clear();
         }

         (new VideoThumbLoader(this)).start();
      }
   }

   public final Bitmap getAlbumArt(String path) {
      MediaInfo info;
      synchronized(infoLock) {
         // Lookups lowercase the path just as the request methods do when storing, so paths that
         // differ only in case share one entry. Null comes back both when no tags are cached and
         // when they hold no picture.
         info = this.infos.get(path.toLowerCase());
      }

      if(info != null && info.cover != null) {
         return info.cover;
      }

      return null;
   }

   public final String getInfoText(String path) {
      MediaInfo info;
      synchronized(infoLock) {
         info = this.infos.get(path.toLowerCase());
      }

      if(info == null) {
         return null;
      }

      // Falls back from title to artist to album; the emptyInfo placeholder yields "".
      if(info.title != null && info.title.length() > 0) {
         return info.title;
      } else if(info.artist != null && info.artist.length() > 0) {
         return info.artist;
      } else if(info.album != null && info.album.length() > 0) {
         return info.album;
      } else {
         return "";
      }
   }

   public final MediaInfo getInfo(String path) {
      MediaInfo info;
      synchronized(infoLock) {
         info = this.infos.get(path.toLowerCase());
      }

      // May be the shared emptyInfo placeholder stored by requestInfo.
      return info;
   }

   public final Bitmap getImageThumb(String path) {
      Bitmap bitmap;
      synchronized(thumbLock) {
         bitmap = this.imageThumbs.get(path.toLowerCase());
      }

      return bitmap;
   }

   public final Bitmap getFrameThumb(String path) {
      Bitmap bitmap;
      synchronized(frameLock) {
         bitmap = this.frameThumbs.get(path.toLowerCase());
      }

      return bitmap;
   }

   public final String requestInfo(Global.DirentObj entry) {
      String text = "";
      boolean added = false;
      if(this.emptyInfo == null) {
         // One empty MediaInfo object serves as the pending marker for every path.
         this.emptyInfo = new MediaInfo(0, "", "", "", null);
      }

      synchronized(infoLock) {
         // Check and insert happen under one lock, so among concurrent callers for the same path
         // only one sees added and starts a loader.
         if(this.infos.get(entry.pathname.toLowerCase()) == null) {
            this.infos.put(entry.pathname.toLowerCase(), this.emptyInfo);
            added = true;
         }
      }

      // The first request for a path returns "" at once; the loaded tags are only seen by later
      // calls.
      if(added) {
         // Other entry types keep the placeholder, and no loader is started for them.
         if(entry.type == 3 || entry.type == 1 || entry.type == 2) {
            String url = entry.type == 1 ? DlnaCastManager.pickReachableUri(entry.instance) : null;
            // For SMB entries, the directory is taken from the current CIFS device's cwd at the
            // moment of the request.
            String dir = entry.type == 2 ? CifsManager.currentDevice.cwd : null;
            new Thread(new MediaInfoLoader(this, entry.type, url, dir, entry.filename, entry.pathname)).start();
         }
      } else {
         text = this.getInfoText(entry.pathname);
      }

      return text;
   }

   public final Bitmap requestImageThumb(Global.DirentObj entry) {
      boolean added = false;
      if(this.defaultImage == null) {
         // Decoded from resources on first use, which needs a non-null context.
         this.defaultImage = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.default_image_thumb);
      }

      Bitmap thumb = this.defaultImage;
      synchronized(thumbLock) {
         if(this.imageThumbs.get(entry.pathname.toLowerCase()) == null) {
            this.imageThumbs.put(entry.pathname.toLowerCase(), thumb);
            added = true;
         }
      }

      if(added) {
         if(entry.type == 3) {
            // Any error, including OutOfMemoryError, is swallowed. If generation itself throws,
            // thumb stays the default image.
            try {
               // Local images are scaled on the calling thread, so this call blocks until the
               // thumbnail is made.
               thumb = Global.generateImageThumb(entry.pathname, this.thumbWidth, this.thumbHeight);
               synchronized(thumbLock) {
                  // only replace the placeholder, keep what another thread stored
                  if(this.imageThumbs.get(entry.pathname.toLowerCase()) == this.defaultImage) {
                     if(thumb != null) {
                        this.imageThumbs.put(entry.pathname.toLowerCase(), thumb);
                     } else {
                        // A null result leaves the placeholder in place, so later requests for
                        // this path return the default image and do not retry.
                        thumb = this.defaultImage;
                     }
                  } else {
                     // Another thread already filled the slot; its bitmap is returned instead.
                     thumb = this.imageThumbs.get(entry.pathname.toLowerCase());
                  }
               }
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
            } catch (Throwable e) {
            }
         } else if((entry.type == 1 || entry.type == 2) && Global._NETIMAGETHUMB) {
            String url = null;
            if(entry.type == 1) {
               url = DlnaCastManager.pickReachableUri(entry.instance);
            }

            String dir = null;
            if(entry.type == 2) {
               dir = CifsManager.currentDevice.cwd;
            }

            // The caller gets the default image now, while the task runs on its own thread after
            // the sleep.
            NetImageThumbTask task = new NetImageThumbTask(this, entry.type, url, entry.thumburi, dir, entry.filename, entry.pathname);
            Thread thread = new Thread(task);
            Global.do_sleep(this.sleepMs);
            thread.start();
         }
      } else {
         synchronized(thumbLock) {
            thumb = this.imageThumbs.get(entry.pathname.toLowerCase());
         }
      }

      return thumb;
   }

   public final Bitmap requestFrameThumb(Global.DirentObj entry) {
      boolean added = false;
      if(this.defaultFrame == null) {
         this.defaultFrame = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.default_video_thumb);
      }

      Bitmap thumb = this.defaultFrame;
      synchronized(frameLock) {
         if(this.frameThumbs.get(entry.pathname.toLowerCase()) == null) {
            this.frameThumbs.put(entry.pathname.toLowerCase(), thumb);
            added = true;
         }
      }

      // Below API level 10 no frame thread starts, and the bitmap just stored is read back and
      // returned.
      if(Build.VERSION.SDK_INT < 10) {
         added = false;
      }

      if(added) {
         // Only local videos, and URL videos when _NETIMAGETHUMB is set, get a frame thread; other
         // types keep the default frame.
         if(entry.type == 3 || entry.type == 1 && Global._NETIMAGETHUMB) {
            String url = null;
            if(entry.type == 1) {
               url = DlnaCastManager.pickReachableUri(entry.instance);
            }

            String dir = null;
            if(entry.type == 2) {
               dir = CifsManager.currentDevice.cwd;
            }

            NetFrameThumbTask task = new NetFrameThumbTask(this, entry.type, url, dir, entry.filename, entry.pathname);
            Thread thread = new Thread(task);
            Global.do_sleep(this.sleepMs);
            thread.start();
         }
      } else {
         synchronized(frameLock) {
            thumb = this.frameThumbs.get(entry.pathname.toLowerCase());
         }
      }

      return thumb;
   }

   private void loadFrame(int type, String url, String dir, String filename, String pathname) {
      InputStream stream = null;
      Bitmap bitmap = null;
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      try {
         // Any failure leaves bitmap null; a missing or non-numeric duration throws from parseLong
         // and lands in the catch.
         if(type == 3) {
            if(pathname != null) {
               retriever.setDataSource(pathname);
               // take the frame at 31/160 of the duration
               bitmap = retriever.getFrameAtTime(Long.parseLong(retriever.extractMetadata(9)) * 1000L * 31L / 160L, 2);
            }
         } else if(type == 1) {
            if(url != null) {
               retriever.setDataSource(url);
               // getFrameAtTime takes microseconds. A duration of 160000 ms gives 160000 * 1000 *
               // 31 / 160 = 31000000, which is 31 s. Multiplying in long before dividing keeps the
               // precision without overflow.
               bitmap = retriever.getFrameAtTime(Long.parseLong(retriever.extractMetadata(9)) * 1000L * 31L / 160L, 2);
            }
         } else {
            SmbFile connection;
            // On the SMB path the file is only checked, opened with a 7000 ms read timeout and
            // closed, and bitmap stays null.
            if(type == 2 && (connection = new SmbFile(dir, filename)).exists() && !connection.isDirectory()) {
               connection.setReadTimeout(7000);
               stream = new SmbFileInputStream(connection);
               stream.close();
               stream = null;
            }
         }
      } catch (Throwable e) {
         try {
            if(stream != null) {
               stream.close();
            }
         } catch (IOException e1) {
         }
      }

      try {
         // Runs after the try and catch, whether or not a frame was read.
         retriever.release();
      } catch (Throwable e) {
      }

      boolean changed = false;
      synchronized(frameLock) {
         // Same rule as in requestImageThumb: a frame is stored only over the very defaultFrame
         // object. If the slot holds anything else, including null after the map was cleared,
         // changed is still set and the handler is told.
         if(this.frameThumbs.get(pathname.toLowerCase()) == this.defaultFrame) {
            if(bitmap != null) {
               this.frameThumbs.put(pathname.toLowerCase(), bitmap);
               changed = true;
            }
         } else {
            changed = true;
         }
      }

      if(changed) {
         // The handler is picked by source type: local goes to fileHandler, URL to urlHandler, SMB
         // to httpHandler. A null handler means no message is sent.
         if(type == 3 && this.fileHandler != null) {
            // Removing before sending keeps at most one such message queued per handler, so a
            // burst of finished frames produces one notice.
            this.fileHandler.removeMessages(24579);
            this.fileHandler.sendEmptyMessage(24579);
            return;
         }

         if(type == 1 && this.urlHandler != null) {
            this.urlHandler.removeMessages(24579);
            this.urlHandler.sendEmptyMessage(24579);
            return;
         }

         if(type == 2 && this.httpHandler != null) {
            this.httpHandler.removeMessages(24579);
            this.httpHandler.sendEmptyMessage(24579);
         }
      }
   }

   static void access$1900(MediaMeta meta, int type, String url, String dir, String filename, String pathname) {
      // Forwards every argument unchanged to the private loadFrame.
      meta.loadFrame(type, url, dir, filename, pathname);
   }
}
