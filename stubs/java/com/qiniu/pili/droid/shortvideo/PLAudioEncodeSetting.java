/*
 * Stand-in for the Qiniu PLDroidShortVideo SDK (com.qiniu.pili.droid.shortvideo), which needs a real
 * device and a licence. Only the members the app calls. See PLShortAudioRecorder for what it does.
 */
package com.qiniu.pili.droid.shortvideo;

/** Audio encoder settings; the channel count decides the channels of the file written. */
public class PLAudioEncodeSetting {

    private boolean mHWCodecEnabled = true;
    private int mChannels = 1;

    public PLAudioEncodeSetting setHWCodecEnabled(boolean enabled) {
        mHWCodecEnabled = enabled;
        return this;
    }

    public boolean isHWCodecEnabled() {
        return mHWCodecEnabled;
    }

    public PLAudioEncodeSetting setChannels(int channels) {
        mChannels = channels;
        return this;
    }

    public int getChannels() {
        return mChannels;
    }
}
