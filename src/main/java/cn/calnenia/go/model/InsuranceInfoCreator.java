/*
 * Rebuilds InsuranceInfo from a Parcel by reading name, phone and ID card in the same order
 * writeToParcel wrote them. The raw createFromParcel and newArray overrides delegate to typed
 * helpers.
 */
package cn.calnenia.go.model;

import android.os.Parcel;
import android.os.Parcelable;

final class InsuranceInfoCreator implements Parcelable.Creator {
    public InsuranceInfo parseInsuranceInfo(Parcel parcel) {
        InsuranceInfo insuranceInfo = new InsuranceInfo();
        insuranceInfo.setName(parcel.readString());
        insuranceInfo.setPhone(parcel.readString());
        insuranceInfo.setIdCard(parcel.readString());
        return insuranceInfo;
    }

    /**
     * Returns an array of nulls of the requested size; a negative size throws
     * NegativeArraySizeException.
     */
    public InsuranceInfo[] newInsuranceInfoArray(int size) {
        return new InsuranceInfo[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return parseInsuranceInfo(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newInsuranceInfoArray(size);
    }

}
