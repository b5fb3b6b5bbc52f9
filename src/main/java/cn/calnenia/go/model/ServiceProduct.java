/*
 * Read-only service offer with begin and end dates as strings, a day count, a price, a maximum
 * number of people, a title and a home picture.
 */
package cn.calnenia.go.model;

public class ServiceProduct {
    private String dateBegin;
    private String dateEnd;
    private int daySum;
    /**
     * The price is a string, so callers must parse it before doing any arithmetic.
     */
    private String price;
    private int peopleMax;
    private String title;
    private String picHome;

    public String getPicHome() {
        return picHome;
    }

    public int getPeopleMax() {
        return peopleMax;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public String getDateBegin() {
        return dateBegin;
    }

    public int getDaySum() {
        return daySum;
    }
}
