/*
 * Read-only service list entry. Title, owner user id and home picture have getters; city and
 * daySum are held without one, and daySum is a string.
 */
package cn.calnenia.go.model;

/**
 * 服务列表项
 */
public class ServeListItem {

    private String userId;

    private String title;

    private String city;

    private String pictureHome;

    private String daySum;

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public String getPictureHome() {
        return pictureHome;
    }
}
