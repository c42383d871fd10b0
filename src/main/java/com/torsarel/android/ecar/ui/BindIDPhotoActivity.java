/*
 * Collects an ID number, a name and a row of ID photos, uploads the photos, then submits
 * everything as one identification request for the logged-in user. Tapping the trailing empty slot
 * opens a photo-mode overlay. The gallery or camera result is compressed in onActivityResult,
 * appended to mUrls and shown in that slot, and a new empty slot is added after it. On submit,
 * checkReport gates uploadIdentificationImage; its upload listener leads to uploadIdentification,
 * whose network callback posts a message that handMsg turns into UI feedback. mImageViews and
 * mUrls are kept index-aligned, with one more view than URL.
 */
package com.torsarel.android.ecar.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.AbroadIdengtification;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.common.PathManager;
import com.torsarel.android.ecar.domain.ProblemType;
import com.torsarel.android.ecar.engine.ImageUploadManager;
import com.torsarel.android.ecar.engine.UserEngine;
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

/**
 * 绑定身份证界面
 */
public class BindIDPhotoActivity extends BaseTitleActivity {

	private EditText etIdCertificate, etName;
	private LinearLayout llImageHolder;
	private TextView tvSubmit;
	private AbroadIdengtification abroadIdengtification;
	/**
	 * Both stay -1 until initData sets them to 120 dp in pixels, and every slot created afterwards
	 * is sized from them.
	 */
	private int mImageWidth = -1;
	private int mImageHeight = -1;
	/**
	 * Index-aligned with mUrls: view i shows mUrls[i], and the last view is the empty add slot, so
	 * this list is one entry longer.
	 */
	private List<ProblemImageView> mImageViews = new ArrayList<ProblemImageView>();
	/**
	 * Local paths of the compressed images, in display order, handed to the uploader and to the
	 * preview screen.
	 */
	private ArrayList<String> mUrls = new ArrayList<String>();

	/**
	 * 图像相关
	 */
	private ProblemPhotoModeView mPhotoModeView;
	private static final int REQUEST_CODE_PICK_IMAGE = 1;// 相册选择
	private static final int REQUEST_CODE_CAPTURE_CAMERA = 2;// 照相
	/**
	 * Set in toTakePhoto before the camera is launched and read back in onActivityResult, because
	 * the camera writes its result to this file rather than returning it in the Intent.
	 */
	private String mCurrentCapturePath;// 使用相机时的文件路径
	private ProblemImageView.OnItemClickListener mImageItemListener;
	private int mImageMargin;
	/**
	 * Chooses how onActivityResult turns a gallery Uri into a file path: a media query below
	 * Android 4.4, and CropUtils from 4.4 on.
	 */
	private final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	private User mUser;

	/**
	 * 消息what
	 */
	private static final int MESSAGE_PROBLEM_TYPE_SUCCESS = 1001;
	private static final int MESSAGE_PROBLEM_TYPE_FAILED = 1002;
	
	private static final int MESSAGE_FEEDBACK_SUCCESS = 1003;
	private static final int MESSAGE_FEEDBACK_FAILED = 1004;
	
	@Override
	protected int getContentLayout() {
		return R.layout.activity_bind_id_photo_content;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {

		etIdCertificate = (EditText) findView(R.id.et_id_certificate);
		etName = (EditText)findView(R.id.et_name);
		llImageHolder = (LinearLayout) findView(R.id.ll_feedback_image_holder);
		tvSubmit = (TextView) findView(R.id.tv_feedback_submit);

		mPhotoModeView = new ProblemPhotoModeView(mContext);
		flFullHolder.addView(mPhotoModeView);
	}

	@Override
	protected void initData() {

		mContext = this;
		mAct = this;

		mPhotoModeView.setVisibility(View.GONE);

		mImageMargin = ScreenUtils.convertDip2Px(mContext, 10);
		
		tlvTitle.show(R.string.menu_document_upload, R.drawable.back, TitleView.NONE, TitleView.NONE);

		mImageHeight = ScreenUtils.convertDip2Px(mContext, 120);
		mImageWidth = ScreenUtils.convertDip2Px(mContext, 120);

		// Starts the row with a single empty add slot at position 0.
		ProblemImageView piv = new ProblemImageView(mContext);
		piv.changePosition(0);
		mImageViews.add(piv);
		llImageHolder.addView(piv);

		// The params are read after addView so they belong to the LinearLayout holder, which the
		// cast relies on.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) piv.getLayoutParams();
		params.width = mImageWidth;
		params.height = mImageHeight;
		piv.setLayoutParams(params);

		piv.setOnItemClickListener(getImageItemClickListener());
		
		// Cached once here for the id and token used in uploadIdentification, while checkReport
		// queries the login user afresh.
		this.mUser = UserManager.getInstance().getLoginUser();
		
		// Filled field by field in uploadIdentification and replaced with a fresh one after a
		// successful submit.
		this.abroadIdengtification = new AbroadIdengtification();

	}

	@Override
	protected void initEvent() {

		tvSubmit.setOnClickListener(this);

		mPhotoModeView.setOnViewClickListener(getPhotoModeClickListener());

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.tv_feedback_submit:
				// Photos are uploaded only after the login and ID-number checks pass.
				if(checkReport()){
					uploadIdentificationImage();
				}
				
				break;
			default:
				break;
		}

	}

	@Override
	protected List<EditText> getEditText() {
		List<EditText> editTexts = new ArrayList<EditText>();
		editTexts.add(this.etIdCertificate);
		return editTexts;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Back first dismisses a visible photo-mode overlay and consumes the key; otherwise the
		// base handling runs.
		boolean haveInterupt = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPhotoModeView.getVisibility() == View.VISIBLE) {
				hidePhotoMode();
				haveInterupt = true;
			}
		}

		if (!haveInterupt) {
			return super.onKeyUp(keyCode, event);
		} else {
			return true;
		}
	}

	private BaseRelativeLayout.OnViewClickListener getPhotoModeClickListener() {
		return new BaseRelativeLayout.OnViewClickListener() {

			@Override
			public void onViewClick(int clickId) {

				// 0: 关闭, 1: 相册, 2: 相机
				switch (clickId) {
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
						}, 250L);
						break;
					case 2:
						hidePhotoMode();
						// The camera path goes through a permission check first, and toTakePhoto
						// runs only from onPermissionSuccess.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								requestCameraPermission();
							}
						}, 250L);
						break;
					default:
						break;
				}

			}
		};
	}

	private ProblemImageView.OnItemClickListener getImageItemClickListener() {
		// Created once and shared by every slot; each slot reports its own position, so one
		// listener serves the whole row.
		if (mImageItemListener == null) {
			mImageItemListener = new ProblemImageView.OnItemClickListener() {

				@Override
				public void onItemClose(int position) {

					// Removes the same index from the views, the URLs and the holder, then
					// renumbers the slots after it so each position again equals its index. For
					// example, with [img0, img1, add2], closing 1 leaves [img0, add] and the loop
					// calls changePosition(1) on the add slot.
					mImageViews.remove(position);
					mUrls.remove(position);
					llImageHolder.removeViewAt(position);

					int size = mImageViews.size();

					for (int i = position; i < size; i++) {
						ProblemImageView imageViewItem = mImageViews.get(i);
						imageViewItem.changePosition(i);
					}

				}

				@Override
				public void onItemClick(int position) {
					toImagePreviewActivity(position);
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
		// The preview gets the full URL list plus the tapped index as its start position.
		intent.putStringArrayListExtra("image_preview_urls", mUrls);
		intent.putExtra("image_preview_position", position);
		startActivity(intent);
		startPendingTransition();
	}

	private void showType(List<ProblemType> types) {

		hidePhotoModeView();

		showFullHolder();

	}

	private void showPhotoMode() {
		showFullHolder();
		showPhotoModeView();

		mPhotoModeView.show();
	}

	private void hidePhotoMode() {
		// Visibility is switched off only in the animation's finish callback, so the overlay and
		// holder stay shown while the hide animation plays.
		mPhotoModeView.hide(new ProblemPhotoModeView.OnAnimFinishListener() {

			@Override
			public void onFinish() {

				hidePhotoModeView();
				hideFullHolder();
			}
		});
	}

	/**
	 * The four show/hide helpers change visibility only when it differs, so repeated calls do
	 * nothing.
	 */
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
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	private void toTakePhoto() {
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");

		String dirPath = PathManager.getUploadPath();
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// Names the capture file after the current time in milliseconds, inside the upload
		// directory created above if it was absent.
		mCurrentCapturePath = dirPath + System.currentTimeMillis() + ".jpg";
		// "output" is the standard capture-to-file key, so the camera writes the full image to
		// mCurrentCapturePath.
		getImageByCamera.putExtra("output", Uri.fromFile(new File(mCurrentCapturePath)));
		getImageByCamera.putExtra("android.intent.extra.videoQuality", 1);

		startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String imageUrl = null;
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			// A gallery result with no Intent or no Uri, as when the picker is cancelled, adds
			// nothing.
			if (data == null)
				return;
			if (data.getData() == null) {
				return;
			}

			String currentFilePath = null;
			if (!mIsKitKat) {
				// Below 4.4 the file path is read from the _data column of the media row behind
				// the Uri.
				String[] proj = {"_data"};
				// 查询多媒体数据库
				Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
				// 获得文件路径所在列的索引
				int column_index = cursor.getColumnIndexOrThrow("_data");
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				cursor.moveToFirst();
				currentFilePath = cursor.getString(column_index);
			} else {
				currentFilePath = CropUtils.getPath(mContext, data.getData());// 4.4以上换一种方式获取文件路径
			}

			try {
				// The returned path of the compressed copy under the small-upload directory
				// becomes imageUrl; on IOException it stays null and a toast is shown.
				imageUrl = BitmapUtils.compressSmallBitmap(currentFilePath, PathManager.getUploadSmallPath(), false);
			} catch (IOException e) {
				Logger.d("选取图片获取失败");
				ToastUtil.showShort(mContext, "图像生成失败");
			}

		} else if (requestCode == REQUEST_CODE_CAPTURE_CAMERA) {
			try {
				// Compresses the file the camera wrote; a failure here is only logged, with no
				// toast.
				imageUrl = BitmapUtils.compressSmallBitmap(mCurrentCapturePath, PathManager.getUploadSmallPath(), true);
			} catch (IOException e) {
				Logger.d("拍摄图片获取失败");
			}
		}

		// imageUrl stays null when compression throws or the request code is unknown, so nothing is
		// added.
		if (imageUrl != null) {

			// Fills the current add slot with the new image, gives it a right margin, then appends
			// a new add slot at the next position. For example, from [img0, add1] the image goes
			// into slot 1 and the new slot gets position 2, keeping one more view than URL.
			mUrls.add(imageUrl);

			ProblemImageView oldHolder = mImageViews.get(mImageViews.size() - 1);

			oldHolder.changeImage(imageUrl, mImageWidth, mImageHeight);

			LinearLayout.LayoutParams oldLayoutParams = (LinearLayout.LayoutParams) oldHolder.getLayoutParams();
			oldLayoutParams.rightMargin = mImageMargin;
			oldHolder.setLayoutParams(oldLayoutParams);

			ProblemImageView piv = new ProblemImageView(mContext);
			piv.changePosition(mImageViews.size());
			mImageViews.add(piv);
			llImageHolder.addView(piv);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) piv.getLayoutParams();
			params.width = mImageWidth;
			params.height = mImageHeight;
			piv.setLayoutParams(params);

			piv.setOnItemClickListener(getImageItemClickListener());
		}
	}

	/**
	 * 检查登录状态和证件号输入
	 */
	private boolean checkReport(){
		// Only the login state and a non-empty ID number are checked; the name field may be empty.
		boolean isValid = false;
		
		User loginUser = UserManager.getInstance().getLoginUser();
		
		if(loginUser == null){
			ToastUtil.showShort(mContext, getResources().getString(R.string.user_not_login));
		}else{
			String text = etIdCertificate.getText().toString();
			
			if(StringUtils.isNullOrEmpty(text)){
				ToastUtil.showShort(mContext, getResources().getString(R.string.feedback_title_empty));
			}else{
				isValid = true;
			}
			
		}
		
		return isValid;
		
	}
	private void uploadIdentificationImage() {

		showLoading();

		if (mUrls != null) {
			int size = mUrls.size();
			Logger.d("意见反馈上传图片数量:" + mUrls);
			// Hands the URL list to the uploader shared under key "2" and attaches each filled
			// slot to its URL. Index i is valid in mImageViews because that list is one longer
			// than mUrls.
			ImageUploadManager.getInstance("2").changeData(mUrls);
			for (int i = 0; i < size; i++) {
				ProblemImageView item = mImageViews.get(i);
				item.startListener(mUrls.get(i), "2");
			}
			ImageUploadManager.getInstance("2").setOnUploadListener(new ImageUploadManager.OnUploadListener() {

				@Override
				public void onSuccess() {
					uploadIdentification();
				}

				@Override
				public void onFail(int[] failIndexes) {
					hideLoading();

					showCommonDialog("部分图片上传失败,是否重传失败图片?", "直接上报", "重传并上报",
							new BaseActivity.OnDialogClicked() {

								@Override
								public void onConfirm() {
									showLoading();
									ImageUploadManager.getInstance("2").retry();
								}

								@Override
								public void onCancel() {
									showLoading();
									uploadIdentification();
								}
							});
				}
			});
		} else {
			uploadIdentification();
		}

	}

	private void uploadIdentification() {
		
		// Copies the two text fields and the cached user's id and token into the request bean.
		abroadIdengtification.setCardNo(etIdCertificate.getText().toString());
		abroadIdengtification.setRealName(etName.getText().toString());
		abroadIdengtification.setId(mUser.getId()+"");
		abroadIdengtification.setToken(mUser.getToken());
		
		if(this.mUrls!=null&&!mUrls.isEmpty()){
			// Results come from the uploader, and empty entries are removed back to front so a
			// removal never shifts an index still to be checked.
			List<String> urls = ImageUploadManager.getInstance("2").getResults();
			
			// 删除空值
			int size = urls.size();
			for (int i = size - 1; i >= 0; i--) {
				String url = urls.get(i);
				if (StringUtils.isNullOrEmpty(url)) {
					urls.remove(i);
				}
			}

			size = urls.size();
			// Builds a JSON-style object numbered from the filtered list, so keys have no gaps.
			// For example, results [u1, "", u3] become {"image1":"u1","image2":"u3"}. If nothing
			// is left, only "{" precedes the check, no comma is removed and the value is "{}".
			StringBuffer sb = new StringBuffer();
			sb.append("{");

			for (int i = 0; i < size; i++) {
				if (!StringUtils.isNullOrEmpty(urls.get(i))) {
					sb.append("\"image").append(i + 1).append("\":").append("\"").append(urls.get(i)).append("\",");
				}
			}
			if (sb.charAt(sb.length() - 1) == ',') {
				sb.deleteCharAt(sb.length() - 1);
			}
			sb.append("}");

			abroadIdengtification.setCardImg(sb.toString());
		}
		
		
		// Both outcomes go through sendMsg, so toasts and view changes happen in handMsg rather
		// than in the callback.
		UserEngine.abroadIdentification(abroadIdengtification, new StringCallback() {
			
			@Override
			public void onSucceed(String result, String msg) {
				sendMsg(MESSAGE_FEEDBACK_SUCCESS, msg);
			}
			
			@Override
			public void onFailed(int errCode, String errMsg) {
				sendMsg(MESSAGE_FEEDBACK_FAILED, errMsg);
			}
		});

	}

	@Override
	protected void handMsg(Message msg) {
		switch (msg.what) {
			case MESSAGE_PROBLEM_TYPE_SUCCESS:
				hideLoading();

				List<ProblemType> types = (List<ProblemType>) msg.obj;
				showType(types);
				break;
			case MESSAGE_PROBLEM_TYPE_FAILED:

				hideLoading();
				ToastUtil.showShort(mContext, (String) msg.obj);
				break;
			// Resets the form to one empty slot, cleared fields and a new bean, then closes the
			// screen after the review notice.
			case MESSAGE_FEEDBACK_SUCCESS:
				hideLoading();

				ToastUtil.showShort(mContext, (String) msg.obj);
				
				etIdCertificate.setText("");
				etName.setText("");
				
				mImageViews.clear();
				llImageHolder.removeAllViews();
				mUrls.clear();

				ProblemImageView piv = new ProblemImageView(mContext);
				piv.changePosition(0);
				mImageViews.add(piv);
				llImageHolder.addView(piv);

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) piv.getLayoutParams();
				params.width = mImageWidth;
				params.height = mImageHeight;
				piv.setLayoutParams(params);

				piv.setOnItemClickListener(getImageItemClickListener());
				
				this.abroadIdengtification = new AbroadIdengtification();
			
				ToastUtil.showLong(this, "请耐心等待审核");
				finish();
				
				break;
			case MESSAGE_FEEDBACK_FAILED:

				hideLoading();
				ToastUtil.showShort(mContext, (String) msg.obj);
				break;
		}
	}

	private void requestCameraPermission() {
		// PERMISSON_CODE_CAMERA must match the codes checked in onPermissionSuccess and onPermissionFailed.
		checkSelfMultiPermission(ConstData.PERMISSON_CODE_CAMERA, PermissionUtils.getCameraPermissions());
	}

	@Override
	protected void onPermissionSuccess(int code) {
		switch (code) {
			// Only the camera request code is handled; toTakePhoto runs once the camera
			// permissions are granted.
			case ConstData.PERMISSON_CODE_CAMERA:
				toTakePhoto();
				break;
		}
	}

	@Override
	protected void onPermissionFailed(int code) {
		switch (code) {
			case ConstData.PERMISSON_CODE_CAMERA:
				cameraFailedDialog();
				break;
		}
	}

	/**
	 * Confirm opens the permission settings; cancel only explains that the camera cannot start.
	 */
	private void cameraFailedDialog() {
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
