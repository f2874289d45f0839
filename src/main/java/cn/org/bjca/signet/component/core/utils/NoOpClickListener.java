package cn.org.bjca.signet.component.core.utils;

import android.view.View;

/**
 * 空操作监听器
 * Does nothing on click. Setting it still makes the view clickable, so clicks stop there.
 */
final class NoOpClickListener implements View.OnClickListener {
    /**
     * 点击后不做任何处理
     * @param v 当前视图
     */
    @Override
    public final void onClick(View v) {}
}
