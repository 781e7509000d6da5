/*
 * Crop screen: reads a crop mode and a source image path from the launching Intent, stacks an
 * image view and a frame overlay inside the clip_layout FrameLayout, and shows the decoded image.
 * The top bar's right button clips the image, saves it to a temp path and returns that path under
 * RESULT_IMAGE_PATH with RESULT_OK. The left button finishes with no result. The init methods must
 * run before the bitmap is set, since they are what create mImageView.
 */
package com.norvetra.util.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

public class ClipActivity extends BaseActivity{

	/**
	 * Intent extra keys: IMAGE_PATH carries the source file path and CROP_MODE a serialized
	 * CropMode. RESULT_IMAGE_PATH is the key of the saved file path in the result Intent.
	 */
	public static final String IMAGE_PATH="imagePath";
	public static final String CROP_MODE = "crop_mode";
	private FrameLayout clipLayout;
	private ImageView mImageView;
	private View mRectView;
	public static final String RESULT_IMAGE_PATH = "resultImagePath";
	/**
	 * 切图模式，根据不同的需求设定不同的切图框
	 */
	public enum CropMode {
		RATIO_4_3(0),SQUARE(1),CIRCLE(2);
		private final int ID;

		private CropMode(int id) {
			this.ID = id;
		}

		public int getId() {
			return ID;
		}
	}

	private CropMode mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clip_layout);
		clipLayout = (FrameLayout) this.findViewById(R.id.clip_layout);
		// A missing CROP_MODE extra defaults to SQUARE.
		if(getIntent().getSerializableExtra(CROP_MODE)==null){
			mode = CropMode.SQUARE;
		}else{
			mode = (CropMode) getIntent().getSerializableExtra(CROP_MODE);
		}
		initTopBar();
		// SQUARE and CIRCLE use the square clip views; RATIO_4_3 uses the 4:3 clip views.
		if(mode == CropMode.SQUARE || mode == CropMode.CIRCLE){
			initSquareClipLayout();	
		}
		else if(mode == CropMode.RATIO_4_3){
			initClipLayout();
		}
		// BitmapFactory.decodeFile returns null when the file can't be decoded, which leaves the
		// image view empty.
		Bitmap bmp = BitmapFactory.decodeFile(getIntent().getStringExtra(IMAGE_PATH));
		mImageView.setImageBitmap(bmp);
	}

	/**
	 * 初始化截图区域
	 */
	private void initClipLayout(){
		mImageView = new ClipImageView(this);
		mImageView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The image view is added before the overlay because FrameLayout draws later children on
		// top, so the frame is painted over the picture. Both fill the parent, so they share one
		// coordinate space.
		clipLayout.addView(mImageView);
		mRectView = new ClipView(this);
		mRectView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		clipLayout.addView(mRectView);
	}

	private void initSquareClipLayout() {
		mImageView = new SquareImageView(this);
		mImageView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		clipLayout.addView(mImageView);
		mRectView = new SquareClipView(this);
		mRectView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		clipLayout.addView(mRectView);
		
	}

	/**
	 * 初始化标题
	 */
	private void initTopBar(){
		TopBar mTopBar = (TopBar) findViewById(R.id.clip_topbar);
		mTopBar.setRightBtnText(R.string.sure_str);
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				//完成截图,需要保存并通知路径
				String resultPath = Helper.getTempImagePath();
				// Branches on the concrete view type rather than on mode.
				if(mImageView instanceof SquareImageView){
					Helper.savePic(((SquareImageView)mImageView).clip(), resultPath);					
				}else{
					Helper.savePic(((ClipImageView)mImageView).clip(), resultPath);
				}
				Intent intent = new Intent();
				intent.putExtra(RESULT_IMAGE_PATH, resultPath);
				setResult(RESULT_OK, intent);
				finish();
			}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		
	}

	@Override
	protected void main() {
		
	}

}
