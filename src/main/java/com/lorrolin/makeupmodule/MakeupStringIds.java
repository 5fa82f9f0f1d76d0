package com.lorrolin.makeupmodule;

/**
 * The four data files that the face detection exports (raw resources).
 */
public class MakeupStringIds {
    public static final int eyeCascade = R.raw.cascade_eye;
    public static final int faceCascade = R.raw.cascade_face;
    public static final int noseCascade = R.raw.cascade_nose;
    public static final int mouthCascade = R.raw.cascade_mouth;
}
