package com.evmenex.droidsender.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evmenex.testing.LocalHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Global.doHttpRequest against an HTTP server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    @Test
    public void requestsWriteTheReplyAndReportItsLength() throws Exception {
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.put("/file.txt", "hello world".getBytes("UTF-8")).put("/soap", "<r>ok</r>".getBytes("UTF-8"));
            File out = File.createTempFile("reply", ".txt");

            assertEquals(11, Global.doHttpRequest(null, "GET", "", server.url("/file.txt"), "UA/1", new String[] {"HWADDR"}, new String[] {"a b"}, "", 0, -1L, 0, out.getPath()));
            assertEquals("hello world", Global.ReadFileString(out.getPath(), "UTF-8"));
            assertEquals("HWADDR=a+b", server.lastQuery);
            assertEquals("UA/1", server.lastHeaders.get("user-agent"));

            assertEquals(9, Global.doHttpRequest(null, "POST", null, server.url("/soap"), "", new String[] {"SOAPAction"}, new String[] {"\"urn:x#Play\""}, "<Play/>", 1, 0L, 0, out.getPath()));
            assertEquals("POST", server.lastMethod);
            assertEquals("<Play/>", server.lastBody);
            assertEquals("\"urn:x#Play\"", server.lastHeaders.get("soapaction"));

            assertEquals(-404, Global.doHttpRequest(null, "GET", "", server.url("/missing"), "", null, null, "", 0, 0L, 0, out.getPath()));

            assertEquals(5, Global.doHttpRequest(null, "GET", "", server.url("/file.txt"), "", null, null, "", 0, 5L, 1, out.getPath()));
            assertEquals("hello", Global.ReadFileString(out.getPath(), "UTF-8"));
            assertEquals("bytes=0-4", server.lastRange);

            assertEquals(11, Global.doHttpRequest(null, "GET", "", server.url("/file.txt"), "", null, null, "", 0, 0L, 0, null));
            assertTrue(Global.doHttpRequest(null, "GET", "", "http://127.0.0.1:1/none", "", null, null, "", 0, 0L, 0, null) < 0);
        }
    }
}
