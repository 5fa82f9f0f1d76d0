/*
 * Wraps the native "venus" library for face work. detectFaces writes the four cascade resources to
 * storage through ResourceExporter, works out their shared directory, and passes it with the given
 * face cascade name to native detection, which returns face points. The constructor keeps a given
 * point array and computes a symmetry axis from it natively.
 */
package com.lorrolin.makeupmodule.algorithm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;

import com.lorrolin.makeupmodule.MakeupStringIds;
import com.lorrolin.makeupmodule.state.ResourceExporter;

public class Feature {
    private static final String TAG = Feature.class.getSimpleName();

    static {
        System.loadLibrary("venus");
    }

    private static native PointF[] nativeDetectFace(Bitmap photo, String faceCascade, String eyeCascade);
    private static native PointF[] nativeGetSymmetryAxis(PointF[] face);

    private final PointF[] facePoints;

    public final PointF[] getFacePoints() {
        return facePoints;
    }

    /**
     * The native axis result is indexed at 0 and 1, so it must hold at least two points.
     */
    public Feature(Bitmap photo, PointF[] facePoints) {
        this.facePoints = facePoints;
        PointF[] symmetryAxis = nativeGetSymmetryAxis(facePoints);
        PointF axisStart = symmetryAxis[0];
        PointF axisEnd = symmetryAxis[1];
    }

    public static PointF[] detectFaces(Context context, Bitmap photo, String faceCascade) {
        // The third native argument receives the cascade directory, not a single file.
        String cascadeDirectory = getCascadeDirectory(context);
        return nativeDetectFace(photo, faceCascade, cascadeDirectory);
    }

    /**
     * All four cascades are exported with the same "OpenCV" argument; the directory is taken from
     * the eye cascade's path up to its last '/', e.g. "/a/OpenCV/eye.xml" gives "/a/OpenCV", so
     * that path must contain a '/'.
     */
    private static String getCascadeDirectory(Context context) {
        String eyeCascade = ResourceExporter.exportResource(context, MakeupStringIds.eyeCascade, "OpenCV");
        ResourceExporter.exportResource(context, MakeupStringIds.faceCascade, "OpenCV");
        ResourceExporter.exportResource(context, MakeupStringIds.noseCascade, "OpenCV");
        ResourceExporter.exportResource(context, MakeupStringIds.mouthCascade, "OpenCV");
        String cascadeDirectory = eyeCascade.substring(0, eyeCascade.lastIndexOf('/'));
        Log.d(TAG, "cascade data directory: " + cascadeDirectory);
        return cascadeDirectory;
    }
}
