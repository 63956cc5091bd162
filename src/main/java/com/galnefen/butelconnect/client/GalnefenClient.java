package com.galnefen.butelconnect.client;

/** 
 * Galnefen Robot客户端接口
 */

public interface GalnefenClient
{
	/**
	 * 初始化Robot客户端.
	 * 
	 * @return 状态码(0为成功其他为失败)
	 */
	public int init();
	
	/**
	 * 注销Robot客户端.
	 * 
	 * @return 状态码(0为成功其他为失败)
	 */
	public int unInit();
	
	/**
	 * 获取设备id.
	 * 
	 * @return 设备Id
	 */
	public String getDeviceId();
	
	/**
	 * 注册用户
	 * @param appKey 企业APPKEY
	 * @param uid 用户标识
	 * @return 服务端返回数据，返回为空时为"-99"
	 */
	public String register(String appKey, String uid);
	
	/**
	 * 注销
	 * @return    0：success<br> 其他:failure;
	 */
	public int unRegister();
	
	/**
     * 登录
     * @param appKey 企业APPKEY
     * @param nubeNumber 调度号
     * @param uid  用户标识
     * @param nickName 用户昵称
     */
    public int login(String appKey,String nubeNumber,String uid, String nickName);
	
	/**
     * 登出
     * @return 0：logOutSuccessNotify<br>
     */
    public int logout();
	
    /**
     * 拨打电话
     * @param callType 呼叫类型
     * @param dstNumber 对方号码
     * @param dstNick 对方昵称
     */
    public int makeCall(int callType, String dstNumber, String dstNick);
	
    /**
     * 修改调度席忙碌或空闲状态
     * @param isbusy 是否忙碌 true:忙碌  false:空闲
     */
    public int setAcdAgentBusy(boolean isbusy);
	/**
	 * 设置呼叫平台为测试地址，仅测试使用
	 * 
	 */
	public void setTestTrue(boolean istrue);


}
