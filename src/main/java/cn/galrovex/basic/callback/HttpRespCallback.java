package cn.galrovex.basic.callback;

/**
 * 收到服务器响应后的回调
 */
public interface HttpRespCallback {

    /**
     * 处理服务器响应
     * @param result 服务器发回的数据
     */
    void handler(String result);
}
