package com.norvetra;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.norvetra.base.BaseActivity;
import com.norvetra.util.view.FlowIndicator;
import com.pridaza.chs.R;

import java.util.ArrayList;

/**
 * Shows the GUIDANCE_PAGE images in a pager. It finishes with RESULT_OK from the start button, or
 * at once when there are no images. It finishes with RESULT_CANCELED on back.
 */
public class BaseGuidancePageActivity extends BaseActivity {

  private int[] imageList;
  private FlowIndicator point;
  private Button startBtn;

  public int[] getImageData() {
    // Entries that are not resource references become 0 in the returned array.
    TypedArray arr = getResources().obtainTypedArray(R.array.GUIDANCE_PAGE);
    int counts = arr.length();

    int[] index = new int[counts];
    for (int i = 0; i < counts; i++) {
      index[i] = arr.getResourceId(i, 0);
    }

    // The TypedArray is recycled after the ids are copied out, so it must not be read afterwards.
    arr.recycle();
    return index;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // This is set before super.onCreate, so it is already false while the base onCreate runs.
    PERMISSION_SDCARD_PARENT = false;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.base_guidance_page);
    startBtn = (Button) findViewById(R.id.welcome_start);
    startBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(Activity.RESULT_OK);
        finish();
      }
    });
    point = (FlowIndicator) findViewById(R.id.welcome_point);
    imageList = getImageData();

    // With no pages there is nothing to show, so the guide ends as if it had been completed.
    if (imageList == null || imageList.length == 0) {
      setResult(Activity.RESULT_OK);
      finish();
      return;
    }

    initViewPager();

    // API 21 and up draws behind fully transparent bars. API 19 and 20 only get translucent bar
    // flags. Below 19 the bars stay as they are.
    if (Build.VERSION.SDK_INT >= 21) {
      //透明状态栏 ,全屏显示
      Window window = getWindow();

      //布局延伸到状态栏和导航栏之下
      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      //设置状态栏颜色透明
      window.setStatusBarColor(Color.TRANSPARENT);
      //设置底部NavigationBar颜色透明
      window.setNavigationBarColor(Color.TRANSPARENT);
    } else if (Build.VERSION.SDK_INT >= 19) {
        WindowManager.LayoutParams winParams;
        winParams = getWindow().getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        winParams.flags |= bits;
        getWindow().setAttributes(winParams);
    }
  }

  private void initViewPager() {
    ViewPager vp = (ViewPager) findViewById(R.id.welcome_vPager);
    ArrayList<View> pageList = new ArrayList<View>();
    ImageView item;

    for (int i = 0; i < imageList.length; i++) {
      item = new ImageView(this);
      item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      RequestOptions options = new RequestOptions()
          .apply(new RequestOptions().centerCrop())
          .placeholder(com.eduhdsdk.R.color.black)
          .error(com.eduhdsdk.R.color.black)
          .priority(Priority.HIGH);
      Glide.with(this).load(imageList[i]).apply(options).into(item);
      pageList.add(item);
    }
    MyPagerAdapter adapter = new MyPagerAdapter(pageList);

    vp.setAdapter(adapter);
    vp.setCurrentItem(0);
    vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {

      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        point.setSeletion(position);
        // The start button is visible only on the last page. With 3 images it shows at position 2.
        startBtn.setVisibility(position == imageList.length - 1 ? View.VISIBLE : View.GONE);
      }

    });
    point.setCount(pageList.size());
    // ViewPager does not report page 0 as selected when it first shows, so a single-page guide
    // needs the button shown up front.
    if (imageList.length == 1)
      startBtn.setVisibility(View.VISIBLE);
  }

  @Override
  protected void main() {

  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    setResult(Activity.RESULT_CANCELED);
    finish();
  }
}
