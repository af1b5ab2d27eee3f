/*
 * Keeps one Matrix that maps bitmap pixels to view coordinates, and one frame rectangle in view
 * coordinates. Loading a photo, changing the aspect ratio or resizing the view resets both through
 * fitImage. Drags and pinches change the matrix, and coverFrame then puts the photo back over the
 * frame. getCroppedImage inverts the same matrix to find the bitmap pixels that lie under the
 * frame.
 */
package com.misalio.musicbeatvideomaker.croper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.misalio.musicbeatvideomaker.Util.BitmapCompression;

/**
 * Shows a photo behind a centred crop frame of a given aspect ratio and dims the rest. A drag
 * moves the photo and a pinch zooms it; the photo always covers the frame.
 */
public class MBIX_ImageCropView extends View {

    /**
     * The frame keeps this fraction of the view free on each side, so it spans at most 90% of the
     * width and height.
     */
    private static final float MARGIN = 0.05f;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private int aspectX = 1, aspectY = 1;
    /**
     * These hold the previous touch point; a pan moves the photo by the difference from it.
     */
    private float lastX, lastY;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final ScaleGestureDetector scaleDetector;

    public MBIX_ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is a semi-transparent black, drawn only outside the frame.
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector reports each pinch step as a factor about the fingers' focus.
                // coverFrame then undoes any zoom-out that would leave part of the frame
                // uncovered.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                coverFrame();
                return true;
            }
        });
    }

    /**
     * Loads the photo at path, sampled down to about the screen size.
     */
    public void setImageFilePath(Context context, String path) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size into outWidth and outHeight, so the sample size can
        // be chosen before any pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Example: a 4000x4000 photo on a 1080x1920 screen gets 2, since 2000x2000 still covers
        // the screen and 1000 falls below 1080. It then decodes at 2000x2000.
        options.inSampleSize = BitmapCompression.calculateInSampleSize(options, metrics.widthPixels, metrics.heightPixels);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);
        fitImage();
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Sets the frame as large as fits inside the margin, and the photo centred on it at the
     * least scale that covers it.
     */
    private void fitImage() {
        float width = getWidth() * (1 - 2 * MARGIN);
        float height = getHeight() * (1 - 2 * MARGIN);
        // Example: in a 1000x2000 view with ratio 1:1, width is 900 and height is 1800. The test
        // fails, so height becomes 900 and the frame is (50, 550, 950, 1450).
        if (width * aspectY > height * aspectX) {
            width = height * aspectX / aspectY;
        } else {
            height = width * aspectY / aspectX;
        }
        frame.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        // Before layout the width is 0, so only the frame is set. onSizeChanged then calls this
        // again to place the photo.
        if (bitmap != null && width > 0) {
            // The larger of the two ratios makes the photo cover the frame in both directions.
            // Example: a 2000x1000 bitmap in a 900x900 frame gets max(0.45, 0.9) = 0.9, giving
            // 1800x900 with the sides running past the frame.
            float scale = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
        }
        invalidate();
    }

    /**
     * Scales the photo up to cover the frame if it no longer does, then moves it back over the
     * frame's edges.
     */
    private void coverFrame() {
        RectF image = imageRect();
        // The scale is above 1 only when the photo has become narrower or shorter than the frame.
        // The zoom is about the frame's centre, so the photo stays where the frame is.
        float scale = Math.max(frame.width() / image.width(), frame.height() / image.height());
        if (scale > 1) {
            matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
            image = imageRect();
        }
        // Each term is the gap on one side. Example: if the image's left edge is at 60 and the
        // frame's is at 50, dx is 10 and the photo moves 10 left. If the image's right edge is at
        // 940 against 950, dx is -10 and it moves right.
        float dx = Math.max(0, image.left - frame.left) + Math.min(0, image.right - frame.right);
        float dy = Math.max(0, image.top - frame.top) + Math.min(0, image.bottom - frame.bottom);
        matrix.postTranslate(-dx, -dy);
        invalidate();
    }

    /**
     * This needs a loaded bitmap. It is reached only through touch handling, after onTouchEvent's
     * null check.
     */
    private RectF imageRect() {
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        return image;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // With no photo the view takes no gestures, so the touch goes on to other views.
            return false;
        }
        // The detector gets every event, even single-finger ones, so it can see a second finger
        // arrive.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A pan runs only for one finger outside a pinch. The last point is updated either
                // way, so the first move after a pinch does not jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    coverFrame();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
        Path dim = new Path();
        // The even-odd rule leaves the frame, which lies inside the full rectangle, unfilled, so
        // only the area around it is dimmed.
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dim.addRect(frame, Path.Direction.CW);
        canvas.drawPath(dim, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    public boolean isChangingScale() {
        return scaleDetector.isInProgress();
    }

    /**
     * The pixels of the loaded photo that lie under the frame, turned by the view's rotation as
     * the screen shows them, or null when no photo is loaded.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        // The inverse maps view coordinates back to bitmap pixels. With the example from fitImage
        // (scale 0.9, offset -400, 550), the frame (50, 550, 950, 1450) maps to the pixels (500,
        // 0, 1500, 1000).
        matrix.invert(inverse);
        RectF crop = new RectF(frame);
        inverse.mapRect(crop);
        // The clamps keep the rounded rectangle inside the bitmap and at least one pixel in size.
        // left and top are pulled in so that left plus width never passes the bitmap's edge.
        int width = Math.max(1, Math.min(Math.round(crop.width()), bitmap.getWidth()));
        int height = Math.max(1, Math.min(Math.round(crop.height()), bitmap.getHeight()));
        int left = Math.max(0, Math.min(Math.round(crop.left), bitmap.getWidth() - width));
        int top = Math.max(0, Math.min(Math.round(crop.top), bitmap.getHeight() - height));
        Matrix rotation = new Matrix();
        // getRotation is the view's own rotation in degrees, so the result turns as the screen
        // shows the view.
        rotation.postRotate(getRotation());
        return Bitmap.createBitmap(bitmap, left, top, width, height, rotation, true);
    }

    public Bitmap getViewBitmap() {
        return bitmap;
    }

    public float[] getPositionInfo() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /**
     * The nine values replace the matrix as they are, without coverFrame, so they are meant to
     * come from getPositionInfo.
     */
    public void applyPositionInfo(float[] positionInfo) {
        matrix.setValues(positionInfo);
        invalidate();
    }
}
