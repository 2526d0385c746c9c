/*
 * Checks resource updates from the update answer, which gives a version, a download root and an
 * index name. The game fetches the gzipped index, compares it with the installed res.bin, and
 * fetches the files that changed or are missing, each gzipped under res/ with its version in the
 * name. Without updateUrl the game runs in local mode and only checks that the listed files exist.
 * Results are read from the installed files, the rewritten res.bin and host.server.requests. One
 * test runs a second HttpServer so that file downloads fail before they succeed.
 */
package com.selvavik.magicandkingship.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** Resource updates from the update server (CheckGameResource), and local mode without one. */
public class UpdateTest extends GameTestBase {

    private void launchToGamePage() throws Exception {
        host(null, ConnectivityManager.TYPE_WIFI).launch();
        assertTrue(host.screen(), host.waitFor(() -> host.gamePage() != null, 20000));
    }

    /**
     * Lists each entry as path + name + "@" + md5, for example "js/game.js@g1".
     */
    private static List<String> listed() throws Exception {
        List<String> names = new ArrayList<>();
        for (ResourceVersionProtos.ResFileList f : readResBin().getResfilelistList()) {
            names.add(f.getPath() + f.getName() + "@" + f.getMd5());
        }
        return names;
    }

    @Test
    public void newVersionFetchesChangedAndNewFilesAndDropsMissingOnes() throws Exception {
        config(true, false);
        update(2);
        // Version 2 lists index.html at version 2, js/game.js at version 1 and gone.txt, but only
        // the first two are served.
        writeGz("res.bin.2.gz", resBin(2, "|index.html|2|m2", "js/|game.js|1|g1", "|gone.txt|1|x1"));
        // Files are fetched as res/<path><name>.<version>.gz, so version 2 of index.html is
        // res/index.html.2.gz.
        writeGz("res/index.html.2.gz", "<html>v2</html>".getBytes(StandardCharsets.UTF_8));
        writeGz("res/js/game.js.1.gz", "var v = 2;".getBytes(StandardCharsets.UTF_8));
        launchToGamePage();
        assertEquals("<html>v2</html>", read(sd(WEBAPP + "index.html")));
        assertEquals("var v = 2;", read(sd(WEBAPP + "js/game.js")));
        // gone.txt is not written, and the saved res.bin keeps only the 2 entries the server could
        // serve.
        assertFalse(sd(WEBAPP + "gone.txt").exists());
        assertEquals(2, readResBin().getV());
        List<String> names = listed();
        assertTrue(names.toString(), names.contains("index.html@m2") && names.contains("js/game.js@g1"));
        assertEquals(2, names.size());
        assertTrue(host.server.requests.toString().contains("GET /res.bin.2.gz"));
        // The new index passes through BASETEMPURL and is removed from there once installed.
        assertFalse(sd(GameEnvironment.BASETEMPURL + "res.bin").exists());
    }

    @Test
    public void sameVersionFetchesOnlyMissingFiles() throws Exception {
        config(true, false);
        update(1);
        // The installed index is already at version 1, so only js/game.js, which is missing
        // locally, is fetched, and neither the index nor index.html is requested.
        writeFile(sd(WEBAPP + "index.html"), "<html>kept</html>".getBytes(StandardCharsets.UTF_8));
        writeFile(sd(WEBAPP + "res.bin"), resBin(1, "|index.html|1|m1", "js/|game.js|1|g1"));
        writeGz("res/js/game.js.1.gz", "var v = 1;".getBytes(StandardCharsets.UTF_8));
        launchToGamePage();
        assertEquals("var v = 1;", read(sd(WEBAPP + "js/game.js")));
        assertEquals("<html>kept</html>", read(sd(WEBAPP + "index.html")));
        String requests = host.server.requests.toString();
        assertFalse(requests, requests.contains("res.bin.1") || requests.contains("res/index.html"));
    }

    @Test
    public void localModeWithAMissingFileSaysUpdatesAreNotOpenAndRetries() throws Exception {
        // No updateUrl in the config puts the game in local mode.
        config(false, false);
        writeFile(sd(WEBAPP + "index.html"), "<html></html>".getBytes(StandardCharsets.UTF_8));
        writeFile(sd(WEBAPP + "res.bin"), resBin(1, "|index.html|1|m1", "js/|game.js|1|g1"));
        host(null, ConnectivityManager.TYPE_WIFI).launch();
        // In local mode the missing js/game.js cannot be fetched, so a dialog is shown; its
        // positive button asks for the config again, which makes the second request.
        waitFor("更新尚未开放");
        assertTrue(GameEnvironment.DEBUGLOCALMODEL);
        assertEquals(1, host.server.requests.size());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> host.server.requests.size() == 2, 20000));
        waitFor("更新尚未开放");
    }

    @Test
    public void failedFileDownloadsAreCheckedAgainAndTheGameWaitsForThem() throws Exception {
        config(true, false);
        writeGz("res.bin.2.gz", resBin(2, "|index.html|2|m2"));
        writeGz("res/index.html.2.gz", "<html>v2</html>".getBytes(StandardCharsets.UTF_8));
        // the file answers a server error, then a file that doesn't unpack, then itself
        AtomicInteger asked = new AtomicInteger();
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/", exchange -> {
            // Requests outside /res/ get n = 3 and are always served from the folder. Under /res/
            // the first request gets a 500, the second a body that isn't gzip, and the third the
            // real file.
            int n = exchange.getRequestURI().getPath().startsWith("/res/") ? asked.incrementAndGet() : 3;
            byte[] body = n == 1 ? "busy".getBytes() : n == 2 ? "not gzip".getBytes()
                    : Files.readAllBytes(new File(serverDir(), exchange.getRequestURI().getPath()).toPath());
            exchange.sendResponseHeaders(n == 1 ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        files.start();
        try {
            write("update.jsp", "{\"result\":\"0\",\"version\":2,\"durl\":\"http://127.0.0.1:"
                    + files.getAddress().getPort() + "/\",\"verfilebin\":\"res.bin.2\",\"respath\":\"res/\"}");
            launchToGamePage();
            assertEquals("<html>v2</html>", read(sd(WEBAPP + "index.html")));
            // Three requests for the one file show that both failures were retried.
            assertEquals(3, asked.get());
            String shown = shown();
            // The download-preparing screen never appears after the game page, so the page opens
            // only after the retried file arrives.
            assertFalse(shown, shown.substring(shown.indexOf("[game page]")).contains("下载文件准备中"));
            assertEquals(2, readResBin().getV());
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void updateServerFailuresEndInARetryDialog() throws Exception {
        config(true, false);
        host(null, ConnectivityManager.TYPE_WIFI).launch();
        // With no update.jsp written, the update query fails four times, one first try plus three
        // retries, and then shows the retry dialog.
        waitFor("更新版本网络出错");
        assertEquals(4, count("/update.jsp"));

        update(2);
        // An index that doesn't unpack goes through the same four fetches and then the dialog
        // again.
        write("res.bin.2.gz", "not gzip");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> count("/res.bin.2.gz") == 4 && host.screen().contains("更新版本网络出错"), 20000));

        // A valid index lets the next retry finish, so one more fetch brings the count to five.
        writeGz("res.bin.2.gz", resBin(2, "|index.html|1|a9ff08518a7a7f8ced039023596a47b7"));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.screen(), host.waitFor(() -> host.gamePage() != null, 20000));
        assertEquals(5, count("/res.bin.2.gz"));
    }

    private int count(String path) {
        int n = 0;
        // Iterates over a copy, so requests the server logs in the meantime don't disturb the
        // loop.
        for (String r : new ArrayList<>(host.server.requests)) {
            n += r.startsWith("GET " + path) ? 1 : 0;
        }
        return n;
    }
}
