/*
 * Stand-in for the Qiniu PLDroidShortVideo SDK (com.qiniu.pili.droid.shortvideo), which needs a real
 * device and a licence. Only the members the app calls. See PLShortAudioRecorder for what it does.
 */
package com.qiniu.pili.droid.shortvideo;

import android.media.AudioFormat;

/** Microphone capture settings (sample rate 44100 Hz, mono by default). */
public class PLMicrophoneSetting {

    private int mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int mSampleRate = 44100;

    public PLMicrophoneSetting setChannelConfig(int channelConfig) {
        mChannelConfig = channelConfig;
        return this;
    }

    public int getChannelConfig() {
        return mChannelConfig;
    }

    public int getSampleRate() {
        return mSampleRate;
    }
}
