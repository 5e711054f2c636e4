package com.evmenex.droidsender.delegate;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small HTTP file server for renderers: GET and HEAD with byte ranges, the MIME type by
 * extension. It serves the files shared by name (local paths or smb:// URLs) and the local paths
 * that encodePath made into URL paths, and nothing else.
 */
public final class HttpMediaServer {
	/** Lower-case extension to MIME type. */
	public static final Map<String, String> mimeTypes = new HashMap<String, String>();
	static {
		String[] types = {"mp4", "video/mp4", "m4v", "video/mp4", "mkv", "video/x-matroska", "avi", "video/x-msvideo",
				"mov", "video/quicktime", "3gp", "video/3gpp", "flv", "video/x-flv", "ts", "video/mp2t", "wmv", "video/x-ms-wmv",
				"mpg", "video/mpeg", "mpeg", "video/mpeg", "webm", "video/webm", "mp3", "audio/mpeg", "m4a", "audio/mp4",
				"aac", "audio/aac", "wav", "audio/x-wav", "flac", "audio/flac", "ogg", "audio/ogg", "wma", "audio/x-ms-wma",
				"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "bmp", "image/bmp",
				"webp", "image/webp", "txt", "text/plain", "srt", "text/plain", "pdf", "application/pdf"};
		for (int i = 0; i < types.length; i += 2) mimeTypes.put(types[i], types[i + 1]);
	}

	private final ServerSocket server;
	/** URL path (without the leading '/') to the local path or smb URL it serves. */
	private final Map<String, String> served = new ConcurrentHashMap<String, String>();

	/** Listens on port, or on a free port when that one is taken. */
	public HttpMediaServer(int port) throws Exception {
		ServerSocket s;
		try {
			s = new ServerSocket(port);
		} catch (IOException e) {
			s = new ServerSocket(0);
		}
		server = s;
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket client = server.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(client);
							}
						}).start();
					} catch (IOException e) {
					}
				}
			}
		}, "HttpMediaServer");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
	}

	/** Serves path (a local path or an smb:// URL) as /encodeFileName(its name). */
	public void shareFile(String path) {
		served.put(encodeFileName(path.substring(path.lastIndexOf('/') + 1)), path);
	}

	/** The URL path that serves the local file absPath. */
	public String encodePath(String absPath) {
		String path = encodeSegments(absPath, false);
		served.put(path, absPath);
		return path;
	}

	/** Each segment of path URL-encoded (decoded first when it came from a URL), no leading '/'. */
	private static String encodeSegments(String path, boolean decode) {
		StringBuilder sb = new StringBuilder();
		for (String part : path.split("/")) {
			if (part.length() == 0) continue;
			if (sb.length() > 0) sb.append('/');
			try {
				sb.append(encodeFileName(decode ? URLDecoder.decode(part, "UTF-8") : part));
			} catch (IOException e) {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	/** URL-encodes a file name, spaces as %20. */
	public static String encodeFileName(String name) {
		try {
			return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		} catch (IOException e) {
			return name;
		}
	}

	private void serve(Socket client) {
		try {
			client.setSoTimeout(30000);
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
			OutputStream out = client.getOutputStream();
			String request = in.readLine();
			String range = null;
			String line;
			while ((line = in.readLine()) != null && line.length() > 0) {
				if (line.toLowerCase().startsWith("range:")) range = line.substring(6).trim();
			}
			String[] parts = request == null ? new String[0] : request.split(" ");
			if (parts.length < 2 || !(parts[0].equals("GET") || parts[0].equals("HEAD"))) {
				reply(out, "405 Method Not Allowed", null, 0, null);
				return;
			}
			String path = parts[1];
			int q = path.indexOf('?');
			if (q >= 0) path = path.substring(0, q);
			String source = served.get(encodeSegments(path, true));
			if (source == null) {
				reply(out, "404 Not Found", null, 0, null);
				return;
			}
			long length;
			if (source.startsWith("smb://")) length = new SmbFile(source).length();
			else length = new File(source).length();
			long start = 0, end = length - 1;
			String status = "200 OK";
			if (range != null && range.startsWith("bytes=")) {
				String[] r = range.substring(6).split("-", 2);
				if (r[0].length() > 0) start = Long.parseLong(r[0].trim());
				else end = length - 1;
				if (r.length > 1 && r[1].trim().length() > 0) {
					if (r[0].length() > 0) end = Math.min(Long.parseLong(r[1].trim()), length - 1);
					else start = Math.max(0, length - Long.parseLong(r[1].trim()));
				}
				if (start >= length || start > end) {
					reply(out, "416 Range Not Satisfiable", null, 0, "Content-Range: bytes */" + length + "\r\n");
					return;
				}
				status = "206 Partial Content";
			}
			String ext = source.substring(source.lastIndexOf('.') + 1).toLowerCase();
			String mime = mimeTypes.get(ext);
			String extra = "Accept-Ranges: bytes\r\n" + (status.startsWith("206") ? "Content-Range: bytes " + start + "-" + end + "/" + length + "\r\n" : "");
			reply(out, status, mime == null ? "application/octet-stream" : mime, end - start + 1, extra);
			if (parts[0].equals("GET")) {
				InputStream data = source.startsWith("smb://") ? new SmbFileInputStream(new SmbFile(source)) : new FileInputStream(source);
				try {
					long skipped = 0;
					while (skipped < start) {
						long n = data.skip(start - skipped);
						if (n <= 0) break;
						skipped += n;
					}
					byte[] buf = new byte[32768];
					long left = end - start + 1;
					int n;
					while (left > 0 && (n = data.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
						out.write(buf, 0, n);
						left -= n;
					}
				} finally {
					data.close();
				}
			}
			out.flush();
		} catch (Exception e) {
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	private static void reply(OutputStream out, String status, String mime, long length, String extra) throws IOException {
		StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
		if (mime != null) sb.append("Content-Type: ").append(mime).append("\r\n");
		sb.append("Content-Length: ").append(length).append("\r\n");
		if (extra != null) sb.append(extra);
		sb.append("Connection: close\r\n\r\n");
		out.write(sb.toString().getBytes("UTF-8"));
		out.flush();
	}
}
