/*
 * Shows results through the shared showResult with the two fixed labels, so indexes 0 and 1 in
 * right, the user's answer and counts map to them.
 */
package com.valsafen.duobeiapp.live.widget;

import android.app.Activity;

import org.json.JSONObject;

/**
 * 判断题结果, in 对 and 错.
 */
public class JudgetAnswerResultDialog extends ChooseAnswerResultDialog {

    public JudgetAnswerResultDialog(Activity activity) {
        super(activity);
    }

    public void getResultMessge(JSONObject result, int myChoice) {
        showResult(result, JudgetAnswerDialog.JUDGET_OPTIONS, myChoice);
    }
}
