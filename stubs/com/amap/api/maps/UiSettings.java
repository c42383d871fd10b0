package com.amap.api.maps;

// Stand-in for the AMap map SDK's UiSettings; the stand-in map shows no controls.

public final class UiSettings {
	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
