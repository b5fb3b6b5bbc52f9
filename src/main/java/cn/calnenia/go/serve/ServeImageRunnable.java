/*
 * Sets the activity's home picture view to a given image URL when run, so the update can be handed
 * off as a Runnable.
 */
package cn.calnenia.go.serve;

class ServeImageRunnable implements Runnable {
    final ServeActivity activity;
    final String imageUrl;

    ServeImageRunnable(ServeActivity activity, String imageUrl) {
        this.activity = activity;
        this.imageUrl = imageUrl;
    }

    @Override
    public void run() {
        activity.ivHomePicture.setImageUrl(imageUrl);
    }
}
