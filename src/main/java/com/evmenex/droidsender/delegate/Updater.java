package com.evmenex.droidsender.delegate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Checks a remote config for a newer version and downloads the update file,
 * verifying it against the md5 checksum from the config.
 */
public final class Updater {
	final Global global;
	public Context context;
	public String configKey;
	public String downloadDir;
	public String baseUrl;
	private String appVersion;	
	private String serverVersion;
	private String deviceInfo;
	private int timeoutMs;
	private String remoteFileName;	
	private String localFileName;
	private String releaseNotes;
	private String remoteMd5;
	private String remoteDate;	
	public String userAgent;
	private String localMd5;
	private long remoteSize;
	private int checkStatus;
	private int downloadStatus;
	private Md5Hasher hasher;

	public Updater(Global global) {
		this.global = global;
		this.context = null;
		// Sent after the configured userAgent on every request, in the form maker:model/release.
		this.deviceInfo = android.os.Build.MANUFACTURER + ":" + android.os.Build.MODEL + "/" + android.os.Build.VERSION.RELEASE;
		this.userAgent = "";
		this.configKey = "";
		this.baseUrl = "";
		this.downloadDir = "";
		this.appVersion = "";
		this.serverVersion = "";
		this.remoteFileName = "";
		this.localFileName = "";
		this.releaseNotes = "";
		this.remoteDate = "";
		this.remoteMd5 = "";
		this.localMd5 = "";
		this.remoteSize = 0;
		this.checkStatus = 0;
		this.downloadStatus = 0;
		// Used as both the connect timeout and the read timeout of each connection.
		this.timeoutMs = 15000;
		this.hasher = new Md5Hasher(this);
	}
	
	public String getLocalPath() {
		return this.downloadDir + "/" + this.localFileName;
	}	
	
	public String getAppVersion() {
		// The version is read once from the package manager and cached. If that fails, including
		// when context is still null, it stays empty and is tried again on the next call.
		if (this.appVersion.length() == 0) {			
			try {
				/* get version string */
				this.appVersion = this.context
						.getPackageManager()
						.getPackageInfo(this.context.getPackageName(),
								PackageManager.GET_CONFIGURATIONS).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			} catch (Exception e) {
			} finally {
			}
		}
		return this.appVersion;
	}
	
	public String getUpdateUrl() {
		return this.baseUrl + "/" + this.remoteFileName;
	}

	public String getRemoteVersion() {
		return this.serverVersion;
	}

	public String getReleaseNotes() {
		return this.releaseNotes;
	}
	
	public String getReleaseDate() {
		return this.remoteDate;
	}
	
	/**
	 * Resolves both paths canonically, so names containing .. or symlinks can't point outside
	 * downloadDir. With downloadDir /d, "a.apk" gives /d/a.apk and passes, while "../x" gives /x
	 * and fails. An empty name resolves to /d itself and fails the length test.
	 */
	private boolean isInsideDownloadDir(String name) {
		try {
			String base = new File(this.downloadDir + "/").getCanonicalPath();
			// The trailing separator stops a sibling such as /dl2 from matching the prefix /dl.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(this.downloadDir + "/" + name).getCanonicalPath();
			return target.startsWith(base) && target.length() > base.length();
		} catch (IOException e) {
			return false;
		}
	}

	private boolean deleteLocalFile() {
		File f = new File(this.downloadDir + "/" + this.localFileName);
		// A file that doesn't exist counts as deleted, so the method returns true.
		if (f.exists()) {
			return f.delete();
		}
		return true;
	}

	/**
	 * check remote version
	 * @return -1 on error 0 for no newer version
	 */
	public int checkForUpdate() {
		HttpURLConnection httpConn = null;
		// Starts at -1 so that any exception not handled below reports an error.
		this.checkStatus = -1;
		String url = this.baseUrl + "/config";
		Log.i(Global.LOGTAG, "finding deadbeef to feeddaed...");
		try {
			URL feedUrl = new URL(url);
			if ((httpConn = (HttpURLConnection) feedUrl.openConnection()) == null) {
				this.checkStatus = -1;
				return this.checkStatus;
			}
			httpConn.setConnectTimeout(this.timeoutMs);
			httpConn.setReadTimeout(this.timeoutMs);
			httpConn.setRequestProperty("User-Agent", this.userAgent + " " + this.deviceInfo);
			httpConn.setInstanceFollowRedirects(true);
			if (httpConn.getResponseCode() == 200) {
				InputStream inputStream = httpConn.getInputStream();
				BufferedReader in = new BufferedReader(
						new InputStreamReader(inputStream));
				String key = in.readLine();
				// A first line that differs from configKey means the config is not for this app,
				// which counts as no update rather than an error.
				if (this.configKey.compareToIgnoreCase(key) == 0) {
					/* remote version */
					this.serverVersion = in.readLine();
					this.serverVersion = this.serverVersion.trim();
					this.remoteFileName = in.readLine();
					if (!this.isInsideDownloadDir(this.remoteFileName)) {
						this.remoteFileName = "";
						this.localFileName = "";
						this.checkStatus = -1;
						return this.checkStatus;
					}
					this.localFileName = this.remoteFileName;
					// Versions are compared as strings, and only when they have the same length.
					// "1.2.4" beats "1.2.3" because '4' sorts after '3', while "1.10" and "1.9"
					// are never compared.
					if (this.serverVersion.length() == this.getAppVersion().length()
							&& this.serverVersion.compareToIgnoreCase(this.getAppVersion()) > 0) {
						this.checkStatus = 1;
						// The size line must be a decimal integer within int range.
						this.remoteSize = Integer.parseInt(in.readLine());
						this.remoteMd5 = in.readLine();
						this.releaseNotes = in.readLine();
						this.remoteDate = in.readLine();
					} else {
						if (this.serverVersion.length() == this.getAppVersion().length()
								&& this.serverVersion.compareToIgnoreCase(this.getAppVersion()) <= 0) {
							// When the server's version is at or below the installed one, any
							// earlier downloaded file is removed.
							this.deleteLocalFile();
						}
						this.checkStatus = 0;
					}
				} else {
					this.checkStatus = 0;
				}
			} else if (httpConn.getResponseCode() == 404) {
				// A missing config is treated as no update rather than as an error.
				this.checkStatus = 0;
			} else {
				this.checkStatus = -1;
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} catch (NumberFormatException e) {
			// A newer version without a readable size is no update to fetch.
			this.checkStatus = -1;
		} catch (Exception e) {
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return this.checkStatus;
	}
	
	public int downloadUpdate() {
		// Relies on remoteFileName, localFileName, remoteSize and remoteMd5 having been set by a
		// successful checkForUpdate.
		final String url = this.baseUrl + "/" + this.remoteFileName;
		final String destPath = this.downloadDir + "/" + this.localFileName;
		HttpURLConnection httpConn = null;
		RandomAccessFile resumeFile = null;
		FileOutputStream downloadFile = null;
		int downloadLen = 0;
		int totalLen = 0;
		this.downloadStatus = -1;
		Log.i(Global.LOGTAG, "downloading deadbeef to feeddaed...");
		try {
			URL feedUrl = new URL(url);
			/* get http connection handle */
			if ((httpConn = (HttpURLConnection) feedUrl.openConnection()) == null) {
				this.downloadStatus = -1;
				return this.downloadStatus;
			}

			httpConn.setConnectTimeout(this.timeoutMs);
			httpConn.setReadTimeout(this.timeoutMs);
			httpConn.setRequestProperty("User-Agent", this.userAgent + " " + this.deviceInfo);
			httpConn.setInstanceFollowRedirects(true);

			File destFile = new File(destPath);
			if (!destFile.exists()) {
				destFile.createNewFile();
				downloadFile = new FileOutputStream(destFile);
			} else {
				resumeFile = new RandomAccessFile(destFile, "rwd");
				// A partial file asks the server only for the rest. For example, with 300 of 1000
				// bytes on disk it sends Range: bytes=300- and appends at offset 300. A file
				// already at full size skips the request and goes straight to the MD5 check.
				if (resumeFile.length() < this.remoteSize) {
					/* set resume position */
					httpConn.setRequestProperty("Range", "bytes="
							+ resumeFile.length() + "-");
					resumeFile.seek(resumeFile.length());
				} else {
					httpConn.disconnect();
					httpConn = null;
				}
				Log.w(Global.LOGTAG, "file exist start from " + resumeFile.length());
			}

			/* safe to read stream */
			if (httpConn != null
					&& (httpConn.getResponseCode() == 200 || httpConn
							.getResponseCode() == 206)) {
				InputStream inputStream = httpConn.getInputStream();			
				totalLen = httpConn.getContentLength();
				if (resumeFile != null) {
					// The remaining length plus the bytes on disk must equal the config size, e.g.
					// 700 + 300 = 1000. A server answering 200 with the full 1000 bytes would give
					// 1300, so the partial file is discarded and the next attempt starts over.
					if (totalLen + resumeFile.length() != this.remoteSize) {
						/* invalid existing file,  delete and redownload */
						resumeFile.close();
						resumeFile = null;
						httpConn.disconnect();
						httpConn = null;
						this.deleteLocalFile();
						this.downloadStatus = -1;
						return this.downloadStatus;
					}
				} else {
					// A fresh download must announce exactly the config size. On a mismatch the
					// newly created empty file stays, so the next call resumes from byte 0.
					if (totalLen != this.remoteSize) {
						/* unexpected size, try again later */
						httpConn.disconnect();
						httpConn = null;
						this.downloadStatus = 0;
						return this.downloadStatus;
					}
				}

				/* start reading the file content */
				byte buf[] = new byte[4096];
				int bytesRead;
				while (-1 != (bytesRead = inputStream.read(buf))) {
					if (resumeFile != null) {
						/* resume download */
						resumeFile.write(buf, 0, bytesRead);
						downloadLen += bytesRead;
					} else if (downloadFile != null) {
						/* new downloadding */
						downloadFile.write(buf, 0, bytesRead);
						downloadFile.flush();
						downloadLen += bytesRead;
					}
				}
				
			} else if (httpConn != null && httpConn.getResponseCode() == 404) {				
				this.downloadStatus = 0;
				return this.downloadStatus;
			}

			// A short read leaves the partial file for a later resume and reports -1. When no
			// request was made, httpConn is null and this size check is skipped.
			if (httpConn != null && totalLen != downloadLen) {
				this.downloadStatus = -1;
			} else {
				/* post check file md5 and delete any invalid file */
				final File savedFile = new File(destPath);
				this.localMd5 = this.hasher.hashFile(savedFile);					
				Log.w(Global.LOGTAG, "md5 check sum is " + this.localMd5);
				// The comparison ignores case, so an upper-case MD5 in the config still matches. A
				// mismatch deletes the file so the next download starts from scratch.
				if (this.localMd5.compareToIgnoreCase(this.remoteMd5) == 0) {
					/* make the downloaded file world-readable */
					Process p = Runtime.getRuntime().exec(new String[] {"chmod", "644", destPath});
					// If chmod fails, the verified file is kept but the method reports 0.
					if (p.waitFor() == 0) {						
						this.downloadStatus = 1;
					}
					else {						
						this.downloadStatus = 0;
					}
				} else {
					Log.w(Global.LOGTAG, "md5 check sum mismatch");
					this.deleteLocalFile();
					this.downloadStatus = -1;
				}
			}
		} catch (MalformedURLException e) {
			this.downloadStatus = -1;
		} catch (FileNotFoundException e) {
			this.downloadStatus = -1;
		} catch (IOException e) {
			this.downloadStatus = -1;
		} catch (InterruptedException e) {
			this.downloadStatus = -1;
		} catch (Exception e) {
			this.downloadStatus = -1;
		} finally {
			// Runs on every return path, including the early returns above, so the connection and
			// the local file are released each time.
			if (httpConn != null) {
				httpConn.disconnect();
			}
			try { //close the local file
				if (resumeFile != null) {
					resumeFile.close();
				} else if (downloadFile != null) {
					downloadFile.close();
				}
			} catch (IOException e) {				
			}
		}

		return this.downloadStatus;
	}	
}
