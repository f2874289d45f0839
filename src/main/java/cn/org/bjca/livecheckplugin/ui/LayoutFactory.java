/*
 * Builds the liveness screens in code: a main layout with a title bar, camera preview, mask and a
 * bottom panel holding a pager and a progress ring, plus the start page and the face-step page.
 * Sizes are fractions of the display's pixel metrics. Views are identified by string tags such as
 * BACK, PREVIEW, VIEW_PAGER and FACE_STEP_TIP, which code holding the layout finds with
 * findViewWithTag, so a tag changed here must change there too. Images come from assets through
 * ActivityCameraHelper.getAssetDrawable.
 */
package cn.org.bjca.livecheckplugin.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import cn.org.bjca.livecheckplugin.camera.CameraPreview;
import cn.org.bjca.livecheckplugin.util.DensityUtil;
import cn.org.bjca.livecheckplugin.progress.CircleProgressBar;
import cn.org.bjca.livecheckplugin.progress.FaceViewPager;
import cn.org.bjca.signet.component.qr.util.ActivityCameraHelper;

/**
 * 布局工厂类
 */
@SuppressLint("NewApi")
public final class LayoutFactory {
    /**
     * Same as ActivityCameraHelper.getAssetDrawable, which the liveness screens call.
     */
    public static Drawable loadAssetDrawable(Context ctx,String assetImageName){
        return ActivityCameraHelper.getAssetDrawable(ctx, assetImageName);
    }

    /**
     * 创建活体检测布局
     *
     * @param ctx Context
     * @return LinearLayout
     */
    public static LinearLayout createLiveLayout(Context ctx) {
        // The root stacks the title bar and the body vertically, and their heights of 8% and 92%
        // of the screen together fill it.
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        int lpW = ViewGroup.LayoutParams.MATCH_PARENT;
        int lpH = ViewGroup.LayoutParams.MATCH_PARENT;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(lpW, lpH);
        layout.setLayoutParams(lp);

        WindowManager wmManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wmManager.getDefaultDisplay().getMetrics(metric);

        ActivityCameraHelper.getPreviewSize(ctx);
        int rlW = metric.widthPixels;
        // The preview keeps a 480:640 portrait ratio at full screen width, so a 1080 px wide
        // screen gives 1080 * 640 / 480 = 1440 px.
        int rlH = (int) ((double) rlW * 640 / 480);

        // The body is a RelativeLayout so the preview, mask and bottom panel can overlap; children
        // added later are drawn over earlier ones.
        RelativeLayout bodyRL = new RelativeLayout(ctx);
        lpW = ViewGroup.LayoutParams.MATCH_PARENT;
        lpH = (int) (metric.heightPixels * 0.92);
        lp = new LinearLayout.LayoutParams(lpW, lpH);
        bodyRL.setLayoutParams(lp);

        //顶部布局 Start
        LinearLayout titleBar = new LinearLayout(ctx);
        // The white bar centers its four children in one row: a spacer, the cancel text, the title
        // and another spacer.
        titleBar.setGravity(Gravity.CENTER);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setBackgroundColor(Color.WHITE);
        lpW = ViewGroup.LayoutParams.MATCH_PARENT;
        lpH = (int) (metric.heightPixels * 0.08);
        lp = new LinearLayout.LayoutParams(lpW, lpH);
        titleBar.setLayoutParams(lp);
        titleBar.setVisibility(View.VISIBLE);

        TextView leftSpaceTv = new TextView(ctx);
        lpW = (int) (metric.widthPixels * 0.025);
        lpH = (int) (metric.heightPixels * 0.04);
        lp = new LinearLayout.LayoutParams(lpW,lpH);
        leftSpaceTv.setLayoutParams(lp);
        titleBar.addView(leftSpaceTv);

        TextView backTV = new TextView(ctx);
        // The BACK tag lets code holding the layout find the cancel text and attach a click
        // listener.
        backTV.setTag("BACK");
        lpW = (int) (metric.widthPixels * 0.15);
        lpH = (int) (metric.heightPixels * 0.04);
        lp = new LinearLayout.LayoutParams(lpW,lpH);
        backTV.setLayoutParams(lp);
        backTV.setText("取消");
        backTV.setGravity(Gravity.CENTER);
        backTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleBar.addView(backTV);

        TextView titleTv = new TextView(ctx);
        lpW = (int) (metric.widthPixels * 0.70);
        lpH = RelativeLayout.LayoutParams.WRAP_CONTENT;
        lp = new LinearLayout.LayoutParams(lpW,lpH);
        titleTv.setLayoutParams(lp);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTv.setTextColor(Color.WHITE);
        titleBar.addView(titleTv);

        TextView rightSpaceTv = new TextView(ctx);
        lpW = (int) (metric.widthPixels * 0.15);
        lpH = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp = new LinearLayout.LayoutParams(lpW,lpH);
        rightSpaceTv.setLayoutParams(lp);
        titleBar.addView(rightSpaceTv);

        layout.addView(titleBar);

        //顶部布局 End

        //前后摄像头 Start
        CameraPreview preview = new CameraPreview(ctx);
        preview.setTag("PREVIEW");
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(rlW,rlH);
        preview.setLayoutParams(rlp);
        bodyRL.addView(preview);
        //前后摄像头 End

        //预览蒙板 Start
        ImageView topImageView = new ImageView(ctx);
        topImageView.setTag("TOP_IV");
        topImageView.setBackground(ActivityCameraHelper.getAssetDrawable(ctx,"LiveImage/cloudwalk_face_main_camera_mask.png"));
        // The mask is a square as wide as the screen, aligned to the top, so it covers the upper
        // rlW pixels of the taller preview.
        RelativeLayout.LayoutParams rlpIV = new RelativeLayout.LayoutParams(rlW,rlW);
        rlpIV.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topImageView.setLayoutParams(rlpIV);
        bodyRL.addView(topImageView);
        //预览蒙板 End

        RelativeLayout bottomRL = new RelativeLayout(ctx);
        bottomRL.setTag("BOTTOM_RL");
        // The bottom panel takes what the mask leaves of the body. On a 1080 x 1920 screen the
        // body is 1766 px and the panel is 1766 - 1080 = 686 px, aligned to the bottom, so it
        // covers the preview from 1080 down to 1440.
        lpH = (int) (metric.heightPixels * 0.92) - rlW;
        RelativeLayout.LayoutParams rlpBottom = new RelativeLayout.LayoutParams(rlW,lpH);
        rlpBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomRL.setLayoutParams(rlpBottom);
        bottomRL.setBackgroundColor(Color.WHITE);

        //环形进度 Start
        CircleProgressBar progressBar = new CircleProgressBar(ctx);
        progressBar.setTag("FACE_STEP_PROCESS");
        // Setting max 8 and progress 8 starts the ring full, showing the number 8.
        progressBar.setMax(8);
        progressBar.setPadding(5,5,5,5);
        progressBar.setProgress(8);
        // The ring is an 80 dp square in the panel's top-right corner. With 5 px padding per side,
        // CircleProgressBar fits its ring to what is left.
        int pbW = DensityUtil.dip2px(ctx,80);;
        int pbH = DensityUtil.dip2px(ctx,80);
        RelativeLayout.LayoutParams rlpPV = new RelativeLayout.LayoutParams(pbW, pbH);
        rlpPV.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlpPV.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        progressBar.setLayoutParams(rlpPV);

        FaceViewPager vp = new FaceViewPager(ctx);
        // The VIEW_PAGER and FACE_STEP_PROCESS tags let callers find the pager and the ring inside
        // the built tree.
        vp.setTag("VIEW_PAGER");
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        vp.setLayoutParams(rllp);
        bottomRL.addView(vp);
        // The ring is added after the pager so it is drawn on top of the pager, which fills the
        // whole panel.
        bottomRL.addView(progressBar);

        bodyRL.addView(bottomRL);

        layout.addView(bodyRL);
        //环形进度 End

        return layout;
    }

    /**
     * 创建StartView
     *
     * @param ctx Context
     * @return RelativeLayout
     */
    @SuppressLint("NewApi")
    public static RelativeLayout createStartLayout(Context ctx) {
        WindowManager wmManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wmManager.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;

        RelativeLayout rl = new RelativeLayout(ctx);
        int lpW = ViewGroup.LayoutParams.MATCH_PARENT;
        int lpH = ViewGroup.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(lpW, lpH);
        rl.setLayoutParams(rlp);
        rl.setBackgroundColor(Color.TRANSPARENT);

        //图片和文字布局 Start
        LinearLayout ll = new LinearLayout(ctx);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rlpLL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlpLL.addRule(RelativeLayout.CENTER_IN_PARENT);
        ll.setLayoutParams(rlpLL);
        rl.addView(ll);
        //图片和文字布局 End

        //起始提示图片 Start
        ImageView faceIV = new ImageView(ctx);
        faceIV.setTag("FACE_START");
        // The image is a square of 0.8 * 0.4 = 32% of screen width, and ivW only feeds that size.
        // For example, 1080 px gives 432 and then 345 px.
        int ivW = (int) (width * 0.4);
        int ivH = (int) (ivW * 0.8);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ivH, ivH);
        faceIV.setBackground(ActivityCameraHelper.getAssetDrawable(ctx,"LiveImage/live_start.png"));
        faceIV.setLayoutParams(llp);
        ll.addView(faceIV);
        //起始提示图片 End

        //起始提示文字 Start
        TextView faceTV = new TextView(ctx);
        // FACE_STEP_TIP is also used in createFaceStepLayout, so lookups must be scoped to one
        // page view, as FaceTipUpdater does with the first step view.
        faceTV.setTag("FACE_STEP_TIP");
        llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 6 dp top margin separates the tip text from the image.
        llp.setMargins(0, DensityUtil.dip2px(ctx, 6), 0, 0);
        llp.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
        faceTV.setLayoutParams(llp);
        faceTV.setGravity(Gravity.CENTER);
        // This is the same text FaceTipUpdater shows for tip codes 0 and 8.
        faceTV.setText("请按图示将人脸放入取景框中");
        faceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Masking with 0xFFFFFFFF leaves the value unchanged, so the color is opaque gray
        // 0xFF999999.
        faceTV.setTextColor(0xFF999999 & 0xFFFFFFFF);
        ll.addView(faceTV);
        //起始提示文字 End
        return rl;
    }

    /**
     * 人脸检测步骤View
     *
     * @param ctx Context
     * @return RelativeLayout
     */
    public static RelativeLayout createFaceStepLayout(Context ctx) {
        WindowManager wmManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wmManager.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;

        // This page has the same structure as the start page but on white, with a head image and a
        // tip text that starts empty.
        RelativeLayout rl = new RelativeLayout(ctx);
        int lpW = ViewGroup.LayoutParams.MATCH_PARENT;
        int lpH = ViewGroup.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(lpW, lpH);
        rl.setLayoutParams(rlp);
        rl.setBackgroundColor(Color.WHITE);

        LinearLayout ll = new LinearLayout(ctx);
        RelativeLayout.LayoutParams rlpLL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlpLL.addRule(RelativeLayout.CENTER_IN_PARENT);
        ll.setLayoutParams(rlpLL);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.VERTICAL);
        rl.addView(ll);

        ImageView stepIV = new ImageView(ctx);
        stepIV.setTag("FACE_STEP");
        int ivW = (int) (width * 0.4);
        int ivH = (int) (ivW * 0.8);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ivH, ivH);
        stepIV.setLayoutParams(llp);
        stepIV.setBackground(ActivityCameraHelper.getAssetDrawable(ctx,"LiveImage/head.png" ));
        ll.addView(stepIV);

        TextView stepTV = new TextView(ctx);
        stepTV.setTag("FACE_STEP_TIP");
        llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stepTV.setLayoutParams(llp);
        llp.setMargins(0, DensityUtil.dip2px(ctx, 6), 0, 0);
        stepTV.setLayoutParams(llp);
        stepTV.setGravity(Gravity.CENTER);
        stepTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        stepTV.setTextColor(0xFF999999 & 0xFFFFFFFF);
        ll.addView(stepTV);
        return rl;
    }

    /**
     * Reads the status_bar_height resource id by reflection from the platform's internal R$dimen
     * class and converts it to pixels with getDimensionPixelSize.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> dimenClass = null;
        Object dimen = null;
        Field field = null;
        int resId = 0, statusBarHeight = 0;
        try {
            dimenClass = Class.forName("com.android.internal.R$dimen");
            dimen = dimenClass.newInstance();
            field = dimenClass.getField("status_bar_height");
            // The field holds an int resource id, which is read back through its string form.
            resId = Integer.parseInt(field.get(dimen).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
}
