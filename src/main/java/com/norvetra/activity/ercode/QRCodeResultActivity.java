package com.norvetra.activity.ercode;

import android.os.Bundle;
import android.widget.TextView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

public class QRCodeResultActivity extends BaseActivity {

    public String qrcodeResult;

    @Override protected void main() {
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_result);

        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override public void rightBtnClick() {
            }

            // Only the left button acts, and it closes this screen.
            @Override public void leftBtnClick() {
                finish();
            }
        });

        qrcodeResult = getIntent().getStringExtra("scan_result");

        TextView textView = (TextView) findViewById(R.id.txtResult);
        textView.setText(qrcodeResult);

    }
}
