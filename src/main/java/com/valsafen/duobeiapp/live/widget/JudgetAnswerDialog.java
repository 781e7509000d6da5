/*
 * Reuses the choice dialog, replacing its title and drawing two fixed labels instead of lettered
 * options.
 */
package com.valsafen.duobeiapp.live.widget;

import android.app.Activity;

/**
 * 判断题答题卡: 对 (0) or 错 (1).
 */
public class JudgetAnswerDialog extends ChooseAnswerDialog {
    static final String[] JUDGET_OPTIONS = {"对", "错"};

    public JudgetAnswerDialog(Activity activity) {
        super(activity);
        setTitleText("判断题");
        drawOptions(JUDGET_OPTIONS);
    }
}
