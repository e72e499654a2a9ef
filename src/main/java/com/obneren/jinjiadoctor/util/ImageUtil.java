/*
 * Turns server image paths into absolute URLs for Glide, compresses local image files into JPEG
 * bytes under a size limit, and tags an Intent with an image path. setPicture and setAvater both
 * go through checkPictureUrl, so a relative server path is resolved before loading.
 */
package com.obneren.jinjiadoctor.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obneren.jinjiadoctor.api.Api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;

/**
 * 图片加载工具
 */
public class ImageUtil {

    /**
     * 服务器返回的图片地址多为相对路径（如 ../images/a.jpg），按接口地址补全
     */
    public static String checkPictureUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // Standard URI resolution against Api.BASE_URL: with a base path of /a/b/,
        // "../images/a.jpg" becomes /a/images/a.jpg. URI.create throws IllegalArgumentException
        // for characters a URI cannot hold, such as an unescaped space.
        return URI.create(Api.BASE_URL).resolve(url).toString();
    }

    public static void setPicture(ImageView view, String url) {
        Glide.with(view.getContext())
                .load(checkPictureUrl(url))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    public static void setAvater(ImageView view, String url) {
        setPicture(view, url);
    }

    /**
     * 读取图片文件并压缩成 JPEG，大小不超过 maxKb（先降质量，仍过大再缩小尺寸）
     *
     * @return JPEG 数据，文件无法解码时为 null
     */
    public static byte[] getCompressBitmapByte(String filePath, int maxKb) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. For an
        // undecodable file they are left negative, so the loop below does nothing and the full
        // decode returns null.
        BitmapFactory.decodeFile(filePath, options);
        // 过大的图片先按 2 的倍数缩小再解码，长边不超过 2048
        int sampleSize = 1;
        // For a long side of 5000 pixels the loop goes 1, 2, 4: 5000/2 is still over 2048, while
        // 5000/4 is 1250.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > 2048) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }
        // A maxKb of 0 or less is treated as 1 KB.
        long maxBytes = Math.max(1, maxKb) * 1024L;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes) {
            // Each pass resets the stream and compresses again, so out holds only the latest
            // attempt.
            out.reset();
            // Quality steps down 100, 90, and so on to 10; only after that does the bitmap shrink
            // to 4/5 of its width and height on each pass.
            if (quality > 10) {
                quality -= 10;
            } else {
                int width = Math.max(1, bitmap.getWidth() * 4 / 5);
                int height = Math.max(1, bitmap.getHeight() * 4 / 5);
                // When the bitmap is too small to shrink any further, the last quality-10 result
                // is kept and returned, even if it is still over the limit.
                if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    break;
                }
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                // The old bitmap is recycled once its scaled copy exists, so only one bitmap is
                // held at a time.
                bitmap.recycle();
                bitmap = scaled;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * 把图片路径放进 intent：extra "path" 为路径，"isNull" 表示文件不存在或为空
     */
    public static Intent setImage(String path, Intent intent) {
        // isNull is true for an empty path, a missing file, a directory or a zero-length file; the
        // path extra is set in every case.
        boolean isNull = TextUtils.isEmpty(path) || !new File(path).isFile() || new File(path).length() == 0;
        intent.putExtra("path", path);
        intent.putExtra("isNull", isNull);
        return intent;
    }
}
