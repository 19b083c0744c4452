/*
 * Checks sound effects, background music and the movie screen through Robolectric's media shadows.
 * Every data source is made decodable with a length of 1000 ms and no preparation delay, and each
 * MediaPlayer created is collected in players so a test can take the newest one. Sound tests reach
 * the SoundPool inside MainActivity's private static m_soundPlayer by reflection and finish loads
 * by hand with notifyPathLoaded. Movie tests build MovieActivity from the intent MainActivity
 * starts, fire its surface callbacks and set the video size on the player's shadow before idling
 * the looper.
 */
package com.DalbeVel.DragonFlightKakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Sound effects, music and the movie screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DecodingSoundPool.class)
public class MediaTest {
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private MainActivity activity;

    @Before
    public void startWithEveryMediaDecodable() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        activity = Game.start();
    }

    /**
     * Reads the private static field and the pool inside it by name, so renaming either breaks
     * every sound test.
     */
    private static ShadowSoundPool soundPool() {
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(MainActivity.class, "m_soundPlayer"), "mSoundPool");
        return shadowOf(pool);
    }

    /**
     * Writes under the external files folder, making parent folders for paths such as
     * sfx/boom.ogg.
     */
    private File externalFile(String name, String content) throws Exception {
        File file = new File(activity.getExternalFilesDir(null), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void soundPlaysOnceLoadedFromAssetsThenAtOnce() {
        // A first request returns -1 and plays nothing until the pool reports the load finished;
        // that notice then triggers the delayed play.
        assertEquals(-1, MainActivity.playSoundPool("sfx/boom.ogg"));
        assertFalse(soundPool().wasPathPlayed("asset:boom"));
        soundPool().notifyPathLoaded("asset:boom", true);
        assertTrue(soundPool().wasPathPlayed("asset:boom"));

        // The second request finds the sound loaded, returns a positive stream id and plays at
        // once.
        soundPool().clearPlayed();
        assertTrue(MainActivity.playSoundPool("sfx/boom.ogg") > 0);
        assertTrue(soundPool().wasPathPlayed("asset:boom"));
    }

    @Test
    public void soundInTheExternalFolderComesBeforeTheAssetAndAnUnknownOneIsMinusOne() throws Exception {
        // With the same name also in the external folder, the external copy is loaded instead of
        // the asset.
        externalFile("sfx/boom.ogg", "external:boom");
        assertEquals(-1, MainActivity.playSoundPool("sfx/boom.ogg"));
        soundPool().notifyPathLoaded("external:boom", true);
        assertTrue(soundPool().wasPathPlayed("external:boom"));

        // A name found in neither place also gives -1.
        assertEquals(-1, MainActivity.playSoundPool("sfx/nowhere.ogg"));
    }

    @Test
    public void aSoundPlayedBeforeItLoadedLoopsAsAskedAndAPreloadedOneDoesNotPlay() throws Exception {
        SoundPlayer sounds = ReflectionHelpers.getStaticField(MainActivity.class, "m_soundPlayer");
        // true asks for looping; the play that follows the load must carry loop -1, which
        // SoundPool treats as repeating forever.
        assertEquals(-1, sounds.playSound("sfx/boom.ogg", true));
        externalFile("sfx/hit.ogg", "external:hit");
        // Preloading only loads; the load finishing must not start playback.
        sounds.preloadSound("sfx/hit.ogg");
        soundPool().notifyPathLoaded("asset:boom", true);
        soundPool().notifyPathLoaded("external:hit", true);
        assertEquals(-1, soundPool().getPathPlaybacks("asset:boom").get(0).loop);
        assertFalse(soundPool().wasPathPlayed("external:hit"));
    }

    @Test
    public void musicLoadsPlaysLoopingPausesResumesAndStops() throws Exception {
        File title = externalFile("bgm/title.ogg", "title");
        // Loading prepares a player on the external file without starting it.
        MainActivity.loadMediaPlayer("bgm/title.ogg");
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(title.getPath()), shadowOf(player).getDataSource());
        assertEquals(State.PREPARED, shadowOf(player).getState());

        // Playing the loaded name starts that player, looping.
        MainActivity.playMediaPlayer("bgm/title.ogg");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        MainActivity.pauseMediaPlayer();
        assertEquals(State.PAUSED, shadowOf(player).getState());
        // Play after pause resumes the same player.
        MainActivity.playMediaPlayer("bgm/title.ogg");
        assertTrue(player.isPlaying());

        MainActivity.stopMediaPlayer();
        assertFalse(player.isPlaying());
        // After stop, playing the same name reuses the player instead of creating a new one.
        MainActivity.playMediaPlayer("bgm/title.ogg");
        assertSame(player, players.get(players.size() - 1));
        assertTrue(player.isPlaying());
    }

    @Test
    public void anotherTrackReplacesTheFirstKeepingTheClampedVolume() throws Exception {
        externalFile("bgm/title.ogg", "title");
        MainActivity.playMediaPlayer("bgm/title.ogg");
        MediaPlayer first = players.get(players.size() - 1);
        // Volume is clamped to 0..1: 1.7 becomes 1.0 here and -0.5 below becomes 0.0.
        MainActivity.setMediaPlayerVolume(1.7f);
        assertEquals(1.0f, shadowOf(first).getLeftVolume(), 0);

        // A different name releases the first player, which reaches END, and starts a new one that
        // keeps the volume set earlier.
        MainActivity.playMediaPlayer("sfx/boom.ogg");
        MediaPlayer second = players.get(players.size() - 1);
        assertNotSame(first, second);
        assertEquals(State.END, shadowOf(first).getState());
        assertTrue(second.isPlaying());
        assertEquals(1.0f, shadowOf(second).getRightVolume(), 0);
        MainActivity.setMediaPlayerVolume(-0.5f);
        assertEquals(0.0f, shadowOf(second).getLeftVolume(), 0);

        // Pause and stop must still complete after a name that has no file.
        MainActivity.playMediaPlayer("bgm/missing.ogg");
        MainActivity.pauseMediaPlayer();
        MainActivity.stopMediaPlayer();
    }

    /**
     * The fake surface holder's callbacks are fired by hand to give the activity its surface, and
     * the looper is idled after the video size is set so posted work sees that size.
     */
    private MovieActivity openMovie(int videoWidth, int videoHeight) {
        MainActivity.playMovie("kakaogameh");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), intent.getComponent().getClassName());
        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
        for (SurfaceHolder.Callback callback : shadowOf(movie.mSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(movie.mSh);
        }
        ReflectionHelpers.setField(shadowOf(movie.mPlayer), "videoWidth", videoWidth);
        ReflectionHelpers.setField(shadowOf(movie.mPlayer), "videoHeight", videoHeight);
        shadowOf(Looper.getMainLooper()).idle();
        return movie;
    }

    @Test
    public void movieFillsTheScreenWidthAndATapReturnsToTheGame() throws Exception {
        MovieActivity movie = openMovie(1280, 720);
        // The movie name becomes a raw resource URI inside the app's own package.
        assertEquals(DataSource.toDataSource(movie, Uri.parse("android.resource://" + movie.getPackageName() + "/raw/kakaogameh")),
                shadowOf(movie.mPlayer).getDataSource());
        assertTrue(movie.mPlayer.isPlaying());
        ViewGroup.LayoutParams size = movie.mSurfaceView.getLayoutParams();
        int screenWidth = movie.getWindowManager().getDefaultDisplay().getWidth();
        // A wide video fills the screen width and keeps its ratio: a 1280x720 video on a 1080 px
        // wide screen gets 1080 * 720 / 1280 = 607 in integer math.
        assertEquals(screenWidth, size.width);
        assertEquals(screenWidth * 720 / 1280, size.height);

        // Any touch down ends the movie and goes back to the game.
        movie.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ComponentName game = shadowOf(movie).getNextStartedActivity().getComponent();
        assertEquals(MainActivity.class.getName(), game.getClassName());
        assertTrue(movie.isFinishing());
        // MainActivity is declared singleTask, so this return brings back the existing task
        // instead of a second game instance.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, movie.getPackageManager().getActivityInfo(game, 0).launchMode);
    }

    @Test
    public void aTapBeforeTheSurfaceExistsReturnsToTheGame() {
        MainActivity.playMovie("kakaogameh");
        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // A touch must work before any surface callback has run.
        movie.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(movie.isFinishing());
    }

    @Test
    public void aNewSurfaceReleasesTheOldPlayerAndStartsANewOne() {
        MovieActivity movie = openMovie(1280, 720);
        MediaPlayer first = movie.mPlayer;
        // Destroying then recreating the surface must release the first player and start a fresh
        // one.
        movie.surfaceDestroyed(movie.mSh);
        movie.surfaceCreated(movie.mSh);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.END, shadowOf(first).getState());
        assertTrue(movie.mPlayer.isPlaying());
    }

    @Test
    public void tallMovieIsFittedToTheHeightAndClosesAtItsEnd() {
        MovieActivity movie = openMovie(720, 1280);
        ViewGroup.LayoutParams size = movie.mSurfaceView.getLayoutParams();
        int screenHeight = movie.getWindowManager().getDefaultDisplay().getHeight();
        // A tall video fits the height and its width is scaled by 720/1280: a 1920 px tall screen
        // gives 1080, cast down from float.
        assertEquals(screenHeight, size.height);
        assertEquals((int) (720f / 1280f * screenHeight), size.width);

        // Idling two seconds passes the 1000 ms length set in the media info, so playback
        // completion is expected to finish the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(movie.isFinishing());
    }
}
