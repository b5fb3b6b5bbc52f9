/*
 * Read-only pair of a city's name and its picture string, exposed through getters.
 */
package cn.calnenia.go.model;

public class CityInfo {
    private String cityPic;
    private String cityName;

    public String getCityPic() {
        return cityPic;
    }

    public String getCityName() {
        return cityName;
    }
}
