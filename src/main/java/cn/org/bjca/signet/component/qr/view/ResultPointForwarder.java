package cn.org.bjca.signet.component.qr.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 将解码过程中发现的定位点交给取景框显示
 */
public final class ResultPointForwarder implements ResultPointCallback {
    private final ViewfinderView viewfinderView;

    public ResultPointForwarder(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }
}
