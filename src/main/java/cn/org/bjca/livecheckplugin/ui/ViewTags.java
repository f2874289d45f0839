/*
 * Collects the view tag strings; each value equals a tag literal that LayoutFactory sets on a
 * view, such as FACE_STEP_TIP on the tip texts.
 */
package cn.org.bjca.livecheckplugin.ui;

/**
 * 控件标签辅助类
 */
public final class ViewTags {
	private static String backTag = "BACK";
	private static String previewTag = "PREVIEW";
	private static String topImageTag = "TOP_IV";
	private static String bottomLayoutTag = "BOTTOM_RL";
	private static String faceStepProcessTag = "FACE_STEP_PROCESS";
	private static String viewPagerTag = "VIEW_PAGER";
	private static String faceStartTag = "FACE_START";
	private static String faceStepTag = "FACE_STEP";
	private static String faceStepTipTag = "FACE_STEP_TIP";
}
