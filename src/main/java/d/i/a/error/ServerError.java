/*
 * Maps server result codes to Chinese display messages, and holds one message text in an instance.
 */
package d.i.a.error;

/**
 * 错误码
 */
public class ServerError {
    /**
     * E.g. 1007 gives the login-expired text and 0 the success text, while an unlisted code such
     * as 42 gives "undefined error".
     */
    static public String getErrorMessage(int errorCode) {
        String ans = "";
        switch (errorCode) {
            case 0: ans = "请求成功"; break;
            case 1: ans = "请求失败"; break;
            case 500: ans = "数据操作错误"; break;
            case 110: ans = "包含敏感词"; break;
            case 1101: ans = "已包含此内容"; break;
            case 1010: ans = "无此内容"; break;
            case 1011: ans = "已被封禁"; break;
            case 1102: ans = "无权访问"; break;
            case 1001: ans = "未登录"; break;
            case 1002: ans = "签名失败"; break;
            case 1003: ans = "权限不够"; break;
            case 1004: ans = "参数错误"; break;
            case 1005: ans = "参数为空"; break;
            case 1006: ans = "加密错误"; break;
            case 1007: ans = "登录已过期"; break;
            case 1008: ans = "登录错误"; break;
            default: ans = "undefined error";
        }

        return ans;
    }

    /**
     * Holds the text passed to the constructor.
     */
    public String message = null;

    public ServerError(int errorCode, String errorMessage) {
        this.message = errorMessage;
    }
}
