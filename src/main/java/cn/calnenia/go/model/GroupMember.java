/*
 * Read-only membership record linking a user to a group, with the join time stored as a long.
 */
package cn.calnenia.go.model;

/**
 * 群成员
 */
public class GroupMember {

    private String userId;

    private String groupId;

    private long joinTime;

    public String getUserId() {
        return userId;
    }

    public long getJoinTime() {
        return joinTime;
    }
}
