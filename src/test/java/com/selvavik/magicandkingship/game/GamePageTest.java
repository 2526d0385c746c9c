package com.selvavik.magicandkingship.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Login, the game page and the page's calls into Java. */
public class GamePageTest extends GameTestBase {

    @Test
    public void loginOpensGamePageAndSendsClientConfigOnce() throws Exception {
        GameActivity game = startToGamePage();
        WebView page = host.gamePage();
        assertEquals(game.URLS, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        // The page content is the file's text, passed through loadDataWithBaseURL rather than
        // loaded by URL.
        assertEquals(read(sd(WEBAPP + "index.html")), shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(game.platform.isLogined());
        // SetClientCfg is evaluated only after the page finishes loading, and it carries the
        // client id.
        host.pageLoaded();
        String js = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:SetClientCfg('{") && js.contains(GameEnvironment.UserAccountInfoClientId));
        GameJSActionManager.getInstance().javaToJSFunction("mark()");
        // After a second load the last evaluated script is mark(), not another SetClientCfg, which
        // is what sending the config once means here.
        host.pageLoaded();
        assertEquals("javascript:mark()", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void pageCallsReachGameInterFaceAndOtherUrlsLoad() throws Exception {
        startToGamePage();
        WebView page = host.gamePage();
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "android://setLastName?name=abc"));
        assertEquals("abc", DeviceActivity.getPre("bujianghuname"));
        // The callback parameter names the JS function that receives the result. The answer is
        // posted, so idle() must run before it can be read, and a string argument arrives quoted.
        client.shouldOverrideUrlLoading(page, "android://getLastName?callback=onLastName");
        host.idle();
        assertEquals("javascript:onLastName(\"abc\")", shadowOf(page).getLastEvaluatedJavascript());
        client.shouldOverrideUrlLoading(page, "http://other.example/page.html");
        assertEquals("http://other.example/page.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void unknownMethodOrWrongArgumentCountIsNotACall() throws Exception {
        startToGamePage();
        GameJSActionManager js = GameJSActionManager.getInstance();
        // jsToJavaFunction returns false when no method matches the name or the query's argument
        // count differs. The null preference shows that setLastName without its name argument
        // stored nothing.
        assertFalse(js.jsToJavaFunction("android://noSuchMethod?a=1"));
        assertFalse(js.jsToJavaFunction("android://setLastName"));
        assertFalse(js.jsToJavaFunction("android://wait"));
        assertNull(DeviceActivity.getPre("bujianghuname"));
    }

    @Test
    public void intArgumentsAreReadFromText() throws Exception {
        startToGamePage();
        // The numeric parameters paytype, amounts, cardtype and cardmianzhis arrive as text and
        // are parsed for the call. The toast waited for below shows that the call ran.
        assertTrue(GameJSActionManager.getInstance().jsToJavaFunction("android://delta?url=u&playerid=p"
                + "&paytype=1&amounts=5&cardno=c&cardpass=w&cardtype=2&cardmianzhis=3&des=d"));
        waitFor("获取订单中，请稍候");
    }

    @Test
    public void platformPaymentAndAccountCallsAnswerNotAvailable() throws Exception {
        GameActivity game = startToGamePage();
        // Each of these platform calls answers with a toast instead of acting, and idle() lets the
        // posted toast appear.
        game.platform.pay("o1", "1", "gold", "6", "", "g1", "u1", "1", "1");
        host.idle();
        assertEquals("支付暂不可用", ShadowToast.getTextOfLatestToast());
        game.platform.enterUserCenter();
        host.idle();
        assertEquals("用户中心暂不可用", ShadowToast.getTextOfLatestToast());
        game.platform.feedBack();
        host.idle();
        assertEquals("客服暂不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reloginClosesAndReopensTheGamePage() throws Exception {
        GameActivity game = startToGamePage();
        host.pageLoaded();
        WebView page = host.gamePage();
        game.platform.relogin();
        // DestroyGame is evaluated on the old page before the page is reopened and gameStatus
        // returns to 3.
        host.waitFor(() -> "javascript:DestroyGame()".equals(shadowOf(page).getLastEvaluatedJavascript()), 5000);
        assertTrue(host.waitFor(() -> host.gamePage() != null && game.gameStatus == 3, 5000));
        assertTrue(game.platform.isLogined());
        host.pageLoaded();
        // After relogin the client config is sent again when the page loads.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("javascript:SetClientCfg("));
    }
}
