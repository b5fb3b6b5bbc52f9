/*
 * Runnable that loads the activity's picUrl into its imageView when it is taken from the view's
 * queue.
 */
package cn.calnenia.go.image;

class ImageLoadTask implements Runnable {
    final ImageActivity activity;

    ImageLoadTask(ImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.imageView.loadUrl(activity.picUrl);
    }
}
