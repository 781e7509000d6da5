/*
 * Shows a list of names passed in the NAME_LIST extra and closes at once when that extra is empty
 * or absent; the top bar's left button goes back.
 */
package com.norvetra.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

public class ChatLinkGroupDescActivity extends BaseActivity {

    public static final String NAME_LIST = "name_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_link_group_desc);
        String nameList = getIntent().getStringExtra(NAME_LIST);
        TextView mNameListTV = (TextView) findViewById(R.id.name_list_tv);
        // Returns before the text and top bar are set, so an empty or missing list never shows.
        if (TextUtils.isEmpty(nameList)) {
            finish();
            return;
        }
        mNameListTV.setText(nameList);
        initTopBar();
    }

    private void initTopBar() {
        TopBar mTopBar = (TopBar) findViewById(R.id.chat_link_group_topbar);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void rightBtnClick() {

            }

            @Override
            public void leftBtnClick() {
                onBackPressed();
            }
        });

    }

    /**
     * Both base screen hooks are left empty, since this screen loads nothing.
     */
    @Override
    protected void startLoadAnimation() {
    }

    @Override
    protected void main() {

    }
}
