/*
 * Collects a star rating and a text comment for one order and submits them to the service. The
 * order key, comment type, host user id and serve title arrive as intent extras from
 * OrderActivity, and the title and host header are shown in onPostCreate. Choosing the submit menu
 * action copies the inputs into score and content, then SubmitCommentTask sends them in the
 * background. On success the screen returns RESULT_OK and closes, so the caller reloads the order.
 */
package cn.calnenia.go.order;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.calnenia.go.R;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.TypedTask;
import cn.calnenia.go.tools.activity.BaseActivity;
import cn.calnenia.go.tools.cache.InfoObserverView;
import cn.calnenia.go.userinfo.userhome.UserHomeActivity;
import com.d.a.inject.Extra;
import com.d.a.inject.ViewId;
import com.d.a.net.HttpClient;

public class OrderCommentActivity extends BaseActivity {
    @Extra
    private String orderKey;

    /**
     * Either "visitor" or "guider" as set by OrderActivity; passed to the service unchanged.
     */
    @Extra
    private String commentType;

    @Extra
    private String yUserId;

    @Extra
    private String serveCover;

    @Extra
    private String serveTitle;

    @ViewId(R.id.obsUserInfo)
    private InfoObserverView observerView;
    @ViewId(R.id.textTitle)
    private TextView textTitle;
    @ViewId(R.id.textComment)
    private EditText textComment;
    @ViewId(R.id.ratingBar1)
    private RatingBar ratingBar;

    /**
     * Set on the UI thread just before the task starts, and read by the task in the background.
     */
    private int score;
    private String content;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_comment;
    }

    /**
     * The serve block here opens the host's home page, not the serve.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.includeServe:
                startActivity(UserHomeActivity.createIntent(yUserId));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_comment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_submit:
                // The submitted score is twice the star rating
                score = (int) (ratingBar.getRating() * 2);
                content = textComment.getText().toString();
                new SubmitCommentTask().execute();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        textTitle.setText(serveTitle);
        observerView.setUserId(yUserId);
    }

    private class SubmitCommentTask extends TypedTask {
        public SubmitCommentTask() {
            super(OrderCommentActivity.this, "我要走", "正在提交评论");
        }

        protected JsonResult submitComment(Void... voids) {
            JsonResult result;
            AccessTokenQuery q = new AccessTokenQuery();
            // The score is sent as a decimal string; content may be empty, since nothing here
            // checks it.
            q.put("orderKey", orderKey).put("commentType", commentType).put("score",
                    Integer.toString(score)).put("content", content);

            try {
                HttpClient httpClient = new HttpClient();
                String r = httpClient.fetchWithParams("https://service.travel.example/u/changer_aCommentOrder",
                        q);
                result = new JsonResult.NullResult(r);
            } catch (Exception e) {
                e.printStackTrace();
                result = JsonResult.createFailure();
            }

            return result;
        }

        @Override
        public void onSuccess(Object result) {
            onSuccess((Void) result);
        }

        public void onSuccess(Void aVoid) {
            Toast.makeText(OrderCommentActivity.this, "评论提交成功", Toast.LENGTH_SHORT).show();
            // RESULT_OK makes OrderActivity's request code 1 handler reload the order.
            OrderCommentActivity.this.setResult(RESULT_OK);
            OrderCommentActivity.this.finish();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return submitComment();
        }
    }
}
