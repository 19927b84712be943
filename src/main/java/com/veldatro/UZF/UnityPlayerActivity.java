/*
 * Subclasses UnityPlayerNativeActivity without adding or overriding any behavior.
 */
package com.veldatro.UZF;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}
