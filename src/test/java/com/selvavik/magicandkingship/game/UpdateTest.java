package com.selvavik.magicandkingship.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.ConnectivityManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Resource updates from the update server (CheckGameResource), and local mode without one. */
public class UpdateTest extends GameTestBase {

    private void launchToGamePage() throws Exception {
        host(null, ConnectivityManager.TYPE_WIFI).launch();
        assertTrue(host.screen(), host.waitFor(() -> host.gamePage() != null, 20000));
    }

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
        writeGz("res.bin.2.gz", resBin(2, "|index.html|2|m2", "js/|game.js|1|g1", "|gone.txt|1|x1"));
        writeGz("res/index.html.2.gz", "<html>v2</html>".getBytes(StandardCharsets.UTF_8));
        writeGz("res/js/game.js.1.gz", "var v = 2;".getBytes(StandardCharsets.UTF_8));
        launchToGamePage();
        assertEquals("<html>v2</html>", read(sd(WEBAPP + "index.html")));
        assertEquals("var v = 2;", read(sd(WEBAPP + "js/game.js")));
        assertFalse(sd(WEBAPP + "gone.txt").exists());
        assertEquals(2, readResBin().getV());
        List<String> names = listed();
        assertTrue(names.toString(), names.contains("index.html@m2") && names.contains("js/game.js@g1"));
        assertEquals(2, names.size());
        assertTrue(host.server.requests.toString().contains("GET /res.bin.2.gz"));
        assertFalse(sd(GameEnvironment.BASETEMPURL + "res.bin").exists());
    }

    @Test
    public void sameVersionFetchesOnlyMissingFiles() throws Exception {
        config(true, false);
        update(1);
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
        config(false, false);
        writeFile(sd(WEBAPP + "index.html"), "<html></html>".getBytes(StandardCharsets.UTF_8));
        writeFile(sd(WEBAPP + "res.bin"), resBin(1, "|index.html|1|m1", "js/|game.js|1|g1"));
        host(null, ConnectivityManager.TYPE_WIFI).launch();
        waitFor("更新尚未开放");
        assertTrue(GameEnvironment.DEBUGLOCALMODEL);
        assertEquals(1, host.server.requests.size());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> host.server.requests.size() == 2, 20000));
        waitFor("更新尚未开放");
    }
}
