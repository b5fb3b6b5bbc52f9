package cn.calnenia.go.serve;

import android.content.Context;
import android.view.View;

/**
 * Opens the serve whose id was captured when this listener was made.
 */
class ServeClickListener implements View.OnClickListener
{
    final ServeListAdapter.ServeHolder holder;
    final String serveId;

    @Override
    public void onClick(View view)
    {
        // Uses the clicked view's context, so no activity reference is kept here.
        Context context = view.getContext();
        context.startActivity(ServeActivity.createIntent(serveId));
    }

    ServeClickListener(ServeListAdapter.ServeHolder serveholder, String s)
    {
        holder = serveholder;
        serveId = s;
    }
}
