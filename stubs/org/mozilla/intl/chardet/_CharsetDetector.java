/*
 * Stand-in for the charset detector wrapper that the app links: hands the bytes to jchardet's
 * nsDetector and returns the charset it settles on, or its most probable one.
 */
package org.mozilla.intl.chardet;

public class _CharsetDetector implements nsICharsetDetectionObserver {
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
		String[] probable = det.getProbableCharsets();
		return probable != null && probable.length > 0 ? probable[0] : null;
	}
}
