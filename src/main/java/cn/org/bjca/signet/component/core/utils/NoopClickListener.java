package cn.org.bjca.signet.component.core.utils;

import android.view.View;

/**
 * Does nothing on click. Setting it still makes the view clickable, so clicks stop there.
 */
final class NoopClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
    }
}
