/*
 * Queries the external video table for only the id and file path of each video. It fetches each
 * video's micro thumbnail frame through MediaStore and stores it in the shared meta's frameThumbs
 * map under the lower-cased path. The loader runs as a thread of its own and writes under
 * MediaMeta.frameLock. A row that fails is skipped and the scan goes on.
 */
package com.evmenex.droidsender.delegate;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

//video frame
final class VideoThumbLoader extends Thread {
	final MediaMeta meta;

	VideoThumbLoader(MediaMeta meta) {
		this.meta = meta;
	}

	public final void run() {
		Cursor cursor;
		String[] projection = new String[] {
			MediaStore.Video.Media._ID,
			MediaStore.Video.Media.DATA
		};
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		BitmapFactory.Options bitmapOptions =  new BitmapFactory.Options();
		// RGB_565 takes two bytes per pixel instead of four, which halves the memory of each
		// cached frame.
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		try {	
	 		cursor = meta.context.getContentResolver().query(
	 				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
	 				projection, selection, selectionArgs, sortOrder);
	 		if (cursor != null) {
				while (cursor.moveToNext()) { 								
					try {
						int id = cursor.getInt(cursor.getColumnIndexOrThrow(
								MediaStore.Video.Media._ID));
						String dataPath = cursor.getString(cursor.getColumnIndexOrThrow(
								MediaStore.Video.Media.DATA));
						Bitmap bitmapThumb = MediaStore.Video.Thumbnails.
								getThumbnail(meta.context.getContentResolver(), id,
										MediaStore.Video.Thumbnails.MICRO_KIND, bitmapOptions);				
						// A video with no thumbnail gets no entry at all rather than a null value.
						if (bitmapThumb != null) {
							synchronized(MediaMeta.frameLock) {
								meta.frameThumbs.put(dataPath.toLowerCase(), bitmapThumb);
							}
						}
					} 
					catch (Exception ex) {
				
					}
					catch (Throwable ex) {
				
					}
					finally {
				
					}
				}	 			
				cursor.close();	
			}
		} 
		catch (Exception ex) {
	 		
		} 
		catch (Throwable ex) {
	 		
		} 
		finally {
  		
		}
	}
}
