/*
 * Stand-in for the charset detector wrapper that the app links: hands the bytes to jchardet's
 * nsDetector and returns the charset it settles on, or its most probable one.
 */
package org.mozilla.intl.chardet;

public class _CharsetDetector implements nsICharsetDetectionObserver {
	private static final java.util.List<String> CATCH_ALL = java.util.Arrays.asList("UTF-16LE", "UTF-16BE", "windows-1252", "GB18030");
	private String found = null;

	public _CharsetDetector() {
	}

	public void Notify(String charset) {
		found = charset;
	}

	/** lang is one of nsPSMDetector's language hints (0 for all). */
	public String DoDetect(int lang, byte[] buf, int len) {
		nsDetector det = new nsDetector(lang);
		det.Init(this);
		found = null;
		if (det.isAscii(buf, len)) return "ASCII";
		det.DoIt(buf, len, false);
		det.DataEnd();
		if (found != null) return found;
		// Without a single answer: the first candidate that the text could have failed, passing
		// over those that fit nearly any text of this shape (UTF-16 without a byte order mark,
		// windows-1252, and GB18030, which takes every GBK or Big5 pair).
		String[] probable = det.getProbableCharsets();
		if (probable == null || probable.length == 0) return null;
		for (String charset : probable) {
			if (!CATCH_ALL.contains(charset)) return charset;
		}
		return probable[0];
	}
}
