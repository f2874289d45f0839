/*
 * Stand-in for the CloudWalk face engine's liveness callback (cn.cloudwalk.callback, proprietary, not served).
 */
package cn.cloudwalk.callback;

public interface LivessCallBack {

    /** A face sits in the frame: detection may start. */
    void detectReady();

    /** Where the face is wrong (2 too far, 3 too near, 20002 no face, ...). */
    void detectInfo(int tipCode);

    /** The action asked for was made (600..605); the image is taken from the frame it was seen in. */
    void detectLivess(int resultCode, byte[] image);

    void OnActionNotStandard(int errorCode);
}
