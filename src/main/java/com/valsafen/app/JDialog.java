/*
 * A small dialog with a title, a description, a close icon and one submit button, built from its
 * own layout and style. setTitle and setSubmit return the dialog so calls can be chained before
 * show(). The close icon dismisses, while submit only forwards the click to the stored listener
 * and leaves the dialog open.
 */
package com.valsafen.app;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsafen.duobeiapp.R;

/**
 * 提示弹框
 */
public class JDialog extends Dialog implements View.OnClickListener{
    TextView titleView;  // 标题
    ImageView closeView; // 关闭按钮
    TextView submitView; // 提交按钮
    TextView descView; // 描述
    /**
     * Null until setSubmit is called; until then, submit clicks are ignored.
     */
    View.OnClickListener submitListener;

    public JDialog(@NonNull Context context) {
        super(context, R.style.inputdialog);
        setContentView(R.layout.j_dialog_view);

        titleView = (TextView)findViewById(R.id.j_dialog_title);
        closeView = (ImageView) findViewById(R.id.j_dialog_close);
        descView = (TextView) findViewById(R.id.j_dialog_desc);
        submitView = (TextView) findViewById(R.id.j_dialog_submit);

        closeView.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    public JDialog setTitle(String title, String desc) {
        titleView.setText(title);
        descView.setText(desc);
        return this;
    }

    public JDialog setSubmit(String label, View.OnClickListener listener) {
        submitView.setText(label);
        submitListener = listener;
        return this;
    }

    @Override
    public void show() {
        super.show();
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.j_dialog_close) {
            // Dismisses only if showing, so a repeat tap while closing does nothing.
            if(isShowing()) {
                dismiss();
            }
        } else if (v.getId() == R.id.j_dialog_submit) {
            if(submitListener != null) {
                submitListener.onClick(v);
            }
        }
    }
}
