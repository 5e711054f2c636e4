/*
 * Holds the app's settings as public static fields and mirrors each one to a private
 * SharedPreferences file through paired get and set methods. Building a Config follows a fixed
 * order. It opens the preferences first. Then doManufactureSetting2 adjusts the static defaults
 * from Build and WaxPlayService flags. Only after that does each getter read its stored key, using
 * the current static as the default, so a saved choice beats a device default and a device default
 * beats the field initializer. Setters assign the static and commit at once, and every preferences
 * call is wrapped so that a failure falls back to the static or to a fixed value. The constructor
 * also loads SMB host and credential data as JSON via Gson into SenderApplication fields.
 */
package com.evmenex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evmenex.airplaydmr.WaxPlayService;
import com.evmenex.droidsender.SenderApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * Instances share state only through the static fields, so two Config objects read and write the
 * same statics and the same preferences file.
 */
public class Config {
    public static boolean LOG_DEBUG = false;
    /**
     * These are the values kept in LOCALE. The constructor picks CHINESE_LOCAL when the default
     * locale string starts with zh (for example zh_CN or zh_TW) and ENGLISH_LOCAL for anything
     * else, such as en_US or fr_FR.
     */
    public static final int ENGLISH_LOCAL = 0;
    public static final int CHINESE_LOCAL = 1;

    /**
     * Read through getInfoWebsite, which puts this same initial value back if the field is later
     * set to null or empty; feedback works the same way through getInfoEmail.
     */
    public static String website = "http://examplesoft.example";
    public static String feedback = "support@examplesoft.example";
    public static String developer = "ExampleSoft";

    /**
     * This is an instance field, and its initializer runs before the constructor body, so the name
     * is already set when the constructor opens the preferences with it.
     */
    public String prefsName = "com.evmenex.airplaydmr";

    /**
     * Used as the default for getLocale when no LOCALE key is stored yet, and assigned from that
     * getter in the constructor.
     */
    public static int LOCALE = ENGLISH_LOCAL;
    public static boolean AUTH_ENABLE = false;
    /**
     * These counters are capped by the matching _MAX fields. setFloatUiNoticed stops incrementing
     * at FLOATUI_NOTICED_MAX, and doManufactureSetting2 sets BTHID_NOTICED straight to its max
     * when ENABLE_REMOTECONTROL_BTHID is false.
     */
    public static int FLOATUI_NOTICED = 0;
    public static int FLOATUI_NOTICED_MAX = 2;
    public static int BTHID_NOTICED = 0;
    public static int BTHID_NOTICED_MAX = 2;
    /**
     * Filled by getBtHidDevName, which generates and stores a random hex name the first time none
     * is saved.
     */
    public static String BTHID_DEVNAME = "";
    
    /**
     * These initial values are only the last fallback. doManufactureSetting2 may overwrite some of
     * them, and the constructor then replaces each one with the stored preference whenever that
     * key exists.
     */
    public static int AIRMIRROR = 1;
    public static int AIRPLAY2 = 0;
    public static int AIRPLAY = 1;
    public static int AIRTUNE = 1;
    public static int AIRMIRR_RESOLUTION = 0;
    public static int AIRTUNE_BUFFER = 10;
    public static int AIRTUNE_BUFFER2 = -1;
    public static int AIRTUNE_BUFFSYNC = -1;
    public static int DLNA = 1;
    public static int DLNA_DISCOVER_ENHANCED = 1;
    public static int DLNAMIRROR_ENABLE = 3;
    /**
     * Copied from DLNAMIRROR_ENABLE once, at class initialization, so assigning DLNAMIRROR_ENABLE
     * later does not change DLNAMIRROR.
     */
    public static int DLNAMIRROR = DLNAMIRROR_ENABLE;
    public static int HWS_ENABLED = 0;
    /**
     * Copied from HWS_ENABLED at class initialization. doManufactureSetting2 always sets the pair
     * together, and the constructor forces HWSMIRROR to 0 whenever HWS_ENABLED is 0, whatever is
     * stored.
     */
    public static int HWSMIRROR = HWS_ENABLED;
    public static int CC_DIAL = 0;
    public static int CC2_PRELOADFRAMES = 0;
    public static int CONTROLLED = 0;
    public static int PERSIST_COVER = 0;
    public static int ZOOM = 2;

    public static int MOBILE_START = 1;
    public static int SERVICE_POPUP = 1;
    public static String BINDONIF = "";
    public static String CUSTSERV_URI = "";
    public static String XFERSERV_ADDR = "";
    public static int NICKNAME_RMPF = 0;
    public static int DEFNICKNAME_RMPF = 0;
    public static String NICKNAME = "";
    /**
     * Used as the nickname when none is stored, when an empty one is stored, or when the stored
     * one is the literal ITV. doManufactureSetting2 may replace it before getNickName runs.
     */
    public static String DEFNICKNAME = "APTV";
    public static String PASSWORD = "";
    public static String DEFPASSWORD = "";
    public static String DEF_SETPASSCODE = "";
    public static int PASSWORD_DYMC = 0;
    public static int VITAMIO_INIT = 1;
    public static int AUTO_RESUME = 1;
    public static int DOODLE_VIEW = 0; 
    public static int AUTO_BOOT = 1;
    public static int MIRROR_HWDEC = 0;
    public static int MIRROR_SHARPEN = 0;
    public static boolean MIRROR_HWDEC_LOCK_WH = false;
    public static int MIRROR_RESETLAYOUT_OFFSET = 0;
    public static int MIRROR_RESETLAYOUT_DELAY = 0;
    public static int PLAYER_MAX_RETRY = 30;
    public static int PLAYER_SWITCH = 1;
    public static boolean PLAYER_HLS_DISCARD = false;
    public static boolean AUDIO_BG_PLAY = false;
    public static boolean CURSOR_MODE = true;
    public static int LANDSCAPE_MODE = 1;
    public static int TEXTUREVIEW_CHECKED = 1;
    public static boolean VITAMIO_HWDEC_ENABLE = false;
    public static boolean VITAMIO_HWDEC_SETUP = false;
    public static boolean FIRST_NOTICE = true;
    public static boolean SECOND_NOTICE = true;
    public static int PCM_REVERSE_ENDIAN = 0;
    public static int CROP_LIMIT = 0;
    public static boolean VOUT_HWACCL_ENABLE = false;
    public static int MP_BUFFERDURATION = -1;
    public static int MIRROR_INTERVAL = 0;
    public static int ATV_SECURE= 0;
    public static int ATV_VERSION= 3;

    /**
     * Returns the primary ABI string reported by android.os.Build, read fresh on each call.
     */
    public String getCpuAbi() {
        return Build.CPU_ABI;
    }

    /**
     * Rewrites static defaults from device identity (WaxPlayService.tfb, man, CPU_CORE and Build
     * manufacturer, model and SDK level) before the constructor reads stored preferences. Plain
     * field writes here act only as defaults, so any stored key still wins later. The calls to
     * setAirPlay, setAirTune and setDlna near the end are different: they also persist 0, so those
     * choices override earlier stored values. The steps run in sequence and later ones overwrite
     * earlier ones, so their order decides the result. The context parameter is not read.
     */
    public void doManufactureSetting2(Context context) {
        // tfb equal to 1 swaps the default nickname. The nickname preset further down runs after
        // this, so it replaces this value when both apply.
        if(WaxPlayService.tfb==1) {
            Config.DEFNICKNAME = "FireTV";
        }
        // Two cores or fewer turn on hardware decoding by default. A later step can still clear
        // it, for example when sharpening is on or the SDK level is too low.
        if(WaxPlayService.CPU_CORE<=2) {
            MIRROR_HWDEC = 1;
        }
        if(Build.MANUFACTURER!=null && Build.MANUFACTURER.equalsIgnoreCase("Ingenic") 
                && Build.MODEL!=null && Build.MODEL.equalsIgnoreCase("RDK") 
                && WaxPlayService.CPU_CORE<2) {
            MIRROR_HWDEC = 1;
        }
        // && binds tighter than ||, so this matches either of two exact manufacturer and model
        // pairs, ignoring case. Both Build fields are null-checked before either pair is compared.
        if(Build.MANUFACTURER!=null && Build.MODEL!=null 
                && (Build.MANUFACTURER.equalsIgnoreCase("Roadrover for Tecno") && Build.MODEL.equalsIgnoreCase("imx51_bbg") 
                        || Build.MANUFACTURER.equalsIgnoreCase("RoadroverByVendor") && Build.MODEL.equalsIgnoreCase("Q7010HD"))) {
            AUTO_BOOT = 0;
        }
        // An exact match on man applies a full preset. It turns off auto boot, the first notice
        // and the service popup, sets resolution 4, enables hardware decoding and HWS, sets
        // CC_DIAL 3, and uses a different default nickname with DEFNICKNAME_RMPF 1.
        if(WaxPlayService.man.equals("HEATCastLIB")) {
            AUTO_BOOT = 0;
            FIRST_NOTICE = false;
            SERVICE_POPUP = 0;
            AIRMIRR_RESOLUTION = 4;
            DEFNICKNAME = "PartnerTV_";
            DEFNICKNAME_RMPF = 1;
            MIRROR_HWDEC = 1;
            HWSMIRROR = 1;
            HWS_ENABLED = 1;
            CC_DIAL = 3;
        }
        // This is a prefix match on man, so any value that begins with the literal enables HWS and
        // sets CC_DIAL to 3. It is checked on its own and does not depend on the previous branch.
        if(WaxPlayService.man.startsWith("EvmeNex")) {
            HWSMIRROR = 1;
            HWS_ENABLED = 1;
            CC_DIAL = 3;
        }
        // This runs after the HEATCastLIB and EvmeNex branches, so these manufacturers end with
        // HWS turned off even when man would have turned it on.
        if(Build.MANUFACTURER!=null) {
            if(Build.MANUFACTURER.compareToIgnoreCase("huawei")==0 
                    || Build.MANUFACTURER.compareToIgnoreCase("honor")==0) {
                HWSMIRROR=0;
                HWS_ENABLED=0;
            }
        }
        // Model-specific tuning needs both Build fields, so when either one is null the device
        // lists below are skipped entirely.
        if(Build.MANUFACTURER!=null && Build.MODEL!=null) {
            if(Build.MANUFACTURER.equalsIgnoreCase("Amlogic") && Build.MODEL.equalsIgnoreCase("TX9 Pro")) {
                MIRROR_RESETLAYOUT_OFFSET = 200;
                MIRROR_RESETLAYOUT_DELAY = 100;
            }
            // The lookup key is manufacturer and model joined by a colon and lowercased. For
            // example, manufacturer Acme and model Box 1 give acme:box 1, which must match a map
            // key exactly.
            String mnmd = Build.MANUFACTURER+":"+Build.MODEL;
            mnmd = mnmd.toLowerCase();
            // Each list is a map where only the presence of the key matters. The maps are checked
            // in this order and a later match overwrites what an earlier one set. A device in both
            // SHARPEN_FHD_Models and HWDEC_FHD_Models therefore ends with MIRROR_SHARPEN 0 and
            // MIRROR_HWDEC 1.
            if(WaxPlayService.SHARPEN_FHD_Models.get(mnmd)!=null) {
                AIRMIRR_RESOLUTION = 4;
                MIRROR_SHARPEN = 2;
            }
            if(WaxPlayService.HWDEC_FHD_Models.get(mnmd)!=null) {
                AIRMIRR_RESOLUTION = 4;
                MIRROR_SHARPEN = 0;
                MIRROR_HWDEC = 1;
            }
            if(WaxPlayService.SHARPEN_FHD_VITAMIOHWDEC_Models.get(mnmd)!=null) {
                PLAYER_SWITCH = 2;
                VITAMIO_HWDEC_ENABLE = true;
                AIRMIRR_RESOLUTION = 4;
                MIRROR_SHARPEN = 2;
            }
            if(WaxPlayService.HWDEC_FHD_VITAMIOHWDEC_Models.get(mnmd)!=null) {
                PLAYER_SWITCH = 2;
                VITAMIO_HWDEC_ENABLE = true;
                AIRMIRR_RESOLUTION = 4;
                MIRROR_SHARPEN = 0;
                MIRROR_HWDEC = 1;
            }
            // Membership here only raises AIRMIRR_RESOLUTION to 4 and leaves the decoding and
            // sharpening choices from the earlier steps unchanged.
            if(WaxPlayService.FHD_Models.get(mnmd)!=null) {
                AIRMIRR_RESOLUTION = 4;
            }
        }
        // A trace of this rule: a device in HWDEC_FHD_Models and also in
        // SHARPEN_FHD_VITAMIOHWDEC_Models reaches this point with sharpen 2 and hwdec 1, so hwdec
        // drops to 0 here. This check runs after all the device lists so that none of them can
        // re-enable the pair.
        if(MIRROR_SHARPEN>0 && MIRROR_HWDEC!=0) {
            // can't enable both MIRROR_SHARPEN and MIRROR_HWDEC
            MIRROR_HWDEC = 0;
        }
        // Marking the notice as already shown the maximum number of times means the count starts
        // out exhausted when remote control over BT HID is off.
        if(!WaxPlayService.ENABLE_REMOTECONTROL_BTHID) {
            BTHID_NOTICED = BTHID_NOTICED_MAX;
        }
        // Below API level 16 (JELLY_BEAN), hardware decoding is cleared after every device rule
        // has run. The constructor later reads MIRRHWDEC from preferences, so a stored value still
        // replaces this default.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN && MIRROR_HWDEC!=0) {
            MIRROR_HWDEC = 0;
        }
        if(WaxPlayService.EXTERNAL_UISHELL) {
            SERVICE_POPUP = 0;
        }
        // These setters persist 0 as well as assigning the statics, so the getters that the
        // constructor calls next read 0 back. This works only because the constructor opens the
        // preferences before calling this method. setAirTune(0) keeps bit 0x2 in the static but
        // stores 0.
        if(WaxPlayService.servCtl_By_Broadcast) {
            setAirPlay(0);
            setAirTune(0);
            setDlna(0);
        }
        // Only the AIRPLAY and AIRTUNE keys are zeroed and persisted here; DLNA is left as it was
        // unless the next check applies.
        if(WaxPlayService.DISABLE_AIRPLAY) {
            setAirPlay(0);
            setAirTune(0);
        }
        if(WaxPlayService.DISABLE_DLNA) {
            setDlna(0);
        }
        // This uses the CC_DIAL value this method has built, which is read before the stored
        // CCDIAL key. A saved CC_DIAL therefore does not affect DISABLE_GCAST at this point.
        if(CC_DIAL>0) {
            WaxPlayService.DISABLE_GCAST = false;
        }
    }

    /**
     * The order inside is required. Preferences open first so that the persisting setters in
     * doManufactureSetting2 work. Device defaults come next, so they serve as fallbacks. Stored
     * values are then read into every static, the second notice flag is settled, and finally the
     * SMB data is loaded.
     */
    public Config(Context context) {
        super();
        // If getSharedPreferences throws, prefs and editor stay null. Every later getter then hits
        // a NullPointerException inside its own try and returns its fallback, and every setter
        // updates only its static without persisting.
        try {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            editor = prefs.edit();
        } catch (Exception e) {
        }
        // This must come after prefs and editor exist and before the getters, because the getters
        // use the statics it sets as their defaults.
        doManufactureSetting2(context);
        try {
            // setLocale stores the value it is given, so the getLocale call below reads that same
            // value back. As a result the system locale replaces any stored LOCALE on each
            // construction whenever the locale string is not empty.
            String lang = Locale.getDefault().toString();
            if(lang!=null && lang.length()>0) {
                if(lang.toLowerCase().startsWith("zh")) {
                    setLocale(CHINESE_LOCAL, "");
                } else {
                    setLocale(ENGLISH_LOCAL, "");
                }
            }
            // Each getter catches its own exceptions, so one unreadable key does not stop the rest
            // of this sequence from running.
            FLOATUI_NOTICED = getFloatUiNoticed();
            BTHID_NOTICED = getBtHidNoticed();
            BTHID_DEVNAME = getBtHidDevName();
            AUTH_ENABLE = getAuthEnable();
            LOCALE = getLocale();
            AIRPLAY2 = getAirPlay2();
            AIRPLAY = getAirPlay();
            AIRMIRROR = getAirPlayMirror();
            AIRTUNE = getAirTune();
            AIRTUNE_BUFFER = getAirTuneBuffer();
            DLNA = getDlna();
            DLNA_DISCOVER_ENHANCED = getDlnaDiscoverEnhanced();
            DLNAMIRROR = getDlnaMirror();
            // HWS mirroring stays 0 when HWS_ENABLED is 0, even if an earlier run stored
            // HWS_MIRROR as 1.
            HWSMIRROR = HWS_ENABLED==0?0:getHwsMirror();
            CONTROLLED = getControlled();
            CC2_PRELOADFRAMES = getCc2Buff();
            CC_DIAL = getCcDial();
            ZOOM = getZoom();
            PERSIST_COVER = getPersistCover();
            NICKNAME_RMPF = getNickName_RMPF();
            NICKNAME = getNickName();
            PASSWORD = getPassword();
            PASSWORD_DYMC = getPasswdDynamic();
            MOBILE_START = getMobileStart();
            VITAMIO_INIT = getVitamioInit();
            SERVICE_POPUP = getServicePopup();
            AUTO_RESUME = getAutoResume();
            DOODLE_VIEW = getDoodleView();
            AUTO_BOOT = getAutoBoot();
            // getMultiCount keeps the stored value within 1 to 4. When multiple players are
            // disabled the count is forced to 1 and the stored value is ignored.
            WaxPlayService.MAX_PLAYERS_N1 = 
                WaxPlayService.MULTI_PLAYERS_ENABLE ? getMultiCount() : 1;
            BINDONIF = getBindonIf();
            PLAYER_SWITCH = getPlayerSwitch();
            PLAYER_HLS_DISCARD = getPlayerHlsDiscard();
            AUDIO_BG_PLAY = getAudioBgPlay();
            CURSOR_MODE = getCursorMode();
            MIRROR_HWDEC = getHwDec();
            MIRROR_SHARPEN = getSharpen();
            FIRST_NOTICE = getFirstNotice();
            SECOND_NOTICE = getSecondNotice();
            PCM_REVERSE_ENDIAN = getPcmReverseEndian();
            CROP_LIMIT = getMirrorCropLimit();
            AIRMIRR_RESOLUTION = getAirMirrResolution();
            LANDSCAPE_MODE = getLandscapeMode();
            TEXTUREVIEW_CHECKED = getTextureViewChecked();
            // Below API level 14 the texture view flag is forced to 0 after the read, overriding
            // any stored value.
            if(Build.VERSION.SDK_INT<14) {
                TEXTUREVIEW_CHECKED = 0;
            }
            VITAMIO_HWDEC_ENABLE = getVitamioHwdecEnabled();
            VITAMIO_HWDEC_SETUP = getVitamioHwdecSetup();
            MP_BUFFERDURATION = getMpBufferDuration();
            ATV_VERSION = getAtvVersion();
            ATV_SECURE = getAtvPairSecure();
        } catch (Exception e) {
        }
        // Once cleared, the flag is persisted as false and stays false on later starts. It
        // survives only when man starts with "EvmeNex" and both tfb and pgb are 0.
        if(SECOND_NOTICE) {
            if(!WaxPlayService.man.startsWith("EvmeNex") || WaxPlayService.tfb!=0 || WaxPlayService.pgb!=0) {
                setSecondNotice(false);
            }
        }
        // These loads sit outside the try above, so they still run if something in it threw. Each
        // one has its own try and leaves non-null collections behind.
        load_SambaList();
        load_SmbAuthMap();
    }

    /**
     * prefs is null until the constructor or initPrefs succeeds. Every getter dereferences it
     * inside a try and falls back on failure.
     */
    private SharedPreferences prefs = null;
    /**
     * Shared by all setters. Each of them puts one key and calls commit, which writes
     * synchronously and ignores the returned success flag.
     */
    SharedPreferences.Editor editor = null;
    /**
     * A single Gson instance is reused for the SMB list and maps on both load and save.
     */
    private Gson gson = new Gson();

    /**
     * Repeats the constructor's opening step. A failure is swallowed and leaves prefs and editor
     * as they were.
     */
    private void initPrefs(Context context) {
        try {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            editor = prefs.edit();
        } catch (Exception e) {
        }
    }

    /**
     * Like most getters here, it reads the key with the current static as the default, so an unset
     * key yields whatever the static holds at that moment. The catch covers a null prefs.
     */
    public int getLocale() {
        int nLocale = ENGLISH_LOCAL;

        try {
            nLocale = prefs.getInt("LOCALE", LOCALE);
        } catch (Exception e) {
            nLocale = LOCALE;
        }

        return nLocale;
    }

    /**
     * The static is updated first. The native locale call happens only once the player is loaded,
     * and strUdn is passed straight through to it; the constructor passes an empty string. The
     * value is then persisted.
     */
    public void setLocale(int nLocale, String strUdn) {
        LOCALE = nLocale;
        if(WaxPlayService.airplayerLoaded) {
            WaxPlayService.sl(nLocale, strUdn);
        }

        try {
            editor.putInt("LOCALE", nLocale);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * AIRPLAY2 is read at construction like the other flags. Nothing in this class other than
     * setAirPlay2 changes it.
     */
    public int getAirPlay2() {
        int enable = 0;

        try {
            enable = prefs.getInt("AIRPLAY2", AIRPLAY2);
        } catch (Exception e) {
            enable = AIRPLAY2;
        }

        return enable;
    }

    public void setAirPlay2(int enable) {
        AIRPLAY2 = enable;

        try {
            editor.putInt("AIRPLAY2", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getAirPlay() {
        int enable = 0;

        try {
            enable = prefs.getInt("AIRPLAY", AIRPLAY);
        } catch (Exception e) {
            enable = AIRPLAY;
        }

        return enable;
    }

    /**
     * Called both from the UI side and from doManufactureSetting2, which relies on the commit here
     * so that the later read returns 0.
     */
    public void setAirPlay(int enable) {
        AIRPLAY = enable;

        try {
            editor.putInt("AIRPLAY", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getAirPlayMirror() {
        int mirror = 0;

        try {
            mirror = prefs.getInt("AIRMIRROR", AIRMIRROR);
        } catch (Exception e) {
            mirror = AIRMIRROR;
        }

        return mirror;
    }

    public void setAirPlayMirror(int mirror) {
        AIRMIRROR = mirror;

        try {
            editor.putInt("AIRMIRROR", mirror);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getAirTune() {
        int enable = 0;

        try {
            enable = prefs.getInt("AIRTUNE", AIRTUNE);
        } catch (Exception e) {
            enable = AIRTUNE;
        }

        return enable;
    }

    /**
     * For example, with AIRTUNE at 3, setAirTune(0) leaves the static at 2 but stores 0. The next
     * construction then reads 0 back as AIRTUNE.
     */
    public void setAirTune(int enable) {
        // bit 0x2 of the current value is kept, only the given value is stored
        AIRTUNE &= 0x2;
        AIRTUNE |= enable;

        try {
            editor.putInt("AIRTUNE", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Defaults to true when neither the stored key nor the static says otherwise.
     */
    public boolean getCursorMode() {
        boolean enable = true;

        try {
            enable = prefs.getBoolean("CURSOR_MODE", CURSOR_MODE);
        } catch (Exception e) {
            enable = CURSOR_MODE;
        }

        return enable;
    }

    public void setCursorMode(boolean enable) {
        CURSOR_MODE = enable;

        try {
            editor.putBoolean("CURSOR_MODE", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public boolean getAudioBgPlay() {
        boolean enable = false;

        try {
            // Stored under AUDIO_BG_MODE rather than the field's own name, so renaming the key
            // would lose the values users have saved.
            enable = prefs.getBoolean("AUDIO_BG_MODE", AUDIO_BG_PLAY);
        } catch (Exception e) {
            enable = AUDIO_BG_PLAY;
        }

        return enable;
    }

    public void setAudioBgPlay(boolean enable) {
        AUDIO_BG_PLAY = enable;

        try {
            editor.putBoolean("AUDIO_BG_MODE", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getLandscapeMode() {
        int iLandMode = 0;

        try {
            // Stored under ORIENTATION_LANDSCAPE, with LANDSCAPE_MODE, initially 1, as the
            // default.
            iLandMode = prefs.getInt("ORIENTATION_LANDSCAPE", LANDSCAPE_MODE);
        } catch (Exception e) {
            iLandMode = LANDSCAPE_MODE;
        }

        return iLandMode;
    }

    public void setLandscapeMode(int iLandMode) {
        LANDSCAPE_MODE = iLandMode;
        try {
            editor.putInt("ORIENTATION_LANDSCAPE", iLandMode);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * The default is AIRTUNE_BUFFER, initially 10. The value is stored as given, with no range
     * check here.
     */
    public int getAirTuneBuffer() {
        int buffer = 0;

        try {
            buffer = prefs.getInt("AIRTUNEBUFFER", AIRTUNE_BUFFER);
        } catch (Exception e) {
            buffer = AIRTUNE_BUFFER;
        }

        return buffer;
    }

    public void setAirTuneBuffer(int buffer) {
        AIRTUNE_BUFFER = buffer;

        try {
            editor.putInt("AIRTUNEBUFFER", buffer);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getDlna() {
        int enable = 0;

        try {
            enable = prefs.getInt("DLNA", DLNA);
        } catch (Exception e) {
            enable = DLNA;
        }

        return enable;
    }

    public void setDlna(int enable) {
        DLNA = enable;

        try {
            editor.putInt("DLNA", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getDlnaDiscoverEnhanced() {
        int enhanced = 0;

        try {
            // The key name DLNADISCOVER differs from the field name DLNA_DISCOVER_ENHANCED.
            enhanced = prefs.getInt("DLNADISCOVER", DLNA_DISCOVER_ENHANCED);
        } catch (Exception e) {
            enhanced = DLNA_DISCOVER_ENHANCED;
        }

        return enhanced;
    }

    public void setDlnaDiscoverEnhanced(int enhanced) {
        DLNA_DISCOVER_ENHANCED = enhanced;

        try {
            editor.putInt("DLNADISCOVER", enhanced);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getDlnaMirror() {
        int enable = 0;

        try {
            enable = prefs.getInt("DLNA_MIRROR", DLNAMIRROR);
        } catch (Exception e) {
            enable = DLNAMIRROR;
        }

        return enable;
    }

    public void setDlnaMirror(int enable) {
        DLNAMIRROR = enable;

        try {
            editor.putInt("DLNA_MIRROR", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * The constructor calls this only when HWS_ENABLED is non-zero. Otherwise HWSMIRROR is set to
     * 0 without reading the key.
     */
    public int getHwsMirror() {
        int enable = 0;

        try {
            enable = prefs.getInt("HWS_MIRROR", HWSMIRROR);
        } catch (Exception e) {
            enable = HWSMIRROR;
        }

        return enable;
    }

    public void setHwsMirror(int enable) {
        HWSMIRROR = enable;

        try {
            editor.putInt("HWS_MIRROR", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * The default comes from CC_DIAL as doManufactureSetting2 left it, for example 3 for either of
     * the two man-based presets.
     */
    public int getCcDial() {
        int enable = 0;

        try {
            enable = prefs.getInt("CCDIAL", CC_DIAL);
        } catch (Exception e) {
            enable = CC_DIAL;
        }

        return enable;
    }

    public void setCcDial(int enable) {
        CC_DIAL = enable;

        try {
            editor.putInt("CCDIAL", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getCc2Buff() {
        int enable = 0;

        try {
            enable = prefs.getInt("CC2BUFF", CC2_PRELOADFRAMES);
        } catch (Exception e) {
            enable = CC2_PRELOADFRAMES;
        }

        return enable;
    }

    public void setCc2Buff(int enable) {
        CC2_PRELOADFRAMES = enable;

        try {
            editor.putInt("CC2BUFF", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Read once at construction into FLOATUI_NOTICED, which setFloatUiNoticed then increments.
     */
    public int getFloatUiNoticed() {
        int noticed = 0;

        try {
            noticed = prefs.getInt("FLTUINOTICED", FLOATUI_NOTICED);
        } catch (Exception e) {
            noticed = FLOATUI_NOTICED;
        }

        return noticed;
    }

    /**
     * The counter is capped at FLOATUI_NOTICED_MAX. With the max at 2, successive calls give 1, 2,
     * 2, and the current count is stored every time, even at the cap.
     */
    public void setFloatUiNoticed() {
        if(FLOATUI_NOTICED<FLOATUI_NOTICED_MAX) FLOATUI_NOTICED++;

        try {
            editor.putInt("FLTUINOTICED", FLOATUI_NOTICED);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getBtHidNoticed() {
        int noticed = 0;

        try {
            noticed = prefs.getInt("BHNOTICED", BTHID_NOTICED);
        } catch (Exception e) {
            noticed = BTHID_NOTICED;
        }

        return noticed;
    }

    /**
     * Takes no argument and does not change the counter. It stores whatever BTHID_NOTICED already
     * holds, so callers must update the static first.
     */
    public void setBtHidNoticed() {
        try {
            editor.putInt("BHNOTICED", BTHID_NOTICED);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the stored name, or on first use builds one, saves it, and returns it. It also
     * assigns BTHID_DEVNAME directly.
     */
    public String getBtHidDevName() {
        try {
            BTHID_DEVNAME = prefs.getString("BHNAME", "");
            if(BTHID_DEVNAME==null || BTHID_DEVNAME.length()==0) {
                Random r = new Random(System.currentTimeMillis());
                // Each nextInt(0xfd) gives a value from 0 to 252 in hex without padding, so the
                // name is 2 to 4 hex digits long. For example, 10 and 200 give a and c8, which
                // join to ac8.
                BTHID_DEVNAME = Integer.toHexString(r.nextInt(0xfd))+Integer.toHexString(r.nextInt(0xfd));
                editor.putString("BHNAME", BTHID_DEVNAME);
                editor.commit();
            }
        } catch (Exception e) {}
        return BTHID_DEVNAME;
    }

    public boolean getAuthEnable() {
        boolean enable = false;

        try {
            // The auth flag is stored under a key that does not match the field name, so keep the
            // key exactly as it is in both the getter and the setter.
            enable = prefs.getBoolean("FEEDBEEF", AUTH_ENABLE);
        } catch (Exception e) {
            enable = AUTH_ENABLE;
        }

        return enable;
    }

    public void setAuthEnable(boolean enable) {
        AUTH_ENABLE = enable;

        try {
            editor.putBoolean("FEEDBEEF", AUTH_ENABLE);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getControlled() {
        int controlled = 0;

        try {
            controlled = prefs.getInt("CONTROLLED", CONTROLLED);
        } catch (Exception e) {
            controlled = CONTROLLED;
        }

        return controlled;
    }

    public void setControlled(int controlled) {
        CONTROLLED = controlled;

        try {
            editor.putInt("CONTROLLED", controlled);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getZoom() {
        int zoom = 0;

        try {
            zoom = prefs.getInt("ZOOM", ZOOM);
        } catch (Exception e) {
            zoom = ZOOM;
        }

        return zoom;
    }

    public void setZoom(int zoom) {
        ZOOM = zoom;

        try {
            editor.putInt("ZOOM", zoom);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getPersistCover() {
        int cover = 0;

        try {
            cover = prefs.getInt("PERSISTCOVER", PERSIST_COVER);
        } catch (Exception e) {
            cover = PERSIST_COVER;
        }

        return cover;
    }

    public void setPersistCover(int cover) {
        PERSIST_COVER = cover;

        try {
            editor.putInt("PERSISTCOVER", cover);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * This pair and the other init, installed and noticed pairs below have no static field. They
     * default to 0, and their setters only persist.
     */
    public int getMirrorLibInit() {
        int mirrorlib = 0;

        try {
            mirrorlib = prefs.getInt("MIRRORLIBINIT", 0);
        } catch (Exception e) {
            mirrorlib = 0;
        }

        return mirrorlib;
    }

    public void setMirrorLibInit(int mirrorlib) {
        try {
            editor.putInt("MIRRORLIBINIT", mirrorlib);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getVitamioInstalled() {
        int enable = 0;

        try {
            enable = prefs.getInt("VITAMIO_INSTALL", 0);
        } catch (Exception e) {
            enable = 0;
        }

        return enable;
    }

    public void setVitamioInstalled(int enable) {
        try {
            editor.putInt("VITAMIO_INSTALL", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getPrivacyNoticed() {
        int enable = 0;

        try {
            enable = prefs.getInt("PRIVNOTICED", 0);
        } catch (Exception e) {
            enable = 0;
        }

        return enable;
    }

    public void setPrivacyNoticed(int enable) {
        try {
            editor.putInt("PRIVNOTICED", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getWatchdogInit() {
        int enable = 0;

        try {
            enable = prefs.getInt("WDOGINIT", 0);
        } catch (Exception e) {
            enable = 0;
        }

        return enable;
    }

    public void setWatchdogInit(int enable) {
        try {
            editor.putInt("WDOGINIT", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getDmrIconInit() {
        int enable = 0;

        try {
            enable = prefs.getInt("DMRICON", 0);
        } catch (Exception e) {
            enable = 0;
        }

        return enable;
    }

    public void setDmrIconInit(int enable) {
        try {
            editor.putInt("DMRICON", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getVitamioInit() {
        int enable = 0;

        try {
            enable = prefs.getInt("VITAMIOINIT", Config.VITAMIO_INIT);
        } catch (Exception e) {
            enable = Config.VITAMIO_INIT;
        }

        return enable;
    }

    public void setVitamioInit(int enable) {
        VITAMIO_INIT = enable;
        try {
            editor.putInt("VITAMIOINIT", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getAirPinLibInit() {
        int enable = 0;

        try {
            enable = prefs.getInt("AIRPINLIB", 0);
        } catch (Exception e) {
            enable = 0;
        }

        return enable;
    }

    public void setAirPinLibInit(int enable) {
        try {
            editor.putInt("AIRPINLIB", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getXuLinkLibInit() {
        int enable = 0;

        try {
            enable = prefs.getInt("XULINKLIB", 0);
        } catch (Exception e) {
            enable = 0;
        }

        return enable;
    }

    public void setXuLinkLibInit(int enable) {
        try {
            editor.putInt("XULINKLIB", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getP2PServInit() {
        int enable = 0;

        try {
            enable = prefs.getInt("P2PSERVLIB", 0);
        } catch (Exception e) {
            enable = 0;
        }

        return enable;
    }

    public void setP2PServInit(int enable) {
        try {
            editor.putInt("P2PSERVLIB", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getServicePopup() {
        int popup = 0;

        try {
            popup = prefs.getInt("SERVICEPOPUP", SERVICE_POPUP);
        } catch (Exception e) {
            popup = SERVICE_POPUP;
        }

        return popup;
    }

    public void setServicePopup(int popup) {
        SERVICE_POPUP = popup;

        try {
            editor.putInt("SERVICEPOPUP", popup);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getAutoBoot() {
        int autoboot = 0;

        try {
            autoboot = prefs.getInt("AUTOBOOT", AUTO_BOOT);
        } catch (Exception e) {
            autoboot = AUTO_BOOT;
        }

        return autoboot;
    }

    public void setAutoBoot(int autoboot) {
        AUTO_BOOT = autoboot;

        try {
            editor.putInt("AUTOBOOT", autoboot);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * The default is the current WaxPlayService.MAX_PLAYERS_N1. The result is clamped so that a
     * stored 7 returns 4, and a stored 0 or -2 returns 1.
     */
    public int getMultiCount() {
        int enable = 1;

        try {
            enable = prefs.getInt("MULTICOUNT", WaxPlayService.MAX_PLAYERS_N1);
        } catch (Exception e) {
            enable = 1;
        }

        if(enable<=0) enable = 1;
        if(enable>4) enable = 4;

        return enable;
    }

    /**
     * Stores the value unclamped, since clamping happens only on read. MAX_PLAYERS_N1 is not
     * changed here and picks up the new count at the next construction.
     */
    public void setMultiCount(int enable) {
        try {
            editor.putInt("MULTICOUNT", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getPlayerSwitch() {
        int enable = 0;

        try {
            enable = prefs.getInt("PLAYERSWITCH", PLAYER_SWITCH);
        } catch (Exception e) {
            enable = PLAYER_SWITCH;
        }

        return enable;
    }

    public void setPlayerSwitch(int enable) {
        PLAYER_SWITCH = enable;

        try {
            editor.putInt("PLAYERSWITCH", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public boolean getPlayerHlsDiscard() {
        boolean enable = false;

        try {
            enable = prefs.getBoolean("PLAYERHLSDISCARD", PLAYER_HLS_DISCARD);
        } catch (Exception e) {
            enable = PLAYER_HLS_DISCARD;
        }

        return enable;
    }

    public void setPlayerHlsDiscard(boolean enable) {
        PLAYER_HLS_DISCARD = enable;

        try {
            editor.putBoolean("PLAYERHLSDISCARD", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Static accessors that put the initial value back when the field is null or empty, so callers
     * never receive an empty string.
     */
    public static String getInfoWebsite() {
        if(website==null || website.length()==0) {
            website = "http://examplesoft.example";
        }
        return website;
    }

    public static String getInfoEmail() {
        if(feedback==null || feedback.length()==0) {
            feedback = "support@examplesoft.example";
        }
        return feedback;
    }

    /**
     * The default here is DEFNICKNAME_RMPF, not NICKNAME_RMPF, so the preset in
     * doManufactureSetting2 takes effect only while the key is unset.
     */
    public int getNickName_RMPF() {
        int enable = 0;

        try {
            enable = prefs.getInt("NICKNAME_RMPF", DEFNICKNAME_RMPF);
        } catch (Exception e) {
            enable = DEFNICKNAME_RMPF;
        }

        return enable;
    }

    public void setNickName_RMPF(int enable) {
        NICKNAME_RMPF = enable;

        try {
            editor.putInt("NICKNAME_RMPF", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Assigns NICKNAME directly as well as returning it. A read failure keeps the previous
     * NICKNAME, which is then normalized by the checks below.
     */
    public String getNickName() {
        try {
            NICKNAME = prefs.getString("NICKNAME", DEFNICKNAME);
        } catch (Exception e) {
        }
        // A stored ITV is treated as unset and replaced by the default nickname. The empty check
        // below handles null and empty the same way.
        if(NICKNAME!=null && NICKNAME.equals("ITV")) {
            NICKNAME = DEFNICKNAME;
        }
        if(NICKNAME==null || NICKNAME.length()==0) {
            NICKNAME = DEFNICKNAME;
        }
        return NICKNAME;
    }

    public void setNickName(String nickName) {
        NICKNAME = nickName;

        try {
            editor.putString("NICKNAME", nickName);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Does not touch PASSWORD; the constructor assigns the result. A read failure returns
     * DEFPASSWORD.
     */
    public String getPassword() {
        String password = DEFPASSWORD;

        try {
            password = prefs.getString("PASSWORD", DEFPASSWORD);
        } catch (Exception e) {
        }

        return password;
    }

    public void setPassword(String password) {
        PASSWORD = password;

        try {
            editor.putString("PASSWORD", password);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getPasswdDynamic() {
        int enable = 0;

        try {
            enable = prefs.getInt("PASSWORDDYMC", PASSWORD_DYMC);
        } catch (Exception e) {
            enable = PASSWORD_DYMC;
        }

        return enable;
    }

    public void setPasswdDynamic(int enable) {
        PASSWORD_DYMC = enable;

        try {
            editor.putInt("PASSWORDDYMC", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * This key has no static counterpart. The value is an empty string both when the key is unset
     * and when the read fails.
     */
    public String getBindDestIp() {
        String bindDestIp = "";

        try {
            bindDestIp = prefs.getString("BINDDESTIP", "");
        } catch (Exception e) {
        }

        return bindDestIp;
    }

    public void setBindDestIp(String bindDestIp) {
        try {
            editor.putString("BINDDESTIP", bindDestIp);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getNoticed() {
        int noticed = 0;

        try {
            noticed = prefs.getInt("NOTICED", 0);
        } catch (Exception e) {
            noticed = 0;
        }

        return noticed;
    }

    /**
     * Only ever writes 1, so nothing in this class clears the flag once it is set.
     */
    public void setNoticed() {
        try {
            editor.putInt("NOTICED", 1);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getMobileStart() {
        int enable = 0;

        try {
            enable = prefs.getInt("MOBILESTART", MOBILE_START);
        } catch (Exception e) {
            enable = MOBILE_START;
        }

        return enable;
    }

    public void setMobileStart(int enable) {
        MOBILE_START = enable;

        try {
            editor.putInt("MOBILESTART", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getAutoResume() {
        int enable = 0;

        try {
            enable = prefs.getInt("AUTORESUME", AUTO_RESUME);
        } catch (Exception e) {
            enable = AUTO_RESUME;
        }

        return enable;
    }

    public void setAutoResume(int enable) {
        AUTO_RESUME = enable;

        try {
            editor.putInt("AUTORESUME", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public int getDoodleView() {
        int enable = 0;

        try {
            enable = prefs.getInt("DOODLEVIEW", DOODLE_VIEW);
        } catch (Exception e) {
            enable = DOODLE_VIEW;
        }

        return enable;
    }

    public void setDoodleView(int enable) {
        DOODLE_VIEW = enable;

        try {
            editor.putInt("DOODLEVIEW", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0.0.0 both when the key is missing and when the read fails.
     */
    public String getVersion() {
        String version = "0.0.0";

        try {
            version = prefs.getString("VERSION", "0.0.0");
        } catch (Exception e) {
        }

        return version;
    }

    public void setVersion(String version) {
        try {
            editor.putString("VERSION", version);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public String getWelcomeString() {
        String welcome = "";

        try {
            welcome = prefs.getString("WELCOME", "");
        } catch (Exception e) {
        }

        return welcome;
    }

    public void setWelcomeString(String welcome) {
        try {
            editor.putString("WELCOME", welcome);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike most getters, a read failure here yields an empty string, not BINDONIF. BINDONIF
     * serves only as the default for a missing key.
     */
    public String getBindonIf() {
        String bindon = "";

        try {
            bindon = prefs.getString("BINDON_IF", BINDONIF);
        } catch (Exception e) {
        }

        return bindon;
    }

    public void setBindonIf(String bindon) {
        BINDONIF = bindon;

        try {
            editor.putString("BINDON_IF", bindon);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * The local is initialized to CUSTSERV_URI, so a failed read also returns the static. The
     * setter does not update the static; getXferServAddr and its setter follow the same pattern.
     */
    public String getCustServUri() {
        String uri = CUSTSERV_URI;

        try {
            uri = prefs.getString("CUSTSERVURI", CUSTSERV_URI);
        } catch (Exception e) {
        }

        return uri;
    }

    public void setCustServUri(String address) {
        try {
            editor.putString("CUSTSERVURI", address);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public String getXferServAddr() {
        String address = XFERSERV_ADDR;

        try {
            address = prefs.getString("XFERSERVADDR", XFERSERV_ADDR);
        } catch (Exception e) {
        }

        return address;
    }

    public void setXferServAddr(String address) {
        try {
            editor.putString("XFERSERVADDR", address);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * The default is MIRROR_HWDEC as doManufactureSetting2 left it, after the sharpen conflict and
     * SDK checks.
     */
    public int getHwDec() {
        int enable = 0;

        try {
            enable = prefs.getInt("MIRRHWDEC", MIRROR_HWDEC);
        } catch (Exception e) {
            enable = MIRROR_HWDEC;
        }

        return enable;
    }

    public void setHwDec(int enable) {
        MIRROR_HWDEC = enable;

        try {
            editor.putInt("MIRRHWDEC", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * The value is stored under MIRRORENHANCED. The read does not repeat the sharpen and hardware
     * decoding conflict rule, so both can come back non-zero from stored values.
     */
    public int getSharpen() {
        int enable = 0;

        try {
            enable = prefs.getInt("MIRRORENHANCED", MIRROR_SHARPEN);
        } catch (Exception e) {
            enable = MIRROR_SHARPEN;
        }

        return enable;
    }

    public void setSharpen(int enable) {
        MIRROR_SHARPEN = enable;

        try {
            editor.putInt("MIRRORENHANCED", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * The local starts at false, but the stored key's default is FIRST_NOTICE, which the man-based
     * preset in doManufactureSetting2 can clear.
     */
    public boolean getFirstNotice() {
        boolean enable = false;

        try {
            enable = prefs.getBoolean("FIRSTNOTICE", FIRST_NOTICE);
        } catch (Exception e) {
            enable = FIRST_NOTICE;
        }

        return enable;
    }

    public void setFirstNotice(boolean enable) {
        FIRST_NOTICE = enable;

        try {
            editor.putBoolean("FIRSTNOTICE", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public boolean getSecondNotice() {
        boolean enable = false;

        try {
            enable = prefs.getBoolean("SECONDNOTICE", SECOND_NOTICE);
        } catch (Exception e) {
            enable = SECOND_NOTICE;
        }

        return enable;
    }

    public void setSecondNotice(boolean enable) {
        SECOND_NOTICE = enable;

        try {
            editor.putBoolean("SECONDNOTICE", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * The setter does not assign VOUT_HWACCL_ENABLE and the constructor does not read this key, so
     * within this class the static only serves as the default.
     */
    public boolean getVoutHwAccl() {
        boolean enable = false;

        try {
            enable = prefs.getBoolean("VIDEO_HWACCL", VOUT_HWACCL_ENABLE);
        } catch (Exception e) {
            enable = VOUT_HWACCL_ENABLE;
        }

        return enable;
    }

    public void setVoutHwAccl(boolean enable) {
        try {
            editor.putBoolean("VIDEO_HWACCL", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    //"PCM_REVERSE_ENDIAN"
    public int getPcmReverseEndian() {
        // Read at construction into PCM_REVERSE_ENDIAN. Any int is stored as given.
        int enable = 0;

        try {
            enable = prefs.getInt("PCM_REVERSE_ENDIAN", PCM_REVERSE_ENDIAN);
        } catch (Exception e) {
            enable = PCM_REVERSE_ENDIAN;
        }

        return enable;
    }

    public void setPcmReverseEndian(int enable) {
        PCM_REVERSE_ENDIAN = enable;

        try {
            editor.putInt("PCM_REVERSE_ENDIAN", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    //"CROP_LIMIT"
    public int getMirrorCropLimit() {
        int enable = 0;

        try {
            enable = prefs.getInt("CROP_LIMIT", CROP_LIMIT);
        } catch (Exception e) {
            enable = CROP_LIMIT;
        }

        return enable;
    }

    public void setMirrorCropLimit(int enable) {
        CROP_LIMIT = enable;

        try {
            editor.putInt("CROP_LIMIT", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    // AIRMIRR RESOLUTION
    public int getAirMirrResolution() {
        // The default is AIRMIRR_RESOLUTION, which several device rules raise to 4 before this
        // read.
        int enable = 0;

        try {
            enable = prefs.getInt("AIRMIRRRESOLUTION", AIRMIRR_RESOLUTION);
        } catch (Exception e) {
            enable = AIRMIRR_RESOLUTION;
        }

        return enable;
    }

    public void setAirMirrResolution(int enable) {
        AIRMIRR_RESOLUTION = enable;

        try {
            editor.putInt("AIRMIRRRESOLUTION", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    // TEXTUREVIEW_CHECKED
    public int getTextureViewChecked() {
        // The constructor overrides the stored value with 0 below API level 14.
        int enable = 0;

        try {
            enable = prefs.getInt("TEXTUREVIEW_CHECKED", TEXTUREVIEW_CHECKED);
        } catch (Exception e) {
            enable = TEXTUREVIEW_CHECKED;
        }

        return enable;
    }

    public void setTextureViewChecked(int enable) {
        TEXTUREVIEW_CHECKED = enable;

        try {
            editor.putInt("TEXTUREVIEW_CHECKED", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    // VITAMIO_HWDEC_ENABLE
    public boolean getVitamioHwdecEnabled() {
        // The default is VITAMIO_HWDEC_ENABLE, which the two VITAMIOHWDEC device maps set to true.
        boolean enable = false;

        try {
            enable = prefs.getBoolean("VITAMIO_HWDEC_ENABLE", VITAMIO_HWDEC_ENABLE);
        } catch (Exception e) {
            enable = VITAMIO_HWDEC_ENABLE;
        }

        return enable;
    }

    public void setVitamioHwdecEnabled(boolean enable) {
        VITAMIO_HWDEC_ENABLE = enable;

        try {
            editor.putBoolean("VITAMIO_HWDEC_ENABLE", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    // VITAMIO_HWDEC_SETUP
    public boolean getVitamioHwdecSetup() {
        boolean enable = false;

        try {
            enable = prefs.getBoolean("VITAMIO_HWDEC_SETUP", VITAMIO_HWDEC_SETUP);
        } catch (Exception e) {
            enable = VITAMIO_HWDEC_SETUP;
        }

        return enable;
    }

    public void setVitamioHwdecSetup(boolean enable) {
        VITAMIO_HWDEC_SETUP = enable;

        try {
            editor.putBoolean("VITAMIO_HWDEC_SETUP", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    // ATV_VERSION
    public int getAtvVersion() {
        // The local starts at 3, but the stored key's default is ATV_VERSION, which is also 3
        // unless it has been changed first.
        int nAtvVer = 3;

        try {
            nAtvVer = prefs.getInt("ATV_VERSION", ATV_VERSION);
        } catch (Exception e) {
            nAtvVer = ATV_VERSION;
        }

        return nAtvVer;
    }

    public void setAtvVersion(int atvVer) {
        ATV_VERSION = atvVer;

        try {
            editor.putInt("ATV_VERSION", atvVer);
            editor.commit();
        } catch (Exception e) {
        }
    }

    // ATV_SECURE
    public int getAtvPairSecure() {
        int iAtvSecure = 0;

        try {
            iAtvSecure = prefs.getInt("ATV_SECURE", ATV_SECURE);
        } catch (Exception e) {
            iAtvSecure = ATV_SECURE;
        }

        return iAtvSecure;
    }

    public void setAtvPairSecure(int iAtvSecure) {
        ATV_SECURE = iAtvSecure;

        try {
            editor.putInt("ATV_SECURE", iAtvSecure);
            editor.commit();
        } catch (Exception e) {
        }
    }

    //DEBUGHELP
    public int getRemoteDebug() {
        int enable = 0;

        try {
            enable = prefs.getInt("DEBUGHELP", 0);
        } catch (Exception e) {
            enable = 0;
        }

        return enable;
    }

    public void setRemoteDebug(int enable) {
        try {
            editor.putInt("DEBUGHELP", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    //NETSKTO
    public int getNetSockTimeout() {
        // A fixed default of 45 is used when the key is missing or unreadable. This pair has no
        // static field.
        int ntimeout = 45;

        try {
            ntimeout = prefs.getInt("NETSKTO", 45);
        } catch (Exception e) {
            ntimeout = 45;
        }

        return ntimeout;
    }

    public void setNetSockTimeout(int ntimeout) {
        try {
            editor.putInt("NETSKTO", ntimeout);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Named subclasses let Gson recover the full generic type from the superclass signature. The
     * two map tokens describe the same HashMap<String, String> type.
     */
    class SambaListTypeToken extends TypeToken<ArrayList<String>> {};
    class SmbUnameMapTypeToken extends TypeToken<HashMap<String, String>> {};
    class SmbPasswdMapTypeToken extends TypeToken<HashMap<String, String>> {};
    
    /**
     * Replaces SenderApplication.recentPaths with the stored JSON list if there is one. The null
     * check then guarantees a list when the key is empty or the JSON decodes to null.
     */
    public void load_SambaList() {
        try {
            String json = prefs.getString("SMB_IP_LIST", "");
            if(json!=null && json.length()>0) {
                SenderApplication.recentPaths = gson.fromJson(json, new SambaListTypeToken().getType());
            }
            if(SenderApplication.recentPaths==null) {
                SenderApplication.recentPaths = new ArrayList<String>();
            }
        } catch (Exception e) {}
    }

    /**
     * Returns false for null, empty, wrongly shaped or duplicate input. Otherwise it appends and
     * rewrites the whole list. It depends on load_SambaList having made recentPaths non-null.
     */
    public boolean save_SambaList(String ip) {
        try {
            if(ip==null || ip.length()==0) return false;
            // check ip pattern
            String[] ipArray = ip.split("\\.");
            if(ipArray==null || ipArray.length!=4) {
                return false;
            }
            // The comparison uses exact string equality, so the same address written differently,
            // for example with leading zeros, counts as a new entry.
            for(int i=0; i<SenderApplication.recentPaths.size(); i++) {
                if(ip.equals(SenderApplication.recentPaths.get(i))) return false;
            }
            SenderApplication.recentPaths.add(ip);
            // The full list is serialized and stored under one key each time, so storage always
            // holds the whole current list.
            String json = gson.toJson(SenderApplication.recentPaths);
            editor.putString("SMB_IP_LIST", json).commit();
        } catch (Exception e) {}
        
        return true;
    }

    /**
     * Each map is loaded in its own try, so bad JSON under one key still lets the other map load.
     * Both fields end up non-null unless an exception occurs before their null check.
     */
    public void load_SmbAuthMap() {
        try {
            String json = prefs.getString("SMB_UNAME_MAP", "");
            if(json!=null && json.length()>0) {
                SenderApplication.hostPasswords = gson.fromJson(json, new SmbUnameMapTypeToken().getType());
            }
            if(SenderApplication.hostPasswords==null) {
                SenderApplication.hostPasswords = new HashMap<String, String>();
            }
        } catch (Exception e) {}
        try {
            String json = prefs.getString("SMB_PASSWD_MAP", "");
            if(json!=null && json.length()>0) {
                SenderApplication.hostUsernames = gson.fromJson(json, new SmbPasswdMapTypeToken().getType());
            }
            if(SenderApplication.hostUsernames==null) {
                SenderApplication.hostUsernames = new HashMap<String, String>();
            }
        } catch (Exception e) {}
    }

    /**
     * Each map is written under the same key load_SmbAuthMap reads it from, so a save followed by
     * a load restores both fields. Two separate commits are made.
     */
    public void save_SmbAuthMap() {
        try {
            String json = gson.toJson(SenderApplication.hostPasswords);
            editor.putString("SMB_UNAME_MAP", json).commit();
            String json2 = gson.toJson(SenderApplication.hostUsernames);
            editor.putString("SMB_PASSWD_MAP", json2).commit();
        } catch (Exception e) {}
    }
    
    /**
     * Defaults to true with no static field. The setter only persists.
     */
    public boolean getSrtEnable() {
        boolean enable = true;

        try {
            enable = prefs.getBoolean("SUBTITLE_ENABLE", true);
        } catch (Exception e) {
            enable = true;
        }

        return enable;
    }

    public void setSrtEnable(boolean enable) {
        try {
            editor.putBoolean("SUBTITLE_ENABLE", enable);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * The default for a missing key is MP_BUFFERDURATION, but the catch returns -1, not the
     * static.
     */
    public int getMpBufferDuration() {
        int bufferDuration = -1;
        try {
            bufferDuration = prefs.getInt("MP_BUFFER_DURATION", MP_BUFFERDURATION);
        } catch (Exception e) {
            bufferDuration = -1;
        }
        return bufferDuration;
    }

    public void setMpBufferDuration(int bufferDuration) {
        MP_BUFFERDURATION = bufferDuration;
        try {
            editor.putInt("MP_BUFFER_DURATION", bufferDuration);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * -1 is returned both when no result has been stored and when the read fails.
     */
    public int getActivationResult() {
        int iRet = -1;
        try {
            iRet = prefs.getInt("ACTIVATIONRESULT", -1);
        } catch (Exception e) {
            iRet = -1;
        }
        return iRet;
    }

    public void setActivationResult(int iRet) {
        try {
            editor.putInt("ACTIVATIONRESULT", iRet);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns an empty string when the key is missing or the read fails.
     */
    public String getActivationCode() {
        String code = "";
        try {
            code = prefs.getString("ACTIVATIONCODE", "");
        } catch (Exception e) {
        }
        return code;
    }

    public void setActivationCode(String code) {
        try {
            editor.putString("ACTIVATIONCODE", code);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * The default for a missing key is DEF_SETPASSCODE, while a read failure returns an empty
     * string. The setter only persists and does not change the static.
     */
    public String getSetPasscode() {
        String pswd = "";
        try {
            pswd = prefs.getString("SETPASSCODE", DEF_SETPASSCODE);
        } catch (Exception e) {
        }
        return pswd;
    }

    public void setSetPasscode(String pswd) {
        try {
            editor.putString("SETPASSCODE", pswd);
            editor.commit();
        } catch (Exception e) {
        }
    }

}
