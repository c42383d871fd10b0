package com.torsarel.android.ecar.engine;

import android.os.Handler;
import android.os.Looper;

import com.torsarel.android.ecar.engine.callback.ImageProgressCallback;
import com.torsarel.android.ecar.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片批量上传管理: one instance per key, the key being the upload type ("2" 证件, "3" 故障/反馈).
 * The images of changeData are uploaded one at a time through ImageEngine, in list order. It is
 * used from the main thread and calls every listener there. The batch result is always posted,
 * so a caller can set its OnUploadListener right after changeData.
 */
public class ImageUploadManager {

	private static final int STATE_WAIT = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_SUCCESS = 2;
	private static final int STATE_FAILED = 3;

	private static final Map<String, ImageUploadManager> sManagers = new HashMap<String, ImageUploadManager>();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private final String mKey;
	/** 本地图片路径, in the order of changeData */
	private List<String> mPaths = new ArrayList<String>();
	/** one item per distinct path */
	private final Map<String, Item> mItems = new HashMap<String, Item>();
	/** 正在上传的图片 */
	private Item mCurrent;
	/** false while the end of the current batch has not been reported yet */
	private boolean mReported = true;
	private OnUploadListener mListener;

	public interface OnUploadListener {
		/** 全部上传成功 */
		void onSuccess();

		/** 有图片上传失败, with their indexes in the changeData list */
		void onFail(int[] failedIndexes);
	}

	public interface OnUploadItemListener {
		void onWait();

		void onProgress(int percent);

		void onSuccess();

		void onFailed();
	}

	private static class Item {
		final String path;
		int state = STATE_WAIT;
		int progress;
		String url;
		final List<OnUploadItemListener> listeners = new ArrayList<OnUploadItemListener>();

		Item(String path) {
			this.path = path;
		}
	}

	private ImageUploadManager(String key) {
		mKey = key;
	}

	public static synchronized ImageUploadManager getInstance(String key) {
		ImageUploadManager manager = sManagers.get(key);
		if (manager == null) {
			manager = new ImageUploadManager(key);
			sManagers.put(key, manager);
		}
		return manager;
	}

	/**
	 * Replaces the image list and starts uploading. A path that is given again keeps its upload if
	 * it succeeded (or is still running); a path that failed is uploaded again. Item listeners are
	 * dropped, the callers add them again after this call.
	 */
	public void changeData(List<String> localPaths) {
		mPaths = new ArrayList<String>(localPaths);
		mItems.keySet().retainAll(mPaths);
		for (String path : mPaths) {
			Item item = mItems.get(path);
			if (item == null) {
				item = new Item(path);
				mItems.put(path, item);
			}
			item.listeners.clear();
			if (item.state == STATE_FAILED) {
				item.state = STATE_WAIT;
			}
		}
		mReported = false;
		next();
	}

	public void setOnUploadListener(OnUploadListener listener) {
		mListener = listener;
	}

	/**
	 * Listens to the upload of one image of the current list; the listener is told the image's
	 * state at once.
	 */
	public void addUploadItemListener(String localPath, OnUploadItemListener listener) {
		Item item = mItems.get(localPath);
		if (item == null || listener == null) {
			return;
		}
		item.listeners.add(listener);
		switch (item.state) {
		case STATE_WAIT:
			listener.onWait();
			break;
		case STATE_LOADING:
			listener.onProgress(item.progress);
			break;
		case STATE_SUCCESS:
			listener.onSuccess();
			break;
		default:
			listener.onFailed();
			break;
		}
	}

	/**
	 * 重传失败的图片; the OnUploadListener is called again when they are done.
	 */
	public void retry() {
		for (String path : mPaths) {
			Item item = mItems.get(path);
			if (item.state == STATE_FAILED) {
				item.state = STATE_WAIT;
				for (OnUploadItemListener l : item.listeners) {
					l.onWait();
				}
			}
		}
		mReported = false;
		next();
	}

	/**
	 * 上传结果: the image urls in the order of changeData, "" for an image not uploaded. The list
	 * is a new copy, the caller may change it.
	 */
	public List<String> getResults() {
		List<String> results = new ArrayList<String>();
		for (String path : mPaths) {
			Item item = mItems.get(path);
			results.add(item.state == STATE_SUCCESS ? item.url : "");
		}
		return results;
	}

	/**
	 * Starts the first waiting image, or reports the end of the batch when none is left.
	 */
	private void next() {
		if (mCurrent != null) {
			return;
		}
		for (String path : mPaths) {
			Item item = mItems.get(path);
			if (item.state == STATE_WAIT) {
				upload(item);
				return;
			}
		}
		if (!mReported) {
			mReported = true;
			sHandler.post(new Runnable() {

				@Override
				public void run() {
					report();
				}
			});
		}
	}

	private void report() {
		List<Integer> failed = new ArrayList<Integer>();
		for (int i = 0; i < mPaths.size(); i++) {
			if (mItems.get(mPaths.get(i)).state != STATE_SUCCESS) {
				failed.add(i);
			}
		}
		if (mListener == null) {
			return;
		}
		if (failed.isEmpty()) {
			mListener.onSuccess();
		} else {
			int[] indexes = new int[failed.size()];
			for (int i = 0; i < indexes.length; i++) {
				indexes[i] = failed.get(i);
			}
			mListener.onFail(indexes);
		}
	}

	private void upload(final Item item) {
		mCurrent = item;
		item.state = STATE_LOADING;
		item.progress = 0;
		for (OnUploadItemListener l : item.listeners) {
			l.onProgress(0);
		}
		// ImageEngine may answer at once (bad input), so every answer is posted to the main thread.
		ImageEngine.uploadImage(mKey, item.path, new ImageProgressCallback() {

			@Override
			public void onSuccess(final String url) {
				sHandler.post(new Runnable() {

					@Override
					public void run() {
						finish(item, url);
					}
				});
			}

			@Override
			public void onFail(final String message) {
				Logger.d("图片上传失败:" + item.path + "," + message);
				sHandler.post(new Runnable() {

					@Override
					public void run() {
						finish(item, null);
					}
				});
			}

			@Override
			public void progress(final int percent) {
				sHandler.post(new Runnable() {

					@Override
					public void run() {
						if (item.state == STATE_LOADING) {
							item.progress = Math.max(0, Math.min(100, percent));
							for (OnUploadItemListener l : item.listeners) {
								l.onProgress(item.progress);
							}
						}
					}
				});
			}
		});
	}

	private void finish(Item item, String url) {
		item.url = url;
		item.state = url != null ? STATE_SUCCESS : STATE_FAILED;
		for (OnUploadItemListener l : item.listeners) {
			if (url != null) {
				l.onSuccess();
			} else {
				l.onFailed();
			}
		}
		if (mCurrent == item) {
			mCurrent = null;
		}
		next();
	}

}
