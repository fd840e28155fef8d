package com.k12.teacher.utils.PTTools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Picture files: their kind, shrinking for upload, saving, and round avatars. */
public class ImageUtils {
    /** 1 for a GIF (left as it is), 0 for other pictures, -1 when the file can't be read. */
    public static int getImageStyle(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outMimeType == null) {
            return path != null && path.toLowerCase().endsWith(".gif") ? 1 : -1;
        }
        return "image/gif".equals(o.outMimeType) ? 1 : 0;
    }

    /** The picture scaled down to about reqW x reqH, then as JPEG of at most maxKb kilobytes. */
    public static Bitmap comp(String path, int reqW, int reqH, int maxKb) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (o.outWidth / (sample * 2) >= reqW && o.outHeight / (sample * 2) >= reqH) {
            sample *= 2;
        }
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap bm = BitmapFactory.decodeFile(path, o);
        if (bm == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024 > maxKb && quality > 10) {
            out.reset();
            quality -= 10;
            bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        Bitmap small = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
        return small != null ? small : bm;
    }

    public static boolean writeImageToFile(Bitmap bm, String path, Bitmap.CompressFormat format) {
        File f = new File(path);
        f.getParentFile().mkdirs();
        OutputStream os = null;
        try {
            os = new FileOutputStream(f);
            return bm.compress(format, 90, os);
        } catch (IOException e) {
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // the picture is written or it is not
                }
            }
        }
    }

    /** The middle square of the picture cut to a circle. */
    public static Bitmap getCircleCornerBitmap(Bitmap src) {
        if (src == null) {
            return null;
        }
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        c.drawCircle(size / 2f, size / 2f, size / 2f, p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (src.getWidth() - size) / 2;
        int top = (src.getHeight() - size) / 2;
        c.drawBitmap(src, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), p);
        return out;
    }
}
