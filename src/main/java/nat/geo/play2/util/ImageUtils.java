/*
 * Static image helpers: render a view into a smaller bitmap, read nine-patch padding, build
 * resized image URLs by inserting a "WxH" segment before the extension, scale bitmaps with a
 * matrix, encode bitmaps as Base64 JPEG, and rasterize drawables. requestResizedImage turns
 * dimension resource ids into pixel sizes and passes them to the string overload of
 * GetResizedImageUrl, which does the URL rewriting. The class keeps no state, so the methods can
 * be called in any order.
 */
package nat.geo.play2.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;

import nat.geo.play2.model.FICBaseImage;

public class ImageUtils {

    public static final int DOWN_SAMPLING = 14;
    public static final int BLUR_RADIUS = 10;

    /**
     * Uses the view's full current width as the crop width.
     */
    public static Bitmap drawViewToBitmap(Bitmap dest, View view, int downSampling) {
        return drawViewToBitmap(dest, view, view.getWidth(), downSampling);
    }

    public static Bitmap drawViewToBitmap(Bitmap dest, View view, int cropWidth, int downSampling) {
        float scale = 1f / downSampling;
        int width = cropWidth;
        int height = view.getHeight();
        // Example: with downSampling 14 and a 700x280 view, scale is 1/14 and the bitmap is 50x20.
        int bmpWidth = Math.round(width * scale);
        int bmpHeight = Math.round(height * scale);

        Log.e("width ", bmpWidth + " height " + bmpHeight);
        // Reuses dest only when its size already matches exactly; otherwise a new bitmap is
        // allocated, so callers must keep the returned bitmap rather than the one they passed in.
        if (dest == null ||
                dest.getWidth() != bmpWidth ||
                dest.getHeight() != bmpHeight) {
            dest = Bitmap.createBitmap(bmpWidth, bmpHeight,
                    Bitmap.Config.ARGB_8888);
        }

        Canvas c = new Canvas(dest);
        // Scaling the canvas lets the full-size view draw into the smaller bitmap; anything past
        // cropWidth falls outside the bitmap and is clipped.
        if(downSampling > 1)
            c.scale(scale, scale);
        view.draw(c);
        return dest;
    }

    public static Rect getNinePatchPadding(Context context, int resId) {
        // The cast needs a nine-patch resource; any other drawable type throws ClassCastException.
        NinePatchDrawable np = (NinePatchDrawable) context.getResources().getDrawable(resId);
        Rect npPadding = new Rect();
        np.getPadding(npPadding);
        return npPadding;
    }

    /**
     * Ignores the requested size and returns the image's stored url as it is.
     */
    public static String GetResizedImageUrl(final FICBaseImage image, int widthPX, int heightPX) {
        return image.url;
    }

    public static String GetResizedImageUrl(String imageUrl, int widthPX, int heightPX) {
        // Only absolute http/https URLs with at least one nonzero dimension are rewritten;
        // anything else comes back unchanged. Example: ".../pic.jpg" with 300 and 0 becomes
        // ".../pic.300x.jpg".
        if((imageUrl.contains("http://") || imageUrl.contains("https://")) && (widthPX != 0 || heightPX != 0)){
            int lastIndexPosition = imageUrl.lastIndexOf(".");

            String extension = imageUrl.substring(lastIndexPosition, imageUrl.length());
            String strippedImageUrl = imageUrl.substring(0, lastIndexPosition);
            // Set Width and Height parameters on the URL of the image, if this is a valid size parameter
            StringBuilder stringBuilder = new StringBuilder(strippedImageUrl).append(".");

            // Negative or zero sizes are left out, but the "x" is always added, so width -1 and
            // height 200 give ".x200".
            if (widthPX > 0) {
                stringBuilder = stringBuilder.append(String.valueOf(widthPX));
            }

            stringBuilder = stringBuilder.append("x");

            if (heightPX > 0) {
                stringBuilder = stringBuilder.append(String.valueOf(heightPX));
            }

            imageUrl = stringBuilder.append(extension).toString();
        }

        return imageUrl;
    }

    public static String requestResizedImage(String imageUrl, int resWidth, int resHeight){
        int widthPX = 0;
        int heightPX = 0;

        try{
            // When a lookup fails the size stays 0; if both fail, GetResizedImageUrl returns the
            // URL unchanged.
            widthPX = AppManager.getContext().getResources().getDimensionPixelSize(resWidth);
        }
        catch (Resources.NotFoundException e){
            e.printStackTrace();
        }

        try{
            heightPX = AppManager.getContext().getResources().getDimensionPixelSize(resHeight);
        }
        catch (Resources.NotFoundException e){
            e.printStackTrace();
        }

        return ImageUtils.GetResizedImageUrl(imageUrl, widthPX, heightPX);

    }

    public static Bitmap scaleBitmap(Bitmap original, float finalWidth, float finalHeight, boolean keepAspectRatio) {
        Matrix m = new Matrix();
        // CENTER fits the image inside the target and keeps its aspect ratio, while FILL stretches
        // it. Example: 400x200 to 100x100 gives 100x50 with CENTER and 100x100 with FILL.
        m.setRectToRect(new RectF(0, 0, original.getWidth(), original.getHeight()), new RectF(0, 0, finalWidth, finalHeight),
                keepAspectRatio ? Matrix.ScaleToFit.CENTER :  Matrix.ScaleToFit.FILL);
        // The bitmap is created with the matrix applied, and true turns on filtering for smoother
        // scaling.
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);
    }

    public static String getBase64String(Bitmap source) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 60 drops any alpha channel, and Base64.DEFAULT adds line breaks to the
        // encoded text.
        source.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Returns null for a null drawable or when creating or drawing the bitmap throws, for example
     * with non-positive sizes. As a side effect, the drawable's bounds change.
     */
    public static Bitmap getBitmap(Drawable drawable, int widthPixels, int heightPixels) {
        Bitmap mutableBitmap = null;

        if (drawable == null) {
            return mutableBitmap;
        }

        try{
            Bitmap bitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, widthPixels, heightPixels);
            drawable.draw(canvas);

            return bitmap;
        }
        catch(Exception e){
            return null;
        }


    }


}
