/*
 * Gathers media info for one item as a Runnable. It first waits for a free slot under the meta's
 * pending limit, then for the native library flag. It then makes the content available as a local
 * file and passes that path to meta.pat. Kind 3 reads the local file in place, kind 1 downloads
 * the url to a cache path, and kind 2 copies the first 32 KB of an SMB file there. The result
 * fills the emptyInfo placeholder for this path under infoLock. The handler matching the kind is
 * then sent message 24579.
 */
package com.evmenex.droidsender.delegate;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

final class MediaInfoLoader implements Runnable {
	final MediaMeta meta;
	private int kind;
	private String url;
	private String sourceUrl;
	private String fileName;
	private String path;
	
	MediaInfoLoader(final MediaMeta meta, int kind, String url, String sourceUrl, 
			String fileName, String localPath) {
		this.meta = meta;
		this.kind = kind;
		this.url = url;
		this.sourceUrl = sourceUrl;
		this.fileName = fileName;
		this.path = localPath;
	}
	
	public final void run() {
		// Loaders run on threads of their own: the count is checked, raised and lowered under
		// the meta's lock, which wait gives up while the count is over the limit.
		synchronized (this.meta) {
			// The test is greater-than, so up to limit + 1 loaders can run at once. For example,
			// with limit 2 a third loader still gets in while the count is 2.
			while (this.meta.pendingCount > this.meta.limit) {
				try {
					this.meta.wait(10);
				} catch (InterruptedException e) {
				}
			}
			this.meta.pendingCount++;
		}
		// Polls every 100 ms for at most timeout ms. A timeout of 1000 gives ten checks; a timeout
		// of zero or less gives none.
		int waitLoad = this.meta.timeout;
		while (waitLoad > 0 && !Global.jni2Loaded) {
			try {
				Global.do_sleep(100);
			} finally {
			}
			waitLoad -= 100;
		}
		if (!Global.jni2Loaded) {
			// Every early return lowers the count it raised; otherwise the slot would stay taken
			// and later loaders could wait forever.
			synchronized (this.meta) { this.meta.pendingCount--; }
			return;
		}
		
		MediaInfo meta2 = null;
		SmbFile connection = null;
		SmbFileInputStream inputStream = null;
		FileOutputStream fileWriter = null;
		byte buf[] = null;
		String tempPath = MediaMeta.buildCachePath(this.path, this.url);
		if (tempPath == null || tempPath.length() == 0) {
			synchronized (this.meta) { this.meta.pendingCount--; }
			return;
		}
		File f = null;
		try { 
			if (this.kind == 3) {
				// local file
				f = new File(this.path);	
				if (f.exists()) {
					meta2 = (MediaInfo) this.meta.pat(this.path, this.meta.flags);
				}
				// f is cleared so the finally block never deletes the user's own file; only the
				// cache copies made for kinds 1 and 2 are removed.
				f = null;
			}
			else if (this.kind == 1) {	
				// remote file, fetched into the cache path
	 			Global.doHttpRequest(null, "GET", "", this.url, "", null, null, "", 0, 
	 					32*1024, 1, tempPath);
				f = new File(tempPath);	
				if (f.exists()) {
					meta2 = (MediaInfo) this.meta.pat(tempPath, this.meta.flags);
				}
			}
			else if (this.kind == 2) {	
				// remote stream, only the first block is cached
		 		connection = new SmbFile(this.sourceUrl, this.fileName);		
				if (connection.exists() && !connection.isDirectory()) {
					connection.setReadTimeout(7000);
					inputStream = new SmbFileInputStream(connection);
					buf = new byte[32*1024];
					// A single read may return fewer than 32 KB, and only readLen bytes are
					// written to the cache file.
					int readLen = inputStream.read(buf);	
					if (readLen > 0) {
						f = new File(tempPath); 
						if (!f.exists()) {
							f.createNewFile();
						}					
						if (f.exists()) {
							fileWriter = new FileOutputStream(f);
							fileWriter.write(buf, 0, readLen);
							fileWriter.flush();					
							fileWriter.close();	
							meta2 = (MediaInfo) this.meta.pat(tempPath, this.meta.flags);
						}
					}			
					inputStream.close();
					inputStream = null;
				}
			}
		} catch (MalformedURLException ex) {
 		} catch (FileNotFoundException ex) {
 		} catch (IOException ex) {
 		} catch (Exception ex) {
		} catch (Throwable ex) {
		} finally {
			try {
				// The cache copy is deleted once meta.pat has read it, whether or not that read
				// succeeded.
				if (f != null && f.exists()) {
					f.delete();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (fileWriter != null) {
					fileWriter.close();
				}
			} catch (IOException ex) {
			}
		}
		boolean doRefresh = false;
		synchronized (MediaMeta.infoLock) {
			// Info is stored only while the entry still holds the emptyInfo placeholder, compared
			// by reference, so a value already put there is never overwritten. Any other entry,
			// including none, still triggers a refresh.
			if (this.meta.infos.get(this.path.toLowerCase()) == this.meta.emptyInfo) {
				if (meta2 != null) {
					this.meta.infos.put(this.path.toLowerCase(), meta2);			
					doRefresh = true;
				}
			} else {
				doRefresh = true;
			}
		}
		if (doRefresh == true) {
			if (this.kind == 3) {
				if (this.meta.fileHandler != null) {
					// Removing queued copies first collapses many finished loaders into a single
					// pending message per handler.
					this.meta.fileHandler.removeMessages(24579);
					this.meta.fileHandler.sendEmptyMessage(24579);
				}
			}
			else if (this.kind == 1) {
				if (this.meta.urlHandler != null) {
					this.meta.urlHandler.removeMessages(24579);
					this.meta.urlHandler.sendEmptyMessage(24579);
				}
			}
			else if (this.kind == 2) {
				if (this.meta.httpHandler != null) {
					this.meta.httpHandler.removeMessages(24579);
					this.meta.httpHandler.sendEmptyMessage(24579);
				}
			}
		}
		synchronized (this.meta) { this.meta.pendingCount--; }
	}
}
