/*
 * Stand-in for the CloudWalk face engine's face-info callback (cn.cloudwalk.callback, proprietary, not served).
 */
package cn.cloudwalk.callback;

import cn.cloudwalk.jni.FaceInfo;

public interface FaceInfoCallback {

    /** Faces found in the frame just fed. */
    void detectFaceInfo(FaceInfo[] faceInfos, int faceNum);

    void detectFinished();
}
