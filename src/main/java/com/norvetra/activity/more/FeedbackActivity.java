/*
 * Sends the trimmed feedback text to the feedback endpoint together with the user key, client type
 * "0" and the version name. A progress dialog is shown before the post and removed in onFinish. A
 * failure shows the error as a toast. A response that passes ParseJSON validation shows the
 * server's Result.Desc, clears the field and closes the screen.
 */
package com.norvetra.activity.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.norvetra.base.BaseActivity;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

import org.json.JSONObject;

/** app意见反馈页面
 */
public class FeedbackActivity extends BaseActivity {
	private EditText feedbackEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_feedback);
		feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
		this.initTopBar();
	}
	private void initTopBar(){
		TopBar mTopBar = (TopBar) findViewById(R.id.feedback_topbar);
		mTopBar.setRightBtnText(getString(R.string.submit));
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				requestFeedback();
			}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
	}
	private void requestFeedback(){
		String feedback = feedbackEdit.getText().toString().trim();
		// Empty input is ignored without a message, and no request or dialog is started.
		if (TextUtils.isEmpty(feedback)) {
			return;
		}
		PridazaHttpParams params = new PridazaHttpParams();
		params.put("Key", getKey());
		params.put("ClientType", "0");
		params.put("ContentDesc", feedback);
		params.put("Version", Helper.getVersionName(this));
		
		showCustomDialog(getString(R.string.submiting));
		PridazaClient.post(this, "https://api.app-backend.example/api/feedback.ashx", params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				feedbackHttpSuccess(response);
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				Helper.toast(FeedbackActivity.this, error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The progress dialog is removed here rather than in the success or failure
				// callbacks.
				removeCustomDialog();
			}
		});
	}
	/**feedback request http success method.
	 * @param response
	 */
	public void feedbackHttpSuccess(JSONObject response) {
		// If validation fails, the method returns, leaving the screen open and the text intact for
		// another try.
		if (!ParseJSON.baseModel(FeedbackActivity.this, ParseJSON.baseValidate(response))) {
			return;
		}
		Helper.toast(FeedbackActivity.this, response.optJSONObject("Result").optString("Desc"));
		feedbackEdit.setText("");
		finish();
	}

	@Override
	protected void main() {
		
	}
}
