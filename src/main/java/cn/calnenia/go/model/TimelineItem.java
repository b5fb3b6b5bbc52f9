/*
 * Itinerary entry ordered by day number and then by sequence within the day. It carries a flag
 * marking the first entry of each day, computed by sortAndMarkFirstOfDay after sorting.
 */
package cn.calnenia.go.model;

import java.util.Collections;
import java.util.List;

/**
 * 统一的行程项目数据表示模型
 */
public class TimelineItem implements Comparable {

    private int dayNumber;

    private int sequence;

    private int viewType;

    /**
     * Only sortAndMarkFirstOfDay assigns this, and only ever to true.
     */
    @com.d.a.mapping.JsonMapper.SkipField
    private boolean firstOfDay;

    private String viewDesc;

    /**
     * Sorts the list in place, then marks an item whenever its day differs from the previous
     * item's day. For example, days 1, 1, 2 mark the first and third items. An unmodifiable list
     * throws on sort.
     */
    public static void sortAndMarkFirstOfDay(List<TimelineItem> items) {
        Collections.sort(items);
        TimelineItem lastItem = null;
        for (TimelineItem item : items) {
            if (lastItem == null || item.getDayNumber() != lastItem.getDayNumber()) {
                item.firstOfDay = true;
            }
            lastItem = item;
        }
    }

    public int getDayNumber() {
        return dayNumber;
    }

    public int compareItems(TimelineItem another) {
        // Day decides first and sequence breaks ties; e.g. day 2 seq 1 against day 2 seq 3 gives
        // -2.
        int result = this.dayNumber - another.dayNumber;
        if (result == 0) {
            result = this.sequence - another.sequence;
        }
        return result;
    }

    public int getViewType() {
        return viewType;
    }

    public String getViewDesc() {
        return viewDesc;
    }

    @Override
    public int compareTo(Object another) {
        // Casts the argument, so comparing with anything other than a TimelineItem throws
        // ClassCastException.
        return compareItems((TimelineItem) another);
    }

    public boolean isFirstOfDay() {
        return firstOfDay;
    }
}
