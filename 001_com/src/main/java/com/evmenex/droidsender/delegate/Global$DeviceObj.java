package com.evmenex.droidsender.delegate;

import android.os.StatFs;

import com.urlshow.pinyin.PinYin;

import java.io.Serializable;

/**
 * One device that can be browsed. The first three constructors differ only in how the icon is
 * given, and all of them go through the last one for the shared defaults.
 */
public class Global$DeviceObj implements Serializable {
   public int type;
   public int discovertype;
   public String hostname;
   public String pinyin;
   public String localip;
   public String iconurl;
   public byte[] iconarr;
   public int iconid;
   public boolean encrypted;
   public String username;
   public String password;
   public int webServPort;
   public int mirrorServPort;
   public long totalsize;
   public long availsize;
   public int dispW;
   public int dispH;
   public String BtServ;
   public String RcMirror;
   public int BtHidServ;
   public int RcServ;
   public String cwd;
   public String ROOT;
   public String cwd_logic;
   public Object instance;
   public boolean Preset;
   final Global owner;

   public Global$DeviceObj(Global global, int type, int discovertype, String hostname, String localip, String iconurl, boolean encrypted, Object instance, String username, String password) {
      this(global, type, discovertype, hostname, localip, encrypted, instance, username, password);
      this.iconurl = iconurl;
      // an absolute path means a local icon file, so load its bytes
      if(this.iconurl != null && this.iconurl.startsWith("/")) {
         this.iconarr = Global.ReadFileByteArray(this.iconurl);
         // Once the bytes are loaded, the url is cleared, so iconurl no longer reads as an
         // absolute path.
         this.iconurl = "";
      }

   }

   public Global$DeviceObj(Global global, int type, int discovertype, String hostname, String localip, byte[] iconarr, boolean encrypted, Object instance, String username, String password) {
      this(global, type, discovertype, hostname, localip, encrypted, instance, username, password);
      this.iconarr = iconarr;
   }

   public Global$DeviceObj(Global global, int type, int discovertype, String hostname, String localip, int iconid, boolean encrypted, Object instance, String username, String password) {
      this(global, type, discovertype, hostname, localip, encrypted, instance, username, password);
      this.iconid = iconid;
   }

   public Global$DeviceObj(Global global, int type, int discovertype, String hostname, String localip, boolean encrypted, Object instance, String username, String password) {
      this.iconurl = "";
      this.iconid = 0;
      this.iconarr = null;
      this.Preset = false;
      this.owner = global;
      this.type = type;
      this.discovertype = discovertype;
      this.webServPort = 0;
      this.mirrorServPort = 0;
      this.localip = localip;
      // A null or empty hostname falls back to the ip. hostname is therefore null only when
      // localip is also null.
      if(hostname != null && hostname.length() > 0) {
         this.hostname = hostname;
      } else {
         this.hostname = this.localip;
      }

      // pinyin falls back to the hostname, so it is non-empty whenever hostname is.
      this.pinyin = PinYin.getPinYin(this.hostname);
      if(this.pinyin == null || this.pinyin.length() == 0) {
         this.pinyin = this.hostname;
      }

      this.encrypted = encrypted;
      this.instance = instance;
      this.username = username;
      this.password = password;
      this.totalsize = 0L;
      this.availsize = 0L;
      this.BtServ = null;
      this.RcMirror = null;
      this.dispW = 0;
      this.dispH = 0;
      this.BtHidServ = 0;
      this.RcServ = 0;
   }

   /**
    * Sets cwd and ROOT by device type. Types 5, 4 and 2 get their own roots, and any other type
    * starts at "/". ROOT always ends up equal to the cwd chosen here.
    */
   public void ResetCwd() {
      if(this.type == 5) {
         // local storage
         this.cwd = "/mnt/sdcard/";
         this.cwd_logic = "";
         if(Global._EXPLORER_MODE) {
            // An out-of-range device index keeps the default path.
            if(LocalStorage.currentDeviceIndex < LocalStorage.storageRoots.size()) {
               this.cwd = LocalStorage.storageRoots.get(LocalStorage.currentDeviceIndex);
               // make sure the root ends with a slash
               if(!this.cwd.endsWith("/")) {
                  this.cwd = new StringBuilder(String.valueOf(this.cwd)).append("/").toString();
               }

               // The logical path names the device only when there are two or more storage roots.
               if(LocalStorage.storageRoots.size() >= 2) {
                  this.cwd_logic = new StringBuilder("/").append(this.hostname).toString();
               }
            }
         }

         // Sizes are filled in only while they are still zero, so values set earlier survive a
         // reset. A StatFs failure leaves them unchanged. Example: 4096-byte blocks times
         // 1,000,000 blocks gives 4,096,000,000 bytes, which needs the long arithmetic.
         try {
            StatFs stat = new StatFs(this.cwd);
            long blockSize = stat.getBlockSize();
            long blockCount = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();
            if(this.totalsize == 0L) {
               this.totalsize = blockSize * blockCount;
            }

            if(this.availsize == 0L) {
               this.availsize = blockSize * availableBlocks;
            }
         } catch (Exception e) {
         }
      } else if(this.type == 4) {
         // samba share, with optional credentials in the url
         if(this.username != null && this.username.length() > 0 && this.password != null && this.password.length() > 0) {
            this.cwd = new StringBuilder("smb://").append(this.username).append(":").append(this.password).append("@").append(this.localip).append("/").toString();
         } else if(this.username != null && this.username.length() > 0) {
            this.cwd = new StringBuilder("smb://").append(this.username).append("@").append(this.localip).append("/").toString();
         } else {
            this.cwd = new StringBuilder("smb://").append(this.localip).append("/").toString();
         }

         this.cwd_logic = new StringBuilder("/").append(this.localip).toString();
      } else if(this.type == 2) {
         this.cwd = new StringBuilder("/").append(this.hostname).append("/").toString();
         this.cwd_logic = new StringBuilder("/").append(this.hostname).toString();
      } else {
         this.cwd = "/";
         this.cwd_logic = this.cwd;
      }

      this.ROOT = this.cwd;
   }

   /**
    * Copies identity, ports, sizes and service fields. cwd, ROOT, cwd_logic, iconid, iconarr and
    * Preset are not copied, and the icon is passed through the url constructor.
    */
   public Global$DeviceObj clone2() {
      Global$DeviceObj copy = new Global$DeviceObj(this.owner, this.type, this.discovertype, this.hostname, this.localip, this.iconurl, this.encrypted, this.instance, this.username, this.password);
      copy.webServPort = this.webServPort;
      copy.mirrorServPort = this.mirrorServPort;
      copy.totalsize = this.totalsize;
      copy.availsize = this.availsize;
      copy.BtServ = this.BtServ;
      copy.RcMirror = this.RcMirror;
      copy.BtHidServ = this.BtHidServ;
      copy.RcServ = this.RcServ;
      copy.dispW = this.dispW;
      copy.dispH = this.dispH;
      return copy;
   }
}
