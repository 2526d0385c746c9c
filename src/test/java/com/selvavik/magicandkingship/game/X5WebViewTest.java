/*
 * Checks, with Robolectric's Build shadow, which web view the game page runs in for a given device
 * brand and model. The first test picks a brand where GameEnvironment.is6() is false, starts the
 * game up to its page, and follows the X5 path from load to the client-config call. The second
 * test shows that is6() depends on both brand and model.
 */
package com.selvavik.magicandkingship.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

/** Devices where GameEnvironment.is6() is false run the game page in the X5 web view. */
public class X5WebViewTest extends GameTestBase {

    @Test
    public void letvDeviceRunsTheGamePageInTheX5WebView() throws Exception {
        ShadowBuild.setBrand("Letv");
        assertFalse(GameEnvironment.is6());
        GameActivity game = startToGamePage();
        // A null cache view shows that this path never builds it.
        assertNull(game.mCacheWebView.mCacheWebView);
        assertTrue(game.mCacheWebView.mX5WebView.isShown());
        WebView page = host.gamePage();
        assertFalse(page.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());
        assertTrue(read(sd(WEBAPP + "index.html")).equals(shadowOf(page).getLastLoadDataWithBaseURL().data));
        host.pageLoaded();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("javascript:SetClientCfg('{"));
        assertEquals(GameEnvironment.getBrowserType(), "X5_0");
    }

    @Test
    public void otherDevicesThatAreNotSix() throws Exception {
        ShadowBuild.setBrand("LeEco");
        assertFalse(GameEnvironment.is6());
        ShadowBuild.setBrand("Meizu");
        assertTrue(GameEnvironment.is6());
        // The brand is still Meizu here. Only the model changes, yet is6() turns false.
        ShadowBuild.setModel("1503-A01");
        assertFalse(GameEnvironment.is6());
    }
}
