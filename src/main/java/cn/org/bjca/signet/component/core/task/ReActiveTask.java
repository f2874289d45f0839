/*
 * Tells the server, on a best-effort basis, that the current MSSP account on this device is active
 * again. It sends the app id, the device info and the current MSSP id to m/reactive. No handler is
 * told of the outcome, and any failure is printed and dropped, so callers can start the task
 * without waiting on it.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;

import cn.org.bjca.signet.component.core.bean.protocols.ReActiveRequest;
import cn.org.bjca.signet.component.core.bean.protocols.ReActiveResponse;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.ServerApi;
import cn.org.bjca.signet.component.core.utils.SignetPrefs;

public final class ReActiveTask implements Runnable
{
    private Context context;

    private ReActiveTask(){}

    public ReActiveTask(Context context)
    {
        this.context = context;
    }

    @Override
    public final void run()
    {
        try
        {
            ReActiveRequest reActiveRequest = new ReActiveRequest();
            reActiveRequest.setAppId(SignetPrefs.getConfig(context, "APP_ID"));
            reActiveRequest.setDeviceInfo(AndroidUtil.buildDeviceInfo(context));
            reActiveRequest.setMsspID(SignetPrefs.getConfig(context, "CURRENT_MSSP_ID"));

            // postObject takes the request object itself, and the response it returns is
            // discarded.
            ServerApi.postObject(context, "m/reactive", reActiveRequest, ReActiveResponse.class);
        }
        catch (Exception e)
        {
            // 不抛异常就行
            e.printStackTrace();
        }
    }
}
