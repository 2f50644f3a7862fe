package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * Run stand-in for Android's native GL binding, ahead of android-all on the test class path: the
 * real one's static initializer is native. EGL10's constants build one; nothing draws through it.
 */
public class GLImpl implements GL {
}
