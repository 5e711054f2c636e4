package com.evmenex.droidsender.delegate;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

/**
 * A song's cover from the media store: its album's art, else the picture in the song itself.
 */
final class AlbumArt {
	private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");
	private static final Uri MEDIA = Uri.parse("content://media/external/audio/media");

	/** null when there is none and allowDefault is false; the default image when it is true. */
	static Bitmap load(Context context, int songId, int albumId, boolean allowDefault) {
		Bitmap art = null;
		if (albumId >= 0) {
			try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(ContentUris.withAppendedId(ALBUM_ART, albumId), "r")) {
				if (pfd != null) art = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
			} catch (Exception e) {
			}
		}
		if (art == null && songId >= 0) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(context, ContentUris.withAppendedId(MEDIA, songId));
				byte[] picture = retriever.getEmbeddedPicture();
				if (picture != null) art = BitmapFactory.decodeByteArray(picture, 0, picture.length);
			} catch (Exception e) {
			} finally {
				try {
					retriever.release();
				} catch (Exception e) {
				}
			}
		}
		if (art == null && allowDefault)
			art = BitmapFactory.decodeResource(context.getResources(), com.evmenex.airplaydmr.R.drawable.default_image_thumb);
		return art;
	}
}
