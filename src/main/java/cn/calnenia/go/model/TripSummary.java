/*
 * Read-only summary of a posted trip: id, owner, destination, begin and end dates, planned
 * duration, description, party size and release time.
 */
package cn.calnenia.go.model;

/**
 * 行程的概要描述
 */
public class TripSummary {

    private String userId;

    /**
     * 行程id
     */
    private String id;

    /**
     * 期望目的地
     */
    private String city;

    /**
     * 期望出行日期
     */
    private String beginDate;

    /**
     * 结束日期
     */
    private String endDate;

    /**
     * 计划时长
     */
    private int daySum;

    /**
     * 行程的其他描述
     */
    private String descption;

    /**
     * 旅行人数
     */
    private String peopleSum;

    /**
     * 行程的发布时间
     */
    private String releaseTime;

    /**
     * Returns the field spelled descption; endDate and peopleSum have no getter here.
     */
    public String getDescription() {
        return descption;
    }

    public String getId() {
        return id;
    }

    public String getCity() {
        return city;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Planned duration is an int here, while the party size field is a string.
     */
    public int getDaySum() {
        return daySum;
    }
}
