package com.selvavik.magicandkingship.game;

import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: GameApplication and GameActivity launched in Robolectric with the SD card mounted,
 * a connected Wi-Fi network and the stand-in game server serving stubs/server-sample (or the
 * folder -Dgame.folder names; -Dgame.model sets the device model). Prints each screen the player
 * sees, from the splash to the game page, then stops.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("game.folder", "stubs/server-sample"));
        GameHost host = new GameHost(folder, System.getProperty("game.model"),
                android.net.ConnectivityManager.TYPE_WIFI);
        host.out = System.out;
        System.out.println("game server: " + host.server.getUrl() + " serving " + folder);
        host.launch();
        if (host.waitFor(() -> host.gamePage() != null, 120000)) {
            WebView page = host.gamePage();
            host.pageLoaded();
            System.out.println("game page: " + shadowOf(page).getLastLoadDataWithBaseURL().baseUrl
                    + " got " + shadowOf(page).getLastEvaluatedJavascript());
        } else {
            System.out.println("stopped: no game page after 120 s");
        }
        host.close();
    }
}
