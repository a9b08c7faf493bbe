// Stand-in for android-gif-drawable (pl.droidsonroids.gif, native, not served): decodes and plays a GIF with Glide's served GIF decoder.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.MediaController;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GifDrawable extends Drawable implements Animatable, MediaController.MediaPlayerControl {
    private static final GifDecoder.BitmapProvider BITMAPS = new GifDecoder.BitmapProvider() {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    };

    private final StandardGifDecoder decoder = new StandardGifDecoder(BITMAPS);
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int duration;
    private final List<AnimationListener> animationListeners = new ArrayList<>();
    private int loopNumber;
    private Bitmap frame;
    private int position;
    private boolean running;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            showNextFrame();
            if (running) {
                scheduleSelf(this, SystemClock.uptimeMillis() + Math.max(decoder.getNextDelay(), 10));
            }
        }
    };

    public GifDrawable(byte[] bytes) throws IOException {
        int status = decoder.read(bytes);
        if (status != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            throw new IOException("not a readable GIF (status " + status + ")");
        }
        int total = 0;
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            total += decoder.getDelay(i);
        }
        duration = total;
        showNextFrame();
    }

    /** addAnimationListener under the library's obfuscated name. */
    public void a(AnimationListener listener) {
        animationListeners.add(listener);
    }

    private void showNextFrame() {
        if (running && decoder.getCurrentFrameIndex() == decoder.getFrameCount() - 1) {
            for (AnimationListener listener : animationListeners) {
                listener.onAnimationCompleted(loopNumber);
            }
            loopNumber++;
        }
        decoder.advance();
        frame = decoder.getNextFrame();
        position = 0;
        for (int i = 0; i < decoder.getCurrentFrameIndex(); i++) {
            position += decoder.getDelay(i);
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame != null) {
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return decoder.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return decoder.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!running && decoder.getFrameCount() > 1) {
            running = true;
            scheduleSelf(nextFrame, SystemClock.uptimeMillis() + Math.max(decoder.getNextDelay(), 10));
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void pause() {
        stop();
    }

    @Override
    public boolean isPlaying() {
        return running;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public void seekTo(int pos) {
        decoder.resetFrameIndex();
        showNextFrame();
        while (decoder.getCurrentFrameIndex() < decoder.getFrameCount() - 1
                && position + decoder.getDelay(decoder.getCurrentFrameIndex()) <= pos) {
            showNextFrame();
        }
    }

    @Override
    public int getBufferPercentage() {
        return 100;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return decoder.getFrameCount() > 1;
    }

    @Override
    public boolean canSeekForward() {
        return decoder.getFrameCount() > 1;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
