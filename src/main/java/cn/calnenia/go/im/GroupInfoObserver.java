/*
 * Reacts to group info updates on GroupInfoActivity. Any GroupInfo sets the action bar title, and
 * the not-found placeholder also shows an error dialog unless the activity is finishing.
 */
package cn.calnenia.go.im;

import cn.calnenia.go.model.GroupInfo;
import cn.calnenia.go.tools.DialogUtils;
import cn.calnenia.go.tools.cache.InfoObserverView;

class GroupInfoObserver implements InfoObserverView.OnUpdateListener {
    final GroupInfoActivity activity;

    GroupInfoObserver(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(Object data) {
        // DefaultGroupInfo is also a GroupInfo, so the title below is still set, to its not-found
        // name.
        if (!activity.isFinishing() && data instanceof RongGroupInfoProvider.DefaultGroupInfo)
            DialogUtils.showErrorDialog(this.activity, "群组不存在");

        if (data instanceof GroupInfo) {
            GroupInfo groupInfo = (GroupInfo) data;
            activity.getSupportActionBar().setTitle(groupInfo.getGroupName());
        }
    }
}
