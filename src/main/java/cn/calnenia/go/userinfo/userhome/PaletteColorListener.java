/*
 * Receives the palette extracted from the header picture and recolours the screen with it.
 */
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
        Palette.Swatch ts = palette.getVibrantSwatch();
        // The vibrant swatch tints both the collapsed toolbar scrim and the tab strip; without
        // one, both keep their colours.
        if (ts != null) {
            activity.toolbarLayout.setContentScrimColor(ts.getRgb());
            activity.tabLayout.setBackgroundColor(ts.getRgb());
        }
        Palette.Swatch bs = palette.getMutedSwatch();
        // Skips the fade when there is no muted swatch or when it equals the current background
        // colour.
        if (bs != null && activity.currentColor != bs.getRgb()) {
            TransitionDrawable td = CommonUtils.createTransitionDrawable(activity.currentColor, bs.getRgb());
            // Recorded before the fade starts, so the next palette fades from this colour.
            activity.currentColor = bs.getRgb();
            activity.getWindow().setBackgroundDrawable(td);
            activity.getWindow().getDecorView().post(new StartTransitionRunnable(this, td));
        }

    }
}
