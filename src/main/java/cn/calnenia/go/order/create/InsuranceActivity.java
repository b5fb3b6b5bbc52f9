/*
 * Lets the user edit the insured persons passed in as infos, showing the first number of them in a
 * RecyclerView through InsuranceAdapter. Each row's edit button opens an InsuranceInfoDialog, and
 * its confirmation calls onConfirm here to redraw the list. Done returns the adapter's whole list
 * as the "result" extra with RESULT_OK. Cancel and back both ask for confirmation before leaving
 * through DiscardChangesListener.
 */
package cn.calnenia.go.order.create;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.calnenia.go.R;
import cn.calnenia.go.tools.activity.BaseActivity;

import com.d.a.inject.Extra;
import com.d.a.inject.ViewId;

import java.util.ArrayList;

public class InsuranceActivity extends BaseActivity implements View.OnClickListener,
        InsuranceInfoDialog.OnConfirmListener {

    @ViewId(value = R.id.recyclerView1)
    private RecyclerView recyclerView;

    @Extra
    private int number;

    @Extra(value = "infos")
    private ArrayList insuranceInfos;

    private InsuranceAdapter insuranceAdapter;

    @Override
    protected void enableHomeUp() {

        // Show only the custom done/cancel view in the action bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

        View customView = getLayoutInflater().inflate(R.layout.action_done_cancel, null);

        customView.findViewById(R.id.actionbar_done).setOnClickListener(this);
        customView.findViewById(R.id.actionbar_cancel).setOnClickListener(this);

        // Match-parent layout params let the done/cancel view span the whole action bar.
        getSupportActionBar().setCustomView(customView,
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_insurance;
    }

    @Override
    public void onConfirm() {
        // Redraws every row, so edits made through InsuranceInfoDialog become visible.
        insuranceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Confirming leaves through DiscardChangesListener; the negative button only closes the
        // dialog.
        new AlertDialog.Builder(this).setTitle("我要走").setMessage("确认放弃修改并返回？")
                .setPositiveButton("放弃修改", new DiscardChangesListener(this))
                .setNegativeButton("取消", null).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_done:
                Intent intent = new Intent();
                // The full list goes back, including entries beyond number, so CreateOrderActivity
                // can keep taking a subList of it.
                intent.putParcelableArrayListExtra("result", insuranceAdapter.getInsuranceInfos());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.actionbar_cancel:
                // Cancel reuses the back confirmation, so both exits behave alike.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // number sets the row count and insuranceInfos supplies the rows; the adapter keeps this
        // same list, so it is what done returns.
        insuranceAdapter = new InsuranceAdapter(this, number, insuranceInfos);
        recyclerView.setAdapter(insuranceAdapter);
    }
}
