/*
 * Queued task that collapses the user home activity's app bar, with animation, when the UI thread
 * gets to it.
 */
package cn.calnenia.go.userinfo.userhome;

class CollapseAppBarRunnable implements Runnable {
    final UserHomeActivity activity;

    CollapseAppBarRunnable(UserHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.appBarLayout.setExpanded(false, true);
    }
}
