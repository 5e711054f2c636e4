/*
 * Queries the external images table for only the id and file path of each image. It fetches each
 * image's micro thumbnail through MediaStore and stores it in the shared meta's imageThumbs map
 * under the lower-cased path. The loader runs as a thread of its own and writes under
 * MediaMeta.thumbLock. A row that fails is skipped and the scan goes on.
 */
package com.evmenex.droidsender.delegate;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

//image thumb
final class ImageThumbLoader extends Thread {
	final MediaMeta meta; 
	
	ImageThumbLoader(MediaMeta meta) {
		this.meta = meta;
	}
	
	public final void run() {
		Cursor cursor;
		String[] projection = new String[] {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA
		};
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		BitmapFactory.Options bitmapOptions =  new BitmapFactory.Options();
		// RGB_565 takes two bytes per pixel instead of four, which halves the memory of each
		// cached thumbnail.
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		try {	
	 		cursor = meta.context.getContentResolver().query(
	 				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	 				projection, selection, selectionArgs, sortOrder);
			if (cursor != null) {
				while (cursor.moveToNext()) { 								
					try {
						int id = cursor.getInt(cursor.getColumnIndexOrThrow(
								MediaStore.Images.Media._ID));
						String dataPath = cursor.getString(cursor.getColumnIndexOrThrow(
								MediaStore.Images.Media.DATA));
						Bitmap bitmapThumb = MediaStore.Images.Thumbnails.
								getThumbnail(meta.context.getContentResolver(), id,
										MediaStore.Images.Thumbnails.MICRO_KIND, bitmapOptions);				
						// An image with no thumbnail gets no entry at all rather than a null
						// value.
						if (bitmapThumb != null) {
							synchronized(MediaMeta.thumbLock) {
								meta.imageThumbs.put(dataPath.toLowerCase(), bitmapThumb);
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
