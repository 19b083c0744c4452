/*
 * Plays short sounds through one SoundPool and keeps two path-keyed maps: one from path to loaded
 * sample ID, and one from path to the stream IDs its plays returned. Stop, volume and unload calls
 * use these maps to act on every stream of a path. The first play of an unloaded path starts a
 * load, records the wish in the pending map, and lets the load listener call playSound again once
 * the sample is ready. Volume is held in static fields, so it is shared by every instance, and
 * initData resets it.
 */
package com.DalbeVel.DragonFlightKakao;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class SoundPlayer {
    /**
     * Path to sample ID, filled only by preloadSound and emptied by unloadSound and end.
     */
    private HashMap<String, Integer> mPathSoundIdMap;
    /**
     * Path to the stream IDs of its plays; entries persist after a non-looping sound ends on its
     * own, until stopSound, unloadSound, stopAllSounds or end removes them.
     */
    private HashMap<String, ArrayList<Integer>> mPathStreamIDsMap;
    // sample ID -> isLoop of each play that waits for its sound to load
    private HashMap<Integer, Boolean> mPendingPlays;
    private SoundPool mSoundPool;

    /**
     * Left and right always hold the same value, because setSoundsVolume and initData assign both
     * together.
     */
    private static float mLeftVolume;
    private static float mRightVolume;

    private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 10;
    private static final float SOUND_RATE = 1.0f;
    private static final int SOUND_PRIORITY = 1;
    private static final int SOUND_QUALITY = 5;
    private static final int INVALID_SOUND_ID = -1;
    private static final int INVALID_STREAM_ID = -1;

    private Context mContext;
    
    /**
     * Starts a sample once it loads with status 0, if playSound asked for it, through playSound so
     * that it loops as asked and its stream is recorded. Other loads do not play.
     */
    SoundPool.OnLoadCompleteListener m_listener = new SoundPool.OnLoadCompleteListener() {
    	@Override
    	public void onLoadComplete(SoundPool soundPool,
    			int sampleId, int status) {
    		// Removing the entry before anything else means a failed load (nonzero status) drops
    		// the pending play, and it will not be retried.
    		Boolean isLoop = mPendingPlays.remove(sampleId);
    		if (status == 0 && isLoop != null)
    			for (Map.Entry<String, Integer> entry : mPathSoundIdMap.entrySet())
    				if (entry.getValue() == sampleId)
    					playSound(entry.getKey(), isLoop);
    	}
    };
    
    public SoundPlayer(Context context) {
        mContext = context;
        initData();
    }

    /**
     * The returned ID is cached as it is, so each path is loaded at most once until unloadSound or
     * end clears its entry.
     */
    public int preloadSound(String path) {
        Integer soundID = mPathSoundIdMap.get(path);
        if (soundID == null) {
            soundID = createSoundIdFromAsset(path);
            mPathSoundIdMap.put(path, soundID);
        }
        return soundID;
    }

    public void unloadSound(String path) {
        ArrayList<Integer> streamIDs = mPathStreamIDsMap.get(path);
        if (streamIDs != null) {
            for (Integer streamID : streamIDs) {

                mSoundPool.stop(streamID);
            }
        }
        mPathStreamIDsMap.remove(path);
        Integer soundID = mPathSoundIdMap.get(path);
        if (soundID != null)
            mSoundPool.unload(soundID);

        mPathSoundIdMap.remove(path);
    }

    /**
     * Returns INVALID_STREAM_ID both when loading fails and when the play is deferred until
     * loading completes, because streamId is only set on the immediate path.
     */
    public int playSound(String path, boolean isLoop) {
    	int streamId = INVALID_STREAM_ID;
        Integer soundID = mPathSoundIdMap.get(path);
        if (soundID != null) {
            // A loop count of -1 repeats the stream until it is stopped, and 0 plays it once; both
            // channels get the shared volume.
            streamId = mSoundPool.play(soundID.intValue(), mLeftVolume, mRightVolume, SOUND_PRIORITY, isLoop ? -1
                    : 0, SOUND_RATE);
            ArrayList<Integer> streamIDs = mPathStreamIDsMap.get(path);
            if (streamIDs == null) {
                streamIDs = new ArrayList<Integer>();
                mPathStreamIDsMap.put(path, streamIDs);
            }
            streamIDs.add(streamId);
        } else {
        	soundID = preloadSound(path);
        	if (soundID == INVALID_SOUND_ID)
        		return INVALID_STREAM_ID;
        	else {
        		// the sound starts playing once loading completes
        		mPendingPlays.put(soundID, isLoop);
        		mSoundPool.setOnLoadCompleteListener(m_listener);
        	}
        }
        return streamId;
    }

    public void stopSound(int streamID) {
        mSoundPool.stop(streamID);
        // Stops at the first path whose list holds the ID and removes one occurrence by index; an
        // unknown ID is still passed to SoundPool.stop.
        for (String path : mPathStreamIDsMap.keySet()) {
            ArrayList<Integer> streams = mPathStreamIDsMap.get(path);
            if (streams.contains(streamID)) {
                mPathStreamIDsMap.get(path).remove(mPathStreamIDsMap.get(path).indexOf(streamID));
                break;
            }
        }
    }

    public void pauseSound(int streamID) {
        mSoundPool.pause(streamID);
    }

    public void resumeSound(int streamID) {
        mSoundPool.resume(streamID);
    }

    public void pauseAllSounds() {
        mSoundPool.autoPause();
    }

    public void resumeAllSounds() {
        mSoundPool.autoResume();
    }

    /**
     * Loaded samples stay cached, so a later playSound of the same path plays at once without
     * reloading.
     */
    public void stopAllSounds() {
        if (!mPathStreamIDsMap.isEmpty()) {
            Iterator iter = mPathStreamIDsMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ArrayList<Integer>> entry = (Map.Entry<String, ArrayList<Integer>>) iter.next();
                for (int streamID : entry.getValue()) {
                    mSoundPool.stop(streamID);
                }
            }
        }
        mPathStreamIDsMap.clear();
    }

    public float getSoundsVolume() {
        // Since both channels are set together, this returns the last clamped volume, or 0.5 after
        // initData.
        return (mLeftVolume + mRightVolume) / 2;
    }

    public void setSoundsVolume(float volume) {
        final float MIN = 0.0f;
        final float MAX = 1.0f;
        // Clamps to [0, 1]: 1.7 becomes 1.0 and -0.2 becomes 0.0.
        volume = volume < MIN ? MIN : (volume > MAX ? MAX : volume);
        mRightVolume = mLeftVolume = volume;
        if (!mPathStreamIDsMap.isEmpty()) {
            Iterator iter = mPathStreamIDsMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ArrayList<Integer>> entry = (Map.Entry<String, ArrayList<Integer>>) iter.next();
                for (int streamID : entry.getValue()) {
                    mSoundPool.setVolume(streamID, mLeftVolume, mRightVolume);
                }
            }
        }
    }

    /**
     * Releasing the pool invalidates every sample and stream ID, so all maps are reset and a fresh
     * pool is built.
     */
    public void end() {
        mSoundPool.release();
        mPathStreamIDsMap.clear();
        mPathSoundIdMap.clear();
        initData();
    }

    /**
     * @param path
     *            : / for absolute path, others are looked up in the external
     *            file directory first, then in assets
     */
    public int createSoundIdFromAsset(String path) {
        // Any exception, such as a missing asset, yields INVALID_SOUND_ID.
        int id = INVALID_SOUND_ID;
        try {
            if (path.startsWith("/")) {
                id = mSoundPool.load(path, 0);
            } else {
                String fullPath = MainActivity.GetExternalFileDirectory() + "/" + path;
            	
            	File tempFile = new File(fullPath);
            	if (tempFile.exists()) {
            		FileInputStream fileInputStream = new FileInputStream(tempFile);
            		// Loads from the open descriptor starting at offset 0 for the whole file
            		// length; the stream can be closed right after load returns.
            		id = mSoundPool.load(fileInputStream.getFD(), 0, tempFile.length() , 0);
            		fileInputStream.close();
            	}
            	else {
            		AssetManager am = mContext.getAssets();
                    AssetFileDescriptor afd = am.openFd(path);
                    id = mSoundPool.load(afd, 0);
                    afd.close();
            	}   
            }
        } catch (Exception e) {
            id = INVALID_SOUND_ID;
            System.out.println("error: " + e.getMessage());
        }
        return id;
    }

    /**
     * The load listener is not set on the new pool here; playSound sets it the first time it has
     * to defer a play.
     */
    private void initData() {
        mPathStreamIDsMap = new HashMap<String, ArrayList<Integer>>();
        mPathSoundIdMap = new HashMap<String, Integer>();
        mPendingPlays = new HashMap<Integer, Boolean>();
        mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, SOUND_QUALITY);

        mLeftVolume = 0.5f;
        mRightVolume = 0.5f;
    }

}
