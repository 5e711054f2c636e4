package com.evmenex.droidsender.delegate;

/**
 * Grabs a network video's frame thumbnail off the caller's thread.
 */
final class NetFrameThumbTask implements Runnable {
   private final MediaMeta meta;
   private final int type;
   private final String url;
   private final String dir;
   private final String filename;
   private final String pathname;

   NetFrameThumbTask(MediaMeta meta, int type, String url, String dir, String filename, String pathname) {
      this.meta = meta;
      this.type = type;
      this.url = url;
      this.dir = dir;
      this.filename = filename;
      this.pathname = pathname;
   }

   public void run() {
      MediaMeta.access$1900(this.meta, this.type, this.url, this.dir, this.filename, this.pathname);
   }
}
