/*
 * Read-only order record covering the service bought, the parties (fields prefixed J and Y),
 * dates, string prices, insurance, and refund, cancellation and comment state. getStatusText
 * passes the raw status, refund status and J-to-Y comment status to OrderStatus.composeStatusText,
 * so display text follows the same rules as OrderStatus itself.
 */
package cn.calnenia.go.model;

/**
 * 订单信息
 */
public class OrderInfo {

    private String orderKey;
    private String orderServeTitle;
    /**
     * Prices, including priceSum and the insurance amounts, are kept as strings, so any arithmetic
     * requires parsing by the caller.
     */
    private String orderServePrice;
    private String orderServePichome;
    /**
     * Order status code; getStatusText uses it to index OrderStatus.STATUS_STRING, which has
     * entries 0 to 3.
     */
    private int status;
    private String JUserId;
    private String YUserId;
    private String dateBegin;
    private int peopleSum;
    private int orderServePolicy;
    private String serveDetailId;
    private String orderDetailId;
    private String serveKey;
    private int isValid;
    private int servePreferential;
    private String priceSum;
    private String insuranceMasterPrice;
    private String insurancePrice;
    private String insurancePriceSum;
    private int isInsurance;

    private String canceledReason;
    private String canceledReleaseTime;
    private String releaseTime;
    //退款状态
    //0：未申请，1：退款审核中，2：退款审核通过，3：退款审核未通过
    private int JRefundStatus;
    private int YCancelStatus;
    private String JRefundReleaseTime;
    private int JPaymentStatus;

    private String city;
    private String province;
    private String dateEnd;
    //天数
    private int orderServeDaySum;
    private String extraMessage;

    private String JRealName;
    private String JPhone;
    private String JIdCard;
    private String serveExtraId;

    /**
     * These comment and validity flags default to 0 when nothing else sets them.
     */
    private int JToYCommentStatus = 0;
    private int YToJCommentStatus = 0;
    private String YCancelOrderReleaseTime;
    private int JCancelIsValid = 0;
    private int alipayIsValid = 0;
    private String alipayReleaseTime;
    private int YCancelOrderIsValid = 0;
    private int YQueryOrderIsValid = 0;
    private String YQueryOrderTime;

    private int JRefundValid = 0;
    private int JQueryEndIsValid = 0;
    private String queryEndReleaseTime;
    private String county;

    /**
     * Three refund-policy labels, valid indices 0 to 2.
     */
    public static final String[] REFUND_POLICY = {"宽松", "适中", "严格"};

    /**
     * Refund state wins over order state. For example, status 3, refund 0 and comment 1 give
     * STATUS_STRING[3] + " " + COMMENT_STRING[1], while refund 2 with any status gives
     * REFUND_STRING[2].
     */
    public String getStatusText() {
        return OrderStatus.composeStatusText(status, JRefundStatus, JToYCommentStatus);
    }

    public String getOrderServeTitle() {
        return orderServeTitle;
    }

    public int getJCancelIsValid() {
        return JCancelIsValid;
    }

    public int getJQueryEndIsValid() {
        return JQueryEndIsValid;
    }

    public int getJRefundValid() {
        return JRefundValid;
    }


    public int getJToYCommentStatus() {
        return JToYCommentStatus;
    }


    public int getYToJCommentStatus() {
        return YToJCommentStatus;
    }


    public int getOrderServeDaySum() {
        return orderServeDaySum;
    }


    public int getOrderServePolicy() {
        return orderServePolicy;
    }

    public int getServePreferential() {
        return servePreferential;
    }

    public int getStatus() {
        return status;
    }

    public String getJIdCard() {
        return JIdCard;
    }

    public String getJPhone() {
        return JPhone;
    }

    public String getJRealName() {
        return JRealName;
    }

    public String getJUserId() {
        return JUserId;
    }

    public String getYUserId() {
        return YUserId;
    }

    public String getDateBegin() {
        return dateBegin;
    }

    public String getInsuranceMasterPrice() {
        return insuranceMasterPrice;
    }

    public String getInsurancePriceSum() {
        return insurancePriceSum;
    }

    public String getOrderKey() {
        return orderKey;
    }

    public String getOrderServePichome() {
        return orderServePichome;
    }

    public String getOrderServePrice() {
        return orderServePrice;
    }

    public String getPriceSum() {
        return priceSum;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public String getServeKey() {
        return serveKey;
    }
}
