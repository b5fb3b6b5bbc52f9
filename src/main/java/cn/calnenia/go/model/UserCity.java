/*
 * Read-only pairing of a user id with the city that user is in.
 */
package cn.calnenia.go.model;

/**
 * 用户所在城市
 */
public class UserCity {

    private String userId;

    private String city;

    public String getUserId() {
        return userId;
    }

    public String getCity() {
        return city;
    }
}
