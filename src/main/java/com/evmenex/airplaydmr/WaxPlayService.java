package com.evmenex.airplaydmr;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evmenex.droidsender.delegate.CustomDialog;
import com.evmenex.droidsender.delegate.DlnaMediaServer;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.droidsender.delegate.Updater;
import com.evmenex.droidsender.permission.WakeLockHelper;
import com.evmenex.ui.WaxPlayer;
import com.evmenex.ui.WaxPlayer4Hws;
import com.evmenex.ui.WaxPlayerSetting;
import com.evmenex.utils.Config;
import com.evmenex.video.SDAudioView;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

import org.fourthline.Utils;

/**
 * The receiver service: holds the receiver's settings and device flags, runs the service's threads
 * and timers, owns the audio players and hands the server library's streams to the player. Its
 * short-named members are the server library's calls (AirplayerServer stands in for it here).
 */
public class WaxPlayService extends Service
{
    /* 服务实例及命令处理 */
    public static Context _self = null;
    public static Config _config = null;
    public Handler hdl = null;
    static DlnaMediaServer nasService = null;
    static WifiManager.MulticastLock nasDevice = null;
    static final int NOTIFICATION_ID = 0x5701;

    /* 设备及厂商参数, 由doManufactureSetting设置 */
    public static String man = "";
    public static int tfb = 0;
    public static int pgb = 0;
    public static int CPU_CORE = 1;
    public static int cpu_Type = 1;
    public static int cpuFeature = 0;
    public static String cpuArch = "";
    public static String ssp = "";
    public static HashMap<String, Integer> SHARPEN_FHD_Models = new HashMap<String, Integer>();
    public static HashMap<String, Integer> HWDEC_FHD_Models = new HashMap<String, Integer>();
    public static HashMap<String, Integer> SHARPEN_FHD_VITAMIOHWDEC_Models = new HashMap<String, Integer>();
    public static HashMap<String, Integer> HWDEC_FHD_VITAMIOHWDEC_Models = new HashMap<String, Integer>();
    public static HashMap<String, Integer> FHD_Models = new HashMap<String, Integer>();
    public static boolean ENABLE_REMOTECONTROL = true;
    public static boolean ENABLE_REMOTECONTROL_BTHID = false;
    public static boolean EXTERNAL_UISHELL = false;
    public static boolean servCtl_By_Broadcast = false;
    public static boolean DISABLE_AIRPLAY = false;
    public static boolean DISABLE_DLNA = false;
    public static boolean DISABLE_GCAST = true;
    public static int HWDEC_FLUSH_INPUTBUFFER = 0;
    public static boolean VOUT_HWACCL_UVSWAP = false;
    public static int ijkPlayer_debug = 0;
    public static boolean AIRPIN_IS_LITE = false;

    /* 音频播放器 */
    public static final HashMap<String, AudioPlayerInfo> AoPlayerMap = new HashMap<String, AudioPlayerInfo>();
    public static final Object playerMapLock = new Object();
    public static final Object audioViewLock = new Object();
    public static AudioPlayerInfo sDAudioViewPlayer = null;
    public static boolean AudioMetadataStrictMode = false;
    public static boolean audioFocusLost = false;
    public static int brc_play = 0;
    /** A URL audio player that has not prepared after this long is dropped. */
    static final int AUDIO_PREPARE_TIMEOUT_MS = 15000;

    /* 播放界面 */
    public static WaxPlayer mediaplayer = null;
    public static boolean activityRestart = false;
    public static int exitOnActivityPause = 0;
    public static boolean ActivityFloatWindowMode = false;
    public static boolean destroyVideoView = false;
    public static int player_Counter = 0;
    public static int MAX_PLAYERS_N1 = 1;
    public static boolean MULTI_PLAYERS_ENABLE = false;
    public static final Object timerLock = new Object();
    public static final HashMap<String, Timer> timerMap = new HashMap<String, Timer>();
    public static boolean vitamioChecking = false;
    public static int cursor_X = 0;
    public static int cursor_Y = 0;
    /** The streams that the server asked the player to show, by client id: {url, title, mediaFormat}. */
    public static final LinkedHashMap<String, Object[]> streamMap = new LinkedHashMap<String, Object[]>();

    /* 镜像服务器及其本地库 */
    public static boolean airplayerLoaded = false;
    public static boolean preloaderLoaded = false;
    public static String MIRROR_LIBPATH = "";
    public static String MIRROR_LIBNAME_BASE = "waxmirror";
    public static String mirrorLibPath = "";
    public static long pdp = 0;
    public static long pap = 0;
    public static long pgp = 0;
    public static byte[] pd = null;
    public static int hws = 0;
    public static long last_startHWS = 0;
    public static String _deviceName = "";
    public static int screenWidthG = 0;
    public static int screenHeightG = 0;
    public static String ad = "";

    /* 激活, 注册, 购买 */
    public static boolean auatc = false;
    public static boolean activationPending = false;
    public static boolean PurchaseCancelShown = false;

    /* 升级 */
    public static Updater _update = null;
    public static int cug = 0;
    public static boolean readyDoUpgrade = false;
    public static boolean readyDoUpgradeSave = false;
    public static boolean keepSettingsT = false;
    public static boolean dialogEnabled = true;
    public static ProgressDialog progressDialog = null;
    static UpdateCheckThread updateThread = null;

    /* 冲突版本, 提示对话框 */
    int conflictAppCount = 0;
    static CustomDialog promptDialog = null;

    /* 定时器 */
    static Timer dormantTimer = null;
    /** Idle time after which the dormant timer turns the receiver off. */
    static long dormantDelayMs = 30 * 60 * 1000L;

    /* 管理服务器 */
    public static String BindOnIface = "";
    public static int CUSTSERV_PORT = 8443;
    public static int httpNotFoundCode = 0;
    public static String _screenIpCode = "";

    /* 设置界面 */
    public static Context settingContext = null;
    public static Context settingContext2 = null;
    public static boolean appLogo_HIDDEN = false;

    @Override
    public void onCreate()
    {
        super.onCreate();
        _self = this;
        WaxPlayer.waxPlayService = this;
        Global.serviceExiting = false;
        doManufactureSetting(this);
        if(_config == null)
            _config = new Config(this);
        _deviceName = Config.NICKNAME;
        BindOnIface = Config.BINDONIF;
        hdl = new ServiceMessageHandler(this);
        startForegroundNotice();
        airplayerLoaded = AirplayerServer.load();
        _update = new Updater(new Global());
        _update.context = this;
        _update.configKey = getPackageName();
        _update.userAgent = getPackageName();
        if(Config.HWSMIRROR != 0)
        {
            WaxPlayer4Hws.HWS_SetCastParams(this, _deviceName, Config.PASSWORD.length() > 0, Config.PASSWORD, screenWidthG, screenHeightG);
            last_startHWS = System.currentTimeMillis();
        }
        new KeepAliveThread(this).start();
        new PasswordRefreshThread(this).start();
        new ServerPingThread(this).start();
        if(updateServer().length() > 0)
            startUpgradeCheck();
        Utils.MAIN_SERVICE_CREATED = true;
        WakeLockHelper.acquireLocks(this, WakeLockHelper.FLAG_WAKE_LOCK | WakeLockHelper.FLAG_WIFI_LOCK | WakeLockHelper.FLAG_MULTICAST_LOCK);
        startMediaServer();
        if(ENABLE_REMOTECONTROL_BTHID)
            Global.initBtScan(this);
        // The CPU probe (7), then the other editions of the app and the first-run notice (8).
        hdl.sendEmptyMessage(7);
        hdl.sendEmptyMessage(8);
    }

    /** The phone's media as a UPnP media server; the multicast lock lets its discovery through. */
    private void startMediaServer()
    {
        nasDevice = ((WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createMulticastLock("dms");
        nasDevice.acquire();
        nasService = new DlnaMediaServer();
        DlnaMediaServer.start2(this);
        DlnaMediaServer.setupContainers(false);
    }

    private void startForegroundNotice()
    {
        Notification.Builder builder;
        if(Build.VERSION.SDK_INT >= 26)
        {
            NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel("receiver", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "receiver");
        }
        else
            builder = new Notification.Builder(this);
        Notification notification = builder.setSmallIcon(R.drawable.app_icon)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.service_running)).build();
        if(Build.VERSION.SDK_INT >= 29)
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        else
            startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new ServiceBinder(this);
    }

    @Override
    public void onDestroy()
    {
        Global.serviceExiting = true;
        clearDormantTimer();
        stopAudioService();
        if(hdl != null)
            hdl.removeCallbacksAndMessages(null);
        WakeLockHelper.releaseLocks(WakeLockHelper.FLAG_WAKE_LOCK | WakeLockHelper.FLAG_WIFI_LOCK | WakeLockHelper.FLAG_MULTICAST_LOCK);
        // The restart path may have released it already.
        if(nasDevice != null && nasDevice.isHeld())
            nasDevice.release();
        _self = null;
        super.onDestroy();
    }

    /**
     * Device flags and model tables for this device, before a Config is made; safe without the
     * service (the boot receiver calls it).
     */
    public static void doManufactureSetting(Context context)
    {
        if(man == null)
            man = "";
        CPU_CORE = Runtime.getRuntime().availableProcessors();
        cpuArch = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        ssp = context.getFilesDir().getPath();
        Global.SYSPATH = ssp;
        Global.mPkgName = context.getPackageName();
        mirrorLibPath = context.getApplicationInfo().nativeLibraryDir + "/lib" + MIRROR_LIBNAME_BASE + ".so";
        MIRROR_LIBPATH = mirrorLibPath;
        try
        {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidthG = Math.max(dm.widthPixels, dm.heightPixels);
            screenHeightG = Math.min(dm.widthPixels, dm.heightPixels);
        }
        catch(Exception e) { }
    }

    /* ---- the server library (AirplayerServer stands in for it) ---- */

    public static void lpb(String server, String url, int sourceType, String title)
    {
        if(airplayerLoaded)
            AirplayerServer.lpb(server, url, sourceType, title);
    }

    public void pp(String url, String name, int sourceType, int width, int height)
    {
        AirplayerServer.pp(url, name, sourceType, width, height);
    }

    public void py(String url, String name, String extra, float position, int start, int flags, String headers, String userAgent)
    {
        AirplayerServer.py(url, name);
    }

    public void pu(String target)
    {
        AirplayerServer.pu(target);
    }

    public void re(String target)
    {
        AirplayerServer.re(target);
    }

    public void sp(String target, int stopPlayer, int notify)
    {
        AirplayerServer.sp(target);
    }

    public void spa()
    {
        AirplayerServer.spa();
    }

    public void sk(String target, int index, String extra)
    {
        AirplayerServer.sk(target, index);
    }

    public int getServerUserNumber(String clientFilter)
    {
        return AirplayerServer.users(clientFilter);
    }

    public String dif()
    {
        return AirplayerServer.dif();
    }

    public static String ia(String iface)
    {
        return AirplayerServer.ia(iface);
    }

    public static String ha2(int mode, String hwAddr)
    {
        return AirplayerServer.ha2(mode, hwAddr);
    }

    public static String cd(String pass, int mode)
    {
        return AirplayerServer.cd(pass, mode);
    }

    public static void sl(int locale, String udn)
    {
        AirplayerServer.sl(locale);
    }

    public static void sr(String regcode)
    {
        AirplayerServer.sr(regcode);
    }

    public static int gar2()
    {
        return AirplayerServer.gar2();
    }

    public static String oid(int mode, String extra)
    {
        return AirplayerServer.oid(_self != null ? _self : settingContext);
    }

    /** Preloader gate: 0 asks whether it is ready (1), 1 starts it, -1 cancels it. */
    public static int opr(int op, String androidId, String workDir)
    {
        return op == 0 && preloaderLoaded ? 1 : 0;
    }

    /** Lite to full: the server re-reads its edition. */
    public static void rar()
    {
        AirplayerServer.rar();
    }

    /** Stops the server's sessions; the library at libPath stays. */
    public static void spw(String libPath)
    {
        AirplayerServer.spa();
    }

    public static int rcmd(String cmd, int flag)
    {
        return AirplayerServer.rcmd(cmd, flag);
    }

    public void killAirplayerServer(boolean stopPlayer)
    {
        AirplayerServer.spa();
        airplayerLoaded = false;
        if(stopPlayer)
            MediaStop("*", 1);
    }

    /* ---- upcalls of the server library ---- */

    /** The server has a stream for clientId: show it in the player, starting the player if needed. */
    static void playStream(String clientId, String url, String title, int mediaFormat)
    {
        WaxPlayService service = (WaxPlayService)_self;
        if(mediaFormat == 2 && Config.AUDIO_BG_PLAY && service != null)
        {
            service.playUrlAudio(clientId, url);
            return;
        }
        if(mediaFormat >= 4 && mediaFormat <= 6 && service != null)
            new PreloadVideoThread(service, url, clientId, mediaFormat).start();
        synchronized(streamMap)
        {
            streamMap.put(clientId, new Object[] {url, title, mediaFormat});
        }
        final WaxPlayer player = mediaplayer;
        if(player != null && !player.isExiting())
            player.openStreams();
        else if(player == null)
            startPlayerActivity();
        else if(_self != null)
            new MediaPlayerWaitThread((WaxPlayService)_self).start();
    }

    static void seekStream(String target, int positionMs)
    {
        if(mediaplayer != null)
            mediaplayer.seekTo(target, positionMs);
    }

    /* ---- the Java player ---- */

    public static void startPlayerActivity()
    {
        Context context = _self != null ? _self : settingContext;
        if(context == null)
            return;
        Intent intent = new Intent(context, WaxPlayer.class);
        Global.startActivityWrap(context, intent);
    }

    public void startPlayerActivity2()
    {
        startPlayerActivity();
    }

    public void MediaPause(String target)
    {
        if(mediaplayer != null)
            mediaplayer.pause(target);
    }

    public void MediaResume(String target)
    {
        if(mediaplayer != null)
            mediaplayer.resume(target);
    }

    public void MediaStop(String target, int notify)
    {
        synchronized(audioViewLock)
        {
            if(sDAudioViewPlayer != null && (target.equals("*") || target.equals(sDAudioViewPlayer.clientId)))
            {
                sDAudioViewPlayer.stopped = true;
                if(sDAudioViewPlayer.view != null)
                    sDAudioViewPlayer.view.stopPlayback(0);
                sDAudioViewPlayer = null;
            }
        }
        synchronized(streamMap)
        {
            if(target.equals("*"))
                streamMap.clear();
            else
                streamMap.remove(target);
        }
        if(mediaplayer != null && !mediaplayer.isExiting())
            mediaplayer.gotoStop(target, true, notify, false, -1);
    }

    /** Shows the player again when streams are waiting and it is gone. */
    public void refreshPlayer()
    {
        boolean waiting;
        synchronized(streamMap)
        {
            waiting = !streamMap.isEmpty();
        }
        if(waiting && mediaplayer == null)
            startPlayerActivity();
    }

    public static void applyMultiPlayerSetting(Context context)
    {
        if(_config == null)
            _config = new Config(context);
        MAX_PLAYERS_N1 = MULTI_PLAYERS_ENABLE ? _config.getMultiCount() : 1;
    }

    /* ---- audio ---- */

    public void startAudioPlayer(String clientId, String clientName, int channels, int sampleRate, int bits, int streamType, int latency, int isRaop)
    {
        int channelMask = channels >= 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int encoding = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        int bufSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, channelMask, encoding), 4096);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask, encoding, bufSize, AudioTrack.MODE_STREAM);
        track.play();
        AudioPlayerInfo info = new AudioPlayerInfo(this, clientId, track, isRaop != 0 ? 2 : 1, clientName, false, false);
        AudioPlayerInfo old;
        synchronized(playerMapLock)
        {
            old = AoPlayerMap.put(clientId, info);
        }
        if(old != null)
            releaseTrack(old);
    }

    public void stopAudioService()
    {
        synchronized(playerMapLock)
        {
            for(AudioPlayerInfo info : AoPlayerMap.values())
                releaseTrack(info);
            AoPlayerMap.clear();
        }
    }

    private static void releaseTrack(AudioPlayerInfo info)
    {
        info.stopped = true;
        if(info.track != null)
        {
            try
            {
                info.track.stop();
            }
            catch(Exception e) { }
            info.track.release();
        }
    }

    /** Audio from a URL plays in the background, without the player screen. */
    void playUrlAudio(final String clientId, final String url)
    {
        final WaxPlayService service = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run()
            {
                SDAudioView view = new SDAudioView(service);
                view.client_id = clientId;
                view.setOnPreparedListener(new AudioPreparedListener(service, view));
                AudioPlayerInfo old;
                synchronized(audioViewLock)
                {
                    old = sDAudioViewPlayer;
                    sDAudioViewPlayer = new AudioPlayerInfo(service, clientId, view, "", 2, url);
                }
                if(old != null && old.view != null)
                    old.view.stopPlayback(0);
                view.setAudioPath(url);
                view.start();
                hdl.sendEmptyMessageDelayed(18, AUDIO_PREPARE_TIMEOUT_MS);
            }
        });
    }

    /** Drops the URL audio player of clientId when it has not prepared in time. */
    public void checkAudioPlayerTimeout(String clientId)
    {
        AudioPlayerInfo info = sDAudioViewPlayer;
        if(info == null || !info.clientId.equals(clientId) || info.status == 3)
            return;
        if(System.currentTimeMillis() - info.startTime < AUDIO_PREPARE_TIMEOUT_MS)
            return;
        info.stopped = true;
        if(info.view != null)
            info.view.stopPlayback(0);
        sDAudioViewPlayer = null;
    }

    /* ---- toasts ---- */

    /**
     * Shows text for durationMs. A toast on top goes into its own overlay window (focusable when
     * focus is set) and is counted down by ToastHelper; any other is the standard toast that Global
     * shows again until its time is up.
     */
    public static void displayToast3(int type, final boolean focus, final String text, final int durationMs, boolean onTop)
    {
        final Context context = _self;
        if(context == null || text == null)
            return;
        if(!onTop || !Global.canDrawOverlays2(context))
        {
            Global.displayToastStd(Global.ACTIVITY_DISPLAY_ID, context, text, durationMs, null, 0, 0, 0);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run()
            {
                synchronized(ToastHelper.lock)
                {
                    ToastHelper.hide();
                    TextView view = new TextView(context);
                    view.setText(text);
                    view.setTextColor(0xFFFFFFFF);
                    view.setBackgroundColor(0xCC000000);
                    view.setPadding(24, 16, 24, 16);
                    ToastHelper.toast = new Toast(context);
                    ToastHelper.toast.setView(view);
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        focus ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                    params.gravity = Gravity.CENTER;
                    ToastHelper.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                    ToastHelper.layoutParams = params;
                    ToastHelper.windowManager.addView(view, params);
                    ToastHelper.remaining = durationMs;
                    ToastHelper.handler = new Handler(Looper.getMainLooper());
                    ToastHelper.handler.postDelayed(ToastHelper.tickRunnable, ToastHelper.interval);
                }
            }
        });
    }

    public static void displayToast2(int type, boolean focus, String text)
    {
        displayToast3(type, focus, text, ImageToastHelper.timeoutMs, false);
    }

    public void PostDisplayToast(int type, boolean focus, String text, int durationMs)
    {
        android.os.Message msg = hdl.obtainMessage(9, type * 65536 + durationMs, focus ? 7511 : 0, text);
        hdl.sendMessage(msg);
    }

    public void PostError5(String text)
    {
        PostDisplayToast(5, true, text, 5000);
    }

    /* ---- broadcasts ---- */

    public static void send_BroadcastWithValue(String action, String key, String value, boolean withPackage)
    {
        if(_self == null)
            return;
        Intent intent = new Intent(action);
        if(key != null && key.length() > 0)
            intent.putExtra(key, value);
        if(withPackage)
            intent.setPackage(_self.getPackageName());
        Global.sendBroadcastWrap(_self, intent);
    }

    public static void send_Mirror2Prepare(String clientId)
    {
        send_BroadcastWithValue("com.evmenex.airplaydmr.action.MIRROR2_PREPARE", "clientId", clientId, false);
    }

    public static void send_Mirror2Start(String clientId)
    {
        send_BroadcastWithValue("com.evmenex.airplaydmr.action.MIRROR2_START", "clientId", clientId, false);
    }

    public static void send_Mirror2End(String clientId)
    {
        send_BroadcastWithValue("com.evmenex.airplaydmr.action.MIRROR2_END", "clientId", clientId, false);
    }

    public static void send_Mirror2VsChange(String clientId, int x, int y, int w, int h)
    {
        send_BroadcastWithValue("com.evmenex.airplaydmr.action.MIRROR2_VSCHANGE", "clientId", clientId + ":" + x + "," + y + "," + w + "," + h, false);
    }

    /** The downloaded update is ready: listeners hear of it, and the settings screen asks to install it. */
    public static void sendParseReady()
    {
        send_BroadcastWithValue("com.evmenex.airplaydmr.action.START_PARSE", "", "", true);
        if(readyDoUpgrade)
            showUpgradePrompt();
    }

    /* ---- restart, timers ---- */

    public static void requestRestartService(int popup, int arg2)
    {
        if(_self == null)
            return;
        ((WaxPlayService)_self).hdl.obtainMessage(15, popup, arg2).sendToTarget();
    }

    public static synchronized void startBatteryTimer()
    {
        clearDormantTimer();
        dormantTimer = new Timer();
        dormantTimer.schedule(new DormantTimerTask(), dormantDelayMs);
    }

    public static synchronized void clearDormantTimer()
    {
        if(dormantTimer != null)
            dormantTimer.cancel();
        dormantTimer = null;
    }

    /* ---- upgrade ---- */

    /** The update server: a setting in the app's preferences, "update_server". */
    static String updateServer()
    {
        Context context = _self;
        if(context == null)
            return "";
        return context.getSharedPreferences(_config.prefsName, Context.MODE_PRIVATE).getString("update_server", "");
    }

    public static void getUpdateServer()
    {
        if(_update.baseUrl.length() == 0)
            _update.baseUrl = updateServer();
    }

    public static void startUpgradeCheck()
    {
        cug = 1;
        if(_self == null)
            return;
        updateThread = new UpdateCheckThread((WaxPlayService)_self);
        updateThread.start();
    }

    public void stopUpgrade()
    {
        if(updateThread != null)
            updateThread.interrupt();
        updateThread = null;
    }

    /** Before an upgrade: the settings are saved so that the new version keeps them. */
    public static void prepareUpgrade()
    {
        clearProgressDialog();
    }

    public static void clearProgressDialog()
    {
        progressDialog = null;
    }

    /**
     * Asks on the settings screen to install the downloaded version: from the store the app came
     * from, or the downloaded file.
     */
    public static void showUpgradePrompt()
    {
        final Context context = settingContext;
        if(context == null || _update == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run()
            {
                String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                DialogInterface.OnClickListener ok = installer != null
                    ? new AppSourceClickListener(context, 0, 1) : new UpgradeClickListener2(context, 1);
                dismissPrompt();
                promptDialog = dialog(context)
                    .setTitle(context.getString(R.string.app_name))
                    .setMessage(context.getString(R.string.upgrade_question, _update.getRemoteVersion()))
                    .setPositiveButton(R.string.OK, ok)
                    .setNegativeButton(R.string.CANCEL, new ExitUpgradeClickListener(0))
                    .CreateAndShow(true);
            }
        });
    }

    /** Opens the installer for the downloaded file. */
    public static void DoUpgrade(Context context, boolean keepSettings)
    {
        File apk = new File(_update.getLocalPath());
        if(!apk.exists())
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The installer reads the file itself (it is world-readable), so its file URI may leave the app.
        android.os.StrictMode.setVmPolicy(new android.os.StrictMode.VmPolicy.Builder().build());
        context.startActivity(intent);
    }

    /** Upgrades to versionCode from the app's page in the store. */
    public static void gotoUpgradeInner(Context context, int versionCode, int requestCode)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
        }
        catch(Exception e)
        {
            DoUpgrade(context, true);
        }
    }

    /** The app source that appCode names: -1 when no store can take the request, 0 to upgrade here. */
    public static int TransAppSourceRequest(Context context, int appCode)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        return context.getPackageManager().queryIntentActivities(intent, 0).isEmpty() ? -1 : 0;
    }

    /** Without a store: the app's web page. */
    public static void StartAppSourceRequest(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_update.baseUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void exitUpgrade(int code)
    {
        dismissPrompt();
        if(code != 0)
            readyDoUpgrade = false;
    }

    /* ---- prompts ---- */

    static CustomDialog.Builder dialog(Context context)
    {
        return new CustomDialog.Builder(context,
                Global.RES_style_WaxDialog, Global.RES_style_About_dialog,
                0.8f, Global.RES_layout_dialog_alert,
                Global.RES_id_adg_root_view, Global.RES_id_adg_title_text,
                Global.RES_id_adg_message, Global.RES_id_adg_messageP,
                Global.RES_id_adg_confirm_btn, Global.RES_id_adg_cancel_btn,
                Global.RES_id_adg_left_padding, Global.RES_id_adg_right_padding);
    }

    private static void dismissPrompt()
    {
        if(promptDialog != null)
            promptDialog.dismiss();
        promptDialog = null;
    }

    private static void promptUninstall(int messageId, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel)
    {
        Context context = settingContext;
        if(context == null)
            return;
        // Each prompt stays until it is answered.
        promptDialog = dialog(context)
            .setTitle(context.getString(R.string.app_name))
            .setMessage(context.getString(messageId))
            .setPositiveButton(R.string.OK, closing(ok))
            .setNegativeButton(R.string.CANCEL, closing(cancel))
            .CreateAndShow(true);
    }

    /** An answer that closes the prompt it answers. */
    private static DialogInterface.OnClickListener closing(final DialogInterface.OnClickListener answer)
    {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                answer.onClick(dialog, which);
            }
        };
    }

    public static void promptUninstallAirplayer()
    {
        Context context = settingContext != null ? settingContext : _self;
        promptUninstall(R.string.uninstall_airplayer, new UninstallOldAppsListener(context, 1), new UninstallClickListener3(0));
    }

    public static void promptUninstallDmrTmp()
    {
        Context context = settingContext != null ? settingContext : _self;
        promptUninstall(R.string.uninstall_dmrtmp, new UninstallTmpClickListener(context, 1), new UninstallClickListener(0));
    }

    public static void promptUninstallDmr()
    {
        Context context = settingContext != null ? settingContext : _self;
        promptUninstall(R.string.uninstall_dmr, new UninstallClickListener2(context, 1), new Exit3ClickListener(0));
    }

    /** After code 8: with no conflicting edition the first-run notice comes next. */
    public void checkUninstallPrompts()
    {
        if(conflictAppCount == 0)
            showNotice(1);
    }

    public static void exitUninstall(int code)
    {
        dismissPrompt();
    }

    public static void exitUninstall2(int code)
    {
        dismissPrompt();
    }

    public static void exitUninstall3(int code)
    {
        dismissPrompt();
    }

    /** The first-run notice on the settings screen, until the user confirms it. */
    static void showNotice(int noticeId)
    {
        Context context = settingContext;
        if(context == null || !Config.FIRST_NOTICE || _config.getNoticed() != 0)
            return;
        dismissPrompt();
        promptDialog = dialog(context)
            .setTitle(context.getString(R.string.app_name))
            .setMessage(context.getString(R.string.first_notice))
            .setPositiveButton(R.string.OK, new NoticeOkListener(noticeId))
            .setNegativeButton(R.string.CANCEL, new NoticeDismissListener())
            .setOnKeyListener(new NoticeKeyListener())
            .CreateAndShow(true);
    }

    public static void exitNotice(int noticeId)
    {
        dismissPrompt();
    }

    public static void exitNotify()
    {
        dismissPrompt();
    }

    /* ---- managed server ---- */

    /** Leaves the managed server: with quit, the receiver stops serving its senders too. */
    public void disconnectCustServ(boolean quit)
    {
        _screenIpCode = "";
        if(quit)
            killAirplayerServer(true);
    }
}
