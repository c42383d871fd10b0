package com.umeng.message;

// Stand-in for the Umeng push SDK's PushAgent: registering gives a device token made once per
// install, and an alias is always accepted. No message is ever pushed.

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
	private static PushAgent sInstance;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Class<? extends UmengMessageService> mServiceClass;

	private PushAgent(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent(context);
		}
		return sInstance;
	}

	/**
	 * onSuccess is posted to the main looper.
	 */
	public void register(final IUmengRegisterCallback callback) {
		SharedPreferences prefs = mContext.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
		String token = prefs.getString("device_token", null);
		if (token == null) {
			token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
			prefs.edit().putString("device_token", token).apply();
		}
		final String deviceToken = token;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(deviceToken);
			}
		});
	}

	public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
		mServiceClass = serviceClass;
	}

	/**
	 * The callback is posted to the main looper and always reports success.
	 */
	public void addAlias(final String alias, final String aliasType, final UTrack.ICallBack callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMessage(true, "alias " + alias + " (" + aliasType + ") added");
			}
		});
	}
}
