/*
 * Plays the platform shutter click, loaded in the constructor so that the first play needn't wait
 * for loading.
 */
package com.sydelio.camera.model;

import android.content.Context;
import android.media.MediaActionSound;

/**
 * The platform's shutter sound.
 */
public class SnapMedia {
    private final MediaActionSound sound = new MediaActionSound();

    public SnapMedia(Context context) {
        sound.load(MediaActionSound.SHUTTER_CLICK);
    }

    public void play() {
        sound.play(MediaActionSound.SHUTTER_CLICK);
    }
}
