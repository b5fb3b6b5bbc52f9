/*
 * Order form for a service product. onPostCreate starts two tracked tasks: UserInfoTask fetches
 * contact details and YUserInfoTask fetches the product for userId, each wrapping its response in
 * its own parser and callback. applyContactInfo and applyProductInfo fill the form and set the
 * limits for travellers, days and start date. Buttons open number, text or date dialogs, and their
 * listeners receive this activity and write back the package-private fields. The insured list is
 * edited in InsuranceActivity and comes back through onActivityResult. Submit starts
 * PriceCalculateTask, while onConfirm sends everything in a CreateOrderTask.
 */
package cn.calnenia.go.order.create;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.calnenia.go.R;
import cn.calnenia.go.model.ContactInfo;
import cn.calnenia.go.model.InsuranceInfo;
import cn.calnenia.go.model.ServiceProduct;
import cn.calnenia.go.tools.DialogUtils;
import cn.calnenia.go.tools.net.AccessTokenQuery;
import cn.calnenia.go.tools.net.JsonResult;
import cn.calnenia.go.tools.net.JsonTask;
import cn.calnenia.go.tools.activity.ProgressActivity;
import cn.calnenia.go.tools.bitmap.RecycleableNetCacheImageView;
import cn.calnenia.go.tools.ui.NumberPickerDialog;
import cn.calnenia.go.tools.ui.TextInputDialog;

import com.d.a.dialog.NonStopDatePickerDialog;
import com.d.a.inject.Extra;
import com.d.a.inject.ViewId;
import com.d.a.net.HttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CreateOrderActivity extends ProgressActivity {
    @ViewId(R.id.btDateStart)
    private Button btnDateStart;
    @ViewId(R.id.textTitle)
    private TextView textTitle;
    @ViewId(R.id.textPrice)
    private TextView textPrice;
    @ViewId(R.id.imageView1)
    private RecycleableNetCacheImageView imageView;

    @Extra
    private String userId;

    @ViewId(R.id.btNumber)
    Button btnNumber;

    @ViewId(R.id.btDays)
    Button btDays;

    /**
     * Both start at 1, and the pickers keep them between 1 and the product's maximums;
     * travelerCount also decides how many insured entries onConfirm sends.
     */
    int travelerCount = 1;
    private int maxTravelerCount = 1;

    private int maxDays = 1;
    int days = 1;

    @ViewId(R.id.btName)
    Button btnName;
    /**
     * The contact values hold whatever applyContactInfo or the text dialogs last set; they seed
     * those dialogs and fill the first insured entry.
     */
    String contactName;

    @ViewId(R.id.btIdCard)
    Button btnIdCard;
    String contactIdCard;

    @ViewId(R.id.btTelephone)
    Button btnTelephone;
    String contactPhone;

    @ViewId(R.id.btRemark)
    Button btnRemark;
    String remark;

    @ViewId(R.id.chkInsurance)
    private CheckBox chkInsurance;

    /**
     * Year, month and day seed the date picker, with the month in Calendar's zero-based numbering;
     * startMillis and endMillis bound the range that can be selected.
     */
    private int startYear, startMonth, startDay;
    private long startMillis, endMillis;

    /**
     * Holds one InsuranceInfo per possible traveller, added by applyProductInfo, and is replaced
     * as a whole when InsuranceActivity returns a result.
     */
    private ArrayList insuranceInfos=new ArrayList();

    /**
     * Keeps the picked date for reopening the picker and shows it on the start button as
     * yyyy-MM-dd, which is the string onConfirm sends; for example, month 0 and day 5 show as
     * -01-05.
     */
    void setStartDate(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
        Calendar calendar =Calendar.getInstance();
        calendar.set(year, month, day);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        btnDateStart.setText(format.format(new Date(calendar.getTimeInMillis())));
    }

    @Override
    protected void configureRefresh(SwipeRefreshLayout sfr) {
        sfr.setEnabled(false);
    }

    public void applyProductInfo(ServiceProduct productInfo) {
        maxTravelerCount = productInfo.getPeopleMax();
        maxDays = productInfo.getDaySum();
        textTitle.setText(productInfo.getTitle());
        // The price is shown with a per-day unit suffix.
        textPrice.setText(productInfo.getPrice() + "元/天");

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // If either date fails to parse, the stack trace is printed and the old millis stay, which
        // are zero before the first call.
        try {
            startMillis = format.parse(productInfo.getDateBegin()).getTime();
            endMillis = format.parse(productInfo.getDateEnd()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The earliest selectable start date is today
        startMillis = Math.max(startMillis, System.currentTimeMillis());
        // The error dialog does not stop the method, so the start date, the image and the insured
        // list are still filled in.
        if (startMillis >= endMillis) {
            DialogUtils.showErrorDialog(this, "服务已过期，不能下单");
        }
        // The clamped start is split back into fields; for example, a window that began last week
        // opens on today.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startMillis);
        setStartDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        imageView.setImageUrl(productInfo.getPicHome());

        // Sized to maxTravelerCount, so the picker's maximum and the subList in onConfirm stay
        // within the list.
        for (int i = 0; i < maxTravelerCount; i++) {
            insuranceInfos.add(new InsuranceInfo());
        }
    }

    /**
     * Each value is stored and shown on its button, so the matching dialog later opens prefilled
     * with it.
     */
    public void applyContactInfo(ContactInfo contactInfo) {
        contactIdCard = contactInfo.getIdCard();
        btnIdCard.setText(contactIdCard);

        contactName = contactInfo.getRealName();
        btnName.setText(contactName);

        contactPhone = contactInfo.getTelephone();
        btnTelephone.setText(contactPhone);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_order;
    }

    void onConfirm() {

        // Counts go as decimal strings. Insured people are sent as JSON only when the insurance
        // box is checked, and as an empty JSON array otherwise. With travelerCount 2 and five
        // entries, only entries 0 and 1 are serialized.
        new CreateOrderTask(this, userId, btnDateStart.getText().toString(), Integer.toString(days),
                Integer.toString(travelerCount), contactName, contactIdCard, contactPhone, remark,
                chkInsurance.isChecked()?InsuranceInfo.toJsonString(insuranceInfos.subList(0, travelerCount)):"[]").execute(new Void[0]);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used when opening InsuranceActivity; a cancelled or different
        // result leaves the list unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            this.insuranceInfos = data.getParcelableArrayListExtra("result");
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btNumber:
                // The picker is bounded by the product's maxTravelerCount and starts at the
                // current value; PeopleCountListener receives the choice.
                NumberPickerDialog pickerDialog = new NumberPickerDialog(this);
                pickerDialog.setTitle("出游人数");
                pickerDialog.setMaxValue(maxTravelerCount);
                pickerDialog.setMinValue(1);
                pickerDialog.setValue(travelerCount);
                pickerDialog.setOnValueSelectedListener(new PeopleCountListener(this));
                pickerDialog.show();
                break;
            case R.id.btDays:
                // Works like the traveller picker, but is bounded by the product's day count and
                // answered by DaysListener.
                NumberPickerDialog pickerDialog2 = new NumberPickerDialog(this);
                pickerDialog2.setTitle("出游天数");
                pickerDialog2.setMaxValue(maxDays);
                pickerDialog2.setMinValue(1);
                pickerDialog2.setValue(days);
                pickerDialog2.setOnValueSelectedListener(new DaysListener(this));
                pickerDialog2.show();
                break;
            case R.id.btName:
                TextInputDialog inputDialog = new TextInputDialog(this);
                // Only the name dialog is forced to a single line.
                inputDialog.getEditText().setSingleLine();
                inputDialog.setOnConfirmListener(new NameListener(this));
                inputDialog.setTitle("姓名");
                inputDialog.setHint("请填写您的真实姓名");
                inputDialog.setText(contactName);
                inputDialog.show();
                break;
            case R.id.btTelephone:
                TextInputDialog inputDialog2 = new TextInputDialog(this);
                // The phone input type brings up a phone keypad.
                inputDialog2.setInputType(InputType.TYPE_CLASS_PHONE);
                inputDialog2.setOnConfirmListener(new TelephoneListener(this));
                inputDialog2.setTitle("手机号码");
                inputDialog2.setHint("请填写有效的联系方式");
                inputDialog2.setText(contactPhone);
                inputDialog2.show();
                break;
            case R.id.btIdCard:
                TextInputDialog inputDialog3 = new TextInputDialog(this);
                inputDialog3.setOnConfirmListener(new IdCardListener(this));
                inputDialog3.setTitle("身份证");
                inputDialog3.setHint("请填写您的身份证信息");
                inputDialog3.setText(contactIdCard);
                inputDialog3.show();
                break;
            case R.id.btRemark:
                TextInputDialog inputDialog4 = new TextInputDialog(this);
                inputDialog4.setOnConfirmListener(new RemarkListener(this));
                inputDialog4.setTitle("备注");
                inputDialog4.setHint("请填写必要的备注信息");
                inputDialog4.setText(remark);
                inputDialog4.show();
                break;
            case R.id.btDateStart:
                // The picker opens on the stored start date and is limited to roughly startMillis
                // through endMillis, so no date after the product's end can be chosen.
                NonStopDatePickerDialog datePickerDialog = new NonStopDatePickerDialog(this, new DateSetListener(this),
                        startYear, startMonth, startDay);
                DatePicker datePicker = datePickerDialog.getDatePicker();
                datePicker.setMinDate(startMillis - 1000);
                datePicker.setMaxDate(endMillis);
                datePickerDialog.show();
                break;
            case R.id.btInsuranceUsers:
                Intent intent = new Intent(this, InsuranceActivity.class);
                // number tells InsuranceActivity how many rows to show, while the whole list goes
                // along with it, so entries beyond that count keep their data.
                intent.putExtra("number", travelerCount);

                // The first insured person defaults to the contact's details
                InsuranceInfo insuranceInfo0 = (InsuranceInfo) insuranceInfos.get(0);
                if (TextUtils.isEmpty(insuranceInfo0.getName())) {
                    insuranceInfo0.setName(contactName);
                }
                if (TextUtils.isEmpty(insuranceInfo0.getPhone())) {
                    insuranceInfo0.setPhone(contactPhone);
                }
                if (TextUtils.isEmpty(insuranceInfo0.getIdCard())) {
                    insuranceInfo0.setIdCard(contactIdCard);
                }

                intent.putExtra("infos",insuranceInfos);
                startActivityForResult(intent, 0);
                break;
            case R.id.btSubmit:
                // Prices the order from the traveller count, the days and the insurance flag; the
                // order itself is only sent by onConfirm.
                new PriceCalculateTask(this, userId, travelerCount, days, chkInsurance.isChecked())
                        .execute(new Void[0]);
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Both requests start together here; the insured-persons button needs applyProductInfo to
        // have run first.
        trackTask(new UserInfoTask(), new Void[0]);
        trackTask(new YUserInfoTask(), new Void[0]);
    }

    /**
     * Fetches the product shown for userId, sent as yUserId, and wraps the response in
     * ServiceProductParser; any exception becomes JsonResult.createFailure.
     */
    class YUserInfoTask extends JsonTask {
        public YUserInfoTask() {
            super(new ServiceProductCallback(CreateOrderActivity.this, "", "", CreateOrderActivity.this));
        }

        protected JsonResult fetchYUserInfo(Void... voids) {
            AccessTokenQuery query = new AccessTokenQuery();
            JsonResult result;
            query.put("yUserId", userId);
            try {
                String s = new HttpClient().fetchWithParams(
                        "https://service.tourapp.example/u/android_toPlaceOrderShowYUserInfo", query);
                result = new ServiceProductParser(this, s);
            } catch (Exception e) {
                e.printStackTrace();
                result = JsonResult.createFailure();
            }
            return result;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchYUserInfo();
        }
    }

    /**
     * Fetches contact details with a bare AccessTokenQuery and parses the response with
     * ContactInfoParser; any exception becomes JsonResult.createFailure.
     */
    class UserInfoTask extends JsonTask {

        public UserInfoTask() {
            super(new ContactInfoCallback(CreateOrderActivity.this, "", "", CreateOrderActivity.this));
        }

        protected JsonResult fetchUserInfo(Void... voids) {
            JsonResult result;
            try {
                String s = new HttpClient().fetchWithParams(
                        "https://service.tourapp.example/u/android_toPlaceOrderShowUserInfo", new AccessTokenQuery());
                result = new ContactInfoParser(this, s);
            } catch (Exception e) {
                e.printStackTrace();
                result = JsonResult.createFailure();
            }
            return result;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchUserInfo();
        }
    }
}
