package com.valsafen.duobeiapp.live.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.valsafen.duobeiapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择题结果: while the answers are counted it says so; the result gives the right answer, the
 * user's answer and how many picked each option ("right", "total", "counts" of the vote's result).
 */
public class ChooseAnswerResultDialog extends Dialog {
    private TextView stateView;
    private TextView contentView;

    public ChooseAnswerResultDialog(Activity activity) {
        super(activity, R.style.inputdialog);
        setContentView(R.layout.answer_result_dialog);
        stateView = (TextView) findViewById(R.id.answer_result_state);
        contentView = (TextView) findViewById(R.id.answer_result_content);
        findViewById(R.id.answer_result_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * true: the vote has ended; false: the answers are still being counted.
     */
    public void stopAnswer(boolean isStop) {
        stateView.setText(isStop ? "答题已结束" : "正在统计答题结果…");
    }

    public void getAnswerResult(JSONObject result, int answerType, int myChoice) {
        showResult(result, ChooseAnswerDialog.CHOICE_OPTIONS, myChoice);
    }

    void showResult(JSONObject result, String[] options, int myChoice) {
        if (result == null) {
            return;
        }
        stateView.setText("答题结果");
        StringBuilder text = new StringBuilder();
        int right = result.optInt("right", -1);
        text.append("正确答案：").append(label(options, right));
        text.append("\n你的答案：").append(myChoice < 0 ? "未作答" : label(options, myChoice));
        JSONArray counts = result.optJSONArray("counts");
        for (int i = 0; counts != null && i < counts.length(); i++) {
            text.append("\n").append(label(options, i)).append("：").append(counts.optInt(i)).append("人");
        }
        text.append("\n共").append(result.optInt("total")).append("人作答");
        contentView.setText(text);
    }

    private static String label(String[] options, int index) {
        return index >= 0 && index < options.length ? options[index] : "-";
    }
}
