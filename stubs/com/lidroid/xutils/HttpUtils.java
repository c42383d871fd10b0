package com.lidroid.xutils;

// Stand-in for xUtils' HttpUtils: a download handed on to okhttp on a background thread. Progress
// (each whole percent, only when the length is known), then onSuccess or onFailure, on the main looper.

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpUtils {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing in this stub, so a download cannot be cancelled, while xUtils returns an
	 * HttpHandler for that.
	 */
	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
					if (!response.isSuccessful()) {
						response.body().close();
						fail(new HttpException(response.code() + " " + response.message()));
						return;
					}
					final long total = response.body().contentLength();
					InputStream in = response.body().byteStream();
					OutputStream out = new FileOutputStream(target);
					byte[] buffer = new byte[8192];
					long current = 0;
					long percent = -1;
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						current += n;
						// Fires at each new whole percent, while xUtils paces onLoading by the
						// callback's rate in milliseconds.
						if (total > 0 && 100 * current / total != percent) {
							percent = 100 * current / total;
							final long loaded = current;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									callBack.onLoading(total, loaded, false);
								}
							});
						}
					}
					out.close();
					in.close();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<File>(new File(target)));
						}
					});
				} catch (IOException e) {
					fail(new HttpException(e));
				}
			}

			private void fail(final HttpException error) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(error, error.getMessage());
					}
				});
			}
		}).start();
	}
}
