package com.selvavik.magicandkingship.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import gameserver.GameServer;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone that the game runs on here, with Robolectric as the host: mounts the SD card,
 * connects a network, sets the device model, points GameEnvironment.WebNetUrl at the stand-in game
 * server, launches GameActivity as Android does, and idles the main looper, describing each
 * screen the player sees. It does the host's part only: the game's own classes do the rest.
 */
public class GameHost {
    public static final int NO_NETWORK = -1;
    public final GameServer server;
    public ActivityController<GameActivity> controller;
    /** Where each new screen is printed; null prints nothing. */
    public PrintStream out;
    private String lastScreen = "";
    private Toast lastToast;

    public GameHost(File serverFolder, String model, int networkType) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (model != null) {
            ShadowBuild.setModel(model);
        }
        setNetwork(networkType);
        server = new GameServer(serverFolder);
        // a new process: the game's settings as they are at its start
        GameEnvironment.WebNetUrl = server.getUrl() + "/public.jsp";
        GameEnvironment.RESUPDATEURL = "";
        GameEnvironment.LOWRESDOWNLOADURL = "";
        GameEnvironment.DEBUGLOCALMODEL = false;
        GameActivity.instance = null;
    }

    /** Connects a network of the given ConnectivityManager type, or none. */
    public static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type == NO_NETWORK ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    public GameActivity launch() {
        controller = Robolectric.buildActivity(GameActivity.class).create();
        screen();
        controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    /** Idles the main looper until condition holds; false when millis pass first. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            while (!looper.isIdle()) {
                looper.runOneTask();
                screen();
            }
            screen();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs what is due on the main looper now. */
    public void idle() {
        waitFor(() -> true, 0);
    }

    public boolean waitForText(String text) {
        return waitFor(() -> screen().contains(text), 20000);
    }

    /** The game page, once the activity shows it. */
    public WebView gamePage() {
        return GameActivity.instance == null ? null : find(GameActivity.instance.getWindow().getDecorView());
    }

    private static WebView find(View v) {
        if (v instanceof WebView && v.isShown()) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** The renderer's part: tells the game page's client that the page has loaded. */
    public void pageLoaded() {
        WebView page = gamePage();
        shadowOf(page).getWebViewClient().onPageFinished(page, GameActivity.instance.URLS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the player sees now: the views' texts, the dialog on top and the latest toast. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        if (GameActivity.instance != null) {
            describe(GameActivity.instance.findViewById(android.R.id.content), sb);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) {
            AlertDialog a = (AlertDialog) d;
            sb.append("\n  dialog: ").append(shadowOf(a).getTitle()).append(" / ").append(shadowOf(a).getMessage());
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button b = a.getButton(which);
                if (b != null && b.getVisibility() == View.VISIBLE) {
                    sb.append(" [").append(b.getText()).append("]");
                }
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            sb.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        String screen = sb.toString();
        if (out != null && (!screen.equals(lastScreen) || ShadowToast.getLatestToast() != lastToast)) {
            out.println("screen: " + screen);
        }
        lastScreen = screen;
        lastToast = ShadowToast.getLatestToast();
        return screen;
    }

    private static void describe(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof WebView) {
            sb.append("[game page] ");
        } else if (v instanceof ImageButton) {
            sb.append("[button ").append(v.getContentDescription()).append("] ");
        } else if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append(" | ");
        } else if (v instanceof ProgressBar) {
            sb.append("[progress bar] ");
        } else if (v instanceof ImageView) {
            sb.append("[logo] ");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    public void close() {
        if (GameActivity.instance != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }
}
