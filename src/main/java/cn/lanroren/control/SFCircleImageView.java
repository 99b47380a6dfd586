/*
 * Draws the view's drawable clipped to a circle in the middle of the padded area, scaled so the
 * picture's shorter side spans the circle and centred on it, much as centre-crop would do. onDraw
 * gets a bitmap from toBitmap and falls back to plain ImageView drawing when there is none. It
 * then fills the circle with a bitmap shader whose matrix holds that scale and offset. The paint
 * and the matrix are reused from one draw to the next.
 */
package cn.lanroren.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that draws its picture as a circle, scaled to fill it (for avatars). */
public class SFCircleImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public SFCircleImageView(Context context) {
        super(context);
    }

    public SFCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SFCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = toBitmap(getDrawable());
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f;
        float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
        // Scales the shorter bitmap side to the diameter. For a 200x100 padded area, radius is 50;
        // a 400x300 bitmap gets scale 100/300, is drawn about 133x100, and the circle clips the
        // overflow.
        float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        matrix.setScale(scale, scale);
        // Shifts the scaled bitmap so that its centre lands on (cx, cy); in the example above, x
        // moves to cx - 66.7.
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null)
            return null;
        // A BitmapDrawable already has a bitmap, so it is used as it is, with no drawing step.
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size, such as a plain colour, report -1, which cannot
        // size a bitmap; returning null hands them to the normal ImageView drawing.
        if (w <= 0 || h <= 0)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints within its bounds, so they are set to the intrinsic size before it is
        // drawn into the new bitmap.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
