/*
 * Read-only summary of a published service: its key, title, home picture and the id of the user
 * who published it, each available through a getter.
 */
package cn.calnenia.go.model;

/**
 * 服务简要信息
 */
public class ServiceInfo {

    private String userId;

    private String serveKey;

    private String title;

    private String picHome;

    public String getServeKey() {
        return serveKey;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 发布服务的用户Id
     */
    public String getUserId() {
        return userId;
    }

    public String getPicHome() {
        return picHome;
    }

}
