/*
 * Supplies a Gallery with ImageViews that createImages builds all at once, one per drawable id.
 * For position i it first tries gallery00(i+1).jpg under /mnt/sdcard/AirPin_Gallery. That file is
 * decoded in two passes and downsampled against the player's screen size; if it cannot be used,
 * resourceIds[i] is shown instead. mediaplayer must be set before createImages whenever such a
 * file exists. destroyImages drops the views, and after that every accessor answers as if the
 * adapter were empty.
 */
package com.evmenex.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evmenex.ui.WaxPlayer2;

import java.io.File;

public class GalleryAdapter extends BaseAdapter {
    
	private Context context;
    /**
     * Index-aligned: imageViews[i] shows either the file for slot i or resourceIds[i].
     */
    private Integer[] resourceIds;
    private ImageView[] imageViews;

    public  WaxPlayer2 mediaplayer = null;

    public GalleryAdapter(Context context,Integer[] ids) {
        this.context = context;
        this.resourceIds = ids;

        imageViews = new ImageView[this.resourceIds.length];
    }
    
    /**
     * Always returns true; a failed file load only falls back to the drawable.
     */
    public boolean createImages() {
        int index=0;
        for(int resID:resourceIds) {
        	boolean loaded = false;
            ImageView imageView = new ImageView(context);
            String filename = "/mnt/sdcard/AirPin_Gallery/gallery00"+String.valueOf((index+1))+".jpg";
            File f = new File(filename);
            if(f.exists()) {
	            try {
	            	BitmapFactory.Options opts = new BitmapFactory.Options();
	                // The first pass reads only the size. outWidth and outHeight are preset to -1,
	                // so a file that cannot be decoded skips the scaled decode.
	                opts.inJustDecodeBounds = true;
	                opts.outHeight = -1;
	                opts.outWidth = -1;
	                BitmapFactory.decodeFile(filename, opts);
	                opts.inJustDecodeBounds = false;
	                // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
	                opts.inPreferredConfig = Bitmap.Config.RGB_565;
	                opts.inSampleSize = 1;
	                if(opts.outWidth > 0 && opts.outHeight > 0) {
	                float screenRatio = (float)(mediaplayer.screenWidth)/(float)(mediaplayer.screenHeight);
	                float imageRatio = (float)(opts.outWidth)/(float)(opts.outHeight);
	                // Scales by the side that limits the fit. Example: a 4000x3000 image on a
	                // 1920x1080 screen has ratio 1.33, which is at most 1.78, so 3000/1080 = 2 by
	                // integer division and the image decodes at 2000x1500. Ratios below 2 keep the
	                // full size.
	                int sizeRatio = (imageRatio<=screenRatio)?(opts.outHeight/mediaplayer.screenHeight):(opts.outWidth/mediaplayer.screenWidth);
	                if(sizeRatio>1) {
	                    opts.inSampleSize = sizeRatio;
	                }
	                Bitmap bm = BitmapFactory.decodeFile(filename, opts);
	                if(bm != null) {
	                	imageView.setImageBitmap(bm);
	                    loaded = true;
	                }
	                }
	
	            } catch (Exception e) {
	            	
	            } catch (Throwable e) {
	            	
	            }
            }
            
            
            
            if(!loaded) {
            	imageView.setImageResource(resID);
            }
            imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
            imageViews[index++] = imageView;
        }
        
        return true;
    }

    /**
     * After this, getCount returns 0 and getView returns null. GalleryView.cancel relies on this
     * when it sets the adapter again.
     */
    public void destroyImages() {

        imageViews = null;
    }

    private static Resources resources() {
        return null;
    }

	@Override
	public int getCount() {
		if(imageViews == null)
			return 0;
		return resourceIds.length;
	}
	@Override
	public Object getItem(int position) {
		if(imageViews == null)
			return 0;
		return position;
	}
	@Override
	public long getItemId(int position) {
		if(imageViews == null)
			return 0;
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(imageViews == null)
			return null;
		// Returns the prebuilt view and ignores convertView, since every position owns its own
		// view.
		return imageViews[position];
	}
}
