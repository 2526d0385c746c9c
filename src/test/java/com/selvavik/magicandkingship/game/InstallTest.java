/*
 * Checks the first-start install of the bundled resources into WEBAPP, and when it is skipped.
 * startToGamePage drives the install, and the results are read back from storage: res.bin's
 * version, index.html, and whether GameActivity built its install frame. The CG case calls
 * checkInstallinCG directly and reads GameEnvironment.CGINSTALLED.
 */
package com.selvavik.magicandkingship.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.ConnectivityManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The bundled data.zip: its install, the install behind the CG, and rebuilding the resources. */
public class InstallTest extends GameTestBase {

    @Test
    public void firstStartUnzipsDataZipOnTheInstallScreenLaterStartsSkipIt() throws Exception {
        GameActivity game = startToGamePage();
        // A non-null frame shows that the install screen was built on this start.
        assertTrue(game.frame != null);
        assertEquals("100%", InstallResource.getInstance().textView3.getText().toString());
        assertEquals(1, readResBin().getV());
        assertTrue(read(sd(WEBAPP + "index.html")).contains("SetClientCfg"));
        // Storage keeps the installed files after the host closes, so the second start finds them,
        // skips the install and leaves frame null.
        host.close();

        assertEquals(null, startToGamePage().frame);
    }

    @Test
    public void failedUnzipIsReportedAndLeavesNoInstalledMark() throws Exception {
        config(false, false);
        // A file under index.html turns index.html into a folder, so unzipping that entry fails.
        writeFile(sd(WEBAPP + "index.html/in-the-way"), new byte[] {1});
        host(null, ConnectivityManager.TYPE_WIFI).launch();
        assertTrue(host.waitFor(() -> "SD卡空间已满".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // res.bin must not exist after a failed unzip, so the next start installs again.
        assertFalse(sd(WEBAPP + "res.bin").exists());
        assertEquals(null, host.gamePage());
    }

    @Test
    public void rebuildDeletesTheResourcesAndInstallsThemAgain() throws Exception {
        GameActivity game = startToGamePage();
        File extra = sd(WEBAPP + "extra.txt");
        writeFile(extra, new byte[] {1});
        // rebuildResource first asks for confirmation through the quit dialog.
        game.rebuildResource();
        waitFor("退出游戏？");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> game.gameStatus == 3 && host.gamePage() != null, 20000));
        // extra.txt was never part of the install, so its absence shows that the whole folder was
        // deleted, and index.html shows that it was installed again.
        assertFalse(extra.exists());
        assertTrue(sd(WEBAPP + "index.html").exists());
        assertEquals(2, host.server.requests.size());
    }

    @Test
    public void installBehindTheCgUnzipsWhenNeededElseTellsTheCg() throws Exception {
        GameActivity game = startToGamePage();
        Robolectric.buildActivity(CG.class).setup();
        assertTrue(CG.instance.isFinishing());
        // Reset, so the first call shows that an existing install sets CGINSTALLED to true.
        GameEnvironment.CGINSTALLED = false;
        InstallResource.getInstance().checkInstallinCG();
        host.idle();
        assertTrue(GameEnvironment.CGINSTALLED);

        // With the install folder deleted, checkInstallinCG leaves CGINSTALLED false and unpacks
        // the resources again.
        ToolUtils.RecursionDeleteFile(sd(WEBAPP));
        InstallResource.getInstance().checkInstallinCG();
        assertFalse(GameEnvironment.CGINSTALLED);
        assertTrue(host.waitFor(() -> sd(WEBAPP + "res.bin").exists() && game.gameStatus == 3, 20000));
        assertTrue(sd(WEBAPP + "index.html").exists());
    }
}
