/*
 * Walks a view's ancestors to find any RecyclerView, and recycles a Recyclable view on detach only
 * when it is not inside one, leaving those views to their adapter.
 */
package cn.calnenia.go.tools.bitmap;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

public class RecyclerUtils {
    public static void recycleIfDetached(Recyclable view, boolean inRecyclerView) {
        if(!inRecyclerView) {
            view.recycle();
        }
    }

    public static boolean isInRecyclerView(View view) {
        for(ViewParent parent = view.getParent(); parent != null && parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof RecyclerView) {
                return true;
            }
        }
        return false;
    }
}
