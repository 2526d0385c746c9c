/*
 * Tests downNewVersionAPK on top of GameTestBase, which starts the game to its page and writes
 * files that the game server serves. One test serves an apk and expects a view intent for the
 * saved copy; the other expects the network error text both for a missing file and for a stopped
 * server.
 */
package com.selvavik.magicandkingship.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The game download (downNewVersionAPK). */
public class DownloadTest extends GameTestBase {

    @Test
    public void downloadIsSavedThenItsInstallIsAskedFor() throws Exception {
        GameActivity game = startToGamePage();
        write("game.apk", "new game");
        game.url_update = host.server.getUrl() + "/game.apk";
        game.downNewVersionAPK();
        // The text must show as soon as the call returns, before the download ends.
        assertTrue(host.screen().contains("正在下载"));
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda pass the started intent out.
        assertTrue(host.waitFor(() -> (install[0] = shadowOf(game).getNextStartedActivity()) != null, 20000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file the intent points to holds the served bytes.
        assertEquals("new game", read(new File(install[0].getData().getPath())));
    }

    @Test
    public void failedDownloadOffersARetry() throws Exception {
        GameActivity game = startToGamePage();
        game.url_update = host.server.getUrl() + "/missing.apk";
        game.downNewVersionAPK();
        waitFor("更新版本网络出错");
        ShadowDialog.getLatestDialog().dismiss();
        // Runs the dismissal before the second attempt, so that attempt starts from a cleared
        // screen.
        host.idle();

        host.server.stop();
        game.downNewVersionAPK();
        waitFor("更新版本网络出错");
        // After the failure the progress dialog is no longer showing.
        assertFalse(game.pBar.isShowing());
    }
}
