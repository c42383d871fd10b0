/*
 * Holds process-wide state for an APK download: a state code, a progress value and the file path,
 * together with listeners that are told about each change. Callers get the single instance from
 * getInstance and register listeners. The downloading code pushes updates through setState and
 * setProgress, and each of those calls every registered listener synchronously, in registration
 * order, on the caller's thread. setPath stores the value without notifying anyone.
 */
package com.torsarel.android.ecar.common.update;

import java.util.ArrayList;
import java.util.List;

/**
 * apk下载进度管理
 *
 */
public class APKDownloadManager {

	// 初始状态
	public static final int STATE_INIT = 0;

	// 下载完成
	public static final int STATE_FINISH = 1;

	// 下载中
	public static final int STATE_DOWNLOADING = 2;

	// 下载失败
	public static final int STATE_FAILED = 3;

	private int state = STATE_INIT;

	private int progress;

	private String path;

	private static volatile APKDownloadManager mInstance;

	/**
	 * contains() rejects duplicates, so each listener object is called at most once per change.
	 */
	private List<OnProgressListener> mListeners = new ArrayList<OnProgressListener>();

	private APKDownloadManager() {
	}

	/**
	 * Double-checked locking on a volatile field, so only one instance is ever created, even if
	 * threads race.
	 */
	public static APKDownloadManager getInstance() {
		if (mInstance == null) {
			synchronized (APKDownloadManager.class) {
				if (mInstance == null) {
					mInstance = new APKDownloadManager();
				}
			}
		}
		return mInstance;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		dispatchStateChangedListener(state);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		dispatchProgressListener(progress);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void addOnProgressListener(OnProgressListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeOnProgressListener(OnProgressListener listener) {
		if (mListeners.contains(listener)) {
			mListeners.remove(listener);
		}
	}

	private void dispatchProgressListener(int progress) {
		// Iterates the live list, so a callback that adds or removes listeners causes
		// ConcurrentModificationException.
		for (OnProgressListener listener : mListeners) {
			listener.onProgress(progress);
		}
	}

	private void dispatchStateChangedListener(int state) {
		for (OnProgressListener listener : mListeners) {
			listener.onStateChanged(state);
		}
	}

	public interface OnProgressListener {
		public void onProgress(int progress);

		public void onStateChanged(int state);
	}
}
