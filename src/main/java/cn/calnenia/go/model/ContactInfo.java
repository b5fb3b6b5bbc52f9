/*
 * Read-only contact record with a real name, ID card number and telephone, exposed through getters
 * only.
 */
package cn.calnenia.go.model;

public class ContactInfo {
    private String realName;
    private String idCard;
    private String telephone;

    public String getTelephone() {
        return telephone;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getRealName() {
        return realName;
    }
}
