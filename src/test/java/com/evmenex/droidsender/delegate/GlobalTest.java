package com.evmenex.droidsender.delegate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** The shared rules in Global and the helpers beside it that the browsing and casting jobs use. */
@RunWith(RobolectricTestRunner.class)
public class GlobalTest {
    @After
    public void restore() {
        Global._EXPLORER_FILTER = true;
        Global.filter_type = 0x3f;
        DirentSorter.sortOrder = 1;
    }

    static Global.DirentObj dirent(String name, int fmt, long size, boolean hidden, long time) {
        return new Global().new DirentObj(3, fmt, name, "/x/" + name, size, hidden, time, "", null);
    }

    @Test
    public void timeStringsRoundTrip() {
        assertEquals("01:02:03", Global.GetTimeString(3723000));
        assertEquals("01:02:03", Global.convertToTime(3723));
        assertEquals(3723, Global.GetTimeLong(Global.convertToTime(3723)));
        assertEquals(225, Global.GetTimeLong("0:03:45.500"));
    }

    @Test
    public void textValuesAreReadAsInC() {
        String xml = "<r><errorCode>718</errorCode><TrackURI>http://h/a.mp4</TrackURI></r>";
        assertEquals("http://h/a.mp4", Global.GET_STRING_VALUE(xml, "<TrackURI>", "</TrackURI>"));
        assertEquals("", Global.GET_STRING_VALUE(xml, "<RelTime>", "</RelTime>"));
        assertEquals(718, Global.GET_INT_VALUE(xml, "<errorCode>"));
        assertEquals(0, Global.GET_INT_VALUE(xml, "<StopUse>"));
        assertEquals(200, Global.J_aoti("200 OK\r\n", 500));
        assertEquals(500, Global.J_aoti("OK", 500));
        assertEquals(12.5f, Global.J_aotf("12.5\nposition: 3", 0f), 0f);
        assertEquals(-1f, Global.J_aotf("none", -1f), 0f);
        assertTrue(Global.StringIsNumber("1234567890"));
        assertFalse(Global.StringIsNumber("12345abcde"));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Global.md5Digest("abc"));
    }

    @Test
    public void formatsAndFilters() {
        assertEquals(2, Global.FileFmt("a.JPG"));
        assertEquals(4, Global.FileFmt("song.mp3"));
        assertEquals(8, Global.FileFmt("movie.mkv"));
        assertEquals(16, Global.FileFmt("notes.txt"));
        assertEquals(1, Global.FileFmt("archive.zip"));
        assertEquals(1, Global.FileFmt("README"));
        assertTrue(Global.isAttrHidden(".nomedia", 10, 1));
        assertTrue(Global.isAttrHidden("empty.mp3", 0, 4));
        assertFalse(Global.isAttrHidden("emptydir", 0, 32));

        List<Global.DirentObj> src = Arrays.asList(dirent("a.mp3", 4, 1, false, 0), dirent(".b.mp3", 4, 1, true, 0), dirent("c.jpg", 2, 1, false, 0));
        List<Global.DirentObj> dst = new ArrayList<>();
        assertEquals(2, FileIcons.addVisibleEntries(dst, src));
        Global._EXPLORER_FILTER = false;
        Global.filter_type = 4;
        dst.clear();
        assertEquals(2, FileIcons.addVisibleEntries(dst, src));
        assertEquals(".b.mp3", dst.get(1).filename);
        assertFalse(Global.isListShowable(src.get(2)));
    }

    @Test
    public void direntsCopyDeeplyAndSortByPinyinOrTime() {
        List<Global.DirentObj> list = new ArrayList<>(Arrays.asList(
                dirent("中国.mp4", 8, 5, false, 300), dirent("apple.mp4", 8, 5, false, 100), dirent("北京.mp4", 8, 5, false, 200)));
        assertEquals("beijing.mp4", list.get(2).pinyin);

        List<Global.DirentObj> copy = Global.copyDirentObj(list);
        assertNotSame(list.get(0), copy.get(0));
        assertEquals(list.get(0).filename, copy.get(0).filename);
        copy.get(0).filename = "changed";
        assertEquals("中国.mp4", list.get(0).filename);

        DirentSorter.sort(list);
        assertEquals(Arrays.asList("apple.mp4", "北京.mp4", "中国.mp4"), names(list));
        DirentSorter.sortOrder = 4;
        DirentSorter.sort(list);
        assertEquals(Arrays.asList("中国.mp4", "北京.mp4", "apple.mp4"), names(list));
        DirentSorter.sortOrder = 3;
        DirentSorter.sort(list);
        assertEquals(Arrays.asList("apple.mp4", "北京.mp4", "中国.mp4"), names(list));
    }

    static List<String> names(List<Global.DirentObj> list) {
        List<String> ret = new ArrayList<>();
        for (Global.DirentObj d : list) ret.add(d.filename);
        return ret;
    }

    @Test
    public void devicesStartAtTheRootOfTheirType() {
        Global.DeviceObj smb = new Global().new DeviceObj(4, 1, "nas", "10.1.2.3", "", true, null, "u", "p");
        smb.ResetCwd();
        assertEquals("smb://u:p@10.1.2.3/", smb.cwd);
        assertEquals(smb.cwd, smb.ROOT);
        assertEquals("/10.1.2.3", smb.cwd_logic);
        smb.password = "";
        smb.ResetCwd();
        assertEquals("smb://u@10.1.2.3/", smb.cwd);
        smb.username = "";
        smb.ResetCwd();
        assertEquals("smb://10.1.2.3/", smb.cwd);

        Global.DeviceObj dms = new Global().new DeviceObj(2, 1, "Media", "10.1.2.4", "", false, null, "", "");
        dms.ResetCwd();
        assertEquals("/Media/", dms.cwd);
        Global.DeviceObj dmr = new Global().new DeviceObj(3, 1, "", "10.1.2.5", "", false, null, "", "");
        assertEquals("10.1.2.5", dmr.hostname);
        dmr.ResetCwd();
        assertEquals("/", dmr.cwd);
        Global.DeviceObj storage = new Global().new DeviceObj(5, 1, "Card", "/sdcard", "", false, null, "", "");
        storage.ResetCwd();
        assertEquals("/mnt/sdcard/", storage.ROOT);

        dms.webServPort = 8080;
        dms.RcServ = 9000;
        Global.DeviceObj copy = dms.clone2();
        assertEquals(8080, copy.webServPort);
        assertEquals(9000, copy.RcServ);
        assertNull(copy.cwd);
    }

    @Test
    public void hashesAndSignatures() throws Exception {
        File f = File.createTempFile("md5", ".bin");
        Files.write(f.toPath(), "abc".getBytes("UTF-8"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new Md5Hasher(new Updater(new Global())).hashFile(f));

        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = "{\"productId\":\"full\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        String sig = Base64.getEncoder().encodeToString(signer.sign());
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        assertTrue(SignatureVerifier.verifyPurchase(key, data, sig));
        assertFalse(SignatureVerifier.verifyPurchase(key, data.replace("full", "free"), sig));
        assertArrayEquals(new byte[] {'a', 'b', 'c'}, Global.ReadFileByteArray(f.getPath()));
    }
}
