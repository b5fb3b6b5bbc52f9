/*
 * RecyclerView adapter that shows a fixed number of insured-person rows from a shared list. Each
 * row is inflated from item_insurance_info, has its views injected, and binds one InsuranceInfo.
 * Its edit button opens an InsuranceInfoDialog on that entry, with the hosting activity as the
 * listener.
 */
package cn.calnenia.go.order.create;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.calnenia.go.R;
import cn.calnenia.go.model.InsuranceInfo;

import com.d.a.inject.ViewId;
import com.d.a.inject.ViewInjector;

import java.util.ArrayList;

class InsuranceAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private ArrayList insuranceInfos;
    /**
     * The row count comes from the caller rather than the list size, so the list must hold at
     * least itemCount entries; with itemCount 2 and five entries, the rows show entries 0 and 1.
     */
    private int itemCount;

    public InsuranceAdapter(Context context, int itemCount, ArrayList insuranceInfos) {
        inflater = LayoutInflater.from(context);
        this.insuranceInfos = insuranceInfos;
        this.itemCount = itemCount;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createInsuranceViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindInsuranceViewHolder((InsuranceViewHolder) viewHolder, i);
    }

    public void bindInsuranceViewHolder(InsuranceViewHolder holder, int i) {
        holder.bind((InsuranceInfo) insuranceInfos.get(i), i);
    }

    public InsuranceViewHolder createInsuranceViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_insurance_info, viewGroup, false);
        return new InsuranceViewHolder(view);
    }

    /**
     * Returns the same list given to the constructor, with all of its entries, not only the ones
     * shown.
     */
    public ArrayList getInsuranceInfos() {
        return insuranceInfos;
    }

    public static class InsuranceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @ViewId(value = R.id.textName)
        private TextView name;

        @ViewId(value = R.id.textPhone)
        private TextView phone;

        @ViewId(value = R.id.textIdCard)
        private TextView idCard;

        @ViewId(value = R.id.btnEdit)
        private Button btnEdit;

        @ViewId(value = R.id.textView1)
        private TextView textView;

        private InsuranceInfo insuranceInfo;

        public InsuranceViewHolder(View view) {
            super(view);
            // Fills the @ViewId fields from the row view, once per holder.
            ViewInjector.injectViews(this, view);
        }

        public void bind(InsuranceInfo insuranceInfo, int i) {

            name.setText("姓名：" + insuranceInfo.getName());
            phone.setText("手机号码：" + insuranceInfo.getPhone());
            idCard.setText("身份证号：" + insuranceInfo.getIdCard());

            // Rows are numbered from 1, so position 0 is labelled 保险人1.
            textView.setText("保险人" + (i + 1));

            // Holders are recycled, so the entry is replaced on each bind and the edit button
            // always targets the entry the row currently shows.
            this.insuranceInfo = insuranceInfo;

            btnEdit.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The view's context is cast to the dialog's OnConfirmListener, so this adapter only
            // works inside an activity that implements it, such as InsuranceActivity.
            new InsuranceInfoDialog(v.getContext(), insuranceInfo,
                    (InsuranceInfoDialog.OnConfirmListener) v.getContext()).show();
        }
    }
}
