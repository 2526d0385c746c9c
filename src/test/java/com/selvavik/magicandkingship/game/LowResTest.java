/*
 * Checks the low-resolution pack that a low-rated device fetches when the config gives a lowRes
 * address. lowResServer points lowRes at res_l.zip, which holds one file. A launch as CHM-UL00,
 * rated LOW, fetches the pack, unzips it into WEBAPP and saves an install file, which later starts
 * check to skip the fetch. The tests vary the network and the zip to cover the mobile prompt, a
 * broken pack and the skip.
 */
package com.selvavik.magicandkingship.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.ConnectivityManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The low-resolution pack of low-end devices (CheckLowResource). */
public class LowResTest extends GameTestBase {
    private static final String LOW_FILE = WEBAPP + "low/pack.txt";

    private void lowResServer() throws Exception {
        config(false, true);
        writeZip("res_l.zip", "low/pack.txt", "low-resolution resources");
    }

    @Test
    public void onWifiThePackIsDownloadedUnzippedAndMarked() throws Exception {
        lowResServer();
        host("CHM-UL00", ConnectivityManager.TYPE_WIFI).launch();
        assertTrue(host.waitFor(() -> host.gamePage() != null, 20000));
        assertEquals("low-resolution resources", read(sd(LOW_FILE)));
        assertTrue(ToolUtils.isInstallFileExist());
        CheckLowResource clr = GameActivity.instance.clr;
        // The pack is tiny, so its total size prints as 0.00M after the downloaded amount.
        assertTrue(clr.textView3.getText().toString().endsWith("M/0.00M"));
        assertEquals("100%", clr.textView4.getText().toString());
    }

    @Test
    public void onAMobileNetworkThePacksSizeIsAskedAboutFirst() throws Exception {
        lowResServer();
        host("CHM-UL00", ConnectivityManager.TYPE_MOBILE).launch();
        // On a mobile network the pack's size is asked about in a dialog before anything is
        // downloaded.
        waitFor("检测到您正在使用移动网络，本次更新需要下载资源0.00M");
        assertFalse(sd(LOW_FILE).exists());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> host.gamePage() != null, 20000));
        assertTrue(sd(LOW_FILE).exists());
    }

    @Test
    public void aPackThatFailsToUnzipIsReportedAndNotMarked() throws Exception {
        lowResServer();
        File zip = new File(serverDir(), "res_l.zip");
        // Keeping only the first 50 bytes cuts the zip short, so unzipping it fails.
        Files.write(zip.toPath(), Arrays.copyOf(Files.readAllBytes(zip.toPath()), 50));
        host("CHM-UL00", ConnectivityManager.TYPE_WIFI).launch();
        assertTrue(host.waitFor(() -> "SD卡空间已满".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // A failed unzip leaves no install file and no game page, and it shows the same toast as a
        // failed data.zip install.
        assertFalse(ToolUtils.isInstallFileExist());
        assertEquals(null, host.gamePage());
    }

    @Test
    public void anInstalledPackIsNotFetchedAgain() throws Exception {
        lowResServer();
        // An install file holding "lowok" makes the launch skip the pack, so there is no res_l.zip
        // request and no unpacked file.
        ToolUtils.saveInstallFile("lowok".getBytes());
        host("CHM-UL00", ConnectivityManager.TYPE_WIFI).launch();
        assertTrue(host.waitFor(() -> host.gamePage() != null, 20000));
        assertFalse(sd(LOW_FILE).exists());
        assertFalse(host.server.requests.toString().contains("res_l.zip"));
    }
}
