package com.umeng.message;

// Stand-in for the Umeng push SDK's UTrack; only its callback type is used.

public final class UTrack {
	private UTrack() {
	}

	public interface ICallBack {
		void onMessage(boolean isSuccess, String message);
	}
}
