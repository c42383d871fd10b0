/*
 * Callback interface whose single method is invoked when something closes.
 */
package com.torsarel.android.ecar.message;

public interface CloseListener {
	public void onClose();
}
