/*
 * Mutable group record with an id, name, introduction and head picture. Each field has a plain
 * getter and setter with no checks, so any value, including null, is stored as given.
 */
package cn.calnenia.go.model;

/**
 * 群组信息
 */
public class GroupInfo {
    private String groupId;

    private String groupName;

    private String introduction;

    /**
     * The head picture is a plain string, and nothing here checks its format.
     */
    private String headPicture;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
