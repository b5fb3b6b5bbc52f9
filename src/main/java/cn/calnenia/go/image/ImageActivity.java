/*
 * Shows one picture loaded from a URL and tints the screen to match it. injectViews registers
 * PaletteListener, then posts an ImageLoadTask that loads picUrl. Once the image arrives, Palette
 * extracts swatches asynchronously, and onGenerated fades the window background and action bar and
 * sets the status bar color from them.
 */
package cn.calnenia.go.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;

import cn.calnenia.go.R;
import cn.calnenia.go.tools.CommonUtils;
import cn.calnenia.go.tools.activity.BaseActivity;
import cn.calnenia.go.tools.bitmap.NetCacheImageView;
import com.d.a.inject.Extra;
import com.d.a.inject.ViewId;

public class ImageActivity extends BaseActivity {
    @ViewId(R.id.ivPicture)
    NetCacheImageView imageView;
    @Extra
    String picUrl;

    public static Intent createIntent(Context context, String picUrl) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("picUrl", picUrl);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image;
    }

    @Override
    protected void injectViews() {
        super.injectViews();
        imageView.setOnImageLoadListener(new PaletteListener());
        // Posting queues the load on the view, so it runs after the listener is already in place.
        imageView.post(new ImageLoadTask(this));
    }

    private class PaletteListener implements android.support.v7.graphics.Palette.PaletteAsyncListener, NetCacheImageView.OnImageLoadListener {
        @Override
        public void onImageLoaded(BitmapDrawable drawable) {
            // generate(this) works off the calling thread and reports back through onGenerated.
            android.support.v7.graphics.Palette.from(drawable.getBitmap()).generate(this);
        }

        @Override
        public void onGenerated(android.support.v7.graphics.Palette palette) {
            android.support.v7.graphics.Palette.Swatch swatch = palette.getMutedSwatch();

            if (swatch != null) {
                // A missing swatch only skips its own step. Here the window fades from white to
                // the muted color over 300 ms.
                TransitionDrawable drawable = CommonUtils.createTransitionDrawable(Color.WHITE, swatch.getRgb());
                getWindow().setBackgroundDrawable(drawable);
                drawable.startTransition(300);
            }

            swatch = palette.getVibrantSwatch();

            if (swatch != null && getSupportActionBar() != null) {
                // The action bar fades from a fixed start color to the vibrant swatch over 300 ms.
                TransitionDrawable drawable = CommonUtils.createTransitionDrawable(0xff56a6b5, swatch.getRgb());
                getSupportActionBar().setBackgroundDrawable(drawable);
                drawable.startTransition(300);
            }

            swatch = palette.getDarkVibrantSwatch();

            // setStatusBarColor exists only from API 21 (Lollipop), hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && swatch != null)
                getWindow().setStatusBarColor(swatch.getRgb());
        }
    }
}
