/*
 * Read-only posted trip: owner, begin and end dates, place, description, release time, day and
 * people counts, and a price.
 */
package cn.calnenia.go.model;

public class TripInfo {
    private String userId;
    private String beginDate;
    private String city;
    /**
     * getDescription reads this field under its spelling descption.
     */
    private String descption;
    private String releaseTime;
    private String id;
    private String endDate;
    /**
     * Day and people counts are ints, while the price remains a string.
     */
    private int daySum;
    private String province;
    private String country;
    private int peopleSum;
    private String price;

    public String getUserId() {
        return userId;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getCity() {
        return city;
    }

    public String getDescription() {
        return descption;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public int getDaySum() {
        return daySum;
    }

    public int getPeopleSum() {
        return peopleSum;
    }

    public String getPrice() {
        return price;
    }
}
