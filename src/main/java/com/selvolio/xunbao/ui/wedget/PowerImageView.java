/*
 * Plays an animated resource with android.graphics.Movie inside an ImageView. The three-argument
 * constructor takes the resource id from the view's attributes, decodes it, and records its size.
 * With auto_play the view redraws forever. Otherwise it draws the first frame with a static bitmap
 * centred on top, and plays one cycle on each click. onDraw, drawFrame and onClick share startTime
 * and playRequested to track the current cycle, and without a decoded movie the view draws as a
 * plain ImageView.
 */
package com.selvolio.xunbao.ui.wedget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.selvolio.xunbao.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class PowerImageView extends ImageView implements View.OnClickListener {

    /**
     * Null when no resource id was found or decoding failed; onDraw and onMeasure check it before
     * anything else.
     */
    private Movie movie;

    /**
     * Uptime in ms when the current cycle began; 0 means no cycle is running.
     */
    private long startTime;

    private int movieWidth;
    private int movieHeight;

    /**
     * Set by a click and cleared once drawFrame reports a full cycle.
     */
    private boolean playRequested;

    private boolean loop;

    private Bitmap staticFrame;

    public PowerImageView(Context context) {
        // Reads no attributes, so movie stays null and only ImageView drawing is used.
        super(context);
    }

    public PowerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PowerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PowerImageView);
        // Read before getResourceId recycles the array.
        boolean autoPlay = a.getBoolean(R.styleable.PowerImageView_auto_play, false);
        int id = getResourceId(a, context, attrs);
        // id is 0 when the reflective read failed, and that skips all movie setup.
        if (id != 0) {
            InputStream is = this.getResources().openRawResource(id);
            this.movie = Movie.decodeStream(is);
            if (movie != null) {
                loop = autoPlay;

                // Only this bitmap's size is kept; the bitmap is recycled right away.
                Bitmap tmp = BitmapFactory.decodeStream(is);

                movieWidth = tmp.getWidth();
                movieHeight = tmp.getHeight();
                tmp.recycle();

                // staticFrame and the click listener exist only in click-to-play mode, and only
                // that mode's onDraw branch reads staticFrame.
                if (!loop) {
                    staticFrame = BitmapFactory.decodeResource(getResources(), id);
                    setOnClickListener(this);
                }
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is set on this view itself, so the id check matches its own clicks.
        if (v.getId() == this.getId()) {
            this.playRequested = true;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
        } else if (loop) {
            drawFrame(canvas);
            invalidate();
        } else if (playRequested) {
            // When a cycle ends, playRequested drops to false; the invalidate that follows then
            // redraws through the static branch.
            if (drawFrame(canvas))
                playRequested = false;

            invalidate();
        } else {
            movie.setTime(0);
            movie.draw(canvas, 0, 0);

            // Centres staticFrame in the movie area; a 200x200 movie with a 100x80 bitmap gives
            // offsets of 50 and 60.
            int xAdj = (movieWidth - staticFrame.getWidth()) / 2;
            int yAdj = (movieHeight - staticFrame.getHeight()) / 2;
            canvas.drawBitmap(staticFrame, xAdj, yAdj, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (movie != null) {
            // Replaces the size super computed and ignores the parent's measure specs whenever a
            // movie exists.
            setMeasuredDimension(movieWidth, movieHeight);
        }

    }


    /**
     * Draws the frame for the time elapsed in the current cycle. Once a full duration has passed
     * it returns true and resets startTime, so the next call starts a new cycle. With a duration
     * of 1200 and a start of 5000, a call at 6500 draws time 300 and returns true.
     */
    private boolean drawFrame(Canvas canvas) {
        long now = SystemClock.uptimeMillis();

        if (startTime == 0) {
            startTime = now;
        }

        int duration = movie.duration();
        // A zero duration would make the modulo below divide by zero, so one second is used
        // instead.
        if (duration == 0) {
            duration = 1000;
        }

        int relTime = (int) ((now - startTime) % duration);

        movie.setTime(relTime);
        movie.draw(canvas, 0, 0);

        if ((now - startTime) >= duration) {
            startTime = 0;
            return true;
        }

        return false;
    }

    // Reads the resource id through TypedArray's private mValue field, then recycles the array.
    private int getResourceId(TypedArray a, Context context, AttributeSet attrs) {
        int res = 0;
        // Any failure is printed and leaves res at 0. The finally block recycles the array whether
        // or not the read succeeds, so the caller must not use it afterwards.
        try {
            Field f = TypedArray.class.getDeclaredField("mValue");
            f.setAccessible(true);
            TypedValue value = (TypedValue) f.get(a);
            res = value.resourceId;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
        return res;
    }

}
