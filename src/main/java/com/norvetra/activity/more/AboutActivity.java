/*
 * Shows the app version and, only when the package name contains "video", a clickable agreement
 * and privacy-policy line built by ProtocolDialog. Tapping the icon five times reveals a hidden
 * push-debug panel, relabels the top bar's right button and asks NorvetraPush for the current tags
 * and alias. Later taps refresh that status. Replies arrive as MessageEvent objects over EventBus,
 * and showPushLog merges them into the panel. The right button re-registers push with the person's
 * id and a comma-joined list of class ids. EventBus registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.norvetra.activity.more;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.ClassItem;
import com.norvetra.notice.event.MessageEvent;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.Helper;
import com.norvetra.util.ProtocolDialog;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutActivity extends BaseActivity {

	TopBar mTopBar;
	TextView debugView;
	/**
	 * Counts icon taps until the debug panel appears. Once the panel is visible, checkPush returns
	 * early and the count stops growing.
	 */
	private int num = 0;
	/**
	 * Hold the latest tip of each kind across events, so one reply that carries only the alias
	 * still redraws the tags and test message stored earlier.
	 */
	private String Alias,Tags,PushMsgTest;
	private TextView protocolView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_layout);

		protocolView = (TextView) findViewById(R.id.user_protocol_view);

		mTopBar = (TopBar) findViewById(R.id.more_about_topbar);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				setPushTag();
			}

			@Override
			public void leftBtnClick() {
				AboutActivity.this.finish();
			}
		});

		debugView = (TextView) findViewById(R.id.debug_desc);
		// The panel stays hidden until the fifth icon tap in checkPush.
		debugView.setVisibility(View.GONE);
		TextView versionTV = (TextView) findViewById(R.id.about_view);
		versionTV.setText(Helper.getVersionName(this));
		
		findViewById(R.id.more_about_icon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkPush();
			}
		});

		// Registration lets onBaseEventMessage receive push status. onDestroy must unregister to
		// drop this reference.
		EventBus.getDefault().register(this);

		initLink();
	}

	private void initLink() {
		String packageName = getPackageName();
		// Other packages return here and leave protocolView as the layout defines it.
		if (!packageName.contains("video")) {
			return;
		}

		protocolView.setVisibility(View.VISIBLE);

		ProtocolDialog dialog = new ProtocolDialog(AboutActivity.this);
		SpannableStringBuilder ssb = dialog
				.getProtocalContent("《用户协议》|《隐私政策》");
		// Without LinkMovementMethod, the clickable spans in the text would not respond to taps.
		protocolView.setMovementMethod(LinkMovementMethod.getInstance());
		protocolView.setText(ssb, TextView.BufferType.SPANNABLE);
	}

	@Override
	protected void main() {
		
	}
	
	private void setPushTag(){
		ArrayList<ClassItem> classList = getPerson().getClassList();
		StringBuilder ids = new StringBuilder();
		for(ClassItem item : classList){
			ids.append(item.getId()).append(",");
		}
		// Drops the trailing comma. Ids 3 and 7 build "3,7," and become "3,7". An empty class list
		// gives "".
		String classsStr = (!TextUtils.isEmpty(ids)) ? ids.deleteCharAt(ids.length() - 1).toString()
				: "";
		
		Helper.log("JPush persionID:" + getPerson().getId() + " , classsStr:" + classsStr
				+ ", isPushStopped:" + JPushInterface.isPushStopped(this));
		NorvetraPush.getInstance().registerPush(this, getPerson().getId(), classsStr);
	}
	
	private void checkPush(){
		if (debugView.getVisibility() == View.VISIBLE) {
			debugView.setText("正在获取推送状态");
			NorvetraPush.getInstance().getPushTagAndAlias(this);
			return;
		}

		// The fifth tap makes num 5 and shows the panel. The counter is never reset, but taps
		// after that take the early branch above.
		++num;

		if (num >= 5) {
			NorvetraPush.getInstance().getPushTagAndAlias(this);
			mTopBar.setRightBtnText("重置推送");
			debugView.setText("正在获取推送状态");
			debugView.setVisibility(View.VISIBLE);
		}
	}
	
	private void showPushLog(final String tips) {

		boolean stopped = NorvetraPush.getInstance().isPushStopped(getBaseContext());
		StringBuilder sb = new StringBuilder();
		sb.append("极光推送").append('\n');
		sb.append("isRunnable: ").append(!stopped).append('\n');
		// A tip that contains more than one keyword is stored in each matching slot.
		if (tips.contains("Alias")) {
			Alias = tips;
		}
		if (tips.contains("Tags")) {
			Tags = tips;
		}
		if (tips.contains("FunctionType")) {
			PushMsgTest = tips;
		}
		if (!TextUtils.isEmpty(Alias)) {
			sb.append(Alias).append('\n');
		}
		if (!TextUtils.isEmpty(Tags)) {
			sb.append(Tags).append('\n');
		}
		if (!TextUtils.isEmpty(PushMsgTest)) {
			sb.append(PushMsgTest).append('\n');
		}
		debugView.setText(sb.toString());
	}
	
	private void onClick(){
		Helper.toast(this, "aa");
	}

	/**
	 * Delivery on the main thread is needed because showPushLog updates debugView.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBaseEventMessage(MessageEvent event) {
		Helper.log("JPush-onAboutEventMessage:" + event.message);
		showPushLog(event.message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}
}
