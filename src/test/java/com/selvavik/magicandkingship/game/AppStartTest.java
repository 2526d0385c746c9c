/*
 * Robolectric tests of the application's start and of CrashHandler. The first test relies on the
 * test application having started: it checks the installed handler, that x5have has left -1, and
 * that the push registration id was copied into GameEnvironment. The second puts in a recording
 * default handler, crashes a thread and reads the crash file back.
 */
package com.selvavik.magicandkingship.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** GameApplication's start, and what a crash leaves behind. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartInstallsCrashHandlerX5AndPush() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // Waits up to 40 seconds, idling the main looper so posted work can set x5have.
        long end = System.currentTimeMillis() + 40000;
        while (GameEnvironment.x5have == -1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Either settled value passes; the test only needs the check to have finished.
        assertTrue(GameEnvironment.x5have == 0 || GameEnvironment.x5have == 1);
        String id = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
        assertFalse(id.isEmpty());
        assertEquals(id, GameEnvironment.pushDeviceToken);
    }

    @Test
    public void crashIsWrittenToTheCrashFileThenHandedOn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<Throwable> handedOn = new ArrayList<>();
        // Set before init, so CrashHandler keeps this as the handler to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        RuntimeException boom = new RuntimeException("boom in the game");
        Thread t = new Thread(() -> {
            throw boom;
        });
        t.start();
        // join returns only after the uncaught-exception handler has run on that thread, so the
        // file is written by then.
        t.join();
        File crash = new File(ToolUtils.getExternalStorageDirectory() + "/tchgamedevice/crash.log");
        // The file is appended to, so it may hold earlier crashes; contains is used rather than
        // equality.
        assertTrue(new String(Files.readAllBytes(crash.toPath()), "UTF-8").contains("boom in the game"));
        assertEquals(1, handedOn.size());
        // The very exception object, not a copy, reaches the earlier handler.
        assertSame(boom, handedOn.get(0));
    }
}
