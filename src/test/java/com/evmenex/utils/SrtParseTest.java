package com.evmenex.utils;

import static org.junit.Assert.assertEquals;

import com.evmenex.airplaydmr.WaxPlayService;
import com.evmenex.testing.LocalHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

/** Subtitles and lyrics parsed from files served on this machine, in the encodings they come in. */
@RunWith(RobolectricTestRunner.class)
public class SrtParseTest {
    static final String SRT = "1\n00:00:01,000 --> 00:00:02,500\n你好，世界\n第二行\n\n2\n00:00:05,000 --> 00:00:06,000\n再见\n";
    static final String SRT_BIG5 = "1\n00:00:01,000 --> 00:00:02,500\n你好，世界\n這是第二行\n\n2\n00:00:05,000 --> 00:00:06,000\n再見\n";
    static final String ASS = "[Script Info]\nTitle: t\n\n[Events]\nFormat: Layer, Start, End, Style, Text\n"
            + "Dialogue: 0,0:00:01.50,0:00:03.25,Default,你好\n";
    static final String LRC = "[ti:song]\n[00:01.50]第一句\n[00:04.00][00:09.00]副歌\n";

    @Test
    public void subtitlesInEachEncodingGiveTheirCues() throws Exception {
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.put("/utf8.srt", SRT.getBytes("UTF-8")).put("/gbk.srt", SRT.getBytes("GBK")).put("/big5.srt", SRT_BIG5.getBytes("Big5"));
            String[][] cases = {{"/utf8.srt", "UTF-8", "第二行"}, {"/gbk.srt", "GBK", "第二行"}, {"/big5.srt", "Big5", "這是第二行"}};
            for (String[] c : cases) {
                SrtParse srt = new SrtParse();
                assertEquals(c[0], 2, srt.parseSRT(server.url(c[0]), 5000));
                assertEquals(c[0], c[1], srt.getEncoding());
                assertEquals(c[0], "你好，世界<br>" + c[2], srt.getSRT2(0));
                assertEquals(0, srt.findSRT(2000));
                assertEquals(-1, srt.findSRT(3000));
                assertEquals(1, srt.findSRT(5500));
            }
        }
    }

    @Test
    public void assTimesAreHundredths() throws Exception {
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.put("/a.ass", ASS.getBytes("UTF-8"));
            SrtParse srt = new SrtParse();
            srt.parseSRT(server.url("/a.ass"), 5000);
            assertEquals(1, srt.getCount());
            assertEquals("你好", srt.getSRT2(0));
            assertEquals(-1, srt.findSRT(1400));
            assertEquals(0, srt.findSRT(1600));
            assertEquals(0, srt.findSRT(3200));
            assertEquals(-1, srt.findSRT(3300));
        }
    }

    @Test
    public void lyricsLastUntilTheNextLine() throws Exception {
        WaxPlayService.ssp = Files.createTempDirectory("ssp").toString();
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.put("/song.lrc", LRC.getBytes("GBK"));
            SrtParse srt = new SrtParse();
            assertEquals(3, srt.parseSRT2(server.url("/song.lrc"), 5000));
            assertEquals("第一句", srt.getSRT2(0));
            assertEquals(0, srt.findSRT(3000));
            assertEquals(1, srt.findSRT(6000));
            assertEquals("副歌", srt.getSRT2(2));
            assertEquals(-1, srt.parseSRT2(server.url("/none.lrc"), 5000));
        }
    }
}
