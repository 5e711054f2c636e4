package com.evmenex.droidsender.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.evmenex.airplaydmr.R;
import com.evmenex.droidsender.delegate.Global.DirentObj;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Shared static state: drawable resource ids plus display, margin, bounds and crop settings. Every
 * field is 0 until one of the setters runs.
 */
public final class FileIcons {
    public static int iconUnknown = 0;
    public static int iconArchive = 0;
    public static int iconAudio = 0;
    public static int iconVideo = 0;
    public static int iconFolder = 0;
    public static int iconFolderLocked = 0;
    public static int iconStorageRoot = 0;
    public static int iconHome = 0;
    public static int iconDesktop = 0;
    public static int iconDownloads = 0;
    public static int iconPictures = 0;
    public static int displayWidth = 0;
    public static int displayHeight = 0;
    public static int displayDensity = 0;
    public static int marginLeft = 0;
    public static int marginTop = 0;
    public static int marginRight = 0;
    public static int marginBottom = 0;
    public static int boundsWidth = 0;
    public static int boundsHeight = 0;
    public static int cropLeft = 0;
    public static int cropTop = 0;
    public static int cropRight = 0;
    public static int cropBottom = 0;
    /** The row layout of the device and file lists, and its views. */
    public static int gdocs_layout_h = R.layout.gdocs_layout_h;
    public static int gdocs_image = R.id.gdocs_image;
    public static int gdocs_name = R.id.gdocs_name;
    public static int gdocs_size = R.id.gdocs_size;
    public static int gdocs_detail = R.id.gdocs_detail;
    public static int gdocs_date = R.id.gdocs_date;

    /**
     * Each call resets iconStorageRoot and iconHome to 0. iconDesktop, iconDownloads and
     * iconPictures are left untouched.
     */
    public static void setDisplayConfig(int iconUnknown, int iconArchive, int iconAudio, int iconVideo, int iconFolder, int iconFolderLocked, int displayWidth, int displayHeight, int displayDensity) {
        FileIcons.iconUnknown = iconUnknown;
        FileIcons.iconArchive = iconArchive;
        FileIcons.iconAudio = iconAudio;
        FileIcons.iconVideo = iconVideo;
        FileIcons.iconFolder = iconFolder;
        FileIcons.iconFolderLocked = iconFolderLocked;
        FileIcons.iconStorageRoot = 0;
        FileIcons.iconHome = 0;
        FileIcons.displayWidth = displayWidth;
        FileIcons.displayHeight = displayHeight;
        FileIcons.displayDensity = displayDensity;
    }
    public static void setMarginConfig(int marginLeft, int marginTop, int marginRight, int marginBottom, int boundsWidth, int boundsHeight) {
        FileIcons.marginLeft = marginLeft;
        FileIcons.marginTop = marginTop;
        FileIcons.marginRight = marginRight;
        FileIcons.marginBottom = marginBottom;
        FileIcons.boundsWidth = boundsWidth;
        FileIcons.boundsHeight = boundsHeight;
    }
    private static void setBoundsConfig(int cropLeft, int cropTop, int cropRight, int cropBottom) {
        FileIcons.cropLeft = cropLeft;
        FileIcons.cropTop = cropTop;
        FileIcons.cropRight = cropRight;
        FileIcons.cropBottom = cropBottom;
    }

    /**
     * The MIME type comes only from the file extension, and the file content is never read. A
     * missing or unmapped extension yields null and therefore false. For example, "song.mp3" maps
     * to "audio/mpeg" and returns true.
     */
    private static boolean isAudioFile(File file) {
        Uri uri = Uri.fromFile(file);
        String mimeType;
        mimeType=MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        if(mimeType==null)return false;
        return mimeType.toLowerCase().startsWith("audio/");
    }
    private static boolean isVideoFile(File file) {
        Uri uri = Uri.fromFile(file);
        String mimeType;
        mimeType=MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        if(mimeType==null)return false;
        return mimeType.toLowerCase().startsWith("video/");
    }
    private static boolean isTextFile(File file) {
        Uri uri = Uri.fromFile(file);
        String mimeType;
        mimeType=MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        if(mimeType==null)return false;
        return mimeType.toLowerCase().startsWith("text/");
    }
    private static boolean isImageFile(File file) {
        Uri uri = Uri.fromFile(file);
        String mimeType;
        mimeType=MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        if(mimeType==null)return false;
        return mimeType.toLowerCase().startsWith("image/");
    }

    /**
     * Returns true only when the file is neither readable nor writable, so a read-only file still
     * counts as accessible.
     */
    private static boolean isInaccessible(File file) {
        if(!file.canRead() && !file.canWrite()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Directories and unreadable files return false before the name is checked. The suffix test is
     * case-sensitive, so "A.ZIP" returns false.
     */
    private static boolean isZipFile(File file) {
        if(!file.isFile() || !file.canRead()){
            return false;
        }else if(file.getName().endsWith(".zip")){
            return true;
        }

        return false;
    }

    /**
     * Canonical paths are compared so that symlinked or relative forms of the external storage
     * directory still match. An IOException leaves the result false.
     */
    private static boolean isStorageRoot(File file){
        boolean result = false;

        try {
            result = file.getCanonicalPath().equals(Environment.getExternalStorageDirectory().getCanonicalPath());
        }catch(IOException ioe){

        }

        return result;
    }
    /**
     * Outside explorer mode, a type 3 entry with fmt 32 is matched case-insensitively against the
     * LocalStorage category directories. Each category directory gets its own icon, and any other
     * such entry gets the folder icon.
     */
    public static Drawable getIconForFile(Context context, DirentObj entryO, File file){
        if(!Global._EXPLORER_MODE && entryO.type == 3 && entryO.fmt==32){
            if(entryO.pathname.equalsIgnoreCase(LocalStorage.imageDirPath)){
                return context.getResources().getDrawable(FileIcons.iconArchive);
            }else if(entryO.pathname.equalsIgnoreCase(LocalStorage.musicDirPath)){
                return context.getResources().getDrawable(FileIcons.iconAudio);
            }else if(entryO.pathname.equalsIgnoreCase(LocalStorage.videoDirPath)){
                return context.getResources().getDrawable( FileIcons.iconVideo);
            }else if(entryO.pathname.equalsIgnoreCase(LocalStorage.documentDirPath)){
                return context.getResources().getDrawable( FileIcons.iconUnknown);
            }else{
                return context.getResources().getDrawable(FileIcons.iconFolder);
            }
        }else if (file.isDirectory()) {
            // The locked check comes before the storage-root check, so an unreadable and
            // unwritable storage root shows the locked icon.
            boolean inaccessible = !file.canRead() && !file.canWrite();

            if (inaccessible) {
                return context.getResources().getDrawable(iconFolderLocked);
            } else if (isStorageRoot(file)){
                return context.getResources().getDrawable(iconStorageRoot);
            } else {
                return context.getResources().getDrawable(iconFolder);
            }
        }
        // Plain files and paths that do not exist fall through to the fmt-based icon.
        return getIconForEntry(context, entryO);
    }

    /**
     * fmt is compared for exact equality. A value with several bits set, such as 36, gets
     * iconUnknown even though addVisibleEntries would accept it by bit test.
     */
    public static Drawable getIconForEntry(Context context, DirentObj entry){
            if (32==entry.fmt) {
                return context.getResources().getDrawable(iconFolder);
            } else if (4==entry.fmt) {
                return context.getResources().getDrawable(iconAudio);
            } else if (2==entry.fmt) {
                return context.getResources().getDrawable(iconArchive);
            } else if (8==entry.fmt) {
                return context.getResources().getDrawable(iconVideo);
            }else {
                return context.getResources().getDrawable(iconUnknown);
            }
    }
    /**
     * Appends to arrayList without clearing it and returns the number of entries added. Hidden
     * entries are skipped only while _EXPLORER_FILTER is set. An entry is kept when any fmt bit
     * overlaps filter_type: with a filter of 12, fmt 4 is kept and fmt 2 is dropped. A filter of 0
     * adds nothing.
     */
    public static int addVisibleEntries(List<DirentObj> arrayList,List<DirentObj> direntList) {
        int visibleEntries = 0;

        for(DirentObj dirent:direntList){
            if (Global.isListShowable(dirent)) {
                arrayList.add(dirent);
                visibleEntries++;
            }

        }
        return visibleEntries;
    }

}
