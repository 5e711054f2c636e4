package com.evmenex.droidsender.delegate;

import com.urlshow.pinyin.PinYin;

import java.io.Serializable;
import java.util.Date;

/**
 * One directory entry. pinyin falls back to the filename when conversion yields nothing.
 */
public class Global$DirentObj implements Serializable {
   public int type;
   public String filename;
   public String pinyin;
   public String pathname;
   public int fmt;
   public long filesize;
   public boolean ishidden;
   public long modifytime;
   public String modifytime2;
   public String thumburi;
   public Object instance;
   final Global owner;

   public Global$DirentObj(Global global, int type, int fmt, String filename, String pathname, long filesize, boolean ishidden, long modifytime, String modifytime2, Object instance) {
      this.owner = global;
      this.type = type;
      this.filename = filename;
      this.pathname = pathname;
      this.fmt = fmt;
      this.pinyin = PinYin.getPinYin(this.filename);
      if(this.pinyin == null || this.pinyin.length() == 0) {
         this.pinyin = this.filename;
      }

      this.filesize = filesize;
      this.ishidden = ishidden;
      this.modifytime = modifytime;
      this.modifytime2 = modifytime2;
      // fall back to parsing the textual time when no numeric time is given
      if(this.modifytime <= 0L && this.modifytime2 != null && this.modifytime2.length() > 0) {
         try {
            this.modifytime = (new Date(this.modifytime2)).getTime();
         } catch (Exception e) {
         }
      }

      this.instance = instance;
      this.thumburi = null;
   }

   public Global$DirentObj clone2() {
      // Passing null for the text time keeps the already resolved modifytime, so it is never
      // parsed again. pinyin is copied over the recomputed value.
      Global$DirentObj copy = new Global$DirentObj(this.owner, this.type, this.fmt, this.filename, this.pathname, this.filesize, this.ishidden, this.modifytime, null, this.instance);
      copy.pinyin = this.pinyin;
      return copy;
   }
}
