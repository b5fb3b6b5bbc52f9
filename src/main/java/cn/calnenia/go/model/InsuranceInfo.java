/*
 * Mutable record of an insured person (name, phone, ID card) that can pass through Android Parcels
 * and be batched into a JSON array string. Fields start as empty strings rather than null.
 * writeToParcel writes name, phone and idCard in that order, and InsuranceInfoCreator reads them
 * back in the same order, so the two must change together.
 */
package cn.calnenia.go.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 保险信息
 */
public class InsuranceInfo implements Parcelable {

    private String name = "";

    private String phone = "";

    private String idCard = "";

    /**
     * Builds one map per entry under the keys userName, phone and idCard, then wraps the list in
     * an org.json JSONArray. For example, two entries give a two-element array of objects; an
     * empty list gives "[]"; a null list throws NullPointerException at the loop.
     */
    public static String toJsonString(List<InsuranceInfo> insuranceInfoList) {
        List<Map<String, String>> jsonArray = new ArrayList<Map<String, String>>();
        for (InsuranceInfo insuranceInfo : insuranceInfoList) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userName", insuranceInfo.getName());
            map.put("phone", insuranceInfo.getPhone());
            map.put("idCard", insuranceInfo.getIdCard());
            jsonArray.add(map);
        }
        return new JSONArray(jsonArray).toString();
    }

    /**
     * Creator that Android uses to rebuild instances from a Parcel, declared with the raw
     * Parcelable.Creator type.
     */
    public static final Parcelable.Creator CREATOR = new InsuranceInfoCreator();

    public InsuranceInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public String toString() {
        return "InsuranceInfo{" +
                "name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", idCard='" + idCard + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(idCard);
    }
}
