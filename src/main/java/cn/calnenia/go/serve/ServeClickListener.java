/*
 * Opens the serve detail screen for a fixed key when an item is clicked, building the Intent with
 * ServeActivity.createIntent and starting it from the clicked view's context.
 */
package cn.calnenia.go.serve;

import android.content.Context;
import android.view.View;

class ServeClickListener implements View.OnClickListener
{
    final ServeListAdapter.ServeHolder holder;
    final String serveKey;

    @Override
    public void onClick(View view)
    {
        Context context = view.getContext();
        context.startActivity(ServeActivity.createIntent(serveKey));
    }

    ServeClickListener(ServeListAdapter.ServeHolder holder, String serveKey)
    {
        this.holder = holder;
        this.serveKey = serveKey;
    }
}
