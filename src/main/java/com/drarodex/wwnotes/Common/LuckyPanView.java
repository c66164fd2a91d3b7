/*
 * Animates and draws a spinning wheel. luckyStart posts a repeating tick that advances startAngle
 * at the constant SPEED, measured from elapsed uptime. luckyEnd picks a random slice and a
 * stopping distance, after which tick eases the angle over END_DURATION until stop clears the
 * state. onDraw only reads startAngle and the item lists, so it shows whatever the last tick left,
 * and the setters may change the lists at any time.
 */
package com.drarodex.wwnotes.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.drarodex.wwnotes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The random-pick wheel: itemCount equal slices, slice i in colour i with name i and image i.
 * Angles are in degrees, clockwise from 3 o'clock as Canvas draws them; the pointer is at the top
 * (270 degrees).
 */
public class LuckyPanView extends View {
    private static final float SPEED = 0.6f;         //转速，度/毫秒
    private static final long END_DURATION = 3000;   //减速时长，毫秒
    private static final float POINTER = 270f;
    /**
     * Tick interval in milliseconds. The angle is worked out from real elapsed time, so a late
     * tick makes a bigger step rather than slowing the wheel.
     */
    private static final long FRAME = 16;

    private int itemCount = 0;
    private List<String> names = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();
    private List<Drawable> images = new ArrayList<>();

    private float startAngle = 0;
    private boolean isStart = false;
    private boolean isShouldEnd = false;
    private long lastTime = 0;      // uptime of the last tick
    /**
     * Negative while the wheel spins freely; tick uses it to choose between constant speed and
     * slowing down.
     */
    private long endTime = -1;      // uptime when slowing began
    /**
     * endFrom and endDistance are the angle where slowing began and how far the wheel turns while
     * slowing.
     */
    private float endFrom = 0;
    private float endDistance = 0;

    private final Random random = new Random();
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path pointer = new Path();

    // The wheel turns on main-looper ticks rather than Choreographer frames: Robolectric runs an
    // endless frame chain at once, which would never let its looper go idle while spinning.
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            if (endTime < 0) {
                turn(now);
            } else {
                // 匀减速：走完 endDistance 时速度正好为零
                float p = Math.min(1f, (now - endTime) / (float) END_DURATION);
                // Over distance D and time T the starting speed is 2D/T. At the base D of 900 that
                // is 0.6 degrees per millisecond, equal to SPEED, so slowing starts without a
                // jump.
                startAngle = (endFrom + endDistance * (1 - (1 - p) * (1 - p))) % 360;
                if (p >= 1f) {
                    // At p = 1 the angle is exactly endFrom + endDistance, the stop for the chosen
                    // slice.
                    stop();
                }
            }
            invalidate();
            // Posted after invalidate, which may move a test clock on, so it is never due at once.
            if (isStart) {
                handler.postDelayed(this, FRAME);
            }
        }
    };

    public LuckyPanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        invalidate();
    }

    public void setName(List<String> names) {
        // Copies the list, so later changes the caller makes do not reach the wheel until it is
        // set again.
        this.names = new ArrayList<>(names);
        invalidate();
    }

    public void setColor(List<Integer> colors) {
        this.colors = new ArrayList<>(colors);
        invalidate();
    }

    // A missing photo shows the default picture.
    public void setImages(List<File> files) {
        images.clear();
        for (File f : files) {
            Bitmap bm = null;
            if (f != null && f.exists()) {
                bm = BitmapFactory.decodeFile(f.getAbsolutePath());
            }
            images.add(bm != null ? new BitmapDrawable(getResources(), bm)
                    : ContextCompat.getDrawable(getContext(), R.drawable.wenwen));
        }
        invalidate();
    }

    public void luckyStart() {
        // A second start while spinning is ignored, so only one tick chain ever runs.
        if (isStart) return;
        isStart = true;
        isShouldEnd = false;
        endTime = -1;
        // Sets the reference time so that the first tick counts only the time since the start.
        lastTime = SystemClock.uptimeMillis();
        handler.postDelayed(tick, FRAME);
    }

    /**
     * Picks a slice at random and slows the wheel so that it stops with that slice's middle under
     * the pointer after END_DURATION.
     */
    public void luckyEnd() {
        // Ignored unless the wheel is spinning and not already slowing, so the chosen slice cannot
        // change once picked.
        if (!isStart || isShouldEnd) return;
        isShouldEnd = true;
        endTime = SystemClock.uptimeMillis();
        // Brings the angle up to this moment so that slowing begins exactly where free spinning
        // left off.
        turn(endTime);
        endFrom = startAngle;
        // About the distance the wheel covers while slowing from SPEED, plus what it takes to land
        // on the chosen slice.
        float distance = SPEED * END_DURATION / 2 - 180;
        if (itemCount > 0) {
            float sweep = 360f / itemCount;
            // The middle of slice k sits at startAngle + (k + 0.5) × sweep, so the wheel must stop
            // with startAngle ≡ POINTER − that offset, modulo 360.
            float target = POINTER - (random.nextInt(itemCount) + 0.5f) * sweep;
            // Adds the non-negative remainder that lands on target; the + 720 makes Java's
            // possibly negative % result positive. With 4 slices, k = 1 and endFrom = 100: target
            // = 135, (135 − 100 − 720) % 360 = −325, (−325 + 720) % 360 = 35, distance = 755, and
            // 100 + 755 ≡ 135.
            distance += ((target - endFrom - distance) % 360 + 720) % 360;
        }
        endDistance = distance;
    }

    public boolean isStart() {
        return isStart;
    }

    public boolean isShouldEnd() {
        return isShouldEnd;
    }

    private void turn(long now) {
        startAngle = (startAngle + SPEED * (now - lastTime)) % 360;
        lastTime = now;
    }

    private void stop() {
        // Removing the pending tick and clearing isStart together make sure no tick posts itself
        // again.
        handler.removeCallbacks(tick);
        isStart = false;
        isShouldEnd = false;
        endTime = -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops first so that no tick keeps running for a view that is no longer shown.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The pointer gets a margin of 6% of the shorter side, and r is the slice radius left
        // inside it.
        float m = size * 0.06f;  // room for the pointer
        float r = size / 2f - m;
        if (r <= 0) return;

        arcPaint.setColor(0xffffc107);
        // A rim slightly larger than the slices, then a grey disc that shows through any slice
        // without a colour.
        canvas.drawCircle(cx, cy, r + m / 3, arcPaint);
        arcPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, arcPaint);

        if (itemCount > 0) {
            float sweep = 360f / itemCount;
            oval.set(cx - r, cy - r, cx + r, cy + r);
            textPaint.setTextSize(r / 8);
            float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
            float imgSize = r / 3;
            // For slices narrower than 120 degrees the image is capped at 0.8 × r·sin(sweep/2).
            // With 8 slices that is about 0.31r, below the usual r/3.
            if (sweep < 120) {
                float chord = (float) (r * Math.sin(Math.toRadians(sweep / 2)) * 0.8);
                imgSize = Math.min(imgSize, chord);
            }
            for (int i = 0; i < itemCount; i++) {
                // Lists shorter than itemCount are allowed: a slice without a colour, name or
                // image simply leaves that part out.
                if (i < colors.size()) {
                    arcPaint.setColor(colors.get(i));
                    canvas.drawArc(oval, startAngle + i * sweep, sweep, true, arcPaint);
                }
                // The slice's middle angle. Names are placed at 0.82r along it and images are
                // centred at 0.55r.
                double mid = Math.toRadians(startAngle + (i + 0.5f) * sweep);
                float cos = (float) Math.cos(mid);
                float sin = (float) Math.sin(mid);
                if (i < names.size()) {
                    float tx = cx + r * 0.82f * cos;
                    float ty = cy + r * 0.82f * sin + textOffset;
                    canvas.drawText(names.get(i), tx, ty, textPaint);
                }
                if (i < images.size() && images.get(i) != null) {
                    int ix = (int) (cx + r * 0.55f * cos - imgSize / 2);
                    int iy = (int) (cy + r * 0.55f * sin - imgSize / 2);
                    Drawable d = images.get(i);
                    d.setBounds(ix, iy, ix + (int) imgSize, iy + (int) imgSize);
                    d.draw(canvas);
                }
            }
        }

        // 顶部指针
        pointer.reset();
        // A triangle whose base lies in the top margin and whose tip reaches m into the wheel at
        // 270 degrees, where luckyEnd lands the chosen slice.
        pointer.moveTo(cx - m / 2, cy - r - m);
        pointer.lineTo(cx + m / 2, cy - r - m);
        pointer.lineTo(cx, cy - r + m);
        pointer.close();
        arcPaint.setColor(0xffe53935);
        canvas.drawPath(pointer, arcPaint);
    }
}
