package cn.calnenia.go.serve;

/**
 * Sets the home picture URL only when this runnable is run.
 */
class ServeImageRunnable implements Runnable {
    final ServeActivity activity;
    final String imageUrl;

    ServeImageRunnable(ServeActivity serveactivity, String s) {
        activity = serveactivity;
        imageUrl = s;
    }

    @Override
    public void run() {
        activity.ivHomePicture.setImageUrl(imageUrl);
    }
}
