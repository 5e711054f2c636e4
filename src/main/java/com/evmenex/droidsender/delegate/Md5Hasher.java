/*
 * Computes the MD5 of a file's contents and returns it as a lower-case hex string of 32
 * characters. The digest is created once per instance; if the platform lacks MD5 it stays null and
 * hashFile returns null for every file. The file is streamed in 4 KB blocks into the digest.
 * digest() then yields the 16 bytes and resets the digest, and bytesToHex turns each byte into two
 * characters.
 */
package com.evmenex.droidsender.delegate;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lombok.SneakyThrows;

/**
 * A utility class to help you compute md5 hashes.
 *
 */
public final class Md5Hasher {
    /**
     * Maps a nibble value from 0 to 15 to its hex character.
     */
    protected char hexDigits[];
    protected MessageDigest digest;
    final Updater owner;

    Md5Hasher(Updater owner) {
        this.owner = owner;
        hexDigits = "0123456789abcdef".toCharArray();
        digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.w(Global.LOGTAG, "MD5 is not supported MessageDigest");
        }
    }

    /**
     * Compute the md5 hash of the file at the given path.
     *
     * @param path The path of the file you wish to hash
     *
     * @return A hex digest of the file's md5 hash
     */
    private String hashFilePath(final String path) {
    	return this.hashFile(new File(path));
    }
    
    // One hash at a time, each from a fresh digest, so neither another thread nor a read that
    // failed before leaves state in it.
    @SneakyThrows
    public synchronized String hashFile(final File file) {
        // Callers get null rather than an exception when MD5 is unavailable, so they must check
        // the result before using it.
        if (digest == null) {
            return null;
        }
        digest.reset();

        FileInputStream fis = null;
        final long startTime = System.currentTimeMillis();
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException fnfe) {
            // a missing file is hashed as empty input
        }

        if (fis != null) {

            byte[] buffer = new byte[4096];
            int numRead = 0;
            try {
                while ((numRead = fis.read(buffer)) > 0) {
                    // Only the numRead bytes actually read are fed in, so a short final block
                    // never adds stale bytes from the previous fill.
                    digest.update(buffer, 0, numRead);
                }
            } finally {
                // The stream is closed even when a read throws. @SneakyThrows lets that
                // IOException escape without a throws clause.
                fis.close();
            }
        }
        final long endTime = System.currentTimeMillis();
        Log.w(Global.LOGTAG, "Consumed " + (endTime - startTime) + "ms");

        final byte[] md5 = digest.digest();
        final String result = bytesToHex(md5, md5.length);
        return result;
    }

    private String toHexString(final byte[] bytes) {
        return bytesToHex(bytes , bytes.length);
    }

    /**
     * Returns the given number of bytes of the input byte array as a
     * hexadecimal string.
     *
     * @param bytes The bytes to be converted to a hex string
     * @param numBytes The number of bytes form the byte array to be hexed
     */
    private String bytesToHex(final byte[] bytes, int numBytes) {

        // The capacity is exact at two characters per byte, so a 16-byte MD5 gives 32 characters.
        final StringBuffer buff = new StringBuffer(2 * numBytes);

        final int endIndex = 0 + numBytes;
        for (int curIndex = 0; curIndex < endIndex; ++curIndex) {
            appendHexByte(bytes[curIndex], buff);
        }

        return buff.toString();
    }

    private void appendHexByte(final byte b, final StringBuffer buff) {
        // Masking before shifting avoids sign extension of negative bytes. For b = -1 (0xFF), (b &
        // 0xF0) >> 4 is 15 and b & 0x0F is 15, giving "ff".
        final char c0 = hexDigits[(b & 0xF0) >> 4];
        final char c1 = hexDigits[b & 0x0F];
        buff.append(c0);
        buff.append(c1);
    }
}
