package com.rallarel.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The image helpers of the editor. Each returns a new bitmap and leaves its source as it is.
 */
public class ImageUtils {

    /** Flips top to bottom. */
    public static final int FLIP_VERTICAL = 1;
    /** Flips left to right, a mirror image. */
    public static final int FLIP_HORIZONTAL = 2;

    /** Scales to exactly width x height, whatever the source's aspect. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return scale(bitmap, width, height);
    }

    /** PNG bytes of the bitmap. */
    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Writes the bitmap as a PNG to the app's private file name, which other apps may read. */
    @SuppressLint("WorldReadableFiles")
    public static void writePng(Context context, String name, Bitmap bitmap) throws IOException {
        FileOutputStream out = context.openFileOutput(name, Context.MODE_WORLD_READABLE);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /** The bitmap that the bytes hold, or null for no bytes. */
    public static Bitmap toBitmap(byte[] bytes) {
        if (bytes == null)
            return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Draws the view, as it is laid out, into a new bitmap: for when its drawing cache is null. */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Turns the bitmap clockwise by degrees. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** mode FLIP_VERTICAL (1) flips top to bottom, FLIP_HORIZONTAL (2) left to right. */
    public static Bitmap flip(Bitmap bitmap, int mode) {
        Matrix matrix = new Matrix();
        if (mode == FLIP_VERTICAL)
            matrix.preScale(1, -1);
        else
            matrix.preScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A blurred copy: the source is shrunk by scale (1 keeps its size), box-blurred with the given
     * radius across and then down, and brought back to the source's size.
     */
    public static Bitmap blur(Bitmap bitmap, float scale, int radius) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap small = scale(bitmap, width, height);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        boxBlur(pixels, pass, width, height, radius, 1, width);
        boxBlur(pass, pixels, height, width, radius, width, 1);
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return scale(blurred, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * One box-blur pass over lines of length pixels each: step is the distance between two
     * neighbours on a line, lineStep the distance between two lines. Each channel of a pixel
     * becomes the mean over the window of radius around it, clipped at the ends of its line.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            long[] sum = new long[4];
            int count = 0;
            for (int i = 0; i <= Math.min(radius, length - 1); i++) {
                add(sum, in[start + i * step], 1);
                count++;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) (sum[0] / count) << 24 | (int) (sum[1] / count) << 16
                        | (int) (sum[2] / count) << 8 | (int) (sum[3] / count);
                int leaving = i - radius;
                int entering = i + radius + 1;
                if (leaving >= 0) {
                    add(sum, in[start + leaving * step], -1);
                    count--;
                }
                if (entering < length) {
                    add(sum, in[start + entering * step], 1);
                    count++;
                }
            }
        }
    }

    private static void add(long[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * ((pixel >> 16) & 0xff);
        sum[2] += sign * ((pixel >> 8) & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }
}
