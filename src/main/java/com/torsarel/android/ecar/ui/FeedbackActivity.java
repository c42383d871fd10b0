/*
 * Lets a logged-in user write a feedback title and body, attach images from the gallery or camera,
 * upload those images and then submit the feedback. A slide-in chooser (mPhotoModeView) picks the
 * image source. Each result is compressed to a small copy whose path goes into mUrls, while
 * mImageViews holds one thumbnail per path plus a trailing add tile, with both lists kept
 * index-aligned. Submitting checks the login and both text fields, passes mUrls to the
 * ImageUploadManager instance keyed "3", and from its callbacks sends the text and uploaded image
 * addresses through ReportEngine. Results come back through handMsg, which on success resets the
 * form to a single empty tile.
 */
package com.torsarel.android.ecar.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.Feedback;
import com.torsarel.android.ecar.common.PathManager;
import com.torsarel.android.ecar.domain.ProblemType;
import com.torsarel.android.ecar.engine.ImageUploadManager;
import com.torsarel.android.ecar.engine.ReportEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.StringCallback;
import com.torsarel.android.ecar.ui.base.BaseActivity;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.util.BitmapUtils;
import com.torsarel.android.ecar.util.ConstData;
import com.torsarel.android.ecar.util.CropUtils;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.PermissionUtils;
import com.torsarel.android.ecar.util.ScreenUtils;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.base.BaseRelativeLayout;
import com.torsarel.android.ecar.view.common.TitleView;
import com.torsarel.android.ecar.view.problem.ProblemImageView;
import com.torsarel.android.ecar.view.problem.ProblemPhotoModeView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseTitleActivity {
	/**
	 * The request codes tell gallery results from camera results in onActivityResult; the message
	 * codes are the cases handMsg switches on.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 1;
	private static final int REQUEST_CODE_CAPTURE_CAMERA = 2;
	private static final int MESSAGE_PROBLEM_TYPE_SUCCESS = 1001;
	private static final int MESSAGE_PROBLEM_TYPE_FAILED = 1002;
	private static final int MESSAGE_FEEDBACK_SUCCESS = 1003;
	private static final int MESSAGE_FEEDBACK_FAILED = 1004;
	
	private EditText etTitle;
	private EditText etContent;
	private LinearLayout llImageHolder;
	private TextView tvSubmit;
	
	/**
	 * These are pixel values that initData converts from dp (a 10dp margin and 120dp square
	 * tiles); the -1 defaults hold only until initData runs.
	 */
	private int mImageMargin;
	private int mImageWidth = -1;
	private int mImageHeight = -1;
	private ProblemPhotoModeView mPhotoModeView;
	/**
	 * mImageViews always has one more entry than mUrls, the last being the add tile, and index i
	 * in both lists refers to the same image.
	 */
	private List<ProblemImageView> mImageViews = new ArrayList<ProblemImageView>();
	private ProblemImageView.OnItemClickListener mImageItemListener;
	private ArrayList<String> mUrls = new ArrayList<String>();

	/**
	 * This is the file the camera is told to write to; onActivityResult reads it back because the
	 * capture result is handled by path, not from the returned Intent.
	 */
	private String mCurrentCapturePath;
	/**
	 * Chooses how a picked image's Uri is resolved to a file path: a MediaStore query before
	 * KitKat, CropUtils from KitKat on.
	 */
	private final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	/**
	 * A fresh instance is made after each successful submission so fields from the last report
	 * don't carry over.
	 */
	private Feedback mFeedback;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_feedback_content;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		etTitle = (EditText) findView(R.id.et_feedback_title);
		etContent = (EditText) findView(R.id.et_feedback_content);
		llImageHolder = (LinearLayout) findView(R.id.ll_feedback_image_holder);
		tvSubmit = (TextView) findView(R.id.tv_feedback_submit);
		mPhotoModeView = new ProblemPhotoModeView(mContext);
		// The chooser goes into the base class's full-screen holder rather than the content
		// layout, so it can overlay the whole screen.
		flFullHolder.addView(mPhotoModeView);
	}

	@Override
	protected void initData() {
		mContext = this;
		mAct = this;
		mPhotoModeView.setVisibility(View.GONE);
		mImageMargin = ScreenUtils.convertDip2Px(mContext, 10);
		tlvTitle.show(R.string.menu_feedback, R.drawable.back, TitleView.NONE, TitleView.NONE);
		mImageHeight = ScreenUtils.convertDip2Px(mContext, 120);
		mImageWidth = ScreenUtils.convertDip2Px(mContext, 120);
		// Seeds the row with the first add tile at position 0, sized 120dp square; handMsg repeats
		// these exact steps when it resets the form.
		ProblemImageView view = new ProblemImageView(mContext);
		view.changePosition(0);
		mImageViews.add(view);
		llImageHolder.addView(view);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.width = mImageWidth;
		params.height = mImageHeight;
		view.setLayoutParams(params);
		view.setOnItemClickListener(getImageItemClickListener());
		
		mFeedback = new Feedback();
	}

	@Override
	protected void initEvent() {
		tvSubmit.setOnClickListener(this);
		mPhotoModeView.setOnViewClickListener(getPhotoModeClickListener());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_feedback_submit:
			// The text is not sent here: requestFeedbackImage uploads the images first and calls
			// requestFeedback from its callbacks.
			if (checkReport()) {
				requestFeedbackImage();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected List<EditText> getEditText() {
		List<EditText> list = new ArrayList<EditText>();
		list.add(etTitle);
		list.add(etContent);
		return list;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the chooser if it is showing and consumes the key; only otherwise
			// does the base class handle it.
			if (mPhotoModeView.getVisibility() == View.VISIBLE) {
				hidePhotoMode();
				result = true;
			}
		}
		if (!result) {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	private BaseRelativeLayout.OnViewClickListener getPhotoModeClickListener() {
		return new BaseRelativeLayout.OnViewClickListener() {

			@Override
			public void onViewClick(int type) {
				switch (type) {
				case 0:
					hidePhotoMode();
					break;
				case 1:
					hidePhotoMode();
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							toPickPhoto();
						}
					}, 250);
					break;
				case 2:
					hidePhotoMode();
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							requestCameraPermission();
						}
					}, 250);
					break;
				default:
					break;
				}
			}
		};
	}

	private ProblemImageView.OnItemClickListener getImageItemClickListener() {
		// Created once and shared by every tile, so tiles identify themselves by the position
		// passed in, which changePosition must keep current.
		if (mImageItemListener == null) {
			mImageItemListener = new ProblemImageView.OnItemClickListener() {

				@Override
				public void onItemClick(int position) {
					toImagePreviewActivity(position);
				}

				@Override
				public void onItemClose(int position) {
					// Removes the same index from the view list, the path list and the layout,
					// then renumbers every later tile; e.g. closing 1 in [0,1,2,add3] renumbers
					// the old 2 and the add tile to 1 and 2.
					mImageViews.remove(position);
					mUrls.remove(position);
					llImageHolder.removeViewAt(position);
					for (int i = position; i < mImageViews.size(); i++) {
						mImageViews.get(i).changePosition(i);
					}
				}

				@Override
				public void onItemAdd(int position) {
					showPhotoMode();
				}
			};
		}
		return mImageItemListener;
	}

	private void toImagePreviewActivity(int position) {
		Intent intent = new Intent(mContext, ImagePreviewActivity.class);
		// The preview receives the compressed local paths and opens at the tapped index.
		intent.putStringArrayListExtra("image_preview_urls", mUrls);
		intent.putExtra("image_preview_position", position);
		startActivity(intent);
		startPendingTransition();
	}

	private void showType(List<ProblemType> list) {
		hidePhotoModeView();
		showFullHolder();
	}

	private void showPhotoMode() {
		showFullHolder();
		showPhotoModeView();
		mPhotoModeView.show();
	}

	private void hidePhotoMode() {
		// The views are set GONE only in the finish callback, so the overlay stays visible while
		// the slide-out animation runs.
		mPhotoModeView.hide(new ProblemPhotoModeView.OnAnimFinishListener() {

			@Override
			public void onFinish() {
				hidePhotoModeView();
				hideFullHolder();
			}
		});
	}

	private void showFullHolder() {
		if (flFullHolder.getVisibility() == View.GONE) {
			flFullHolder.setVisibility(View.VISIBLE);
		}
	}

	private void hideFullHolder() {
		if (flFullHolder.getVisibility() == View.VISIBLE) {
			flFullHolder.setVisibility(View.GONE);
		}
	}

	private void showPhotoModeView() {
		if (mPhotoModeView.getVisibility() == View.GONE) {
			mPhotoModeView.setVisibility(View.VISIBLE);
		}
	}

	private void hidePhotoModeView() {
		if (mPhotoModeView.getVisibility() == View.VISIBLE) {
			mPhotoModeView.setVisibility(View.GONE);
		}
	}

	private void toPickPhoto() {
		Intent getImage = new Intent(Intent.ACTION_PICK);
		getImage.setType("image/*");
		startActivityForResult(getImage, REQUEST_CODE_PICK_IMAGE);
	}

	private void toTakePhoto() {
		// The camera writes a JPEG into the upload directory, named by the current millisecond
		// time. The directory is created first so that the output file has an existing parent.
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		String dirPath = PathManager.getUploadPath();
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mCurrentCapturePath = new StringBuilder(dirPath).append(System.currentTimeMillis()).append(".jpg").toString();
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCurrentCapturePath)));
		getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches end in a compressed small copy under the upload-small path, with the last
		// flag false for picked images and true for captures. A pick with no Intent or no Uri
		// returns without changing anything.
		String imageUrl = null;
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			if (data == null)
				return;
			Uri originalUri = data.getData();
			if (originalUri == null)
				return;
			String path = null;
			// Before KitKat the returned Uri is queried for its MediaStore DATA column, which
			// holds the file path.
			if (!mIsKitKat) {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(originalUri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			} else {
				path = CropUtils.getPath(mContext, data.getData());
			}
			try {
				imageUrl = BitmapUtils.compressSmallBitmap(path, PathManager.getUploadSmallPath(), false);
			} catch (IOException e) {
				Logger.d("选取图片获取失败");
			}
		} else if (requestCode == REQUEST_CODE_CAPTURE_CAMERA) {
			try {
				imageUrl = BitmapUtils.compressSmallBitmap(mCurrentCapturePath, PathManager.getUploadSmallPath(), true);
			} catch (IOException e) {
				Logger.d("拍摄图片获取失败");
			}
		}
		// The current trailing add tile becomes the new image's thumbnail and gets a right margin,
		// then a fresh add tile is appended. E.g. with [img0,img1,add] the add tile shows the
		// image as img2 and a new add tile gets position 3, the list size before adding.
		if (imageUrl != null) {
			mUrls.add(imageUrl);
			ProblemImageView view = mImageViews.get(mImageViews.size() - 1);
			view.changeImage(imageUrl, mImageWidth, mImageHeight);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
			params.rightMargin = mImageMargin;
			view.setLayoutParams(params);

			ProblemImageView newView = new ProblemImageView(mContext);
			newView.changePosition(mImageViews.size());
			mImageViews.add(newView);
			llImageHolder.addView(newView);
			LinearLayout.LayoutParams newParams = (LinearLayout.LayoutParams) newView.getLayoutParams();
			newParams.width = mImageWidth;
			newParams.height = mImageHeight;
			newView.setLayoutParams(newParams);
			newView.setOnItemClickListener(getImageItemClickListener());
		}
	}

	private boolean checkReport() {
		// Checks the login, then the title, then the content, showing a toast only for the first
		// that fails.
		boolean result = false;
		if (UserManager.getInstance().getLoginUser() == null) {
			ToastUtil.showShort(mContext, getResources().getString(R.string.user_not_login));
		} else {
			String title = etTitle.getText().toString();
			if (StringUtils.isNullOrEmpty(title)) {
				ToastUtil.showShort(mContext, getResources().getString(R.string.feedback_title_empty));
			} else {
				String content = etContent.getText().toString();
				if (StringUtils.isNullOrEmpty(content)) {
					ToastUtil.showShort(mContext, getResources().getString(R.string.feedback_content_empty));
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	private void requestFeedbackImage() {
		showLoading();
		if (mUrls != null) {
			// Every path is loaded into the shared uploader keyed "3", and each thumbnail is
			// attached to its own path under the same key. The listener is registered after the
			// data is loaded.
			int size = mUrls.size();
			Logger.d("意见反馈上传图片数量:" + mUrls);
			ImageUploadManager.getInstance("3").changeData(mUrls);
			for (int i = 0; i < size; i++) {
				ProblemImageView view = mImageViews.get(i);
				view.startListener(mUrls.get(i), "3");
			}
			ImageUploadManager.getInstance("3").setOnUploadListener(
					new ImageUploadManager.OnUploadListener() {

						@Override
						public void onSuccess() {
							requestFeedback();
						}

						@Override
						public void onFail(int[] err) {
							hideLoading();
							// After a partial failure, onCancel submits with whatever uploaded,
							// while onConfirm asks the uploader to retry the failures.
							showCommonDialog("部分图片上传失败,是否重传失败图片?", "直接上报", "重传并上报", new BaseActivity.OnDialogClicked() {

								@Override
								public void onConfirm() {
									showLoading();
									ImageUploadManager
											.getInstance("3").retry();
								}

								@Override
								public void onCancel() {
									showLoading();
									requestFeedback();
								}
							});
						}
					});
		} else {
			requestFeedback();
		}
	}
	
	private void requestFeedback() {
		mFeedback.setContent(etContent.getText().toString());
		mFeedback.setTitle(etTitle.getText().toString());
		// Uses the login user's id as a string; checkReport has already required a login user
		// before any submission.
		mFeedback.setMemberId(new StringBuilder().append(UserManager.getInstance().getLoginUser().getId()).toString());
		if (mUrls != null && !mUrls.isEmpty()) {
			List<String> urls = ImageUploadManager.getInstance("3").getResults();
			int size = urls.size();
			// 去空处理
			String url;
			// Empty entries are removed walking backwards, so each removal doesn't shift indexes
			// not yet visited.
			for (int i = size - 1; i >= 0; i--) {
				url = urls.get(i);
				if (StringUtils.isNullOrEmpty(url)) {
					urls.remove(i);
				}
			}
			size = urls.size();
			// Builds a JSON-style object with keys image1, image2 and so on, numbered after
			// empties are removed so the keys are consecutive. E.g. results ["a","","b"] give
			// {"image1":"a","image2":"b"}. The trailing comma is trimmed, and if no entries remain
			// the value is "{}".
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			for (int i = 0; i < size; i++) {
				if (!StringUtils.isNullOrEmpty(urls.get(i))) {
					sb.append("\"image").append((i+1)).append("\":").append("\"").append(urls.get(i)).append("\",");
				}
			}
			if (sb.charAt(sb.length() - 1) == ',') {
				sb.deleteCharAt(sb.length() - 1);
			}
			sb.append("}");
			Logger.d("意见反馈图片信息:" + sb.toString());
			mFeedback.setImgPath(sb.toString());
		}
		Logger.d("意见反馈");
		ReportEngine.requestFeedback(mFeedback, new StringCallback() {
			
			@Override
			public void onSucceed(String responseString, String message) {
				// Both callbacks only post a message through sendMsg; handMsg does the UI work.
				sendMsg(MESSAGE_FEEDBACK_SUCCESS, message);
			}
			
			@Override
			public void onFailed(int errorNo, String message) {
				if (StringUtils.isNullOrEmpty(message)) {
					message = "故障上报失败";
				}
				sendMsg(MESSAGE_FEEDBACK_FAILED, message);
			}
		});
	}

	@Override
	protected void handMsg(Message msg) {
		switch (msg.what) {
		case MESSAGE_PROBLEM_TYPE_SUCCESS:
			hideLoading();
			showType((List<ProblemType>) msg.obj);
			break;
		case MESSAGE_PROBLEM_TYPE_FAILED:
			hideLoading();
			ToastUtil.showShort(mContext, (String) msg.obj);
			break;
		case MESSAGE_FEEDBACK_SUCCESS:
			hideLoading();
			ToastUtil.showShort(mContext, (String) msg.obj);
			// Clears both fields, drops every tile and path, and rebuilds the single add tile
			// exactly as initData does, which restores the views-equals-paths-plus-one rule.
			etTitle.setText("");
			etContent.setText("");
			mImageViews.clear();
			llImageHolder.removeAllViews();
			mUrls.clear();
			ProblemImageView view = new ProblemImageView(mContext);
			view.changePosition(0);
			mImageViews.add(view);
			llImageHolder.addView(view);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
			params.width = mImageWidth;
			params.height = mImageHeight;
			view.setLayoutParams(params);
			view.setOnItemClickListener(getImageItemClickListener());
			
			mFeedback = new Feedback();
			break;
		case MESSAGE_FEEDBACK_FAILED:
			hideLoading();
			ToastUtil.showShort(mContext, (String) msg.obj);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The camera starts only after the permission result, which arrives in onPermissionSuccess or
	 * onPermissionFailed.
	 */
	private void requestCameraPermission() {
		// PERMISSON_CODE_CAMERA must match the cases in onPermissionSuccess and onPermissionFailed.
		checkSelfMultiPermission(ConstData.PERMISSON_CODE_CAMERA, PermissionUtils.getCameraPermissions());
	}
	
	@Override
	protected void onPermissionSuccess(int code) {
		switch (code) {
		case ConstData.PERMISSON_CODE_CAMERA:
			toTakePhoto();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPermissionFailed(int code) {
		switch (code) {
		case ConstData.PERMISSON_CODE_CAMERA:
			cameraFailedDialog();
			break;
		default:
			break;
		}
	}
	
	private void cameraFailedDialog() {
		// Confirm opens the permission settings; cancel only shows a toast and does not retry the
		// camera.
		showCommonDialog("拍照需要照相机权限", "取消", "去设置", new BaseActivity.OnDialogClicked() {
			
			@Override
			public void onConfirm() {
				toPermissionSettings();
			}
			
			@Override
			public void onCancel() {
				ToastUtil.showShort(mContext, "无照相机权限，无法启动照相机");
			}
		});
	}
}
