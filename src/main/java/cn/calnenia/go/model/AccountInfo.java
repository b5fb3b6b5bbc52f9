/*
 * Holds a user's id together with an IM token and an access token. Only the two tokens have
 * setters; userId is read through a getter. toString prints all three values, each in single
 * quotes.
 */
package cn.calnenia.go.model;

/**
 * 账户信息
 */
public class AccountInfo {

    private String userId;

    private String imToken;

    private String accessToken;

    public String getUserId() {
        return userId;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public String getImToken() {
        return imToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        return "AccountInfo{" +
                "userId='" + userId + '\'' +
                ", imToken='" + imToken + '\'' +
                ", accessToken='" + accessToken + '\'' +
                '}';
    }
}
