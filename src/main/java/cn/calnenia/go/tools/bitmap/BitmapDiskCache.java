/*
 * Keeps downloaded image bytes and bitmaps as files in the app's external cache directory, falling
 * back to the internal one, each file named by CommonUtils.Md5Util.md5 of its URL. saveStream
 * buffers a whole stream in memory, writes it to disk and returns a fresh stream over the same
 * bytes. saveBitmap writes a JPEG, and loadBitmap decodes a file back into a
 * CountedBitmapDrawable. IO failures are swallowed: loading yields null and saving only logs.
 */
package cn.calnenia.go.tools.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.calnenia.go.tools.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapDiskCache {
    private File cacheDir;
    private Context context;

    public BitmapDiskCache(Context context) {
        cacheDir = context.getExternalCacheDir();
        if(cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        // Neither directory was available, so the cache cannot work at all and construction fails.
        if(cacheDir == null) {
           throw new IllegalStateException("存储器错误，缓存初始化失败");
        }
        this.context = context;
    }

    /**
     * Copies in 1024-byte chunks until end of stream, then closes both streams even when a read or
     * write throws, so neither stream can be used afterwards.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int size;
        try {
            while((size = input.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
        } finally {
            input.close();
            output.close();
        }
    }

    public CountedBitmapDrawable loadBitmap(String url) {
        CountedBitmapDrawable result = null;
        // Uses the same name derivation as the save methods, so a URL always maps to the same
        // file.
        File cacheFile = new File(cacheDir, CommonUtils.Md5Util.md5(url));
        try (FileInputStream in = new FileInputStream(cacheFile)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha, halving the bitmap's
            // memory.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            result = new CountedBitmapDrawable(url, context, BitmapFactory.decodeStream(in, null, options));
        } catch (IOException e) {
            // A missing file surfaces here as FileNotFoundException, so a cache miss returns null.
            result = null;
        }
        return result;
    }

    /**
     * Reads the source fully first so the bytes can be written to disk and still be returned for
     * decoding. It returns null only when reading the source fails; a failed disk write still
     * returns the bytes.
     */
    public InputStream saveStream(String url, InputStream in) {
        File cacheFile = new File(cacheDir, CommonUtils.Md5Util.md5(url));
        // Recreates the directory in case it was removed after construction.
        cacheDir.mkdirs();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream result = null;
        try {
            copyStream(in, out);
        } catch (IOException e) {
            return result;
        }

        byte[] bytes = out.toByteArray();

        try {
            FileOutputStream fos = new FileOutputStream(cacheFile);
            copyStream(new ByteArrayInputStream(bytes), fos);

            result = new ByteArrayInputStream(bytes);
        } catch(Exception e) {
            Log.d("BitmapDiskCache", "写入文件失败" + url);
            e.printStackTrace();
            result = new ByteArrayInputStream(bytes);
        }

        return result;
    }

    public void saveBitmap(String url, Bitmap bitmap) {
        File cacheFile = new File(cacheDir, CommonUtils.Md5Util.md5(url));
        cacheDir.mkdirs();
        try {
            FileOutputStream fos = new FileOutputStream(cacheFile);
            // Quality 100 keeps the most detail JPEG allows, but any transparency is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
