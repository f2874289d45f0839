/*
 * Opens a confirm popup warning that the local certificate will be deleted, wiring confirm and
 * cancel listeners that hold this object so the confirm path can reach its handler.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;

final class DeleteCertClickListener implements View.OnClickListener {

    final Handler handler;
    private Context context;
    DeleteCertClickListener(Context context,Handler handler) {
        this.context=context;
        this.handler=handler;
    }

    @Override
    public final void onClick(View view) {

        PopupHelper.showLoginDialog(context, "本操作将删除本地证书\n\n确认继续?",handler,
                new ConfirmDeleteListener(DeleteCertClickListener.this), new CancelDeleteListener(DeleteCertClickListener.this));
    }
}
