/*
 * Stand-in for the Qiniu PLDroidShortVideo SDK (com.qiniu.pili.droid.shortvideo), which needs a real
 * device and a licence. Only the members the app calls. See PLShortAudioRecorder for what it does.
 */
package com.qiniu.pili.droid.shortvideo;

/** Recorder state callbacks, called on the main looper. */
public interface PLRecordStateListener {

    void onReady();

    void onError(int errorCode);

    void onDurationTooShort();

    void onRecordStarted();

    void onSectionIncreased(long incDuration, long totalDuration, int sectionCount);

    void onSectionDecreased(long decDuration, long totalDuration, int sectionCount);

    void onRecordStopped();

    void onRecordCompleted();
}
