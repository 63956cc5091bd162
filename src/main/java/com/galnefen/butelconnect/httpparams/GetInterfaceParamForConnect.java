/*
 * Builds the RequestParams for each service call. build puts the operation name into the "service"
 * query parameter and serializes the argument map into a "params" body field. Each public method
 * only fills a map in a fixed order and names the operation. getInterfaceParams is the exception,
 * since for NPS the address itself is the operation.
 */
package com.galnefen.butelconnect.httpparams;

import com.galnefen.butelconnect.utils.KeyToStringUtil;
import com.galnefen.common.xutils.http.client.RequestParams;

import org.json.JSONArray;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 各服务接口的请求参数：操作名放在 service 查询参数里，参数内容以 JSON 文本放在 params 里
 */
public class GetInterfaceParamForConnect {

    /** NPS 没有返回可解析的结果 */
    public static final int HTTP_ERROR = -2;

    /**
     * For example, getRegisterParamForConnect("k", "u") gives service=register and a params body
     * built from appKey=k and uid=u.
     */
    private static RequestParams build(String service, Map<String, String> params) {
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("service", service);
        requestParams.addBodyParameter("params", KeyToStringUtil.getManyKeyToJsonString(params));
        return requestParams;
    }

    // NPS：地址本身就是操作名
    public static RequestParams getInterfaceParams() {
        return new RequestParams();
    }

    public static RequestParams getRegisterParamForConnect(String appKey, String uid) {
        // LinkedHashMap keeps insertion order, so iterating the map always yields the keys in the
        // order they were put.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("appKey", appKey);
        params.put("uid", uid);
        return build("register", params);
    }

    public static RequestParams getLoginParamForConnect(String appKey, String uid, String nubeNumber) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("appKey", appKey);
        params.put("uid", uid);
        params.put("nubeNumber", nubeNumber);
        return build("login", params);
    }

    public static RequestParams getUnregisterParamForConnect(String appKey, String uid, String nubeNumber) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("appKey", appKey);
        params.put("uid", uid);
        params.put("nubeNumber", nubeNumber);
        return build("unRegister", params);
    }

    // 按 token 获取用户信息和企业信息
    public static RequestParams getLoginParamForConnect(String token) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("accessToken", token);
        return build("getUserInfo", params);
    }

    public static RequestParams loginParams(String account, String password) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("account", account);
        params.put("password", password);
        return build("auth", params);
    }

    public static RequestParams getACDGroupParams() {
        // Even with no arguments, an empty map is still passed, so the params field is always
        // present.
        return build("getACDGroup", new LinkedHashMap<String, String>());
    }

    public static RequestParams setACDGroupParams(String acdGroup, JSONArray nubeSNList, JSONArray nubeANList) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("acdGroup", acdGroup);
        // Both arrays are passed as their JSON text, so they arrive as string values inside
        // params, not as nested arrays. A null array throws NullPointerException.
        params.put("nubeSNList", nubeSNList.toString());
        params.put("nubeANList", nubeANList.toString());
        return build("setACDGroupParams", params);
    }

    public static RequestParams getACDInfoParams(String nubeSN, String token, String uid, String repeat) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("nubeSN", nubeSN);
        params.put("accessToken", token);
        params.put("uid", uid);
        params.put("repeat", repeat);
        return build("getACDInfo", params);
    }

    // onlineStatus："3" 忙碌，"2" 空闲
    public static RequestParams setACDStatusByAgentParams(String token, String nubeAN, String onlineStatus) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("accessToken", token);
        params.put("nubeAN", nubeAN);
        // The field is sent under the key "status", not "onlineStatus".
        params.put("status", onlineStatus);
        return build("setACDStatusByAgent", params);
    }
}
