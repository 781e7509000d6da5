/*
 * Builds the screen in code as a vertical layout holding one text field and a confirm button.
 * Pressing the button trims the field's text and passes it to returnResult. That method puts the
 * text in the result extra, sets RESULT_OK and closes the screen.
 */
package com.norvetra.activity.ercode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvetra.util.Helper;
import com.pridaza.chs.R;

/**
 * 扫一扫。调用方以 startActivityForResult 打开，取回 RESULT_OK 和字符串 "scan_result"
 * （网址打开网页，其他内容显示在 QRCodeResultActivity）。
 * <p>
 * 摄像头是设备，这里没有接入摄像头和二维码识别：它是一个普通 Activity，
 * 由用户输入（或粘贴）二维码内容后确认返回，返回键为取消（RESULT_CANCELED）。
 */
public class CaptureActivity extends Activity {

    /**
     * The caller reads the returned text under this extra key, so both sides must use the same
     * string.
     */
    private static final String SCAN_RESULT = "scan_result";

    private EditText resultEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = Helper.dip2px(this, 16);
        root.setPadding(padding, padding, padding, padding);

        resultEdit = new EditText(this);
        resultEdit.setHint("二维码内容");
        root.addView(resultEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button sureBtn = new Button(this);
        sureBtn.setText(R.string.sure_str);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so input made only of spaces becomes empty and
                // returnResult ignores it.
                returnResult(resultEdit.getText().toString().trim());
            }
        });
        root.addView(sureBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    /**
     * 返回识别到的内容；内容为空时不返回
     */
    private void returnResult(String result) {
        // On empty input no result is set and the screen stays open, so the user can keep typing
        // or press back.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(SCAN_RESULT, result);
        // setResult is called before finish so the data is attached when the caller receives the
        // result.
        setResult(RESULT_OK, data);
        finish();
    }
}
