// Stand-in for the Doodle library's DoodleView (cn.hzw.doodle), which no registry serves.
// Java, because its callers both assign pen/shape/color/size as properties and override setPen etc.
// Shows the picture fitted to the view; strokes are kept in picture coordinates, replayed over the
// picture when drawn, and onto a copy of it by save().
package cn.hzw.doodle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleShape;
import cn.hzw.doodle.core.IDoodleTouchDetector;

public class DoodleView extends View implements IDoodle {

    private final Bitmap bitmap;
    private final IDoodleListener listener;
    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    private IDoodleTouchDetector defaultTouchDetector;
    private IDoodlePen pen = DoodlePen.BRUSH;
    private IDoodleShape shape = DoodleShape.HAND_WRITE;
    private IDoodleColor color = new DoodleColor(Color.RED);
    private float size = 20f;
    private boolean drawableOutside = true;
    private boolean editMode;
    private boolean ready;
    private float minScale = 1f, maxScale = 1f;
    private float scale = 1f, offsetX, offsetY;

    public DoodleView(Activity activity, Bitmap bitmap, IDoodleListener listener) {
        this(activity, bitmap, false, listener, null);
    }

    /** optimizeDrawing is accepted for its callers; the stand-in always draws the same way. */
    public DoodleView(Context context, Bitmap bitmap, boolean optimizeDrawing, IDoodleListener listener,
                      IDoodleTouchDetector defaultDetector) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
        this.defaultTouchDetector = defaultDetector;
    }

    public IDoodleTouchDetector getDefaultTouchDetector() { return defaultTouchDetector; }
    public void setDefaultTouchDetector(IDoodleTouchDetector detector) { defaultTouchDetector = detector; }
    public IDoodlePen getPen() { return pen; }
    public void setPen(IDoodlePen pen) { this.pen = pen; }
    public IDoodleShape getShape() { return shape; }
    public void setShape(IDoodleShape shape) { this.shape = shape; }
    public IDoodleColor getColor() { return color; }
    public void setColor(IDoodleColor color) { this.color = color; }
    public float getSize() { return size; }
    public void setSize(float paintSize) { size = paintSize; }
    public boolean isEditMode() { return editMode; }
    /** In edit mode touches select items instead of drawing; the stand-in has no items. */
    public void setEditMode(boolean editMode) { this.editMode = editMode; }
    /** Whether strokes may show beyond the picture's edges on screen; the saved picture never has them. */
    public void setIsDrawableOutside(boolean outside) { drawableOutside = outside; invalidate(); }
    /** The stand-in always fits the picture to the view and has no pinch zoom, so these are only kept. */
    public float getDoodleMinScale() { return minScale; }
    public void setDoodleMinScale(float s) { minScale = s; }
    public float getDoodleMaxScale() { return maxScale; }
    public void setDoodleMaxScale(float s) { maxScale = s; }
    /** The stand-in shows no magnifier. */
    public void enableZoomer(boolean enable) { }

    /** Removes the last stroke; false when there is none. */
    public boolean undo() {
        if (strokes.isEmpty()) return false;
        strokes.remove(strokes.size() - 1);
        invalidate();
        return true;
    }

    public void clear() {
        strokes.clear();
        invalidate();
    }

    @Override
    public void save() {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        for (Stroke s : strokes) s.draw(canvas);
        listener.onSaved(this, out, null);
    }

    // view coordinates -> picture coordinates
    public float toX(float x) { return (x - offsetX) / scale; }
    public float toY(float y) { return (y - offsetY) / scale; }

    public void beginStroke(float x, float y) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(size);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        boolean fill = shape == DoodleShape.FILL_CIRCLE || shape == DoodleShape.FILL_RECT;
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        if (pen == DoodlePen.ERASER) {
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else if (pen == DoodlePen.MOSAIC) {
            int cell = Math.max(8, (int) size);
            Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / cell),
                    Math.max(1, bitmap.getHeight() / cell), false);
            Bitmap blocks = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), false);
            paint.setShader(new BitmapShader(blocks, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            paint.setColor(color.getColor());
        }
        current = new Stroke(shape, paint, x, y);
        strokes.add(current);
        invalidate();
    }

    public void moveStroke(float x, float y) {
        if (current == null) return;
        current.path.lineTo(x, y);
        current.ex = x;
        current.ey = y;
        invalidate();
    }

    public void endStroke() {
        current = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        offsetX = (w - bitmap.getWidth() * scale) / 2;
        offsetY = (h - bitmap.getHeight() * scale) / 2;
        if (!ready) {
            ready = true;
            listener.onReady(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        if (!drawableOutside) canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, 0, 0, null);
        for (Stroke s : strokes) s.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return defaultTouchDetector != null && defaultTouchDetector.onTouchEvent(event);
    }

    private static final class Stroke {
        final IDoodleShape shape;
        final Paint paint;
        final Path path = new Path();
        final float sx, sy;
        float ex, ey;

        Stroke(IDoodleShape shape, Paint paint, float x, float y) {
            this.shape = shape;
            this.paint = paint;
            sx = ex = x;
            sy = ey = y;
            path.moveTo(x, y);
            path.lineTo(x, y);
        }

        void draw(Canvas c) {
            if (shape == DoodleShape.LINE || shape == DoodleShape.ARROW) {
                c.drawLine(sx, sy, ex, ey, paint);
                if (shape == DoodleShape.ARROW) {
                    double angle = Math.atan2(ey - sy, ex - sx);
                    float head = paint.getStrokeWidth() * 3;
                    for (double side : new double[]{angle + Math.PI * 5 / 6, angle - Math.PI * 5 / 6}) {
                        c.drawLine(ex, ey, ex + head * (float) Math.cos(side), ey + head * (float) Math.sin(side), paint);
                    }
                }
            } else if (shape == DoodleShape.HOLLOW_CIRCLE || shape == DoodleShape.FILL_CIRCLE) {
                c.drawCircle(sx, sy, (float) Math.hypot(ex - sx, ey - sy), paint);
            } else if (shape == DoodleShape.HOLLOW_RECT || shape == DoodleShape.FILL_RECT) {
                c.drawRect(Math.min(sx, ex), Math.min(sy, ey), Math.max(sx, ex), Math.max(sy, ey), paint);
            } else {
                c.drawPath(path, paint);
            }
        }
    }
}
