/*
 * Walks every row of the external audio media table, sorted by title key, and gathers duration,
 * title, album, artist and a shrunken album-art bitmap for each file. The results go into the
 * shared meta's infos map, keyed by the lower-cased file path. The loader runs as a thread of its
 * own and writes only under MediaMeta.infoLock, so readers of infos must take the same lock. Each
 * optional column is read in its own try block, so a missing or failing column leaves only that
 * field at its default and the row is still kept.
 */
package com.evmenex.droidsender.delegate;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

//audio meta
final class AudioMetaLoader extends Thread {
	final MediaMeta meta;

	AudioMetaLoader(MediaMeta meta) {
		this.meta = meta;
	}

	public final void run() {
		Cursor cursor;
		try {
			cursor = meta.context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
					null, MediaStore.Audio.Media.TITLE_KEY);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					try {
						// The _id and _data columns are required: if either one is missing, the
						// outer catch skips the row.
						int id = cursor.getInt(cursor
								.getColumnIndexOrThrow("_id"));
						String path = cursor.getString(cursor
								.getColumnIndexOrThrow("_data"));
						String title = null;
						String album = null;
						String artist = null;
						int duration = 0;
						// -1 marks an unknown album and is passed to AlbumArt.load unchanged when
						// the column can't be read.
						int albumId = -1;
						Bitmap thumb = null;
						try {
							duration = cursor.getInt(cursor
									.getColumnIndexOrThrow("duration"));
						} catch (Exception ex) {
						} catch (Throwable ex) {
						} finally {
						}
						try {
							title = cursor.getString(cursor
									.getColumnIndexOrThrow("title"));
						} catch (Exception ex) {
						} catch (Throwable ex) {
						} finally {
						}
						try {
							album = cursor.getString(cursor
									.getColumnIndexOrThrow("album"));
						} catch (Exception ex) {
						} catch (Throwable ex) {
						} finally {
						}
						try {
							artist = cursor.getString(cursor
									.getColumnIndexOrThrow("artist"));
						} catch (Exception ex) {
						} catch (Throwable ex) {
						} finally {
						}
						try {
							albumId = cursor.getInt(cursor
									.getColumnIndexOrThrow("album_id"));
						} catch (Exception ex) {
						} catch (Throwable ex) {
						} finally {
						}
						try {
							thumb = AlbumArt.load(meta.context, id, albumId,
									false);
							if (thumb != null) {
								int width = thumb.getWidth();
								int height = thumb.getHeight();
								// Shrinks both sides by a fifth until the area is at most 9216
								// pixels. For example, 200x200 goes to 160, 128, 102 and then 81,
								// ending at 81x81 = 6561.
								while ((width * height) > 96 * 96) {
									width = (width * 4) / 5;
									height = (height * 4) / 5;
								}
								Bitmap minimalThumb = Bitmap
										.createScaledBitmap(thumb, width,
												height, true);
								// createScaledBitmap may return the source itself when the size is
								// unchanged, so the original is recycled only when a new bitmap
								// was made.
								if (minimalThumb != thumb) {
									thumb.recycle();
								}
								thumb = minimalThumb;
							}
						} catch (Exception ex) {
						} catch (Throwable ex) {
						} finally {
						}
						// Rows where nothing beyond the path was found get no entry, so an absent
						// key means no metadata.
						if (duration > 0 || title != null || album != null
								|| artist != null || thumb != null) {
							synchronized (MediaMeta.infoLock) {
								meta.infos.put(path.toLowerCase(),
										new MediaInfo(duration, title, album,
												artist, thumb));
							}
						}
					} catch (Exception ex) {
					} catch (Throwable ex) {
					} finally {
					}
				}
				cursor.close();
			}
		} catch (Exception ex) {
		} catch (Throwable ex) {
		} finally {
		}
	}
}
