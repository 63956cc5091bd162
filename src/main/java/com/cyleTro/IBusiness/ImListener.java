package com.cyleTro.IBusiness;

import com.cyleTro.bean.ImMessage;

import java.util.List;

/**
 * 类说明：IM服务 透传 到 数据组件的服务 回调
 */
public interface ImListener {
    void onSendMessageBack(String msgID, int status); //IM发送消息后的回调

    /**
     * One callback may deliver several received messages at once.
     */
    void onNewMessage(List<ImMessage> arrayList); //IM收到消息后的回调
}
