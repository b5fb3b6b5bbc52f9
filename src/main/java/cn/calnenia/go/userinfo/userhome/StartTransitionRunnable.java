/*
 * Starts a TransitionDrawable's transition when run, so a caller can post it to execute later.
 */
package cn.calnenia.go.userinfo.userhome;

import android.graphics.drawable.TransitionDrawable;

class StartTransitionRunnable implements Runnable {
    final PaletteColorListener outer;
    final TransitionDrawable drawable;

    StartTransitionRunnable(PaletteColorListener outer, TransitionDrawable drawable) {
        this.outer = outer;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        // Duration is in milliseconds.
        drawable.startTransition(300);
    }
}
