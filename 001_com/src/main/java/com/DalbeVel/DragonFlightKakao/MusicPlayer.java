package com.DalbeVel.DragonFlightKakao;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;

/**
 * Plays background music on one MediaPlayer. Playing the path that is already loaded resumes it;
 * another path replaces it. The volume is kept across tracks.
 */
class MusicPlayer {
    /**
     * mCurrentPath is non-null only while mBackgroundMediaPlayer holds that path's track; every
     * release clears both together.
     */
    private MediaPlayer mBackgroundMediaPlayer;
    private String mCurrentPath;
    private float mVolume;

    private Context mContext;

    public MusicPlayer(Context context) {
        mContext = context;
        initData();
    }

    /**
     * Loads path unless it is already loaded; a path found nowhere leaves no track loaded.
     */
    public void preloadMusic(String path) {
        // The same path with a live player keeps its position, so playMusic after pauseMusic
        // resumes instead of reloading.
        if (mBackgroundMediaPlayer != null && path.equals(mCurrentPath)) {
            return;
        }
        // The old player is released before the new one is made, so at most one MediaPlayer is
        // held at a time.
        releasePlayer();
        mBackgroundMediaPlayer = createMediaPlayer(path);
        // A failed load also clears the path, so the next call with that path tries to load it
        // again.
        mCurrentPath = (mBackgroundMediaPlayer != null) ? path : null;
    }

    public void playMusic(String path, boolean isLoop) {
        preloadMusic(path);
        if (mBackgroundMediaPlayer == null) {
            return;
        }
        // Looping is set on every play, so a resumed track takes the latest isLoop.
        mBackgroundMediaPlayer.setLooping(isLoop);
        // start() on a paused player resumes where it stopped.
        mBackgroundMediaPlayer.start();
    }

    public void pauseMusic() {
        if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
            mBackgroundMediaPlayer.pause();
        }
    }

    /**
     * Stops and prepares the track again, so a later play starts it from the beginning.
     */
    public void stopMusic() {
        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.stop();
            try {
                // A stopped MediaPlayer must be prepared again before it can start; if that fails,
                // the player is dropped and the next play loads the path afresh.
                mBackgroundMediaPlayer.prepare();
            } catch (Exception e) {
                System.out.println("error: " + e.getMessage());
                releasePlayer();
            }
        }
    }

    public void setVolume(float volume) {
        final float MIN = 0.0f;
        final float MAX = 1.0f;
        // Clamped to 0..1, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0; the stored value also
        // applies to players made later.
        mVolume = volume < MIN ? MIN : (volume > MAX ? MAX : volume);
        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.setVolume(mVolume, mVolume);
        }
    }

    /**
     * Releases the player; like SoundPlayer.end, it stays usable with the volume reset to 0.5.
     */
    public void end() {
        releasePlayer();
        initData();
    }

    private void releasePlayer() {
        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.release();
        }
        mBackgroundMediaPlayer = null;
        mCurrentPath = null;
    }

    /**
     * @param path
     *            : / for absolute path, others are looked up in the external
     *            file directory first, then in assets
     */
    private MediaPlayer createMediaPlayer(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            File externalFile = new File(MainActivity.GetExternalFileDirectory() + "/" + path);
            if (path.startsWith("/")) {
                mediaPlayer.setDataSource(path);
            } else if (externalFile.exists()) {
                mediaPlayer.setDataSource(externalFile.getPath());
            } else {
                AssetFileDescriptor afd = mContext.getAssets().openFd(path);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            mediaPlayer.prepare();
            // New players take the stored volume, so a setVolume before any track loads still
            // applies.
            mediaPlayer.setVolume(mVolume, mVolume);
        } catch (Exception e) {
            // Any failure releases the half-made player and returns null, which preloadMusic
            // records as no track loaded.
            mediaPlayer.release();
            mediaPlayer = null;
            System.out.println("error: " + e.getMessage());
        }
        return mediaPlayer;
    }

    private void initData() {
        mVolume = 0.5f;
    }
}
