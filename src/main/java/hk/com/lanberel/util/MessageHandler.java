/*
 * Base Handler that sorts a reply message into success or failure for a subclass. A BizMessage
 * with return code 0 goes to onSuccess. Every other path shows a toast or alert on the current
 * activity (or nothing, for two network codes) and then calls onFinished, so exactly one of the
 * two callbacks runs per message.
 */
package hk.com.lanberel.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.util.CommonUtil;
import common.util.debug.log.DebugLog;
import hk.com.lanberel.ExtendedApplication;
import protocol.request.BizMessage;

public abstract class MessageHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        // A null message, a null payload and a non-BizMessage payload all get the same no-data
        // toast.
        if (msg == null || msg.obj == null) {
            Toast.makeText(ExtendedApplication.getCurrentActivity(), "无数据返回，请稍后再试！",
                    Toast.LENGTH_LONG).show();
            onFinished();
            return;
        }
        if (msg.obj instanceof BizMessage) {
            BizMessage bizMessage = (BizMessage) msg.obj;
            if (bizMessage.getReturnCode() == 0) {
                onSuccess(msg);
            } else {
                String errorNo = bizMessage.getErrorNo();
                // A missing or non-numeric error number cannot be parsed below, so it gets a
                // generic data-error toast first.
                if (errorNo == null || !CommonUtil.isInteger(errorNo)) {
                    Toast.makeText(ExtendedApplication.getCurrentActivity(),
                            "数据返回错误，请稍后再试！", Toast.LENGTH_LONG).show();
                    onFinished();
                    return;
                }
                int errorNoI = Integer.parseInt(errorNo);
                // Only -10500 and -10400 get past this check, and each gets its own network toast.
                if (errorNoI == -10500 || errorNoI == -10400) {
                    String errorInfo = "其他错误！";
                    switch (errorNoI) {
                        case -10500:
                            errorInfo = "网络无法连接成功，请稍后重试！";
                            break;
                        case -10400:
                            errorInfo = "无网络信号或者网络信号不稳定，请稍后重试！";
                            break;
                        case -10300:
                            errorInfo = "网络断开，请稍后重试！";
                            break;
                        case -10200:
                            errorInfo = "网络超时，请稍后重试！";
                            break;
                        case -106:
                            errorInfo = "与服务器认证失败";
                            break;
                        case -101:
                            errorInfo = "网络不可用!";
                            break;
                        case -1:
                            errorInfo = "数据连接关闭";
                            break;
                        case 0:
                            errorInfo = "发送失败请重试！";
                            break;
                    }
                    Toast.makeText(ExtendedApplication.getCurrentActivity(),
                            errorInfo, Toast.LENGTH_LONG).show();
                    onFinished();
                    return;
                }
                // These two network codes finish quietly, with no toast or alert.
                if (errorNoI == -10300 || errorNoI == -10200) {
                    onFinished();
                    return;
                }
                try {
                    // Non-blank server error text is shown; otherwise a generic request-error
                    // alert appears if the error number is non-empty. A null text throws and is
                    // logged, and onFinished still runs after it.
                    if (bizMessage.getErrorInfo().trim().length() != 0) {
                        CommonUtil.showAlert(ExtendedApplication.getCurrentActivity(), bizMessage.getErrorInfo());
                    } else if (!CommonUtil.isEmptyText(bizMessage.getErrorNo())) {
                        CommonUtil.showAlert(ExtendedApplication.getCurrentActivity(), "请求异常!");
                    }
                } catch (Exception e) {
                    DebugLog.log("HSEXCEPTION", e.getMessage());
                }
                onFinished();
            }
        } else {
            Toast.makeText(ExtendedApplication.getCurrentActivity(),
                    "无数据返回，请稍后再试！", Toast.LENGTH_LONG).show();
            onFinished();
        }
    }

    /**
     * 子类实现本方法，在数据返回并且返回码正常0时，调用。
     *
     * @param msg 返回的消息
     */
    public abstract void onSuccess(Message msg);

    /**
     * 在请求失败或无数据返回时调用
     */
    public abstract void onFinished();
}
