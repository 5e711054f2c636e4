/*
 * Loads timed lyric or subtitle text from a URL into an index-keyed map of SrtItem entries, then
 * answers playback queries against it. parseSRT2 downloads LRC lyrics to a temporary file,
 * unwrapping two JSON lyric services first. parseSRT streams SRT or ASS/SSA text over
 * HttpURLConnection. Both sample the first 2048 bytes to pick a charset when none is set yet, and
 * both fill srtItems under keys 0..count-1. findSRT binary-searches those items by begin time plus
 * timeOffset, and the volatile state field lets destroySRT stop a running parse and wait for it
 * before clearing everything.
 */
package com.evmenex.utils;

import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evmenex.airplaydmr.WaxPlayService;
import com.evmenex.droidsender.delegate.Global;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.intl.chardet._CharsetDetector;

public class SrtParse {
	final private static String TAG = "_ADJNI_";
	/**
	 * Keys run 0..count-1 in insertion order, because every add puts at count and then increments
	 * it; sortItems and findSRT both depend on that contiguous range. A fresh map is made at the
	 * start of each parse, and destroySRT sets it to null.
	 */
	private TreeMap<Integer, SrtItem> srtItems = null;

	private static final  int STATE_STOPPED         = 0; 
	private static final  int STATE_RUNNING         = 1; 
	private static final  int STATE_STOPPING        = 2; 
	/**
	 * Lower bound for parseSRT's connect and read timeouts, and the longest time destroySRT waits
	 * for a parse to stop.
	 */
	private static final  int DEFAULT_TIMEOUT_MS   = 3000; 
	private static final  int MAX_RECORDS   = 5000; 
	/**
	 * Checked only against the server's declared Content-Length, so an unknown length (-1) passes.
	 */
	private static final  int MAX_CONTENT_LENGTH     = 2048 * 1024; 

	/**
	 * Empty means not yet known. Both parse methods call detectEncoding only in that case, so a
	 * charset found once is reused by later parses until destroySRT clears it.
	 */
	private String  encoding = "";
	/**
	 * Volatile because destroySRT may run on another thread; the parse loops re-read it on every
	 * line and stop once it is no longer STATE_RUNNING.
	 */
	private volatile int state = STATE_STOPPED;
	/**
	 * Milliseconds from an LRC [offset:] tag. findSRT adds it to every begin and end time. Only
	 * destroySRT resets it.
	 */
	private int timeOffset = 0;
	private int count = 0;	

	/**
	 * Joins two body lines with an HTML break for Html.fromHtml. An empty line_2 yields ""
	 * whatever line_1 holds; in parseSRT, line_2 is empty only just after a time line, when line_1
	 * is empty too.
	 */
	private static String joinLine(String line_1, String line_2) {
		String ret = "";
		if(line_2.length() > 0) {
			if(line_1.length() == 0)
				ret = line_2;
			else
				ret = line_1 + "<br>" + line_2;
		}		
		return ret;
	}
	
	/**
	 * Reads an SRT time line at fixed columns, with the start at 0 and the end at 17, and appends
	 * an item under key count. A field whose first character is not a digit is read from its later
	 * digits only, and milliseconds take three, two or one trailing digits. Example: 00:01:02,500
	 * --> 00:01:04,000 gives begin (0*3600+1*60+2)*1000+500 = 62500 and end 64000. Any parse error
	 * drops the cue silently, and an empty body adds nothing; the result is always 0.
	 */
	@SuppressWarnings("unused")
	private int addSrtEntry(String srtArray[]) {
		try {
			String srtTime = srtArray[0];
			int addone_beg = 0, addone_end = 0;
			
			int startHH = (Character.isDigit(srtTime.charAt(0))) ? Integer.parseInt(srtTime.substring(0, 0 + 2 + addone_beg)) : Integer
					.parseInt(srtTime.substring(0 + 1, 0 + 2 + addone_beg)), startMM = (Character
					.isDigit(srtTime.charAt(3 + addone_beg))) ? Integer.parseInt(srtTime.substring(3 + addone_beg, 3 + addone_beg + 2)) : Integer
					.parseInt(srtTime.substring(3 + addone_beg + 1, 3 + addone_beg + 2)), startSS = (Character
					.isDigit(srtTime.charAt(6 + addone_beg))) ? Integer.parseInt(srtTime.substring(6 + addone_beg, 6 + addone_beg + 2)) : Integer
					.parseInt(srtTime.substring(6 + addone_beg + 1, 6 + addone_beg + 2));
			int startMS = (Character.isDigit(srtTime.charAt(9 + addone_beg))) ? Integer.parseInt(srtTime.substring(9 + addone_beg, 9 + addone_beg
					+ 3)) : ((Character.isDigit(srtTime.charAt(9 + addone_beg + 1))) ? Integer.parseInt(srtTime.substring(9 + addone_beg + 1, 9
					+ addone_beg + 3)) : Integer.parseInt(srtTime.substring(9 + addone_beg + 2, 9 + addone_beg + 3)));
			int startTime = ((startHH * 3600 + startMM * 60 + startSS) * 1000) + startMS;
		
			int endHH = (Character.isDigit(srtTime.charAt(17 + addone_end))) ? Integer.parseInt(srtTime.substring(17 + addone_end, 17 + addone_end + 2))
					: Integer.parseInt(srtTime.substring(17 + addone_end + 1, 17 + addone_end + 2)), endMM = (Character.isDigit(srtTime.charAt(3 + 17
					+ addone_end))) ? Integer.parseInt(srtTime.substring(3 + 17 + addone_end, 3 + 17 + addone_end + 2)) : Integer.parseInt(srtTime
					.substring(3 + 17 + addone_end + 1, 3 + 17 + addone_end + 2)), endSS = (Character.isDigit(srtTime.charAt(6 + 17 + addone_end))) ? Integer
					.parseInt(srtTime.substring(6 + 17 + addone_end, 6 + 17 + addone_end + 2)) : Integer.parseInt(srtTime.substring(6 + 17
					+ addone_end + 1, 6 + 17 + addone_end + 2));
			int endMS = (Character.isDigit(srtTime.charAt(9 + 17 + addone_end))) ? Integer.parseInt(srtTime.substring(9 + 17 + addone_end,
					9 + 17 + addone_end + 3)) : ((Character.isDigit(srtTime.charAt(9 + 17 + addone_end + 1))) ? Integer.parseInt(srtTime.substring(
					9 + 17 + addone_end + 1, 9 + 17 + addone_end + 3)) : Integer.parseInt(srtTime.substring(9 + 17 + addone_end + 2,
					9 + 17 + addone_end + 3)));

			int endTime = ((endHH * 3600 + endMM * 60 + endSS) * 1000) + endMS;
			
			String srtBody = srtArray[1];
			if(srtBody != null && srtBody.length() > 0) {   
				SrtItem srt = new SrtItem();
				srt.setBeginTime(startTime);
				srt.setEndTime(endTime);
				srtBody = new String(srtBody.getBytes(), "UTF-8");
				srt.setSrtBody(srtBody);
				srtItems.put(count, srt);
				count++;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Reads "h:mm:ss.cc,h:mm:ss.cc" with a one-digit hour; the end fields start 11 characters in.
	 * Example: 0:01:02.50,0:01:04.00 gives 62500 and 64000 ms. Errors are swallowed, and the
	 * result is always 0.
	 */
	@SuppressWarnings("unused")
	private int addAssEntry(String srtArray[]) {
		try {
			String srtTime = srtArray[0];
		
			int startHH = Integer.parseInt(srtTime.substring(0, 0 + 1));
			int startMM = Integer.parseInt(srtTime.substring(2, 2 + 2));
			int startSS = Integer.parseInt(srtTime.substring(5, 5 + 2));
			int startMS = Integer.parseInt(srtTime.substring(8, 8 + 2));
			
			// ASS times are h:mm:ss.cc, in hundredths of a second.
			int startTime = ((startHH * 3600 + startMM * 60 + startSS) * 1000) + startMS * 10;
		
			int endHH = Integer.parseInt(srtTime.substring(0 + 11, 0 + 11 + 1));
			int endMM = Integer.parseInt(srtTime.substring(2 + 11, 2 + 11 + 2));
			int endSS = Integer.parseInt(srtTime.substring(5 + 11, 5 + 11 + 2));
			int endMS = Integer.parseInt(srtTime.substring(8 + 11, 8 + 11 + 2));

			int endTime = ((endHH * 3600 + endMM * 60 + endSS) * 1000) + endMS * 10;
			
			String srtBody = srtArray[1];
			if(srtBody != null && srtBody.length() > 0) {   
				SrtItem srt = new SrtItem();
				srt.setBeginTime(startTime);
				srt.setEndTime(endTime);
				srtBody = new String(srtBody.getBytes(), "UTF-8");
				srt.setSrtBody(srtBody);
				srtItems.put(count, srt);
				count++;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Sets encoding from a byte sample. A UTF-16 or UTF-8 byte order mark decides outright;
	 * otherwise the bytes are scored as GBK pairs and a GBK verdict is refined by chardet. The
	 * mark checks read buffer[0..2] whatever bufLen is, which the callers' 2048-byte arrays allow.
	 */
	@SuppressWarnings("unused")
	private void detectEncoding(byte buffer[], int bufLen){
		if((buffer[0] == (byte)0xFF) && (buffer[1] == (byte)0xFE)) {
			encoding = "UTF-16LE";
			return;
		}
		else if((buffer[0] == (byte)0xFE) && (buffer[1] == (byte)0xFF)) {
			encoding = "UTF-16BE";
			return;
		}
		else if((buffer[0] == (byte)0xEF) && (buffer[1] == (byte)0xBB) && (buffer[2] == (byte)0xBF)) {
			encoding = "UTF-8";
			return;
		}

		int  chk, chklen;
		int  ch, ch2;
		int  rightCnt = 0, wrongCnt = 0;
		int  rate;

		chk = 0;
		chklen = bufLen;
		
		// ASCII bytes count as right. Any other byte is paired with the next one, and the pair
		// counts right only for a lead in 0x81..0xFE and a trail in 0x40..0xFE. A non-ASCII last
		// byte with no partner is passed over uncounted.
		while (chk < chklen) {
			int step = 1;

			if((buffer[chk] & 0x7F)  == buffer[chk]) {
				rightCnt++;
			} else {
				if (chk < (chklen -1)) {
					ch = (buffer[chk] + 256) % 256;
					ch2 = (buffer[chk+1] + 256) % 256;

					if (ch < 0x81 || ch > 0xFE) {
						wrongCnt++;
					} else if (ch2 < 0x40 || ch2 > 0xFE) {
						wrongCnt++;
					} else {
						rightCnt++;
					}

					step = 2;
				}
			}

			chk += step;
		}

		if(wrongCnt == 0)
			encoding = "GBK";
		else 
		{
			// Example: 100 right and 4 wrong give 10000/104 = 96, so GBK; 90 right and 10 wrong
			// give 90, so UTF-8.
			rate = rightCnt * 100 / (rightCnt + wrongCnt);
		
			if( rate > 95 ) {
				encoding = "GBK";
			} else {
				encoding = "UTF-8";
			}
		}
		
		// Text first judged GBK is checked again by chardet, since Big5 pairs and UTF-8 sequences
		// also fit the GBK byte ranges.
		if(encoding.equals("GBK")) {
        	_CharsetDetector det = new _CharsetDetector();
        	String charset = det.DoDetect(0, buffer, bufLen);
        	if(charset != null && charset.equalsIgnoreCase("Big5")) {
        		encoding = "Big5";
        	} else if(charset != null && charset.equalsIgnoreCase("UTF-8")) {
        		encoding = "UTF-8";
        	}
		}
	}
	
	/**
	 * Bubble sort by begin time that swaps values between neighbouring keys, leaving the keys
	 * 0..size-1 in place. Only a strictly later begin time causes a swap, so items with equal
	 * times keep their order. At MAX_RECORDS items this is about 12.5 million comparisons.
	 */
	private void sortItems() {
		if(srtItems.size() <= 1)
			return;
		for(int i = 0; i < srtItems.size(); i++) {
			for(int j = 0; j < srtItems.size() - i - 1; j++) {
				SrtItem itemA = srtItems.get(j);
				SrtItem itemB = srtItems.get(j + 1);
				if(itemA.getBeginTime() > itemB.getBeginTime()) {
					srtItems.put(j, itemB);
					srtItems.put(j + 1, itemA);
				}
			}
		}
	}
	
	/**
	 * Downloads LRC lyrics to a temporary file and parses every time tag into an item with an open
	 * end. Returns -1 when the download fails, -2 when a JSON service yields no lyric, -3 for an
	 * empty file, and otherwise the item count; exceptions leave 0. The finally block deletes the
	 * file, sorts the items and resets state, early returns included.
	 */
	public int parseSRT2(String  lyrUrl, int maxMills) {
		int nRet = 0;
		long ms_start = System.currentTimeMillis();        
        long bytesWritten = 0;

        srtItems = new TreeMap<Integer, SrtItem>();
		this.count = 0;
		this.state = STATE_RUNNING;
		
		if (Global.mDebugLevel >= 2) Log.i(TAG, "LRC_URL = " + lyrUrl);
		
		InputStream stIs = null;		    
		String destFile = WaxPlayService.ssp + "/.lyric_" + System.currentTimeMillis() + ".xml";
		bytesWritten = Global.doHttpRequest(null, "GET", "", lyrUrl,
													  "", null, null, "",
													  0, -1, 0, 
													  destFile);
		if(bytesWritten < 0)
			return -1;

		try {			
			// This service wraps the lyric in a JSON object whose code must be 200. The file is
			// overwritten with the lyric field, so the LRC reader below sees plain text.
			if(lyrUrl.contains("music.163.com")) {
				JsonObject jo = new JsonParser().parse(Global.ReadFileString(destFile, "UTF-8")).getAsJsonObject();
				if(jo.get("code").getAsInt() == 200) {
					Global.WriteFileString(destFile, jo.get("lyric").getAsString());
					encoding = "UTF-8";
				}
				else {
					return -2;
				}
			}
			else if(lyrUrl.contains("krcs.kugou.com")) {
				// Stays null unless some candidate yields content, which leads to -2 below.
				String decData = null;
				JsonObject jo = new JsonParser().parse(Global.ReadFileString(destFile, "UTF-8")).getAsJsonObject();
				if(jo.get("status").getAsInt() == 200) {
					String id = null;
					String accesskey = null;
					JsonArray candidates = jo.getAsJsonArray("candidates");
					// Download the lyric of the first candidate that delivers content
					for (JsonElement candidate : candidates) {						
						id = candidate.getAsJsonObject().get("id").getAsString();
						accesskey = candidate.getAsJsonObject().get("accesskey").getAsString();
						if (id == null || id.length() <= 0 || accesskey == null || accesskey.length() <= 0)
							continue;														
						bytesWritten = Global.doHttpRequest(null, "GET", "",
								 "https://lyrics.kugou.com/download?ver=1&client=pc&id=" + id
										   + "&accesskey=" + accesskey + "&fmt=lrc&charset=utf8",
								 "", null, null, "",
								 0, -1, 0, 
								 destFile);
						if(bytesWritten > 0) {
							String content;
							JsonObject jo2 = new JsonParser().parse(Global.ReadFileString(destFile, "UTF-8")).getAsJsonObject();
							if(jo2.get("status").getAsInt() == 200 && (content = jo2.get("content").getAsString()) != null && content.length() > 0) {
								// The download's content field is Base64 of UTF-8 lyric text, and
								// it replaces the JSON in the same temporary file.
								decData = new String(Base64.decode(content, Base64.DEFAULT), "UTF-8");
								Global.WriteFileString(destFile, decData);
								encoding = "UTF-8";
								break;
							}
						}
					}
				}
				if(decData == null || decData.length() == 0) {
					return -2;
				}
			}
				
			stIs = new FileInputStream(new File(destFile));
			byte[] data = new byte[2048];
			
			int bufLen = 0;
			// Only this first read of up to 2048 bytes is used, as the encoding sample. The file
			// is opened again afterwards so the reader starts at byte 0.
			if ((bufLen = new BufferedInputStream(stIs).read(data, 0, data.length)) <= 0) {
				return -3;
			}

			if(encoding == null || encoding.length() == 0) {
				detectEncoding(data, bufLen);
			}
			
			stIs.close();
			stIs = null;
			
			stIs = new FileInputStream(new File(destFile));
			InputStreamReader reader = new InputStreamReader(stIs, encoding);
			
			BufferedReader reader2 = new BufferedReader(reader);
			String strLine = null;

			while (((strLine = reader2.readLine()) != null) && (this.state == STATE_RUNNING) && this.count < MAX_RECORDS) {
				if(strLine.startsWith("[ti:")) {
					@SuppressWarnings("unused")
					String srtTitle = strLine.substring(4, strLine.length() - 1);
					continue;
				} else if(strLine.startsWith("[ar:")) {
					@SuppressWarnings("unused")
					String srtArtist = strLine.substring(4, strLine.length() - 1);
					continue;
				} else if(strLine.startsWith("[al:")) {
					@SuppressWarnings("unused")
					String srtAlbum = strLine.substring(4, strLine.length() - 1);
					continue;
				} else if(strLine.startsWith("[by:")) {
					@SuppressWarnings("unused")
					String srtBy = strLine.substring(4, strLine.length() - 1);
					continue;
				} else if(strLine.startsWith("[offset:")) {
					// Skips "[offset:" (8 characters) and the closing bracket, so [offset:500]
					// gives 500 ms. A non-numeric value throws and ends the parse through the
					// outer catch.
					this.timeOffset = Integer.parseInt(strLine.substring(7 + 1, strLine.length() - 1));
					continue;
				}

				// Matches minute:second tags with or without a fraction. A line may carry several
				// tags, and each one adds its own item with the same text.
				String regex = "\\[(\\d{1,3}:\\d{1,2}\\.\\d{1,3})\\]|\\[(\\d{1,3}:\\d{1,2})\\]";
				
	            Pattern  p = Pattern.compile(regex);

	            Matcher  m = p.matcher(strLine);
	            
				while (m.find()) {
					String gcs = null;
				    int  gCount = m.groupCount();
					
					int secBegin = 0;
		        	// groupCount is 2, so only group 0 (the whole tag with its brackets) and group
		        	// 1 are visited. The time comes from group 0 once the brackets are cut off.
		        	for (int i = 0; i < gCount; i++) {
		        		gcs = m.group(i);
		        		// A group of the alternative that did not match is unset
		        		if (gcs == null)
		        			continue;
		        		
		        		String gcsSub = gcs.substring(1, gcs.length() - 1);
		        		if(i == 0) {
		        			String gcsPart[] = gcsSub.split("\\:");
		        			String gcsPart2[];
		        			int  mm, ss, cs;
		        			mm = Integer.parseInt(gcsPart[0]);
		        			
		        			if(gcsPart[1].contains(".")) {
		        				gcsPart2 = gcsPart[1].split("\\.");
		        				ss = Integer.parseInt(gcsPart2[0]);
		        				cs = Integer.parseInt(gcsPart2[1]);
		        				// A two-digit fraction is in hundredths and becomes milliseconds;
		        				// three digits are already milliseconds. Example: [01:02.34] gives
		        				// 1*60000 + 2*1000 + 340 = 62340.
		        				if(gcsPart2[1].length() == 2) {        			        	
		        					cs = cs * 10;   
		        				}
		        			}
		        			else {
		        				ss = Integer.parseInt(gcsPart[1]);
		        				cs = 0;
		        			}
		        			secBegin = mm * 60 * 1000 + ss * 1000 + cs;
		        		}
		        	}

					String content = "";
					try {
						// The body is the last piece left after splitting on the tags, normally
						// the text after the final tag. A line holding only tags yields no text
						// and so no item.
						String srtParts[] = p.split(strLine);
						content = srtParts[srtParts.length - 1];
					} catch (Exception e) {
					}

					if(content != null && content.length() > 0) {
						SrtItem srt = new SrtItem();
						srt.setBeginTime(secBegin);
						// -1 marks an open end, which findSRT treats as lasting until the next
						// item begins.
						srt.setEndTime(-1);
						content = new String(content.getBytes(), "UTF-8");
						srt.setSrtBody(content);
						srtItems.put(count, srt);
						count++;
					}
				}
			}
			
			nRet = this.count;
			
			// Only the last body is checked; anything from its first "]]>" onward is removed.
			if(this.count > 0) {
				SrtItem srt = srtItems.get(this.count - 1);
				String content = srt.getSrtBody();
				if(content != null && content.contains("]]>")) {
					srt.setSrtBody(content.substring(0, content.indexOf("]]>")));
				}
			}
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		} catch (Throwable e) {
		} finally {
			if (stIs != null) {
            	try {
    				stIs.close();
    			} catch (IOException e) {
    			}
				stIs = null;
			}

			// Remove the temporary file
			Global.DeleteFile(destFile);

			// Needed because lines with several tags, or lines out of time order, add items in
			// file order, while findSRT binary-searches by begin time.
			sortItems();

			long ms_end = System.currentTimeMillis();
			Log.i(TAG, "Found " + this.count + " " + encoding + " records in " + (ms_end - ms_start) + "ms");

			this.state = STATE_STOPPED;
		}
		
		return nRet;
	}
	
	/**
	 * Streams an .srt, .ass or .ssa file, chosen by the URL's extension. The connection is opened
	 * twice: once to sample 2048 bytes for the encoding, then again to read from the start.
	 * Returns the item count, -1 or -2 when a connection fails, -1 for a first status other than
	 * 200 or 206, -3 for an empty body, -4 past maxMills, and -5 for an oversized body or no item
	 * within half of maxMills; exceptions leave 0. Items are not sorted, so findSRT relies on the
	 * file's own order.
	 */
	public int parseSRT(String  srtUrl, int maxMills) {
		int nRet = 0;
		long ms_start = System.currentTimeMillis();
		
		this.srtItems = new TreeMap<Integer, SrtItem>();
		this.count = 0;
		this.state = STATE_RUNNING;

		HttpURLConnection conn = null;
		
		// Because of this floor, the elapsed-time checks in the SRT loop always apply.
		if (maxMills < DEFAULT_TIMEOUT_MS)
			maxMills = DEFAULT_TIMEOUT_MS;

		try {
			int i = 0;
			int j = 0;
			// The extension is taken from the last '.' of the whole URL. A URL without one throws
			// here, and the catch leaves the result 0.
			String str = srtUrl.substring(srtUrl.lastIndexOf('.'));

			URL url = new URL(srtUrl);
			conn = (HttpURLConnection) url.openConnection();

			if (conn == null) {
				return -1;
			} 

			conn.setConnectTimeout(maxMills);
			conn.setReadTimeout(maxMills);

			if (conn.getResponseCode() == 200 || conn.getResponseCode() == 206) {
				if((conn.getContentLength() > MAX_CONTENT_LENGTH)) {
					return -5;
				}

				byte[] data = new byte[2048];
				String line = "";
				String srtLines[] = new String[2];

				InputStream is = conn.getInputStream();
				int bufLen = 0;
				if ((bufLen = new BufferedInputStream(is).read(data, 0, data.length)) <= 0) {
					return -3;
				}

				if(encoding == null || encoding.length() == 0) {
					detectEncoding(data, bufLen);
				}
				
				if(is != null)
					is.close();
				is = null;
				
				srtLines[0] = "";
				srtLines[1] = "";

				conn = (HttpURLConnection) url.openConnection();
				
				if (conn == null) {
					return -2;
				}
				
				conn.setConnectTimeout(maxMills);
				conn.setReadTimeout(maxMills);
				
				if (conn.getResponseCode() != 200 && conn.getResponseCode() != 206) {
					nRet = -1;
				}
				
				is = conn.getInputStream();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, encoding));

				if(str.compareToIgnoreCase(".srt") == 0) {
					long tmTemp;
					// The last text line is held back, so the cue number before a time line stays out of the body
					String lastLine = "";

					while (((line = reader.readLine()) != null) && (this.state == STATE_RUNNING) && this.count < MAX_RECORDS) {

						if(!line.equals("")) {        	  
							// A time line is recognised only by its exact 29-character length and
							// separator columns, as in 00:00:01,000 --> 00:00:02,500.
							if(line.length() == 29 
									&& line.charAt(2) == ':' && line.charAt(5) == ':' 
									&& line.charAt(8) == ',' && line.charAt(19) == ':' 
									&& line.charAt(22) == ':' && line.charAt(25) == ',') {
								// Reaching the next time line closes the previous cue and stores
								// it.
								if(srtLines[1].length() > 0) {
									addSrtEntry(srtLines);

									srtLines[0] = "";
									srtLines[1] = "";
								}

								srtLines[0] = line;
								srtLines[1] = "";
								
								// Clearing the held line drops the cue number that came just
								// before this time line.
								lastLine = "";
							}
							else {
								// Text is joined one line behind. Example: the lines Hello, World,
								// 2 and then a time line give Hello<br>World; the 2 is discarded
								// at the time line.
								srtLines[1] = joinLine(srtLines[1], lastLine);
								lastLine = line;
							}
						}

						tmTemp = System.currentTimeMillis();

						if (maxMills > 0 && (tmTemp - ms_start) > maxMills) {
							return -4;
						}

						// count rises only when a second time line closes the first cue. A file in
						// which no cue is closed by then is abandoned with -5.
						if (this.count == 0 && (tmTemp - ms_start) > maxMills / 2) {
							return -5;
						}
					}
					// After the last line, the held line belongs to the final cue. That cue is
					// stored here because no time line follows it.
					if(srtLines[0].length() > 0 && lastLine.length() > 0) {
						srtLines[1] = joinLine(srtLines[1], lastLine);
						if(srtLines[1].length() > 0) {
							addSrtEntry(srtLines);
						}
					}					
				}
				else if(str.compareToIgnoreCase(".ass") == 0 || str.compareToIgnoreCase(".ssa") == 0) {
					@SuppressWarnings("unused")
					int StartIndex = -1;
					@SuppressWarnings("unused")
					int EndIndex = -1;
					@SuppressWarnings("unused")
					int TextIndex = -1;
					
					// Everything before the [Events] section is skipped. Without that section the
					// reader is used up and no item is added.
					while (((line = reader.readLine()) != null) && (this.state == STATE_RUNNING)) {
						if(line.compareToIgnoreCase("[Events]") == 0)
							break;
					}

					while (((line = reader.readLine()) != null) && (this.state == STATE_RUNNING)) {
						// Example: "Layer, Start, End, Style, Name, MarginL, MarginR, MarginV,
						// Effect, Text" gives StartIndex 1, EndIndex 2 and TextIndex 9. A column
						// missing from the Format line stays -1, which no field number matches.
						if(line.toLowerCase().startsWith("format:")) {
							String formats[] = line.substring(7).toLowerCase().split(",");
							for(i = 0; (formats != null && i < formats.length); i++) {
								if(formats[i].trim().toLowerCase().startsWith("start")) {
									StartIndex = i;
								}
								else if(formats[i].trim().toLowerCase().startsWith("end")) {
									EndIndex = i;
								}
								else if(formats[i].trim().toLowerCase().startsWith("text")) {
									TextIndex = i;
								}
							}							
							break;
						}
					}					

					while (((line = reader.readLine()) != null) && (this.state == STATE_RUNNING) && this.count < MAX_RECORDS) {

						if(!line.equals("")) {
						    String AssItems[] = new String[2];
						    
						    int pos = 0;
						    String assLine = line;

						    if(assLine.startsWith("Dialogue:")||assLine.startsWith("dialogue:")) {
								String StartStr = "";
							    String EndStr = "";
							    String Text = "";
								
						    	assLine = assLine.substring(9);

						    	// Each pass drops the text up to and including the next comma and
						    	// counts it in j, so assLine then begins at field j. The text
						    	// field keeps all of its remaining commas.
						    	while(assLine != null && assLine.length() > 0) {
						    		pos	= assLine.indexOf(",");
						    		if(pos >= 0) {						    			
						    			assLine = assLine.substring(pos + 1);
						    		}
						    		else {
						    			break;
						    		}
						    		
						    		j++;
						    		
						    		if(j == StartIndex) {
						    			pos = assLine.indexOf(",");
						    			if(pos < 0) 	// last word
						    				StartStr = assLine;
							    		else
							    			StartStr = assLine.substring(0, assLine.indexOf(","));
						    		}
						    		else if(j == EndIndex) {
						    			pos = assLine.indexOf(",");
						    			if(pos < 0) 	// last word
						    				EndStr = assLine;
							    		else
							    			EndStr = assLine.substring(0, assLine.indexOf(","));
						    		}
						    		else if(j == TextIndex) {
						    			// Strip the {...} override tags from the text
						    			int stPos, edPos;
						    			// Example: {\an8}Hi gives stPos 0 and edPos 4, so assLine
						    			// becomes Hi. A '{' with no later '}' ends the loop and
						    			// stays in the text.
						    			while(true) {
						    				stPos = assLine.indexOf("{");
						    				edPos = -1;
						    				if(stPos >= 0 && assLine.length() > 0) {
						    					edPos = assLine.substring(stPos + 1).indexOf("}");
						    				}
						    				if(stPos < 0 || edPos <= 0)
						    					break;
						    				if(stPos > 0)
						    					Text += assLine.substring(0, stPos);
						    				assLine = assLine.substring(stPos + edPos + 2);
						    			}
						    			Text = Text + assLine;
						    			Text = Text.replaceAll("\\\\N", "<br>");
						    			break;
						    		}
						    	}
						    	
						        if(StartStr.length() > 0 && EndStr.length() > 0 && Text.length() > 0) {
						        	// Skip drawing commands
						        	if(!Text.startsWith("m ") || !(Text.contains("b ") || Text.contains("l "))) {
							        	AssItems[0] = StartStr + "," + EndStr;
							        	AssItems[1] = Text;
							        	
							            addAssEntry(AssItems);
						        	}
						        }
						    }

						    j = 0;	
						}
					}
				}

				nRet = this.count;
			}
			else {
				return -1;
			}

		} catch (MalformedURLException e) {
		} catch (FileNotFoundException e) {
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} catch (Throwable e) {
		} finally {
			// Runs on every exit, early returns included, so state goes back to STATE_STOPPED and
			// destroySRT's wait can end.
			if (conn != null) {
				conn.disconnect();
			}
			conn = null;

			long ms_end = System.currentTimeMillis();
			Log.i(TAG, "Found " + this.count + " " + encoding + " records in " + (ms_end - ms_start) + "ms");
	
			this.state = STATE_STOPPED;
		}

		return nRet;
	}
	
	/**
	 * Asks a running parse to stop, then polls every 200 ms, at most 15 times, for its finally
	 * block to set STATE_STOPPED. After that it clears items, count, encoding and offset whether
	 * or not the parse has stopped.
	 */
	public void destroySRT() {
		if(this.state == STATE_RUNNING) {
			int maxDelay = DEFAULT_TIMEOUT_MS;
			this.state = STATE_STOPPING;
			while(this.state != STATE_STOPPED && maxDelay > 0) {
				Global.do_sleep(200);
				maxDelay -= 200;
			}
		}
		srtItems = null;
		count = 0;
		encoding = "";
		state = STATE_STOPPED;
		timeOffset = 0;
	}

	/**
	 * Returns the raw body with its <br> joins, or null for an index outside 0..count-1 or before
	 * any parse.
	 */
	public String getSRT2(int index) {
		if (index < 0 || index >= this.count 
				|| srtItems == null)
			return null;
		
		SrtItem srt = srtItems.get(index);
		if (srt.getSrtBody() == null)
			return null;

		return srt.getSrtBody();
	}

	/**
	 * Same lookup as getSRT2, but the body goes through Html.fromHtml, so <br> becomes a line
	 * break and any other HTML tags are interpreted.
	 */
	public Spanned getSRT(int index) {
		if (index < 0 || index >= count 
				|| srtItems == null)
			return null;
		
		SrtItem srt = srtItems.get(index);
		if (srt.getSrtBody() == null)
			return null;

		return Html.fromHtml(srt.getSrtBody());
	}

	/**
	 * Binary search for the item shown at curPos ms, using times shifted by timeOffset. Returns
	 * its index, or -1 when curPos lies before the first item or in a gap; an end time equal to
	 * curPos still counts as shown. Example with items 1000-3000 and 5000-7000: curPos 6000 moves
	 * past item 0 and lands on item 1, while 4000 ends with -1.
	 */
	public int findSRT(int curPos) {
		if (srtItems == null)
			return -1;

		int rc = -1;
		int m = 0;
		int n = this.count - 1;

		while (m <= n) {
			int k = (n + m) / 2;
			SrtItem srt = srtItems.get(k);
			if (curPos < (this.timeOffset + srt.getBeginTime())) {
				n = k - 1;
				if (n >= m && n <= n)
					continue;
			} else {
				boolean nextOne = false;
				if (srt.getEndTime() < 0) {
					// An item without end time lasts until the next one begins
					if (k < count - 1) {
						SrtItem srtNext = srtItems.get(k + 1);
						if (curPos > (this.timeOffset + srtNext.getBeginTime()))
							nextOne = true;
					}
				} else if (curPos > (this.timeOffset + srt.getEndTime()))
					nextOne = true;

				if (nextOne) {
					m = k + 1;
					if (m >= m && m <= n)
						continue;
				} else {
					// A matching item with a null body still yields -1.
					if (srt.getSrtBody() != null)
						rc = k;
					break;
				}
			}
		}

		return rc;
	}
	
	public int getCount() {
		return this.count;
	}
	
	public String getEncoding() {
		return this.encoding;
	}

	/**
	 * One timed entry in milliseconds; endTime -1, the default, marks an entry with no end of its
	 * own.
	 */
	public class SrtItem {
		private int beginTime;
		private int endTime;
		private String srtBody;

		public SrtItem() {
			beginTime = 0;
			endTime = -1;
			srtBody = "";
		}
		public int getBeginTime() {
			return beginTime;
		}
		public void setBeginTime(int beginTime) {
			this.beginTime = beginTime;
		}
		public int getEndTime() {
			return endTime;
		}
		public void setEndTime(int endTime) {
			this.endTime = endTime;
		}
		public String getSrtBody() {
			return srtBody;
		}
		public void setSrtBody(String srtBody) {
			this.srtBody = srtBody;
		}
		@SuppressWarnings("unused")
		public String dumpString() {
			return "" + beginTime + "-" + endTime + ":" + srtBody;
		}
	}
}
