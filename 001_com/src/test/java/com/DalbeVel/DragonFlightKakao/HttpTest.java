/*
 * Checks MainActivity's HTTP helpers against a local server that serves files from a temporary
 * folder: GET with plain or gzip bodies, form POST, downloads into the external cache or files
 * folder, and crash-dump upload. Each request carries an id, and its result arrives from another
 * thread as an engine call with that id, which the tests await by exact text. A fresh server and
 * activity are made before each test and the server is closed after it.
 */
package com.DalbeVel.DragonFlightKakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

import stubs.Engine;
import stubs.LocalServer;

/** HTTP requests and downloads against the local server, and crash-dump upload. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        // Serves the test's temporary folder, so files written by serve() become reachable under
        // server.url().
        server = new LocalServer(folder.getRoot(), 0);
        activity = Game.start();
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Writes the file into the served folder and returns its bytes so a test can checksum exactly
     * what was served.
     */
    private byte[] serve(String name, String content) throws Exception {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        Files.write(folder.newFile(name).toPath(), bytes);
        return bytes;
    }

    @Test
    public void getBringsThePlainOrGzippedBodyToTheEngineAndAnEmptyAddressFails() throws Exception {
        serve("notice.txt", "plain notice");
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
            gzip.write("zipped news".getBytes(StandardCharsets.UTF_8));
        }
        // Only news.txt.gz is on disk while request 8 asks for news.txt, and the engine is
        // expected to get the decoded text "zipped news" with length 11.
        Files.write(folder.newFile("news.txt.gz").toPath(), gzipped.toByteArray());

        MainActivity.RequestGET(server.url() + "/notice.txt", 7);
        MainActivity.RequestGET(server.url() + "/news.txt", 8);
        // An empty address must end in the failure callback for id 9 rather than an exception.
        MainActivity.RequestGET("", 9);

        // The last argument is the body length: "plain notice" is 12 bytes.
        Game.awaitCall("nativeOnReceivedHttpRequest(7, plain notice, 12)");
        Game.awaitCall("nativeOnReceivedHttpRequest(8, zipped news, 11)");
        Game.awaitCall("nativeOnFailedToReceiveHttpRequest(9)");
    }

    @Test
    public void postSendsTheNonEmptyPairsAsAUtf8FormAndEmptyDataFails() throws Exception {
        // memo= has an empty value and =x an empty name; the expected form keeps only name and
        // score, and the Korean value must arrive intact after UTF-8 form encoding.
        MainActivity.RequestPOST(3, server.url() + "/score", "name=용사&score=10&memo=&=x");
        MainActivity.RequestPOST(4, server.url() + "/score", "");

        Game.awaitCall("nativeOnFailedToReceiveHttpRequest(4)");
        // The success call is matched by prefix only; the exact form is checked on the server side
        // below.
        Game.await(() -> Engine.calls().stream().anyMatch(c -> c.startsWith("nativeOnReceivedHttpRequest(3, name=")));
        Map<String, String> expected = new LinkedHashMap<String, String>();
        expected.put("name", "용사");
        expected.put("score", "10");
        // Exactly one request reached the server, so the POST with empty data failed before
        // anything was sent.
        assertEquals(1, server.received.size());
        assertEquals(expected, server.received.get(0).form());
    }

    @Test
    public void downloadLandsInTheCacheFolderAndANameEscapingItIsRefused() throws Exception {
        serve("pack.dat", "pack bytes");
        MainActivity.RequestDownload(5, server.url() + "/pack.dat", "pack.dat");
        // The ../ would place the file beside the cache folder; this download must be refused and
        // no such file written.
        MainActivity.RequestDownload(6, server.url() + "/pack.dat", "../escaped.dat");
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port with nothing listening, so
        // request 12 fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        MainActivity.RequestDownload(12, "http://127.0.0.1:" + closedPort + "/lost.dat", "lost.dat");

        // A finished download reports an empty body and length 0.
        Game.awaitCall("nativeOnReceivedHttpRequest(5, , 0)");
        Game.awaitCall("nativeOnFailedToReceiveHttpRequest(6)");
        Game.awaitCall("nativeOnFailedToReceiveHttpRequest(12)");
        assertEquals("pack bytes", new String(Files.readAllBytes(new File(activity.getExternalCacheDir(), "pack.dat").toPath()), StandardCharsets.UTF_8));
        // The download is written under the name with "tmp" appended; that partial file must be
        // gone once it succeeds.
        assertFalse(new File(activity.getExternalCacheDir(), "pack.dattmp").exists());
        assertFalse(new File(activity.getExternalCacheDir().getParentFile(), "escaped.dat").exists());
        // Only request 5 reached this server: the escaping name was refused before any request,
        // and request 12 went to the closed port.
        assertEquals(1, server.received.size());
    }

    @Test
    public void aDownloadCutShortOrAnsweredWithAnErrorIsOnlyAFailureAndNotKept() throws Exception {
        try (ServerSocket cutting = new ServerSocket(0)) {
            // This server answers once with a header promising 100 bytes, sends only four, then
            // closes, cutting the body short.
            new Thread(() -> {
                try (Socket socket = cutting.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nhalf".getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).start();
            MainActivity.RequestDownload(14, "http://127.0.0.1:" + cutting.getLocalPort() + "/cut.dat", "cut.dat");
            // Nothing named missing.dat is served; this download must fail as well and leave no
            // file.
            MainActivity.RequestDownload(13, server.url() + "/missing.dat", "missing.dat");
            Game.awaitCall("nativeOnFailedToReceiveHttpRequest(14)");
            Game.awaitCall("nativeOnFailedToReceiveHttpRequest(13)");
        }
        // The cut download must not also be reported as a success.
        assertFalse(Engine.calls().contains("nativeOnReceivedHttpRequest(14, , 0)"));
        assertFalse(new File(activity.getExternalCacheDir(), "cut.dat").exists());
        assertFalse(new File(activity.getExternalCacheDir(), "missing.dat").exists());
    }

    @Test
    public void binaryDownloadCarriesTheChecksumAndIsKeptOnlyWhenItMatches() throws Exception {
        // The CRC32 of the exact served bytes, written in decimal, is sent as the checksum;
        // request 11 sends 123, which does not match.
        CRC32 crc = new CRC32();
        crc.update(serve("table.bin", "table v3"));
        String checksum = String.valueOf(crc.getValue());

        MainActivity.RequestDownloadBinary(10, server.url() + "/table.bin", "table.bin", 1, checksum, "ver=3");
        MainActivity.RequestDownloadBinary(11, server.url() + "/table.bin", "other.bin", 1, "123", "");

        Game.awaitCall("nativeOnReceivedHttpRequest(10, , 0)");
        Game.awaitCall("nativeOnFailedToReceiveHttpRequest(11)");
        // The checksum and the extra parameters ride in the query, as in
        // /table.bin?checksum=<crc>&ver=3.
        assertTrue(server.received("/table.bin").stream().anyMatch(r -> r.uri.equals("/table.bin?checksum=" + checksum + "&ver=3")));
        File files = activity.getExternalFilesDir(null);
        assertTrue(new File(files, "table.bin").exists());
        assertFalse(new File(files, "other.bin").exists());
        // On a mismatch the file with "tmp" appended stays while the final name is never created.
        assertTrue(new File(files, "other.bintmp").exists());
    }

    @Test
    public void crashDumpsAreUploadedToTheErrorReportServerThenDeleted() throws Exception {
        // createLogFile returns a file name, not a path, and the file is created inside the dump
        // folder.
        String log = NativeCrashManager.createLogFile();
        assertTrue(log.endsWith(".faketrace"));
        assertTrue(new File(NativeCrashManager.getDumpDir(), log).exists());

        File dump = new File(NativeCrashManager.getDumpDir(), "crash1.dmp");
        Files.write(dump.toPath(), "MDMP dump".getBytes(StandardCharsets.UTF_8));
        // This server takes port 80, where the upload is expected to arrive under /post.
        try (LocalServer errorReport = new LocalServer(folder.newFolder("reports"), 80)) {
            NativeCrashManager.handleDumpFiles(activity, "1.0.3");
            // The upload and the dump's deletion happen off the test thread, so both are polled
            // together.
            Game.await(() -> !errorReport.received("/post").isEmpty() && !dump.exists());
            String upload = errorReport.received("/post").get(0).text();
            assertTrue(errorReport.received("/post").get(0).contentType.startsWith("multipart/form-data"));
            assertTrue(upload.contains("name=\"attachment0\"; filename=\"crash1.dmp\""));
            assertTrue(upload.contains("MDMP dump"));
            // The form must also carry prod and ver fields, with the version string passed to
            // handleDumpFiles.
            assertTrue(upload.contains("name=\"prod\"") && upload.contains("name=\"ver\"") && upload.contains("1.0.3"));
        }
    }
}
