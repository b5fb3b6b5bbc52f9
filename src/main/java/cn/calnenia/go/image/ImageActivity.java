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
    @ViewId(id = R.id.ivPicture)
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
        imageView.post(new ImageLoadTask(this));
    }

    private class PaletteListener implements android.support.v7.c.d.d_2, NetCacheImageView.OnImageLoadListener {
        @Override
        public void onImageLoaded(BitmapDrawable drawable) {
            android.support.v7.c.d.a(drawable.getBitmap()).a(this);
        }

        @Override
        public void a(android.support.v7.c.d palette) {
            android.support.v7.c.d.e swatch = palette.b();

            if (swatch != null) {
                TransitionDrawable drawable = CommonUtils.createTransitionDrawable(Color.WHITE, swatch.a());
                getWindow().setBackgroundDrawable(drawable);
                drawable.startTransition(300);
            }

            swatch = palette.a();

            if (swatch != null && b() != null) {
                TransitionDrawable drawable = CommonUtils.createTransitionDrawable(0xff56a6b5, swatch.a());
                b().a(drawable);
                drawable.startTransition(300);
            }

            swatch = palette.c();

            if (Build.VERSION.SDK_INT >= 21 && swatch != null)
                getWindow().setStatusBarColor(swatch.a());
        }
    }
}
