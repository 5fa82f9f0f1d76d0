package com.lorrolin.makeupmodule;

/**
 * The four data files that the face detection exports (raw resources).
 */
public class MakeupStringIds {
    public static final int stringIdFirst = R.raw.cascade_eye;
    public static final int stringIdSecond = R.raw.cascade_face;
    public static final int stringIdThird = R.raw.cascade_nose;
    public static final int stringIdFourth = R.raw.cascade_mouth;
}
