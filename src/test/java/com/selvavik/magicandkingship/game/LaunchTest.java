/*
 * Checks what GameActivity does at launch before the config is asked for. It rates the device from
 * its model, saves the client id and device info below external storage, reads the FXAA
 * preference, and asks for network settings when there is no network. A second launch in the same
 * test reuses storage and preferences, which is how the saved id and the FXAA choice are checked.
 * Most tests write no config, so their launches stop at the network prompt.
 */
package com.selvavik.magicandkingship.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** GameActivity's launch: device profile, client id, FXAA, the network check and the keys. */
public class LaunchTest extends GameTestBase {

    @Test
    public void launchRatesDeviceAndKeepsClientIdAndFxaaChoice() throws Exception {
        host("CHM-UL00", GameHost.NO_NETWORK).launch();
        GameActivity game = GameActivity.instance;
        // The logo screen comes first.
        assertTrue(host.screen(), host.screen().startsWith("[logo]"));
        assertEquals(DevicePerformance.LOW, game.devicePerformance);
        // CHM-UL00 is rated LOW, with resource level ETC_LOW, and FXAA starts off and is stored as
        // "0".
        assertEquals(DevicePerformance.ETC_LOW, game.ResPerformance);
        assertFalse(game.isFXAA);
        assertEquals("0", game.getPre("FXAA"));
        String id = GameEnvironment.UserAccountInfoClientId;
        // The client id is written to BASEINFODATFILE, and the next launch must read the same id
        // back.
        assertEquals(id, read(sd(GameEnvironment.BASEINFODATFILE)));
        assertTrue(read(sd(GameEnvironment.DEVICEINFODAT)).contains("CHM-UL00"));
        waitFor("设置网络");
        host.close();

        // Setting the preference to "1" between launches turns FXAA on for the next launch.
        game.setPre("FXAA", "1");
        host("CHM-UL00", GameHost.NO_NETWORK).launch();
        assertTrue(GameActivity.instance.isFXAA);
        assertEquals(id, GameEnvironment.UserAccountInfoClientId);
        waitFor("设置网络");
    }

    @Test
    public void modelsAreRatedMidAndHigh() throws Exception {
        // BND-AL00 is rated MID and Pixel 9 is rated HI, so these three models cover the three
        // ratings.
        host("BND-AL00", GameHost.NO_NETWORK).launch();
        assertEquals(DevicePerformance.MID, GameActivity.instance.devicePerformance);
        assertEquals(DevicePerformance.ETC_MID, GameActivity.instance.ResPerformance);
        waitFor("设置网络");
        host.close();
        host("Pixel 9", GameHost.NO_NETWORK).launch();
        assertEquals(DevicePerformance.HI, GameActivity.instance.devicePerformance);
        waitFor("设置网络");
    }

    @Test
    public void noNetworkAsksForSettingsAndChecksAgainBackInFront() throws Exception {
        config(false, false);
        host(null, GameHost.NO_NETWORK).launch();
        waitFor("设置网络");
        // With no network, no request is sent.
        assertTrue(host.server.requests.isEmpty());
        GameHost.setNetwork(ConnectivityManager.TYPE_WIFI);
        // Pausing and resuming checks the network again; now on Wi-Fi, the launch goes on to the
        // config request and the page.
        host.controller.pause().resume();
        assertTrue(host.waitFor(() -> host.gamePage() != null, 20000));
        assertTrue(host.server.requests.get(0).startsWith("POST /public.jsp"));
    }

    @Test
    public void backAsksToQuitExceptWhileTheInstallCantBeCancelled() throws Exception {
        GameActivity game = startToGamePage();
        // While cantCancel is set, back returns false and shows no dialog.
        game.cantCancel = true;
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(null, ShadowDialog.getLatestDialog());
        game.cantCancel = false;
        // Once cantCancel is cleared, back shows the quit dialog.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor("退出游戏？");
    }
}
