/*
 * Checks the first request the game makes at launch, a POST to public.jsp, and how its JSON answer
 * either sets GameEnvironment's addresses or ends in a toast. Each test writes the server's answer
 * through GameTestBase before launching a host on Wi-Fi. It then waits on the host and reads
 * host.server.requests, the ordered log of requests the server received.
 */
package com.selvavik.magicandkingship.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The game config from WebNetUrl (getGameUrl). */
public class GameConfigTest extends GameTestBase {

    @Test
    public void configIsAskedWithTheClientsParamsAndSetsTheGameAddresses() throws Exception {
        // config(true, true) adds both updateUrl and lowRes, so the answer fills every address
        // checked below.
        config(true, true);
        update(1);
        host(null, ConnectivityManager.TYPE_WIFI).launch();
        assertTrue(host.waitFor(() -> host.gamePage() != null, 20000));
        // The $SERVER placeholders in the written answers come back as this URL, which is why each
        // expected address is built from it.
        String url = host.server.getUrl();
        assertEquals("POST /public.jsp channel=TAP_001_A&clientId=" + GameEnvironment.UserAccountInfoClientId
                + "&package=half&x5flag=" + GameEnvironment.x5have + "&low=1", host.server.requests.get(0));
        assertEquals(url + "/game/", GameEnvironment.TokenUrl);
        assertEquals(url + "/update.jsp", GameEnvironment.RESUPDATEURL);
        assertEquals(url + "/res_l.zip", GameEnvironment.LOWRESDOWNLOADURL);
        assertFalse(GameEnvironment.DEBUGLOCALMODEL);
        // Because updateUrl was given, local mode stays off and the update query follows as the
        // second request.
        assertTrue(host.server.requests.get(1).startsWith("GET /update.jsp?channel=TAP_001_A&clientid="));
    }

    @Test
    public void refusalShowsTheServersMessage() throws Exception {
        write("public.jsp", "{\"success\":false,\"msg\":\"服务器维护中\",\"url\":\"\"}");
        host(null, ConnectivityManager.TYPE_WIFI).launch();
        assertTrue(host.waitFor(() -> "服务器维护中".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // A success=false answer shows its msg and is not retried, so only the one config request
        // reaches the server.
        assertEquals(1, host.server.requests.size());
    }

    @Test
    public void unreadableAnswerIsAskedAgainThreeTimesThenReported() throws Exception {
        write("public.jsp", "<html>busy</html>");
        host(null, ConnectivityManager.TYPE_WIFI).launch();
        assertTrue(host.waitFor(() -> "无法连接中，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // One first request plus three retries makes the four requests counted here.
        assertEquals(4, host.server.requests.size());
    }

    @Test
    public void missingConfigIsAskedAgainThreeTimesThenReported() throws Exception {
        // No public.jsp is written, so the answer is missing and takes the same retry path as an
        // unreadable one.
        host(null, ConnectivityManager.TYPE_WIFI).launch();
        assertTrue(host.waitFor(() -> "无法连接中，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(4, host.server.requests.size());
    }
}
