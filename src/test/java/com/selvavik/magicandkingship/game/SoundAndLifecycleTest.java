package com.selvavik.magicandkingship.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Music and sounds from sound:// links, pause and resume, and the screen going off. */
public class SoundAndLifecycleTest extends GameTestBase {

    private MediaPlayer player(GameActivity game) throws Exception {
        // mMediaPlayer is private, so it is read by reflection; null means no music player exists.
        Field f = GameContact.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(game.gc);
    }

    private AudioManager audio() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void soundLinksPlayPauseResumeAndStopMusic() throws Exception {
        GameActivity game = startToGamePage();
        // Sound files are looked up under BASESOUNDURL below external storage. The file must
        // exist, and ShadowMediaPlayer needs media info for the path, here 60000 ms long, before
        // the player can be prepared and started.
        String path = ToolUtils.getExternalStorageDirectory().getPath() + GameEnvironment.BASESOUNDURL + "bg.mp3";
        writeFile(new java.io.File(path), new byte[] {1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        WebView page = host.gamePage();
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "sound://type=play&file=bg.mp3"));
        host.idle();
        MediaPlayer mp = player(game);
        assertTrue(mp.isPlaying());
        client.shouldOverrideUrlLoading(page, "sound://type=pause");
        assertFalse(mp.isPlaying());
        client.shouldOverrideUrlLoading(page, "sound://type=resume");
        assertTrue(mp.isPlaying());
        client.shouldOverrideUrlLoading(page, "sound://type=stop");
        // stop releases the player and clears the field.
        assertNull(player(game));
        client.shouldOverrideUrlLoading(page, "sound://type=playeffect&file=bg.mp3");
        Field f = GameContact.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        SoundPool pool = (SoundPool) f.get(game.gc);
        // An effect plays only after the pool reports its path loaded, so the test reports the
        // load itself.
        shadowOf(pool).notifyPathLoaded(path, true);
        assertTrue(shadowOf(pool).wasPathPlayed(path));
        // None of the sound links was loaded as a page.
        assertNull(shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void soundOutsideTheSoundFolderIsRefused() throws Exception {
        GameActivity game = startToGamePage();
        // A file path that climbs out of the sound folder is refused, so no player is created.
        game.gc.runFunctionUrl("sound://type=play&file=../../index.html");
        assertNull(player(game));
    }

    @Test
    public void pauseMutesAndTellsThePageResumeRestores() throws Exception {
        GameActivity game = startToGamePage();
        WebView page = host.gamePage();
        // Volume 9 is the level that resume must put back after pause mutes the stream to 0.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        host.controller.pause();
        host.idle();
        // Pausing tells the page PauseApp and sets music volume to 0; resuming tells it ResumeApp
        // and restores 9.
        assertEquals("javascript:PauseApp()", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        host.controller.resume();
        host.idle();
        assertEquals("javascript:ResumeApp()", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals(9, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void screenOffMutesMusic() throws Exception {
        startToGamePage();
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        // A screen-off broadcast mutes music the same way pause does.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.idle();
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
