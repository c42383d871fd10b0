/*
 * Lets a signed-in user file a fault report: choose a problem type, write a description, attach
 * photos from the gallery or camera, and set a location from a one-time AMap fix or from
 * MapAddressActivity. Attached photos live in two lists kept in step: mImageViews holds every
 * thumbnail plus one trailing add slot, and mUrls holds the local paths, so the views list is kept
 * one entry longer. Submitting first validates the form, then uploads the images through
 * ImageUploadManager under key "3", then builds the report and sends it with ReportEngine. Results
 * return through sendMsg into handMsg, which resets the form on success, while two animated
 * overlay panels in flFullHolder offer the type list and the photo source.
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

import com.amap.api.location.AMapLocation;
import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.bean.FailureReport;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.common.PathManager;
import com.torsarel.android.ecar.domain.ProblemType;
import com.torsarel.android.ecar.engine.ImageUploadManager;
import com.torsarel.android.ecar.engine.ReportEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.ReportCallback;
import com.torsarel.android.ecar.engine.map.LocationAMapEngine;
import com.torsarel.android.ecar.test.TestData;
import com.torsarel.android.ecar.ui.base.BaseActivity;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.util.BitmapUtils;
import com.torsarel.android.ecar.util.ConstData;
import com.torsarel.android.ecar.util.CropUtils;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.NetUtils;
import com.torsarel.android.ecar.util.PermissionUtils;
import com.torsarel.android.ecar.util.ScreenUtils;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.base.BaseRelativeLayout;
import com.torsarel.android.ecar.view.common.TitleView;
import com.torsarel.android.ecar.view.problem.ProblemImageView;
import com.torsarel.android.ecar.view.problem.ProblemPhotoModeView;
import com.torsarel.android.ecar.view.problem.ProblemTypeView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 问题反馈页面
 */
public class ProblemReportActivity extends BaseTitleActivity {


    /**
     * Request codes that onActivityResult uses to tell gallery, camera and address results apart.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    private static final int REQUEST_CODE_CAPTURE_CAMERA = 2;
    private static final int REQUEST_ADDRESS_CODE = 3999;

    /**
     * Handler message codes dispatched in handMsg; report results arrive there through sendMsg
     * from the ReportEngine callback.
     */
    private static final int MESSAGE_PROBLEM_TYPE_FAILED = 1402;
    private static final int MESSAGE_PROBLEM_TYPE_SUCCESS = 1401;
    private static final int MESSAGE_REPORT_FAILED = 1404;
    private static final int MESSAGE_REPORT_SUCCESS = 1403;

    private LinearLayout llType;
    private TextView tvType;
    private LinearLayout llImageHolder;
    private TextView tvLoc;

    private ProblemTypeView mTypeView;
    private ProblemPhotoModeView mPhotoModeView;

    /**
     * Thumbnail size in pixels; stays -1 until initData converts 120dp, and is then reused for
     * every slot built later.
     */
    private int mImageWidth = -1;
    private int mImageHeight = -1;
    private int mImageMargin;

    /**
     * Replaced wholesale by requestProblemType; the index of an item in this list is also what
     * becomes the report type.
     */
    private List<ProblemType> mTypes = new ArrayList<>();
    /**
     * Thumbnails in display order; the last one is the empty add slot, so entry i for i below
     * mUrls.size() shows mUrls.get(i).
     */
    private List<ProblemImageView> mImageViews = new ArrayList<>();

    private EditText etDescription;
    private TextView tvReport;
    /**
     * File the camera is told to write into; set by toTakePhoto and read back when
     * REQUEST_CODE_CAPTURE_CAMERA returns.
     */
    private String mCurrentCapturePath;
    /**
     * Local paths of the attached images in thumbnail order; handed to ImageUploadManager for
     * upload and to the preview screen.
     */
    private ArrayList<String> mUrls = new ArrayList<>();
    /**
     * Collects type and address as the user picks them; content, token, member id, images and car
     * number are filled in only at submission.
     */
    private FailureReport mReport;
    private LinearLayout llLoc;
    /**
     * Fixed when the activity is created and decides which gallery branch onActivityResult takes.
     */
    private final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_problem_report_content;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        llType = (LinearLayout) findView(R.id.ll_problem_type);
        etDescription = (EditText) findView(R.id.et_problem_description);
        llImageHolder = (LinearLayout) findView(R.id.ll_problem_image_holder);
        llLoc = (LinearLayout) findView(R.id.ll_problem_loc);
        tvLoc = (TextView) findView(R.id.tv_problem_loc);
        tvReport = (TextView) findView(R.id.tv_problem_report);
        tvType = (TextView) findView(R.id.tv_problem_type);

        // Both overlay panels share the full-screen holder and are set to GONE in initData, so
        // only showType and showPhotoMode reveal them.
        mTypeView = new ProblemTypeView(mContext);
        flFullHolder.addView(mTypeView);

        mPhotoModeView = new ProblemPhotoModeView(mContext);
        flFullHolder.addView(mPhotoModeView);
    }

    @Override
    protected void initData() {
        mContext = this;
        mAct = this;
        mTypeView.setVisibility(View.GONE);
        mPhotoModeView.setVisibility(View.GONE);

        // Gap put to the right of a thumbnail once it holds an image, separating it from the next
        // slot.
        mImageMargin = ScreenUtils.convertDip2Px(mContext, 10);
        tlvTitle.show(R.string.title_fault_report, R.drawable.back, TitleView.NONE, TitleView.NONE);
        mImageHeight = ScreenUtils.convertDip2Px(mContext, 120);
        mImageWidth = ScreenUtils.convertDip2Px(mContext, 120);
        // Builds the first slot at position 0, which serves as the add button; onActivityResult
        // and the success branch of handMsg build later slots the same way.
        ProblemImageView view = new ProblemImageView(mContext);
        view.changePosition(0);
        mImageViews.add(view);
        llImageHolder.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = mImageWidth;
        params.height = mImageHeight;
        view.setLayoutParams(params);
        view.setOnItemClickListener(getImageItemClickListener());
        // A new report starts as type 2 until a type is chosen from the list.
        mReport = new FailureReport();
        mReport.setType(2);

        // Location starts empty, so checkReport refuses to submit until requestLocation or the
        // address screen fills it; with no network only the address screen can.
        tvLoc.setText("");
        if (NetUtils.isNetworkAvailable(mContext)) {
            requestLocation();
        }
    }

    @Override
    protected void initEvent() {
        llType.setOnClickListener(this);
        llLoc.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        mTypeView.setOnItemClickListener(getTypeItemClickLister());
        mTypeView.setOnViewClickListener(getViewClickListener());
        mPhotoModeView.setOnViewClickListener(getPhotoModeClickListener());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_problem_type://问题类型
                requestProblemType();
                break;
            case R.id.ll_problem_loc://问题位置
                toAddressActivity();
                break;
            case R.id.tv_problem_report://故障上报
                // Upload and report start only after login, description and location have passed.
                if (checkReport()) {
                    requestReport();
                }
                break;
        }
    }

    @Override
    protected List<EditText> getEditText() {
        List<EditText> list = new ArrayList<>();
        list.add(etDescription);
        return list;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes an open overlay first, photo source before type, and consumes the key; only
        // with neither visible does the base class handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK)//返回按钮
        {
            if (mPhotoModeView.getVisibility() == View.VISIBLE) {
                hidePhotoMode();
                return true;
            } else if (mTypeView.getVisibility() == View.VISIBLE) {
                hideType();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The result, handled under REQUEST_ADDRESS_CODE, carries a display address and a separate
     * address for the report.
     */
    private void toAddressActivity() {
        Intent intent = new Intent(mContext, MapAddressActivity.class);
        startActivityForResult(intent, REQUEST_ADDRESS_CODE);
        startPendingTransition();
    }

    private ProblemTypeView.OnItemClickListener getTypeItemClickLister() {
        return new ProblemTypeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The chosen list index itself is stored as the report type, so the order of
                // mTypes decides the value sent.
                hideType();
                tvType.setText(mTypes.get(position).getName());
                mReport.setType(position);
            }
        };
    }

    private BaseRelativeLayout.OnViewClickListener getViewClickListener() {
        return new BaseRelativeLayout.OnViewClickListener() {
            @Override
            public void onViewClick(int type) {
                switch (type) {
                    case ProblemTypeView.EVENT_CANCEL:
                        hideType();
                        break;
                }
            }
        };
    }

    /**
     * Event 0 only dismisses; events 1 and 2 dismiss and then wait 250 ms before opening the
     * gallery or asking for camera permission, so the next screen starts after the panel's hide
     * has begun.
     */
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
                        }, 250L);
                        break;

                    case 2:
                        hidePhotoMode();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                /******拍照权限******/
                                requestCameraPermission();
                            }
                        }, 250L);
                        break;
                }
            }
        };
    }

    /**
     * Created once and shared by every slot, so the position each callback receives must match the
     * value last given to that view's changePosition.
     */
    private ProblemImageView.OnItemClickListener mImageItemListener;

    private ProblemImageView.OnItemClickListener getImageItemClickListener() {
        if (mImageItemListener == null) {
            mImageItemListener = new ProblemImageView.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    toImagePreviewActivity(position);
                }

                @Override
                public void onItemClose(int position) {
                    // Removes the entry at the same index from views, paths and layout, then
                    // renumbers the later views; closing 1 of views [0,1,2] moves the old view 2
                    // to position 1, keeping the add slot last.
                    mImageViews.remove(position);
                    mUrls.remove(position);
                    llImageHolder.removeViewAt(position);
                    for (int i = position; i < mImageViews.size(); i++) {
                        mImageViews.get(i).changePosition(i);
                    }
                }

                @Override
                public void onItemAdd(int position) {
                    // Tapping the add slot opens the photo source panel.
                    showPhotoMode();
                }
            };
        }
        return mImageItemListener;
    }

    private void toImagePreviewActivity(int position) {
        // The preview screen receives every attached path plus the tapped index to start from.
        Intent intent = new Intent(mContext, ImagePreviewActivity.class);
        intent.putStringArrayListExtra("image_preview_urls", mUrls);
        intent.putExtra("image_preview_position", position);
        startActivity(intent);
        startPendingTransition();
    }


    private void showType(List<ProblemType> types) {
        // The photo panel is removed at once, without animation, so only the type list shows over
        // the holder.
        hidePhotoModeView();
        mTypeView.changeData(types);
        showTypeView();
        showFullHolder();
        mTypeView.show();
    }

    private void hideType() {
        // The type view and holder go GONE only in the finish callback, after the hide animation
        // ends; hiding them first would cut the animation short.
        mTypeView.hide(new ProblemTypeView.OnAnimFinishListener() {
            @Override
            public void onFinish() {
                hideTypeView();
                hideFullHolder();
            }
        });
    }

    private void showPhotoMode() {
        // Mirrors showType: the type view is dropped instantly and the photo panel animates in
        // over the holder.
        showFullHolder();
        hideTypeView();
        showPhotoModeView();
        mPhotoModeView.show();
    }

    private void hidePhotoMode() {
        mPhotoModeView.hide(new ProblemPhotoModeView.OnAnimFinishListener() {
            @Override
            public void onFinish() {
                hidePhotoModeView();
                hideFullHolder();
            }
        });
    }

    /**
     * These show and hide helpers change visibility only when it differs, so either overlay flow
     * can call them repeatedly.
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

    private void showTypeView() {
        if (mTypeView.getVisibility() == View.GONE) {
            mTypeView.setVisibility(View.VISIBLE);
        }
    }

    private void hideTypeView() {
        if (mTypeView.getVisibility() == View.VISIBLE) {
            mTypeView.setVisibility(View.GONE);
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
        // The result returns as REQUEST_CODE_PICK_IMAGE with the chosen image's content Uri in the
        // data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * 跳转拍照
     */
    private void toTakePhoto() {
        try {
            Intent getImageByCamera = new Intent(
                    "android.media.action.IMAGE_CAPTURE");
            // The upload directory is created on demand, and the photo file is named by the
            // current time in milliseconds so each capture gets a new file.
            String dirPath = PathManager.getUploadPath();
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            mCurrentCapturePath = dirPath + System.currentTimeMillis() + ".jpg";
            // The camera writes the full photo to this file Uri; onActivityResult later reads it
            // back through mCurrentCapturePath.
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCurrentCapturePath)));
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMERA);
        } catch (RuntimeException e) {
            // If starting the camera throws a RuntimeException, the user is asked to grant camera
            // access and the system application management screen is opened.
            ToastUtil.showShort(mContext, "请打开手机中该软件的调用系统相机的权限");
            Intent intent = new Intent();
            intent.setAction("Android.intent.action.MAIN");
            intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The text shown in tvLoc and the value sent with the report come from different extras,
        // and each is applied only when non-empty, otherwise the earlier value stays.
        if (requestCode == REQUEST_ADDRESS_CODE && data != null) {
            String address = data.getStringExtra("address");
            String reportAddress = data.getStringExtra("report_address");
            Logger.d("选择返回地址:"+address);
            if (!StringUtils.isNullOrEmpty(address)) {
                tvLoc.setText(address);
            }
            if (!StringUtils.isNullOrEmpty(reportAddress)) {
                mReport.setAddress(reportAddress);
            }
        } else {
            // Any other result, including an address result without data, lands here; imageUrl
            // stays null unless the gallery or camera branch produces a path.
            String imageUrl = null;
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                if (data == null || data.getData() == null) {
                    return;
                }
                // Before KitKat the original file path is read from the MediaStore DATA column and
                // used as is, with no compression.
                if (!mIsKitKat) {
                    try {
                        Uri originalUri = data.getData();
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        imageUrl = cursor.getString(column_index);
                    } catch (Exception e) {
                        Logger.e(e.toString());
                    }
                } else {//4.4以后
                    try {
                        // From KitKat on, the Uri is resolved to a file path by CropUtils and a
                        // compressed copy is written under the small upload path; that copy's path
                        // is what gets attached.
                        imageUrl = BitmapUtils.compressSmallBitmap(CropUtils.getPath(mContext, data.getData()), PathManager.getUploadSmallPath(), true);
                    } catch (IOException e) {
                        Logger.d("相册图片获取失败:" + e.getMessage());
                    }
                }
            } else if (requestCode == REQUEST_CODE_CAPTURE_CAMERA) {
                try {
                    // The captured photo is compressed into the small upload path in the same way,
                    // and that copy is attached.
                    imageUrl = BitmapUtils.compressSmallBitmap(mCurrentCapturePath, PathManager.getUploadSmallPath(), true);
                } catch (IOException e) {
                    Logger.d("拍摄图片获取失败:" + e.getMessage());
                }
            }
            // Puts the new image into the current add slot, gives it the right margin and appends
            // a fresh empty slot; with two images (views 0 to 2, paths 0 and 1) the path goes in
            // at index 2, view 2 shows it and a new view at position 3 becomes the add slot.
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
    }

    /**
     * Loads the list from TestData synchronously but still goes through the handler, so the panel
     * is shown from handMsg, which also calls hideLoading.
     */
    private void requestProblemType() {
        //获取问题类别（测试数据）
        mTypes = TestData.getProblemType();
        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_PROBLEM_TYPE_SUCCESS, mTypes));
    }

    /**
     * One-shot location fix; if the callback delivers null, tvLoc and the report address stay as
     * they were.
     */
    private void requestLocation() {
        //单次定位
        LocationAMapEngine.getInstance(mContext).getOnceCurrentLocation(new LocationAMapEngine.OnGetCurrentLocListener() {
            @Override
            public void onGetCurrentLocation(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    tvLoc.setText(aMapLocation.getAddress());
                    // The report address is JSON text; address A, latitude 30.5 and longitude
                    // 114.3 give {"address":"A","latitude":30.5,"longitude":114.3}.
                    StringBuilder sb = new StringBuilder();
                    sb.append("{\"address\":\"").append(aMapLocation.getAddress()).append("\",");
                    sb.append("\"latitude\":").append(aMapLocation.getLatitude()).append(",");
                    sb.append("\"longitude\":").append(aMapLocation.getLongitude()).append("}");
                    Logger.d(sb.toString());
                    mReport.setAddress(sb.toString());
                }
            }
        });
    }

    /**
     * 验证上报数据
     */
    private boolean checkReport() {
        // Checks run in the order login, description, shown location, each with its own toast,
        // stopping at the first failure; images are optional.
        if (UserManager.getInstance().getLoginUser() == null) {
            ToastUtil.showShort(mContext, getResources().getString(R.string.user_not_login));
            return false;
        }

        String content = etDescription.getText().toString();
        if (StringUtils.isNullOrEmpty(content)) {
            ToastUtil.showShort(mContext, getResources().getString(R.string.report_content_empty));
            return false;
        }
        // This tests the text in tvLoc, not the address stored on mReport.
        String address = tvLoc.getText().toString();
        if (StringUtils.isNullOrEmpty(address)) {
            ToastUtil.showShort(mContext, getResources().getString(R.string.report_loc_empty));
            return false;
        }
        return true;
    }

    /**
     * 上传图片
     */
    private void requestReport() {
        // Loading stays up across upload and report; handMsg hides it, or onFail hides it before
        // showing the retry dialog.
        showLoading();
        if (mUrls != null) {
            int size = mUrls.size();
            Logger.d("故障上报上传图片数量:" + mUrls);
            // The manager under key "3" gets all paths, and thumbnail i listens for the upload of
            // path i under the same key; the loop stops at mUrls.size(), so the add slot is never
            // bound.
            ImageUploadManager.getInstance("3").changeData(mUrls);

            for (int i = 0; i < size; i++) {
                ProblemImageView view = mImageViews.get(i);
                view.startListener(mUrls.get(i), "3");
            }

            // A full upload goes straight to the report; after a failure the dialog either reports
            // with the images that did upload (cancel) or asks the manager to retry the failed
            // ones (confirm).
            ImageUploadManager.getInstance("3").setOnUploadListener(new ImageUploadManager.OnUploadListener() {
                @Override
                public void onSuccess() {
                    requestFailureReport();
                }

                @Override
                public void onFail(int[] position) {
                    hideLoading();
                    showCommonDialog("部分图片上传失败,是否重传失败图片?", "直接上报", "重传并上报", new BaseActivity.OnDialogClicked() {
                        @Override
                        public void onConfirm() {
                            showLoading();
                            ImageUploadManager.getInstance("3").retry();
                        }

                        @Override
                        public void onCancel() {
                            showLoading();
                            requestFailureReport();
                        }
                    });
                }
            });
        } else {
            requestFailureReport();
        }
    }

    /**
     * 上传问题上报
     */
    private void requestFailureReport() {
        // Content, token and member id are read when sending, after the uploads have finished.
        mReport.setContent(etDescription.getText().toString());
        mReport.setToken(UserManager.getInstance().getLoginUser().getToken());
        mReport.setMemberId(UserManager.getInstance().getLoginUser().getId() + "");

        if (mUrls != null && !mUrls.isEmpty()) {
            // Failed uploads leave null or empty entries in the results; removing from back to
            // front keeps the remaining indices valid during deletion.
            List<String> urls = ImageUploadManager.getInstance("3").getResults();
            //移除空串的图片
            int size = urls.size();
            for (int i = size - 1; i >= 0; i--) {
                String url = urls.get(i);
                if (StringUtils.isNullOrEmpty(url)) {
                    urls.remove(i);
                }
            }

            //图片按 image1--imageN 的格式拼接
            size = urls.size();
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
            Logger.d("故障上报图片信息:" + sb.toString());
            Logger.d("故障上报位置信息:" + mReport.getAddress());
            mReport.setImgPath(sb.toString());
        }
        User user = UserManager.getInstance().getLoginUser();
        if (user == null) {
            ToastUtil.showShort(mContext, R.string.user_unlogin);
        } else {
            String carNumber = UserManager.getInstance().getCarNumber();
            // A missing car number is sent as an empty string.
            if (carNumber == null) {
                carNumber = "";
            }
            mReport.setCarNumber(carNumber);
            Logger.d("故障上报");
            // Both callbacks post through sendMsg so the UI updates in handMsg; an empty failure
            // message is replaced with a default text.
            ReportEngine.requestReport(mReport, new ReportCallback() {
                @Override
                public void onSucceed(String result, String msg) {
                    sendMsg(MESSAGE_REPORT_SUCCESS, msg);
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (StringUtils.isNullOrEmpty(msg)) {
                        msg = "故障上报失败";
                    }
                    sendMsg(MESSAGE_REPORT_FAILED, msg);
                }
            });
        }
    }

    @Override
    protected void handMsg(Message msg) {
        switch (msg.what) {
            case MESSAGE_PROBLEM_TYPE_SUCCESS:
                //问题类型获取成功
                hideLoading();
                // The list posted by requestProblemType travels as the message object and is cast
                // back here.
                showType((List<ProblemType>) msg.obj);
                break;
            case MESSAGE_PROBLEM_TYPE_FAILED:
                //问题类型获取失败
                hideLoading();
                ToastUtil.showShort(mContext, (String) msg.obj);
                break;
            // After a successful report, the form is cleared and rebuilt with a single add slot,
            // mirroring initData, and a fresh report object is created with the default type 2
            // ("其他", as tvType shows) and the address that tvLoc still shows.
            case MESSAGE_REPORT_SUCCESS://上报成功
                hideLoading();
                ToastUtil.showShort(mContext, (String) msg.obj);
                //清空输入
                etDescription.setText("");
                tvType.setText("其他");
                // Views and paths are cleared together so the one-longer pairing restarts from a
                // single add slot at position 0.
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
                String address = mReport.getAddress();
                mReport = new FailureReport();
                mReport.setType(2);
                mReport.setAddress(address);
                break;
            case MESSAGE_REPORT_FAILED://上报失败
                hideLoading();
                ToastUtil.showShort(mContext, (String) msg.obj);
                break;
        }
    }

    /**********************************拍照权限**********************************/


    /**
     * 请求拍照权限
     */
    private void requestCameraPermission() {
        // The request code PERMISSON_CODE_CAMERA must match the cases in onPermissionSuccess and
        // onPermissionFailed.
        checkSelfMultiPermission(ConstData.PERMISSON_CODE_CAMERA, PermissionUtils.getCameraPermissions());
    }

    /**
     * Called by the base class with the code given to checkSelfMultiPermission; a granted camera
     * permission goes straight to toTakePhoto.
     */
    @Override
    protected void onPermissionSuccess(int code) {
        switch (code) {
            case ConstData.PERMISSON_CODE_CAMERA://相机权限请求成功
                toTakePhoto();
                break;
        }
    }

    @Override
    protected void onPermissionFailed(int code) {
        // On denial a dialog opens; its confirm button leads to the permission settings, while
        // cancel only shows a toast.
        switch (code) {
            case ConstData.PERMISSON_CODE_CAMERA://拍照权限没有通过
                cameraFailedDialog();
                break;
        }
    }

    /**
     * 拍照权限请求失败弹框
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
