package com.evmenex.droidsender.delegate;

import a.f.bk;
import a.f.bn;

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
	
	private MediaInfoLoader(final MediaMeta meta, int kind, String url, String sourceUrl, 
			String fileName, String localPath) {
		this.meta = meta;
		this.kind = kind;
		this.url = url;
		this.sourceUrl = sourceUrl;
		this.fileName = fileName;
		this.path = localPath;
	}
	
	public final void run() {
		while (this.meta.activeCount > this.meta.maxActive) {
			try {
				Global.do_sleep(10);
			} finally {
			}
		}
		this.meta.activeCount++;
		int waitLoad = this.meta.waitMs;
		while (waitLoad > 0 && !Global.jni2Loaded) {
			try {
				Global.do_sleep(100);
			} finally {
			}
			waitLoad -= 100;
		}
		if (!Global.jni2Loaded) {
			this.meta.activeCount--;
			return;
		}
		
		MediaMeta2 meta2 = null;
		bk connection = null;
		bn inputStream = null;
		FileOutputStream fileWriter = null;
		byte buf[] = null;
		String tempPath = MediaMeta.resolveCachePath(this.path, this.url);
		if (tempPath == null || tempPath.length() == 0) {
			this.meta.activeCount--;
			return;
		}
		File f = null;
		try { 
			if (this.kind == 3) {
				// local file
				f = new File(this.path);	
				if (f.exists()) {
					meta2 = (MediaMeta2) this.meta.pat(this.path, this.meta.fallback);
				}
				f = null;
			}
			else if (this.kind == 1) {	
				// remote file, fetched into the cache path
	 			Global.doHttpRequest(null, "GET", "", this.url, "", null, null, "", 0, 
	 					32*1024, 1, tempPath);
				f = new File(tempPath);	
				if (f.exists()) {
					meta2 = (MediaMeta2) this.meta.pat(tempPath, this.meta.fallback);
				}
			}
			else if (this.kind == 2) {	
				// remote stream, only the first block is cached
		 		connection = new bk(this.sourceUrl, this.fileName);		
				if (connection.j() && !connection.k()) {
					connection.setReadTimeout(7000);
					inputStream = new bn(connection);
					buf = new byte[32*1024];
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
							meta2 = (MediaMeta2) this.meta.pat(tempPath, this.meta.fallback);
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
				if (f != null && f.exists()) {
					f.delete();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ex) {
			}
		}
		boolean doRefresh = false;
		synchronized (MediaMeta.metaLock) {
			if (this.meta.infos.get(this.path.toLowerCase()) == this.meta.missing) {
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
				if (this.meta.localHandler != null) {
					this.meta.localHandler.removeMessages(24579);
					this.meta.localHandler.sendEmptyMessage(24579);
				}
			}
			else if (this.kind == 1) {
				if (this.meta.urlHandler != null) {
					this.meta.urlHandler.removeMessages(24579);
					this.meta.urlHandler.sendEmptyMessage(24579);
				}
			}
			else if (this.kind == 2) {
				if (this.meta.streamHandler != null) {
					this.meta.streamHandler.removeMessages(24579);
					this.meta.streamHandler.sendEmptyMessage(24579);
				}
			}
		}
		this.meta.activeCount--;
	}
}
