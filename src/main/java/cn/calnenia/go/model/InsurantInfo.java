/*
 * Read-only policyholder record with real name, phone and ID card number, all exposed through
 * getters and none settable here.
 */
package cn.calnenia.go.model;

/**
 * 保单信息Bean
 */
public class InsurantInfo {

    /**
     * 真实姓名
     */
    private String realName;
    /**
     * 手机号码
     */
    private String phone;
    /**
     * 身份证号
     */
    private String idCard;

    public String getIdCard() {
        return idCard;
    }

    public String getRealName() {
        return realName;
    }

    public String getPhone() {
        return phone;
    }
}
