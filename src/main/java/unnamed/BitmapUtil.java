/*
 * Static bitmap helpers with no shared state. Only save and decodeResource reach outside their
 * arguments, to the file system and the app's resources. The methods that build a new bitmap draw
 * into it or copy from the source, so the source bitmap is never changed. drawableToBitmap can
 * return a bitmap the drawable still uses.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.frame.application.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {
    public static Bitmap scale(Bitmap src, float sx, float sy) {
        Matrix matrix = new Matrix();
        // A factor of 0.5 for both sx and sy turns a 200x100 source into a 100x50 result;
        // filter=true smooths the resampling.
        matrix.postScale(sx, sy);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public static Bitmap crop(Bitmap src, int x, int y, int w, int h) {
        // The rectangle must lie inside src, meaning x+w and y+h cannot exceed its width and
        // height; otherwise createBitmap throws IllegalArgumentException.
        return Bitmap.createBitmap(src, x, y, w, h);
    }

    /** Corners outside the rounded rectangle are transparent. */
    public static Bitmap toRoundCorner(Bitmap src, float radius) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // radius is in pixels. For a square bitmap, a radius of half its side gives a circle.
        new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return out;
    }

    public static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format) throws IOException {
        File file = new File(path);
        // Any missing folders on the path are created first; the path must include a parent
        // folder.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest; PNG ignores the quality value.
            bitmap.compress(format, 100, out);
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap, not a copy, so changes to it show in the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables are drawn at their intrinsic size. A drawable without one, such as a
        // ColorDrawable that reports -1, makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole canvas, so the drawable fills the new bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap decodeResource(int resId) {
        return BitmapFactory.decodeResource(App.getInstance().getResources(), resId);
    }
}
