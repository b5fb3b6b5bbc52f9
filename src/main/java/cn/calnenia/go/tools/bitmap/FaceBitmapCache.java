/*
 * Two-level cache of URL-keyed CountedBitmapDrawables that can also crop images around a face. get
 * searches the memory LRU, then live registered drawables, then the disk cache, and puts any hit
 * into memory while marking it cached. load decodes a freshly downloaded stream. For URLs with an
 * @face_W_H suffix, it finds a face on a downscaled copy, crops the original to W by H around it,
 * and saves the crop to disk under the full URL; that result is not put into the memory cache.
 * Other URLs have their raw bytes saved and the decoded drawable put into memory.
 */
package cn.calnenia.go.tools.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.SystemClock;
import android.util.LruCache;

import com.d.a.mapping.Logger;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceBitmapCache {
    private final BitmapDiskCache diskCache;
    /**
     * The limit is in bytes, because MemoryLruCache sizes entries by bitmap byte count. For
     * example, a 256 MB heap gives a 32 MB cache.
     */
    private final LruCache memoryCache = new MemoryLruCache(this, (int)(Runtime.getRuntime().maxMemory() / 8));
    private final Context context;

    public FaceBitmapCache(Context context) {
        diskCache = new BitmapDiskCache(context);
        this.context = context;
    }

    private float ratio(int a, int b) {
        return (float)a / b;
    }

    /**
     * Parse the url so that if the url contains the corresponding information, the image will
     * be cropped when loading.
     * The format is url@face_desired_width_desired_height
     */
    public static FaceUrl parseFaceUrl(String url) {
        Pattern pattern = Pattern.compile("^(http://.*)@face_(.*)_(.*)$");
        Matcher m = pattern.matcher(url);
        FaceUrl faceUrl = new FaceUrl();
        if(m.find()) {
            try {
                // Group 3 is the height and group 2 the width.
                faceUrl.setHeight(Integer.valueOf(m.group(3)));
                faceUrl.setWidth(Integer.parseInt(m.group(2)));
                faceUrl.setFace(true);
                faceUrl.setUrl(m.group(1));
                return faceUrl;
            } catch (Exception e) {
            }
        }
        faceUrl.setUrl(url);
        faceUrl.setFace(false);
        return faceUrl;
    }

    /**
     * Returns the start and end along one axis of a window of desiredFaceLength that stays inside
     * the image and is centred on facePosition where possible. For length 1000 and desired 400:
     * face at 100 gives [0,400], face at 900 gives [600,1000], and face at 500 gives [300,700]. An
     * odd desired length loses one pixel in the centred case.
     */
    private int[] computeRegion(int length, int desiredFaceLength, int facePosition) {
        if(length <= desiredFaceLength) {
            return new int[] { 0, length };
        } else if(desiredFaceLength >= facePosition * 2) {
            return new int[] { 0, desiredFaceLength };
        } else if(desiredFaceLength >= (length - facePosition) * 2) {
            return new int[] { length - desiredFaceLength, length };
        } else {
            return new int[] { facePosition - desiredFaceLength / 2, facePosition + desiredFaceLength / 2 };
        }
    }

    public CountedBitmapDrawable load(String url, InputStream remoteStream) {
        Logger.logObject(this, url);
        FaceUrl faceUrl = parseFaceUrl(url);
        CountedBitmapDrawable result = null;
        if(faceUrl.isFace) {
            // The raw bytes go to disk under the stripped URL, and the crop is later saved under
            // the full URL, so both files exist.
            InputStream in = diskCache.saveStream(faceUrl.getUrl(), remoteStream);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Android's FaceDetector works only on RGB_565 bitmaps, and the detection copy
            // inherits this config.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap original = BitmapFactory.decodeStream(in, null, options);
            if(original == null) {
                return null;
            }

            long startTime = SystemClock.uptimeMillis();

            PointF point = new PointF();
            int originalWidth = original.getWidth();
            int originalHeight = original.getHeight();
            float idealMemory = 1024*1024;
            // Byte count grows with area, so the square root gives a per-side factor that makes
            // the copy about 1 MiB. For example, 2000×1500 at 2 bytes per pixel is 6,000,000
            // bytes, so scale ≈ 0.418 gives about 836×627. Images under 1 MiB get scale > 1 and
            // are enlarged.
            float scale = (float) Math.sqrt(idealMemory / original.getByteCount());
            Logger.logObject(this, "scale="+scale);
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(scale, scale);
            Bitmap forDetect = Bitmap.createBitmap(original, 0, 0, originalWidth, originalHeight, scaleMatrix, true);

            Logger.logObject(this, "compress bitmap to " + forDetect.getByteCount());
            // Only one face is searched for, so faces[0] is either the first face found or null.
            FaceDetector detector = new FaceDetector(forDetect.getWidth(), forDetect.getHeight(), 1);
            FaceDetector.Face[] faces = new FaceDetector.Face[1];
            detector.findFaces(forDetect, faces);

            Logger.logObject(this, "识别耗时" + (SystemClock.uptimeMillis() - startTime) + "ms");

            if(faces[0] == null) {
                Logger.logObject(this, "未找到人脸");
                // With no face detected, cropping centres on the image.
                point.set(originalWidth/2, originalHeight/2);
            } else {
                Logger.logObject(this, "找到人脸" + faceUrl.getUrl() + "置信度" + faces[0].confidence());
                faces[0].getMidPoint(point);
                // the detection copy is scaled: back to the original's coordinates
                point.set(point.x / scale, point.y / scale);

                // Fall back to the center when the face lies too high or too low
                if(point.y/originalHeight > 0.6f || point.y/originalHeight < 0.08f) {
                    point.set(originalWidth /2, originalHeight/2);
                }

                Logger.logObject(this, "位置" + (point.x / originalWidth) + "_" + (point.y / originalHeight));
            }

            // The detection copy is no longer needed; cropping uses the full-size original.
            forDetect.recycle();

            int desiredWidth = faceUrl.getWidth();
            int desiredHeight = faceUrl.getHeight();
            // The desired sizes are applied in original pixel coordinates, not in the scaled
            // detection copy's.
            int[] xRegion = computeRegion(originalWidth, desiredWidth, (int)point.x);
            int[] yRegion = computeRegion(originalHeight, desiredHeight, (int)point.y);
            Logger.logObject(this, "region" + ratio(xRegion[0], originalWidth) + "_" + ratio(xRegion[1], originalWidth));
            Logger.logObject(this, "region" + ratio(yRegion[0], originalHeight) + "_" + ratio(yRegion[1], originalHeight));

            // createBitmap may return the same object when the region covers the whole bitmap,
            // hence the identity check before recycling the original.
            Bitmap faceBitmap = Bitmap.createBitmap(original, xRegion[0], yRegion[0], xRegion[1] - xRegion[0], yRegion[1] - yRegion[0]);
            if(original != faceBitmap) {
                original.recycle();
            }

            // Saved under the full URL, so a later get finds the cropped version on disk.
            diskCache.saveBitmap(url, faceBitmap);
            result = new CountedBitmapDrawable(url, context, faceBitmap);
        } else {
            InputStream in = diskCache.saveStream(url, remoteStream);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if(bitmap != null) {
                result = new CountedBitmapDrawable(url, context, bitmap);
                // Cache it with memory.
                memoryCache.put(url, result);
                // Each put into memory is matched by one setCached(true), which MemoryLruCache
                // undoes when the entry leaves.
                result.setCached(true);
            }
        }
        return result;
    }

    /**
     * Get the cached bitmap drawable
     */
    public CountedBitmapDrawable get(String url) {
        // Try memory cache.
        CountedBitmapDrawable result = (CountedBitmapDrawable) memoryCache.get(url);
        if(result == null) {
            // Try live instances, then the disk cache
            result = CountedBitmapDrawable.findCached(url);
            if (result != null) {
                memoryCache.put(url, result);
                // The count is raised for every put, including drawables found through the live
                // registry, keeping it balanced with removals.
                result.setCached(true);
            } else {
                result = diskCache.loadBitmap(url);
                if (result != null) {
                    memoryCache.put(url, result);
                    result.setCached(true);
                }
            }
        }
        return result;
    }

    /**
     * Parsed form of a URL; width and height stay 0 when isFace is false.
     */
    public static class FaceUrl {
        private String url;
        private boolean isFace;
        private int width;
        private int height;

        public void setWidth(int width) {
            this.width = width;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setFace(boolean isFace) {
            this.isFace = isFace;
        }

        public boolean isFace() {
            return isFace;
        }

        public String getUrl() {
            return url;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            return "FaceUrl{" +
                    "url='" + url + '\'' +
                    ", isFace=" + isFace +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }
}
