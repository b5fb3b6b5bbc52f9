/*
 * ImageView that shows an image fetched by URL through BitmapLoader. loadUrl records the URL,
 * subscribes to the loader and starts a load. update is called for every completed load: it
 * ignores other URLs, sets the drawable, unsubscribes and informs an optional listener. With
 * keepRatio, each image's height-to-width ratio is stored in a static LRU shared by all instances,
 * so onMeasure can size the height from the width when that URL is shown again, before the image
 * arrives. With circle, it draws a circle filled by a BitmapShader over the current bitmap.
 */
package cn.calnenia.go.tools.bitmap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import cn.calnenia.go.R;
import cn.calnenia.go.tools.CommonUtils;

import java.util.Observable;
import java.util.Observer;

public class NetCacheImageView extends ImageView implements Observer {
    private boolean circle;
    private Paint paint;
    private int height;
    private int width;
    private boolean keepRatio;
    // key -> ratio
    private static final LruCache ratioCache = new LruCache(100);
    private String url;
    private OnImageLoadListener listener;

    public NetCacheImageView(Context context) {
        super(context);
        initAttrs(null, 0);
    }

    public NetCacheImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs, 0);
    }

    public NetCacheImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs, defStyle);
    }

    private void initAttrs(AttributeSet attrs, int defStyle) {
        // attrs is null from the one-argument constructor, so all values come from the defaults
        // given here.
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.NetCacheImageView, defStyle, 0);
        circle = a.getBoolean(R.styleable.NetCacheImageView_circle, false);
        keepRatio = a.getBoolean(R.styleable.NetCacheImageView_keepRatio, false);
        height = a.getDimensionPixelSize(R.styleable.NetCacheImageView_imageHeight, getResources().getDimensionPixelSize(R.dimen.home_picture_height_default));
        width = a.getDimensionPixelSize(R.styleable.NetCacheImageView_imageWidth, getResources().getDimensionPixelSize(R.dimen.home_picture_width_default));
        a.recycle();

        // paint exists only when circle is true, and it is used only under that same condition.
        if(circle) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
        }
    }

    public void loadUrl(String url) {
        this.url = url;
        // Observable.addObserver skips an observer already registered, so repeated calls do not
        // duplicate notifications.
        BitmapLoader.getInstance().addObserver(this);
        BitmapLoader.getInstance().load(url);
        if(keepRatio && url != null && ratioCache.get(url) != null) {
            // A ratio is already known for this URL, so re-measuring lets the height adjust at
            // once.
            requestLayout();
        }
    }

    public void setImageUrl(String url) {
        // The configured imageWidth and imageHeight are passed so the URL requests an image of the
        // view's size.
        loadUrl(CommonUtils.buildImageUrl(url, width, height));
    }

    @Override public int getMaxHeight() {
        // getMaxHeight exists only from API 16; older versions apply no cap.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? super.getMaxHeight() : Integer.MAX_VALUE;
    }

    public String getUrl() {
        return url;
    }

    @Override protected void onDraw(Canvas canvas) {
        if(circle) {
            // The radius is half the smaller side. For example, a 200×120 view gives centre
            // (100,60) and radius 60.
            int cx = getWidth() / 2, cy = getHeight() / 2;
            int radius = Math.min(cx, cy);
            canvas.drawCircle(cx, cy, radius, paint);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(url != null) {
            Float ratio = (Float) ratioCache.get(url);
            if(keepRatio && ratio != null) {
                int desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                // Height follows width minus horizontal padding times the ratio, plus vertical
                // padding. For example, width 720, no padding and ratio 0.75 gives 540, then
                // capped by getMaxHeight.
                int desiredHeight = (int)((desiredWidth - getPaddingLeft() - getPaddingRight())
                        * ratio) + getPaddingTop() + getPaddingBottom();
                desiredHeight = Math.min(desiredHeight, getMaxHeight());
                setMeasuredDimension(desiredWidth, desiredHeight);
                return;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if(circle && drawable instanceof BitmapDrawable) {
            BitmapShader shader = new BitmapShader(((BitmapDrawable)drawable).getBitmap(),
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
        }
    }

    public void setOnImageLoadListener(OnImageLoadListener listener) {
        this.listener = listener;
    }

    @Override public void update(Observable observable, Object data) {
        if(data instanceof BitmapLoader.LoadResult) {
            BitmapLoader.LoadResult result = (BitmapLoader.LoadResult) data;
            // The loader broadcasts every completed load to all observers, so results for other
            // URLs are ignored here.
            if(result.getUrl().equals(url)) {
                BitmapDrawable drawable = result.getDrawable();

                if(keepRatio) {
                    Bitmap bitmap = drawable.getBitmap();
                    // Stores height divided by width; a 600×400 bitmap gives about 0.667.
                    ratioCache.put(url, (float)(bitmap.getHeight()) / bitmap.getWidth());
                }

                setImageDrawable(drawable);
                // Unsubscribes after the first match, so later completions for the same URL do not
                // reset this view.
                BitmapLoader.getInstance().deleteObserver(this);

                if(listener != null && drawable != null) {
                    listener.onImageLoaded(drawable);
                }
            }
        }
    }

    public interface OnImageLoadListener {
        public void onImageLoaded(BitmapDrawable drawable);
    }
}
