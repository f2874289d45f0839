/*
 * Popup shown while waiting for a fingerprint. PromptBuilder stores a title, subtitle and top
 * image, and build() creates the layout, attaches the dismiss, touch and cancel listeners, shows
 * the window centred and returns it. Setter calls made after build() change the live views
 * directly. The static notifyOnDismiss flag decides whether a dismissal reports 2115. build() sets
 * it to true, and the cancel button and PopupHandler clear it before they dismiss, so each
 * dismissal reports at most once.
 */
package cn.org.bjca.signet.component.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.utils.FileUtils;
import cn.org.bjca.signet.component.core.utils.LayoutBuilder;

import java.io.IOException;
import java.io.InputStream;

public final class FingerprintPrompt extends PopupWindow implements SignetConstants {
    /**
     * This flag is static, so all prompts share it. A code path that dismisses on purpose sets it
     * to false first, so that PromptDismissListener stays silent.
     */
    public static boolean notifyOnDismiss = true;


    public FingerprintPrompt(Context context) {
        super(context);
    }

    /**
     * 指纹认证弹出窗口Builder
     *
     */
    @SuppressLint("NewApi")
    public static class PromptBuilder {
        private Context      context;
        private Drawable     drawable;
        private String       subtitle;
        private String       title;
        /**
         * The handler is package-private so that PromptCancelListener and PromptDismissListener
         * can send 2115 to it.
         */
        Handler      handler;

        /**
         * These views stay null until build() runs. The setters check them and only store the
         * value until then.
         */
        private TextView     subtitleView;
        private TextView     titleView;
        private Button       button;
        private ImageView    topImageView;
        /**
         * 带Activity和Handler的构造器
         *
         * @param context Activity
         * @param handler Handler
         */
        public PromptBuilder(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        /**
         * This constructor leaves context and handler null. build() needs the context for the
         * assets and the layout, and the listeners need the handler.
         */
        public PromptBuilder() {
        }

        /**
         * 设置指纹弹层的顶部图片
         *
         * @param drawable 图片对象
         */
        @SuppressLint("NewApi")
        public final PromptBuilder setTopImage(Drawable drawable) {
            this.drawable=drawable;
            // Before build() there is no view yet; build() applies the stored image.
            if (topImageView != null) {
                topImageView.setBackground(this.drawable);
            }
            return this;
        }

        /**
         * 设置指纹弹层的标题（主标题）
         *
         * @param title 标题文本
         */
        public final PromptBuilder setTitle(String title) {
            // Called after build(), this updates the title view right away. Called before, the
            // value is applied when build() looks up the view.
            this.title=title;
            if (titleView != null) {
                titleView.setText(this.title);
            }
            return this;
        }


        /**
         * 设置指纹弹层子标题
         *
         * @param subtitle 子标题文本
         */
        public final PromptBuilder setSubtitle(String subtitle) {
            // Works like setTitle: the live subtitle view is updated if it exists, otherwise the
            // text is applied during build().
            this.subtitle=subtitle;
            if (subtitleView != null) {
                subtitleView.setText(this.subtitle);
            }
            return this;
        }

        /**
         * 创建并显示弹出窗口
         */
        public final FingerprintPrompt build() {
            final FingerprintPrompt promptWindow = new FingerprintPrompt(context);
            // The flag is reset for each new prompt, because an earlier deliberate dismissal may
            // have left it false.
            notifyOnDismiss = true;

            final View contentView = LayoutBuilder.createFingerprintLayout(context);

            promptWindow.setContentView(contentView);

            // The listener keeps the builder so that it can reach the handler when the window
            // closes.
            promptWindow.setOnDismissListener(new PromptDismissListener(this));

            promptWindow.setFocusable(true);

            promptWindow.setTouchInterceptor(new PromptTouchInterceptor(this, contentView));

            AssetManager assets = context.getAssets();
            InputStream background = null;
            // If the asset cannot be opened, the IOException is swallowed and background stays
            // null. closeQuietly then does nothing.
            try {
                background = assets.open("MsspClient/icons/btn_back.png");
            } catch (IOException e) {
            }
            promptWindow.setBackgroundDrawable(Drawable.createFromStream(background, null));
            FileUtils.closeQuietly(background);

            promptWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);

            promptWindow.showAsDropDown(contentView);

            WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

            wm.getDefaultDisplay().getHeight();

            wm.getDefaultDisplay().getWidth();

            // The views are looked up only after the window is shown. The stored title, subtitle
            // and image are applied here, and the references are kept for later setter calls.
            titleView = (TextView) contentView.findViewById(1610612737);
            titleView.setText(title);
            subtitleView = (TextView) contentView.findViewById(1610612740);
            subtitleView.setText(subtitle);

            button = (Button) contentView.findViewById(1610612741);
            // The cancel listener gets the window itself so it can dismiss it directly.
            button.setOnClickListener(new PromptCancelListener(this, promptWindow));

            topImageView = (ImageView) contentView.findViewById(1610612738);
            // If setTopImage was never called, drawable is still null at this point.
            topImageView.setBackground(drawable);
            return promptWindow;
        }

        private static String BACK_TAG                  = "BACK";
        private static String PREVIEW_TAG               = "PREVIEW";
        private static String TOP_IV_TAG                = "TOP_IV";
        private static String BOTTOM_RL_TAG             = "BOTTOM_RL";
        private static String FACE_STEP_PROCESS_TAG     = "FACE_STEP_PROCESS";
        private static String VIEW_PAGER_TAG            = "VIEW_PAGER";
        private static String FACE_START_TAG            = "FACE_START";
        private static String FACE_STEP_TAG             = "FACE_STEP";
        private static String FACE_STEP_TIP_TAG         = "FACE_STEP_TIP";
    }
}
