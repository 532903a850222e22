/*
 * Draws a radar dial whose sizes are fixed by the first measure pass, plus a scan image that turns
 * 3 degrees per frame while searching and a marker icon for each found item. onMeasure sets
 * margin, center, radius and ringStep, and onDraw builds the discs, rings and spokes from them.
 * addPoint raises foundCount, and onDraw then gives each new count a random position in points;
 * clearPoints resets both. While searching, onDraw invalidates itself, so frames keep coming until
 * setSearching(false).
 */
package com.selvolio.xunbao.ui.wedget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selvolio.xunbao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * @Description: 雷达扫描控件
 */

public class RadarView extends View {
    /**
     * One Paint serves every shape; onDraw sets style and color before each group, so the order of
     * those setters matters.
     */
    private Paint paint;
    int radius;
    int width;
    int height;
    int centerX;
    int centerY;
    int margin;
    /**
     * An eighth of the scan image side; ring radii and the marker spread are multiples of it.
     */
    int ringStep;

    private Bitmap scanBitmap;
    private boolean searching = false;
    private int rotationAngle = 0;

    private Bitmap defaultPointBitmap, lightPointBitmap;
    private int foundCount = 0;
    /**
     * Marker top-left corners stored as "x/y" strings in the order they were found; the last one
     * is drawn highlighted.
     */
    private List<String> points = new ArrayList<>();
    private Random random = new Random();
    private Context context;

    public RadarView(Context context) {
        super(context);
        initView(context);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        paint = new Paint();
        this.context = context;
        defaultPointBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.radar_default_point_ico));
        lightPointBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.radar_light_point_ico));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs only while a dimension is still zero, so the sizes from the first pass that yields
        // non-zero values stay for later passes.
        if (width == 0 || height == 0) {
            int desireWidth = getSuggestedMinimumWidth(); // 最小宽度
            int desireHeight = getSuggestedMinimumHeight(); // 最小高度

            width = measureDimension(widthMeasureSpec, desireWidth); // 视图的宽度
            height = measureDimension(heightMeasureSpec, desireHeight); // 视图的高度

            // Example width 400: margin 40, scan image 360 by 360, centerX 200, radius 200.
            margin = width / 10;
            scanBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.radar_scan_img), width - margin, width - margin, false);

            centerX = width / 2;
            centerY = height / 2;

            radius = width / 2;
            // With width 400, (400 - 40) / 4 / 2 = 45, so the rings sit at 45, 90 and 135 and the
            // dark disc at 180, the scan image's half side.
            ringStep = (width - margin) / 4 / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffb8dcfc);
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setColor(0xff3278b4);
        canvas.drawCircle(centerX, centerY, ringStep * 4, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff31c9f2);
        canvas.drawCircle(centerX, centerY, ringStep * 3, paint);
        canvas.drawCircle(centerX, centerY, ringStep * 2, paint);
        canvas.drawCircle(centerX, centerY, ringStep * 1, paint);

        // The axis lines stop margin / 2 from each edge, e.g. from 20 to 380 across a 400 wide
        // view.
        canvas.drawLine(margin / 2, centerY, width - margin / 2, centerY, paint);
        canvas.drawLine(centerX, height - margin / 2, centerX, margin / 2, paint);
        // The diagonal spokes end on the dark disc's edge: with ringStep 45 each endpoint lies
        // about 127 pixels from center on both axes.
        canvas.drawLine((int) (centerX + ringStep * 4 * Math.cos(Math.toRadians(45))),
                (int) (centerY + ringStep * 4 * Math.sin(Math.toRadians(45))),
                (int) (centerX + ringStep * 4 * Math.cos(Math.toRadians(225))),
                (int) (centerY + ringStep * 4 * Math.sin(Math.toRadians(225))),
                paint);
        canvas.drawLine((int) (centerX + ringStep * 4 * Math.cos(Math.toRadians(135))),
                (int) (centerY + ringStep * 4 * Math.sin(Math.toRadians(135))),
                (int) (centerX + ringStep * 4 * Math.cos(Math.toRadians(315))),
                (int) (centerY + ringStep * 4 * Math.sin(Math.toRadians(315))),
                paint);

        // Save and restore keep the rotation to the scan image, so the markers and dial stay
        // still.
        canvas.save();
        if (searching) {
            canvas.rotate(rotationAngle, centerX, centerY);
            canvas.drawBitmap(scanBitmap, centerX - scanBitmap.getWidth() / 2,
                    centerY - scanBitmap.getHeight() / 2, null);
            // The angle advances only on searching frames; when searching stops the image is drawn
            // unrotated, and resuming continues from the stored angle.
            rotationAngle += 3;
        } else {
            canvas.drawBitmap(scanBitmap, centerX - scanBitmap.getWidth() / 2,
                    centerY - scanBitmap.getHeight() / 2, null);
        }
        canvas.restore();

        if (foundCount > 0) {
            // At most one position is created per draw, so several addPoint calls between frames
            // are caught up one per frame.
            if (foundCount > points.size()) {
                // Each coordinate is ringStep plus 0 to 6 * ringStep - 1, e.g. 45 to 314 for
                // ringStep 45, used directly as the icon's top-left in view coordinates.
                int pointX = ringStep + random.nextInt((ringStep) * 6);
                int pointY = ringStep + random.nextInt((ringStep) * 6);
                points.add(pointX + "/" + pointY);
            }
            for (int i = 0; i < points.size(); i++) {
                String[] params = points.get(i).split("/");
                // Older markers get the default icon; only the newest gets the light one.
                if (i < points.size() - 1) {
                    canvas.drawBitmap(defaultPointBitmap, Integer.parseInt(params[0]), Integer.parseInt(params[1]), null);
                } else {
                    canvas.drawBitmap(lightPointBitmap, Integer.parseInt(params[0]), Integer.parseInt(params[1]), null);
                }
            }
        }

        // Requesting the next frame here drives the animation; without it the scan moves only when
        // a setter invalidates.
        if (searching) {
            invalidate();
        }
    }

    public void setSearching(boolean search) {
        searching = search;
        invalidate();
    }

    public void addPoint() {
        foundCount++;
        invalidate();
    }

    public void clearPoints() {
        foundCount = 0;
        points.clear();
        invalidate();
    }

    /**
     * AT_MOST caps the suggested minimum by the parent's limit, so wrap_content with no minimum
     * size or background yields 0 and onMeasure measures again on the next pass.
     */
    private int measureDimension(int measureSpec, int defaultDimension) {
        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case View.MeasureSpec.EXACTLY:
                //当控件为match_parent或者写死了的时候;
                result = specSize;
                break;
            case View.MeasureSpec.AT_MOST:
                //当控件为wrap_content的时候;
                result = Math.min(specSize, defaultDimension);
                break;
            case View.MeasureSpec.UNSPECIFIED://一般出现在自定义控件
                result = defaultDimension;
                break;
        }
        return result;
    }
}
