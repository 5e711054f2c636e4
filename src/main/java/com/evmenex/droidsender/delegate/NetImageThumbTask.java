package com.evmenex.droidsender.delegate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Fetches a network image's thumbnail: a DMS entry (type 1) through its thumbnail uri, else its
 * media url, into a cache file; an SMB entry (type 2) from the share. The decoded bitmap replaces
 * the placeholder only while the placeholder is still there, then the type's handler redraws.
 */
final class NetImageThumbTask implements Runnable {
   private final MediaMeta meta;
   private final int type;
   private final String url;
   private final String thumburi;
   private final String dir;
   private final String filename;
   private final String pathname;

   NetImageThumbTask(MediaMeta meta, int type, String url, String thumburi, String dir, String filename, String pathname) {
      this.meta = meta;
      this.type = type;
      this.url = url;
      this.thumburi = thumburi;
      this.dir = dir;
      this.filename = filename;
      this.pathname = pathname;
   }

   public void run() {
      Bitmap bitmap = null;
      String cachePath = MediaMeta.buildCachePath(this.pathname, this.url);
      try {
         if(cachePath != null) {
            if(this.type == 1) {
               String source = this.thumburi != null && this.thumburi.length() > 0 ? this.thumburi : this.url;
               if(source != null && Global.doHttpRequest(null, "GET", "", source, "", null, null, "", 0, 0L, 1, cachePath) > 0) {
                  bitmap = Global.generateImageThumb(cachePath, this.meta.thumbWidth, this.meta.thumbHeight);
               }
            } else if(this.type == 2) {
               SmbFile connection = new SmbFile(this.dir, this.filename);
               if(connection.exists() && !connection.isDirectory()) {
                  connection.setReadTimeout(7000);
                  InputStream in = new SmbFileInputStream(connection);
                  FileOutputStream out = new FileOutputStream(cachePath);
                  byte[] buf = new byte[this.meta.bufferSize];
                  int len;
                  while((len = in.read(buf)) > 0) {
                     out.write(buf, 0, len);
                  }
                  out.close();
                  in.close();
                  bitmap = Global.generateImageThumb(cachePath, this.meta.thumbWidth, this.meta.thumbHeight);
               }
            }
         }
      } catch (Throwable e) {
      } finally {
         if(cachePath != null) {
            new File(cachePath).delete();
         }
      }

      boolean changed = false;
      synchronized(MediaMeta.thumbLock) {
         if(this.meta.imageThumbs.get(this.pathname.toLowerCase()) == this.meta.defaultImage) {
            if(bitmap != null) {
               this.meta.imageThumbs.put(this.pathname.toLowerCase(), bitmap);
               changed = true;
            }
         } else {
            changed = true;
         }
      }

      Handler handler = this.type == 1 ? this.meta.urlHandler : this.meta.httpHandler;
      if(changed && handler != null) {
         handler.removeMessages(24579);
         handler.sendEmptyMessage(24579);
      }
   }
}
