/*
 * Supplies group names and avatars to the RongIM kit by looking groups up in a cache and over
 * HTTP. loadGroupInfo returns a cached copy when the entry has status 2. Otherwise it requests the
 * group, caches and returns a successful result, and turns response status 9 into a
 * DefaultGroupInfo placeholder. After a failed or unmatched request, a cached copy with status 1
 * is returned, and null if there is none. getGroupInfo converts the result into the kit's Group
 * type.
 */
package cn.calnenia.go.im;

import android.net.Uri;

import cn.calnenia.go.model.GroupInfo;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.cache.CacheManager;
import com.d.a.mapping.JsonMapper;
import com.d.a.net.HttpClient;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

public class RongGroupInfoProvider implements RongIM.GroupInfoProvider {
    public static GroupInfo loadGroupInfo( String groupId) {
        // The read here and the write after a successful request share the same key, "GroupInfo_"
        // plus the group id.
        CacheManager.CacheEntry cacheEntry = CacheManager.getInstance().get("GroupInfo_" + groupId);

        if (cacheEntry.getStatus() == 2) {
            try {
                return (GroupInfo) JsonMapper.fromJson(cacheEntry.getValue());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        AccessTokenQuery tokenQuery = new AccessTokenQuery();

        tokenQuery.put("groupId", groupId);
        try {
            String groupJson = new HttpClient().fetchWithParams("https://www.app.example:8081/im/groupInfo.php", tokenQuery);
            JsonResult groupResult = new GroupDetailLoader(groupJson);

            if (groupResult.isSuccess()) {
                GroupInfo groupInfo = (GroupInfo) groupResult.getData();
                CacheManager.getInstance().put("GroupInfo_" + groupId, JsonMapper.toJson(groupInfo));
                return groupInfo;
            }
            // The placeholder returned for status 9 is not cached, so the next call asks the
            // server again.
            if (groupResult.getStatus() == 9) {
                return new DefaultGroupInfo(groupId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Fall back to the cached value when the request did not succeed
        if (cacheEntry.getStatus() == 1) {
            try {
                return (GroupInfo) JsonMapper.fromJson(cacheEntry.getValue());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public Group getGroupInfo( String groupId) {
        GroupInfo groupInfo = loadGroupInfo(groupId);
        // A null lookup gives the kit null. Otherwise a fixed suffix is appended to the head
        // picture URL before it is parsed.
        return groupInfo != null ? new Group(groupInfo.getGroupId(), groupInfo.getGroupName(), Uri.parse(groupInfo.getHeadPicture() + "@1e_1c_72w_72h")) : null;
    }

    public static class DefaultGroupInfo extends GroupInfo {
        public DefaultGroupInfo(String groupId) {
            setGroupName("群组不存在");
            setIntroduction("");
            setGroupId(groupId);
            setHeadPicture("http://cdn.app.example/f50ac933c4f94a6bb78b69bda260516ahead.png");
        }
    }
}
