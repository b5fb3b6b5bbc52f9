/*
 * Stand-in for the Ping++ payment (billing service) activity that SelectPayChannelActivity starts
 * with the charge JSON in the extra "com.pingplusplus.android.PaymentActivity.CHARGE". No payment
 * service is reached: it answers unpaid ("cancel") unless a test set the next answer with
 * answerNext. For "success" it first tells the backend stand-in, as the payment service would,
 * that the charge is paid (GET /stub/charge_paid?chargeId=<charge's "id">). The result is
 * RESULT_OK with the extras "pay_result" ("success", "fail" or "cancel"), "error_msg", "extra_msg".
 */
package com.pingplusplus.demoapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.d.a.net.HttpClient;

import org.json.JSONObject;

import java.net.URLEncoder;

public class WXPayEntryActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    private static String nextAnswer;

    /** For tests: the answer to the next payment only ("success", "fail" or "cancel"). */
    public static synchronized void answerNext(String payResult) {
        if (!"success".equals(payResult) && !"fail".equals(payResult) && !"cancel".equals(payResult)) {
            throw new IllegalArgumentException("pay result must be success, fail or cancel: " + payResult);
        }
        nextAnswer = payResult;
    }

    private static synchronized String takeAnswer() {
        String answer = nextAnswer == null ? "cancel" : nextAnswer;
        nextAnswer = null;
        return answer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        final String charge = getIntent().getStringExtra(EXTRA_CHARGE);
        String answer = takeAnswer();
        if (!"success".equals(answer)) {
            finishWith(answer, "cancel".equals(answer) ? "user_cancelled" : "payment_failed",
                    "cancel".equals(answer) ? "unpaid" : "the payment was refused");
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("WXPayEntryActivity-pay") {
            @Override
            public void run() {
                String result;
                String error;
                try {
                    String chargeId = new JSONObject(charge).getString("id");
                    String reply = new HttpClient().fetch("http://pay.stub.example/stub/charge_paid?chargeId="
                            + URLEncoder.encode(chargeId, "utf-8"));
                    boolean paid = new JSONObject(reply).optInt("status") == 1;
                    result = paid ? "success" : "fail";
                    error = paid ? "" : "unknown charge " + chargeId;
                } catch (Exception e) {
                    result = "fail";
                    error = "invalid_charge_or_network: " + e;
                }
                final String payResult = result;
                final String errorMsg = error;
                main.post(() -> finishWith(payResult, errorMsg, ""));
            }
        }.start();
    }

    private void finishWith(String payResult, String errorMsg, String extraMsg) {
        Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        data.putExtra("error_msg", errorMsg);
        data.putExtra("extra_msg", extraMsg);
        setResult(RESULT_OK, data);
        finish();
    }
}
