/*
 * Compact order status record, plus the shared label tables that turn numeric status, refund and
 * comment codes into display text. composeStatusText is static, so OrderInfo reuses it with its
 * own fields and gets identical text.
 */
package cn.calnenia.go.model;

public class OrderStatus {

    private String orderKey;
    private int status;

    private String yUserId;
    private String serveKey;

    private String dateBegin;
    /**
     * Indexed by order status 0 to 3; the trailing comma still leaves exactly four entries.
     */
    public static String[] STATUS_STRING = {"已取消",
            "待支付",
            "待确认",
            "已完成",

    };
    //退款状态: 0未申请, 1退款审核中, 2退款:审核通过, 3退款:审核未通过
    private int jRefundStatus;

    /**
     * composeStatusText reads this table only when the refund status is above 0, so only indices 1
     * to 3 are ever used.
     */
    public static String[] REFUND_STRING = {
            "",
            "退款审核中",
            "退款审核通过",
            "退款审核未通过",

            };

    // 0:待评价，1:已评价
    private int jToYCommentStatus;

    private int yToJCommentStatus;

    private int jRefundValid;

    private int jCancelIsValid;

    private int jQueryEndIsValid;


    public static String[] COMMENT_STRING = {
            "待评价",
            "已评价"};

    private String orderServeTitle;
    private String orderServePichome;
    private String priceSum;
    private String releaseTime;

    public String getYUserId() {
        return yUserId;
    }

    public String getPriceSum() {
        return priceSum;
    }

    public String getOrderKey() {
        return orderKey;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return composeStatusText(status, jRefundStatus, jToYCommentStatus);
    }

    /**
     * Refund state takes priority, and comment text is appended only for status 3 and above. For
     * example, (3, 0, 0) gives STATUS_STRING[3] + " " + COMMENT_STRING[0], and (1, 2, 0) gives
     * REFUND_STRING[2]. A code outside its table, such as status 4, a negative status or comment
     * status 2, throws ArrayIndexOutOfBoundsException.
     */
    public static String composeStatusText(int orderStatus, int refundStatus, int commentStatus) {
        if (refundStatus > 0) {
            return REFUND_STRING[refundStatus];
        } else if (orderStatus < 3) {
            return STATUS_STRING[orderStatus];
        } else {
            return STATUS_STRING[orderStatus] + " " + COMMENT_STRING[commentStatus];
        }
    }

    @Override
    public String toString() {
        // Returns the digit 0, a space and the status code, e.g. "0 2" for status 2.
        return "0" + " " + status;
    }
}
