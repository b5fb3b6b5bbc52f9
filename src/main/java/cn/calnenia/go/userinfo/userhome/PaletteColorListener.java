package cn.calnenia.go.userinfo.userhome;

import android.graphics.drawable.TransitionDrawable;
import android.support.v7.graphics.Palette;

import cn.calnenia.go.tools.CommonUtils;

class PaletteColorListener implements Palette.PaletteAsyncListener {
    final UserHomeActivity activity;

    PaletteColorListener(UserHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGenerated(Palette palette) {
        Palette.Swatch ts = palette.a();
        if (ts != null) {
            activity.toolbarLayout.setContentScrimColor(ts.a());
            activity.tabLayout.setBackgroundColor(ts.a());
        }
        Palette.Swatch bs = palette.b();
        if (bs != null && activity.currentColor != bs.a()) {
            TransitionDrawable td = CommonUtils.createTransitionDrawable(activity.currentColor, bs.a());
            activity.currentColor = bs.a();
            activity.getWindow().setBackgroundDrawable(td);
            activity.getWindow().getDecorView().post(new StartTransitionRunnable(this, td));
        }

    }
}
