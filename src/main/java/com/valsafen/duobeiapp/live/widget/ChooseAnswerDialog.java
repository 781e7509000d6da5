/*
 * Inflates one tappable option view per label into the options layout and tracks a single picked
 * index. Submit passes that index to the answer listener and closes the dialog. Subclasses supply
 * their own labels through drawOptions and their own title through setTitleText.
 */
package com.valsafen.duobeiapp.live.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsafen.duobeiapp.R;

/**
 * 选择题答题卡: one button per option (A, B, ...); submit sends the picked option's index.
 */
public class ChooseAnswerDialog extends Dialog implements View.OnClickListener {
    /**
     * Package-visible so the result dialog labels its counts with the same letters; the position
     * of a letter here is the index submitted for it.
     */
    static final String[] CHOICE_OPTIONS = {"A", "B", "C", "D", "E", "F"};

    private TextView titleView;
    private LinearLayout optionsLayout;
    private AnswerUtil.IAnswerListener answerListener;
    /**
     * -1 means nothing is picked; every redraw and every start reset it.
     */
    private int choice = -1;

    public ChooseAnswerDialog(Activity activity) {
        super(activity, R.style.inputdialog);
        setContentView(R.layout.answer_dialog);
        titleView = (TextView) findViewById(R.id.answer_title);
        optionsLayout = (LinearLayout) findViewById(R.id.answer_options);
        findViewById(R.id.answer_submit).setOnClickListener(this);
        titleView.setText("选择题");
    }

    public void setAnswerListener(AnswerUtil.IAnswerListener answerListener) {
        this.answerListener = answerListener;
    }

    /**
     * Shows as many options as the question type says (2 to 6).
     */
    public void drawAnswerDialog(int answerType) {
        // The first answerType letters are copied: 4 shows A to D, and any value above 6 still
        // shows only A to F.
        String[] options = new String[Math.min(answerType, CHOICE_OPTIONS.length)];
        System.arraycopy(CHOICE_OPTIONS, 0, options, 0, options.length);
        drawOptions(options);
    }

    void drawOptions(String[] options) {
        optionsLayout.removeAllViews();
        for (int i = 0; i < options.length; i++) {
            TextView option = (TextView) getLayoutInflater().inflate(R.layout.answer_option, optionsLayout, false);
            option.setText(options[i]);
            // The tag carries the option's index, which onClick reads back as the choice.
            option.setTag(i);
            option.setOnClickListener(this);
            optionsLayout.addView(option);
        }
        select(-1);
    }

    void setTitleText(String title) {
        titleView.setText(title);
    }

    private void select(int index) {
        choice = index;
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            optionsLayout.getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Showing the dialog again starts with no selection, so an earlier pick is not submitted
        // again.
        select(-1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.answer_submit) {
            // Nothing is sent until an option is picked.
            if (choice >= 0) {
                if (answerListener != null) {
                    answerListener.onSubmitVote(choice);
                }
                dismiss();
            }
        } else {
            // Any view other than submit is taken as an option, so its tag must be the Integer
            // that drawOptions set.
            select((Integer) v.getTag());
        }
    }
}
