package com.norvetra;

import android.view.View;

import com.norvetra.base.BaseFragment2;

public class BaseWebFragment extends BaseFragment2 {


  @Override
  protected void initWiget(View view) {
    super.initWiget(view);

  }

  @Override
  protected int getLayoutViewID() {
    // A layout id of 0 means this class names no layout resource.
    return 0;
  }
}
