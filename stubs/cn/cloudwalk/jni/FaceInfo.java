/*
 * Stand-in for the CloudWalk face engine's face record (cn.cloudwalk.jni.FaceInfo, part of a proprietary
 * native library that is not served). The host only receives arrays of it; it carries nothing here.
 */
package cn.cloudwalk.jni;

public class FaceInfo {
}
