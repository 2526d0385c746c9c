/*
 * Base for every game test. Each test writes the server's answers into a temporary folder, then
 * builds a GameHost over that folder with a device model and a network type, launches it and waits
 * on what it shows. The host serves the folder, logs requests in host.server.requests and prints
 * each shown screen into the shown buffer. Files the game installs are read back through sd, below
 * ToolUtils' external storage directory. closeHost runs after each test, so no host outlives its
 * test.
 */
package com.selvavik.magicandkingship.game;

import android.app.AlertDialog;
import android.net.ConnectivityManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** Starts the game as GameStart does, against a stand-in server folder that each test fills. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * The game's install folder below external storage; sd(WEBAPP + name) is where an installed
     * file lands.
     */
    static final String WEBAPP = GameEnvironment.BASEURL;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    GameHost host;
    /**
     * Collects the host's screen output; host() resets it for each new host, so shown() covers
     * only the latest host.
     */
    private final ByteArrayOutputStream shown = new ByteArrayOutputStream();
    File serverDir;

    /** The config answer; update and lowRes name the server's update answer and low-res pack. */
    void config(boolean update, boolean lowRes) throws IOException {
        // The success answer for public.jsp; $SERVER comes back as the server's URL, as
        // GameConfigTest's address checks show.
        write("public.jsp", "{\"success\":true,\"msg\":\"\",\"url\":\"$SERVER/game/\""
                + (update ? ",\"updateUrl\":\"$SERVER/update.jsp\"" : "")
                + (lowRes ? ",\"lowRes\":\"$SERVER/res_l.zip\"" : "") + "}");
    }

    void update(int version) throws IOException {
        // durl points at the server root and verfilebin names the index; the client appends ".gz",
        // so update(2) leads to GET /res.bin.2.gz, and files are fetched under res/.
        write("update.jsp", "{\"result\":\"0\",\"version\":" + version
                + ",\"durl\":\"$SERVER/\",\"verfilebin\":\"res.bin." + version + "\",\"respath\":\"res/\"}");
    }

    /** A res.bin of version v; each entry is "path|name|version|md5". */
    static byte[] resBin(int v, String... entries) {
        ResourceVersionProtos.AllResourceData.Builder b = ResourceVersionProtos.AllResourceData.newBuilder().setV(v);
        for (String e : entries) {
            // The limit of -1 keeps empty fields, so "|index.html|2|m2" splits into path "", name
            // "index.html", version 2 and md5 "m2". A version that is not a number throws
            // NumberFormatException.
            String[] f = e.split("\\|", -1);
            b.addResfilelist(ResourceVersionProtos.ResFileList.newBuilder().setPath(f[0]).setName(f[1])
                    .setVersion(Integer.parseInt(f[2])).setMd5(f[3]).setSize(1));
        }
        // count is set to the number of entries given, and each entry carries size 1.
        return b.setCount(entries.length).build().toByteArray();
    }

    static ResourceVersionProtos.AllResourceData readResBin() throws IOException {
        // Reads the installed resource index so tests can check its version and listing.
        return ResourceVersionProtos.AllResourceData.parseFrom(Files.readAllBytes(sd(WEBAPP + "res.bin").toPath()));
    }

    static File sd(String path) {
        return new File(ToolUtils.getExternalStorageDirectory() + path);
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void writeFile(File f, byte[] data) throws IOException {
        // Creates missing parent folders, so nested paths such as js/game.js can be written.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    void write(String name, String text) throws IOException {
        writeFile(new File(serverDir(), name), text.getBytes(StandardCharsets.UTF_8));
    }

    void writeGz(String name, byte[] data) throws IOException {
        File f = new File(serverDir(), name);
        f.getParentFile().mkdirs();
        // Update files are fetched gzip-compressed, so fixtures for them are written this way.
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(f))) {
            out.write(data);
        }
    }

    void writeZip(String name, String entry, String text) throws IOException {
        // Writes a zip with one entry; unlike writeGz, it creates no parent folders, so name must
        // sit directly in the server folder.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(serverDir(), name)))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    File serverDir() throws IOException {
        // Created on first use, so a test can write files before building the host and every later
        // write goes to the same folder.
        if (serverDir == null) {
            serverDir = tmp.newFolder("server");
        }
        return serverDir;
    }

    GameHost host(String model, int network) throws IOException {
        host = new GameHost(serverDir(), model, network);
        shown.reset();
        // Autoflush keeps shown() current while the game runs on other threads.
        host.out = new PrintStream(shown, true, "UTF-8");
        return host;
    }

    /** Every screen shown since the host was made. */
    String shown() throws IOException {
        return shown.toString("UTF-8");
    }

    void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /** Starts a high-end device on Wi-Fi in local mode and waits for the game page. */
    GameActivity startToGamePage() throws IOException {
        // Without updateUrl the game runs in local mode and fetches no update, and lowRes is off
        // as well.
        config(false, false);
        host(null, ConnectivityManager.TYPE_WIFI).launch();
        // On a timeout the current screen becomes the failure message.
        assertTrue(host.screen(), host.waitFor(() -> host.gamePage() != null, 20000));
        return GameActivity.instance;
    }

    void waitFor(String text) {
        // Fails with the current screen if the text never appears.
        assertTrue("waiting for " + text + " on " + host.screen(), host.waitForText(text));
    }

    @After
    public void closeHost() {
        // Null when a test never built a host.
        if (host != null) {
            host.close();
        }
    }
}
