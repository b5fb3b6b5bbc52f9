/*
 * Screen that starts UpdateService and shows its progress. A receiver registered in onCreate and
 * removed in onDestroy turns each status broadcast into a message. Once a newer version arrives,
 * the download button opens its URL in a viewing activity.
 */
package cn.calnenia.go.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.calnenia.go.R;
import cn.calnenia.go.model.VersionInfo;
import cn.calnenia.go.tools.activity.BaseActivity;

import com.d.a.inject.ViewId;

public class UpdateActivity extends BaseActivity {

    @ViewId(R.id.btDownload)
    private Button btDownload;
    @ViewId(R.id.tvResult)
    private TextView tvResult;

    /**
     * Null until a status-3 broadcast delivers a VersionInfo. onClick does nothing while it is
     * null.
     */
    private VersionInfo updateInfo;

    private BroadcastReceiver statusReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update;
    }

    public void onClick(View view) {
        if(view.getId() == R.id.btDownload && updateInfo != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.getDownloadUrl())));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusReceiver = new UpdateStatusReceiver();
        // The receiver is registered before startService, so it is already listening when the
        // service's task begins broadcasting.
        registerReceiver(statusReceiver, new IntentFilter("cn.calnenia.go.UPDATE_ACTION"));
        startService(new Intent(this, UpdateService.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
    }

    private class UpdateStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The status codes follow UpdateCallback: 1 on task start, 2 from onError, 3 with a
            // VersionInfo, and 4 on a network error or when unauthorized. A missing extra reads as
            // 0 and matches no case.
            switch(intent.getIntExtra("status", 0)) {
            case 1:
                tvResult.setText("正在检查更新，请稍候……");
                break;
            case 3:
                updateInfo = (VersionInfo) intent.getSerializableExtra("updateData");
                StringBuilder sb = new StringBuilder("发现新版本\n");
                sb.append("版本号：").append(updateInfo.getVersionName()).append("\n");
                sb.append(updateInfo.getUpdateLog());
                tvResult.setText(sb);
                btDownload.setEnabled(true);
                break;
            case 4:
                tvResult.setText("检查更新失败，请稍候重试");
                break;
            case 2:
                tvResult.setText("您已经在使用最新版本");
                break;
            }
        }
    }
}
