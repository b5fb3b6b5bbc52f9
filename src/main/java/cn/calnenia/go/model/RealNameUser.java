/*
 * Pairs a user id with a real name; only the id is exposed through a getter.
 */
package cn.calnenia.go.model;

/**
 * User的id，realName等简要描述
 */
public class RealNameUser {

    private String userId;

    private String realName;

    public String getUserId() {
        return userId;
    }
}
