package com.DalbeVel.DragonFlightKakao;

import android.media.SoundPool;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The host's SoundPool, decoding a sound loaded from a file descriptor as a device would; the
 * sound files that the tests make hold their own name, which becomes the loaded path.
 */
@Implements(SoundPool.class)
public class DecodingSoundPool extends ShadowSoundPool {
    @Implementation
    protected int _load(FileDescriptor fd, long offset, long length, int priority) throws IOException {
        // Reads exactly length bytes from offset, so a file packed among others yields only its
        // own bytes.
        ByteBuffer bytes = ByteBuffer.allocate((int) length);
        new FileInputStream(fd).getChannel().read(bytes, offset);
        // Those bytes are the sound's name, loaded as a path so tests can tell which file was
        // loaded.
        return load(new String(bytes.array(), StandardCharsets.UTF_8), priority);
    }
}
