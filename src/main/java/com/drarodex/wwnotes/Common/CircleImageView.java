/*
 * Draws a player seat as an ImageView whose bottom padding reserves a fixed-height label band, so
 * the scaled picture fills only the area above it. setDrawableLayers builds a LayerDrawable from
 * resource ids, puts a decoded photo file in place of the placeholder resource, and caches that
 * bitmap by path. onDraw clips the picture to the chosen shape, then paints the band and the
 * shortened label across the bottom.
 */
package com.drarodex.wwnotes.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.drarodex.wwnotes.R;

import java.io.File;
import java.util.ArrayList;

/**
 * One seat on the game table: the picture in the top square, clipped to a circle (mode 0) or a
 * square (mode 1), and the label in the 20 px band below it.
 */
public class CircleImageView extends ImageView {
    private static final int TEXT_BAND = 20;  //文字区高度

    private int drawMode = 0;
    private String text = "";
    private final Path clipPath = new Path();
    private final Paint bandPaint = new Paint();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    // The photo is decoded once and reused by every later layer change.
    private File photoPath = null;
    private Bitmap photo = null;

    public CircleImageView(Context context, int drawMode) {
        super(context);
        this.drawMode = drawMode;
        setScaleType(ScaleType.FIT_XY);
        // With FIT_XY this padding stretches the picture over width × (height − TEXT_BAND), so a
        // 100 × 120 view shows it in 100 × 100.
        setPadding(0, 0, 0, TEXT_BAND);
        bandPaint.setColor(0xaa000000);
        textPaint.setColor(Color.WHITE);
        // Four pixels smaller than the band, so the glyphs fit inside it.
        textPaint.setTextSize(TEXT_BAND - 4);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
        invalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    /**
     * Stacks the drawables in list order, the first at the bottom. R.drawable.wenwen stands for
     * the player's photo and is replaced by it when profilePath is a file that exists.
     */
    public void setDrawableLayers(ArrayList<Integer> resIDs, File profilePath) {
        Drawable[] layers = new Drawable[resIDs.size()];
        for (int i = 0; i < layers.length; i++) {
            int resID = resIDs.get(i);
            if (resID == R.drawable.wenwen && profilePath != null && profilePath.exists()) {
                // Decodes only when the path changes, so repeated layer updates with the same
                // photo reuse the bitmap.
                if (!profilePath.equals(photoPath)) {
                    photo = BitmapFactory.decodeFile(profilePath.getAbsolutePath());
                    photoPath = profilePath;
                }
                // If decoding gave no bitmap, this falls through to the placeholder resource.
                if (photo != null) {
                    layers[i] = new BitmapDrawable(getResources(), photo);
                    continue;
                }
            }
            layers[i] = ContextCompat.getDrawable(getContext(), resID);
        }
        setImageDrawable(new LayerDrawable(layers));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight() - TEXT_BAND;
        // When the view is no taller than the band, the picture is skipped and the band is drawn
        // from the top.
        if (h > 0) {
            clipPath.reset();
            if (drawMode == 0) {
                // For a 100 × 100 picture area this is a circle of radius 50 centred at (50, 50);
                // in a wider area the radius follows the shorter side.
                clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
            } else {
                clipPath.addRect(0, 0, w, h, Path.Direction.CW);
            }
            // save and restore keep the clip to the picture, so the band below is drawn without
            // it.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        }
        // 底部名字：深色底白字
        int top = Math.max(h, 0);
        canvas.drawRect(0, top, w, top + TEXT_BAND, bandPaint);
        CharSequence label = TextUtils.ellipsize(text, textPaint, w, TextUtils.TruncateAt.END);
        // Centres the text vertically in the band: ascent is negative and descent positive, so
        // subtracting half their sum moves the baseline down from the band's middle.
        float baseline = top + TEXT_BAND / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
        canvas.drawText(label, 0, label.length(), w / 2f, baseline, textPaint);
    }
}
