/*
 * Stand-in for the Qiniu PLDroidShortVideo SDK (com.qiniu.pili.droid.shortvideo), which needs a real
 * device and a licence. Only the members the app calls.
 *
 * A device stand-in: it has no microphone, so it "records" silence. Each section lasts from
 * beginSection() to endSection() (measured with SystemClock.uptimeMillis, the main looper's clock);
 * the total is capped at PLRecordSetting.getMaxRecordDuration(), where onRecordCompleted() fires.
 * concatSections() writes one real audio file of the recorded length at the configured file path:
 * a RIFF/WAVE file of 16-bit PCM silence (sample rate of PLMicrophoneSetting, channels of
 * PLAudioEncodeSetting), which any media reader can measure (duration = data bytes / byte rate).
 * Every listener is called on the main looper.
 */
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PLShortAudioRecorder {

    /** concatSections() with no recorded section */
    public static final int ERROR_NO_SECTION = 1;
    /** the file could not be written */
    public static final int ERROR_WRITE_FILE = 2;

    /** shorter sections are dropped (onDurationTooShort) */
    private static final long MIN_SECTION_DURATION = 300;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Long> mSections = new ArrayList<>();

    private PLRecordStateListener mStateListener;
    private PLMicrophoneSetting mMicrophoneSetting;
    private PLAudioEncodeSetting mEncodeSetting;
    private PLRecordSetting mRecordSetting;
    private boolean mPrepared;
    private boolean mResumed;
    private long mSectionStart = -1;
    private volatile boolean mConcatCancelled;

    private final Runnable mMaxDurationReached = new Runnable() {
        @Override
        public void run() {
            if (endSection() && mStateListener != null) {
                mStateListener.onRecordCompleted();
            }
        }
    };

    public void setRecordStateListener(PLRecordStateListener listener) {
        mStateListener = listener;
    }

    public void prepare(Context context, PLMicrophoneSetting microphoneSetting,
                        PLAudioEncodeSetting encodeSetting, PLRecordSetting recordSetting) {
        mMicrophoneSetting = microphoneSetting;
        mEncodeSetting = encodeSetting;
        mRecordSetting = recordSetting;
        mPrepared = true;
    }

    /** Opens the (silent) microphone; onReady follows on the main looper. */
    public void resume() {
        if (!mPrepared) {
            return;
        }
        mResumed = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mResumed && mStateListener != null) {
                    mStateListener.onReady();
                }
            }
        });
    }

    public void pause() {
        endSection();
        mResumed = false;
    }

    public void destroy() {
        endSection();
        mResumed = false;
        mPrepared = false;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    public long getTotalDuration() {
        long total = 0;
        for (Long section : mSections) {
            total += section;
        }
        return total;
    }

    /** Starts a section; false when not ready, already recording or the total length is used up. */
    public synchronized boolean beginSection() {
        long left = mRecordSetting == null ? 0 : mRecordSetting.getMaxRecordDuration() - getTotalDuration();
        if (!mResumed || mSectionStart >= 0 || left <= 0) {
            return false;
        }
        mSectionStart = SystemClock.uptimeMillis();
        mMainHandler.postDelayed(mMaxDurationReached, left);
        if (mStateListener != null) {
            mStateListener.onRecordStarted();
        }
        return true;
    }

    /** Ends the running section; true when a section was kept. */
    public synchronized boolean endSection() {
        if (mSectionStart < 0) {
            return false;
        }
        mMainHandler.removeCallbacks(mMaxDurationReached);
        long total = getTotalDuration();
        long duration = Math.min(SystemClock.uptimeMillis() - mSectionStart,
                mRecordSetting.getMaxRecordDuration() - total);
        mSectionStart = -1;
        if (mStateListener != null) {
            mStateListener.onRecordStopped();
        }
        if (duration < MIN_SECTION_DURATION) {
            if (mStateListener != null) {
                mStateListener.onDurationTooShort();
            }
            return false;
        }
        mSections.add(duration);
        if (mStateListener != null) {
            mStateListener.onSectionIncreased(duration, total + duration, mSections.size());
        }
        return true;
    }

    public synchronized void deleteAllSections() {
        mSections.clear();
    }

    public void cancelConcat() {
        mConcatCancelled = true;
    }

    /** Joins the sections into one file at PLRecordSetting.getVideoFilepath(), off the main thread. */
    public void concatSections(final PLVideoSaveListener listener) {
        final long duration = getTotalDuration();
        mConcatCancelled = false;
        if (duration <= 0) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSaveVideoFailed(ERROR_NO_SECTION);
                }
            });
            return;
        }
        final File file = new File(mRecordSetting.getVideoFilepath());
        final int sampleRate = mMicrophoneSetting.getSampleRate();
        final int channels = mEncodeSetting.getChannels();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result;
                try {
                    result = writeSilentWave(file, duration, sampleRate, channels, listener) ? 0 : -1;
                } catch (IOException e) {
                    result = ERROR_WRITE_FILE;
                }
                final int code = result;
                if (code != 0) {
                    file.delete();
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            listener.onSaveVideoSuccess(file.getAbsolutePath());
                        } else if (code < 0) {
                            listener.onSaveVideoCanceled();
                        } else {
                            listener.onSaveVideoFailed(code);
                        }
                    }
                });
            }
        }).start();
    }

    /** false when cancelled while writing */
    private boolean writeSilentWave(File file, long durationMs, int sampleRate, int channels,
                                    final PLVideoSaveListener listener) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        int blockAlign = channels * 2;
        int byteRate = sampleRate * blockAlign;
        long frames = durationMs * sampleRate / 1000;
        long dataSize = frames * blockAlign;
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            out.write(new byte[]{'R', 'I', 'F', 'F'});
            writeInt(out, (int) (36 + dataSize));
            out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            writeInt(out, 16);
            writeShort(out, 1);
            writeShort(out, channels);
            writeInt(out, sampleRate);
            writeInt(out, byteRate);
            writeShort(out, blockAlign);
            writeShort(out, 16);
            out.write(new byte[]{'d', 'a', 't', 'a'});
            writeInt(out, (int) dataSize);
            byte[] silence = new byte[byteRate / 10];
            long written = 0;
            int lastPercent = -1;
            while (written < dataSize) {
                if (mConcatCancelled) {
                    return false;
                }
                int n = (int) Math.min(silence.length, dataSize - written);
                out.write(silence, 0, n);
                written += n;
                final int percent = (int) (written * 100 / dataSize);
                if (percent / 10 != lastPercent / 10) {
                    lastPercent = percent;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgressUpdate(percent / 100f);
                        }
                    });
                }
            }
            return true;
        } finally {
            out.close();
        }
    }

    private static void writeInt(OutputStream out, int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
        out.write((v >> 16) & 0xff);
        out.write((v >> 24) & 0xff);
    }

    private static void writeShort(OutputStream out, int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
