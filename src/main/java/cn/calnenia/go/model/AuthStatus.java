/*
 * Read-only snapshot of a user's verification state: flags for real-name, student and guider
 * verification, plus an auth photo string.
 */
package cn.calnenia.go.model;

/**
 * 用户的认证状态
 */
public class AuthStatus {

    private boolean isRealname;

    private boolean studentAuth;

    private boolean guiderAuth;

    private String authPhoto;

    public boolean isRealname() {
        return isRealname;
    }

    public boolean isStudentAuth() {
        return studentAuth;
    }

    public boolean isGuiderAuth() {
        return guiderAuth;
    }

    public String getAuthPhoto() {
        return authPhoto;
    }

}
