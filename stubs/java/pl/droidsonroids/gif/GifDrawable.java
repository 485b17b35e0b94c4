/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose native GIF decoder
 * cannot load under Robolectric. It shows the GIF's first frame (decoded with BitmapFactory) and
 * plays the animation's timing: the frame delays are read from the file, and each finished loop
 * is reported to the AnimationListeners on the main looper, up to the loop count. Only the
 * members the app calls.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GifDrawable extends Drawable implements Animatable {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> mListeners = new ArrayList<>();
    private Bitmap mFrame;
    private final long mLoopDuration;   // ms, the sum of the frame delays
    /**
     * Starts at 0 (forever) whatever the file holds; android-gif-drawable takes its starting loop
     * count from the GIF's NETSCAPE loop extension, which this stub skips.
     */
    private int mLoopCount = 0;         // 0 = forever
    private int mLoop = 0;              // loops finished so far
    private long mRemaining;            // ms left of the current loop
    private long mStartedAt;
    /**
     * Nothing plays until start() is called, whereas the library's GifDrawable is already running
     * once it is created.
     */
    private boolean mRunning = false;

    private final Runnable mLoopEnd = new Runnable() {
        @Override
        public void run() {
            int finished = mLoop++;
            for (AnimationListener listener : new ArrayList<>(mListeners)) {
                listener.onAnimationCompleted(finished);
            }
            if (mRunning && (mLoopCount == 0 || mLoop < mLoopCount)) {
                schedule(mLoopDuration);
            } else {
                mRunning = false;
            }
        }
    };

    public GifDrawable(String filePath) throws IOException {
        File file = new File(filePath);
        mLoopDuration = readLoopDuration(file);
        mFrame = BitmapFactory.decodeFile(filePath);
        if (mFrame == null) throw new IOException("not a GIF image: " + filePath);
        mRemaining = mLoopDuration;
    }

    public void setLoopCount(int loopCount) {
        mLoopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void start() {
        if (mRunning || mFrame == null) return;
        if (mLoopCount != 0 && mLoop >= mLoopCount) return;
        mRunning = true;
        schedule(mRemaining);
    }

    @Override
    public void stop() {
        if (!mRunning) return;
        mRunning = false;
        mHandler.removeCallbacks(mLoopEnd);
        mRemaining = Math.max(0, mRemaining - (SystemClock.uptimeMillis() - mStartedAt));
    }

    public void pause() {
        stop();
    }

    /** Rewinds to the first frame and loop and plays again. */
    public void reset() {
        stop();
        mLoop = 0;
        mRemaining = mLoopDuration;
        start();
    }

    public void recycle() {
        stop();
        if (mFrame != null) {
            mFrame.recycle();
            mFrame = null;
        }
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    private void schedule(long delay) {
        mRemaining = delay;
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.postDelayed(mLoopEnd, delay);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mFrame != null && !mFrame.isRecycled()) {
            canvas.drawBitmap(mFrame, null, getBounds(), mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mFrame == null ? -1 : mFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mFrame == null ? -1 : mFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Walks the GIF blocks and sums the delays of the graphic control extensions. Like the real
     * library, a delay under 20 ms counts as 100 ms.
     */
    private static long readLoopDuration(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] head = new byte[13];
            readFully(in, head);
            if (head[0] != 'G' || head[1] != 'I' || head[2] != 'F') {
                throw new IOException("not a GIF image: " + file);
            }
            int packed = head[10] & 0xff;
            if ((packed & 0x80) != 0) skip(in, 3L * (1 << ((packed & 7) + 1)));
            long total = 0;
            int frames = 0;
            while (true) {
                int block = in.read();
                if (block == 0x3B || block < 0) break;          // trailer
                if (block == 0x21) {                            // extension
                    int label = in.read();
                    if (label == 0xF9) {
                        byte[] gce = new byte[6];               // size, packed, delay lo, hi, transparent, 0
                        readFully(in, gce);
                        int delay = ((gce[2] & 0xff) | (gce[3] & 0xff) << 8) * 10;
                        total += delay < 20 ? 100 : delay;
                        frames++;
                    } else {
                        skipSubBlocks(in);
                    }
                } else if (block == 0x2C) {                     // image descriptor
                    byte[] desc = new byte[9];
                    readFully(in, desc);
                    int p = desc[8] & 0xff;
                    if ((p & 0x80) != 0) skip(in, 3L * (1 << ((p & 7) + 1)));
                    in.read();                                  // LZW minimum code size
                    skipSubBlocks(in);
                } else {
                    throw new IOException("corrupt GIF image: " + file);
                }
            }
            return frames == 0 ? 100 : total;
        } finally {
            in.close();
        }
    }

    private static void skipSubBlocks(InputStream in) throws IOException {
        int size;
        while ((size = in.read()) > 0) skip(in, size);
        if (size < 0) throw new IOException("truncated GIF image");
    }

    private static void skip(InputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) {
                if (in.read() < 0) throw new IOException("truncated GIF image");
                s = 1;
            }
            n -= s;
        }
    }

    private static void readFully(InputStream in, byte[] b) throws IOException {
        int off = 0;
        while (off < b.length) {
            int r = in.read(b, off, b.length - off);
            if (r < 0) throw new IOException("truncated GIF image");
            off += r;
        }
    }
}
