/*
 * An empty class with no members; it implements no callback interface.
 */
package com.torsarel.android.ecar.engine.callback;

public class RegisterCallback {

}
