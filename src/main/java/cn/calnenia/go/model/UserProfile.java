/*
 * Lightweight user identity for display: id, both names, head and home-page pictures, and a
 * signature. getDisplayName decides which name to show.
 */
package cn.calnenia.go.model;

import android.text.TextUtils;

/**
 * User的简单信息描述，包括：userId，nickName，realName等
 */
public class UserProfile {
    /**
     * 用户id
     */
    private String userId;
    /**
     * 用户昵称
     */
    private String nickname;
    /**
     * 用户真实姓名
     */
    private String realName;
    /**
     * 头像地址
     */
    private String headPicture;
    /**
     * 背景图地址
     */
    private String homePagePic;
    /**
     * 签名
     */
    private String signature;

    public String getUserId() {
        return userId;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public String getHomePagePic() {
        return homePagePic;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * 优先返回{@link #realName}，如果空，返回{@link #nickname}
     */
    public String getDisplayName() {
        // TextUtils.isEmpty counts both null and zero-length as empty, so either falls back to
        // nickname, which is returned even if it is null too. A real name made only of spaces is
        // not empty and is returned.
        return TextUtils.isEmpty(realName) ? nickname : realName;
    }
}
