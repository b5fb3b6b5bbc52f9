package cn.calnenia.go.tools.bitmap;

/**
 * An object that releases what it holds when it is recycled.
 */
public interface Recyclable {
    /**
     * BitmapRecycleAdapter calls this on each holder field of this type.
     */
    public void recycle();
}
