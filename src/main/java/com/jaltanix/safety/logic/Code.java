/*
 * Builds and sends each client request: every public method creates one request object, stamps it
 * with a message code, the phone number and a sequence number from getSeqNo, serializes it with
 * fastjson, logs it and passes the JSON with the caller's handler to HttpRequest.sendRequest.
 * picCommit differs by writing its JSON by hand and sending it through MainActivity.sendRequest2.
 * Results arrive only through the handler; no method returns a value or keeps request state
 * between calls.
 */
package com.jaltanix.safety.logic;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jaltanix.safety.activity.MainActivity;
import com.jaltanix.safety.entity.AlarmDevice;
import com.jaltanix.safety.entity.AlarmDeviceRequest;
import com.jaltanix.safety.entity.AlarmLogRequest;
import com.jaltanix.safety.entity.AlarmPhone;
import com.jaltanix.safety.entity.AlarmPhoneRequest;
import com.jaltanix.safety.entity.AlarmRequest;
import com.jaltanix.safety.entity.DelHostRequest;
import com.jaltanix.safety.entity.HostAttrZ;
import com.jaltanix.safety.entity.HostAttribute;
import com.jaltanix.safety.entity.HostLogReq;
import com.jaltanix.safety.entity.HostSyn;
import com.jaltanix.safety.entity.ImageCommit;
import com.jaltanix.safety.entity.Login;
import com.jaltanix.safety.entity.NubeidRequest;
import com.jaltanix.safety.entity.PicAttr;
import com.jaltanix.safety.entity.RfidDevice;
import com.jaltanix.safety.entity.RfidRequest;
import com.jaltanix.safety.util.Constants;
import com.jaltanix.safety.util.HttpRequest;
import com.jaltanix.safety.util.HttpResponseHandler;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class Code {
	private static Code code = null;

	/**
	 * Creates the instance on first use and returns that same one afterwards; the class has no
	 * other fields, so every method behaves the same whichever instance calls it.
	 */
	public static Code getInstance() {
		if (code == null) {
			code = new Code();
		}
		return code;
	}

	// 4001请求
	public void Login(String phone, HttpResponseHandler callback) {
		// Only the phone number varies between calls; the message code, the platform value and a
		// fresh sequence number are filled in here.
		Login login = new Login();
		login.setMsgcode("4001");
		login.setMobile(phone);
		login.setSeqno(getSeqNo());
		login.setAppOS("01");
		String data = JSON.toJSONString(login);
		Log.e(">>>>>>>>.", data);
		HttpRequest.sendRequest(data, callback);
	}

	// 4002
	public void hostSyns(String hostid, String phone, String psw,
			String baiduusrid, HttpResponseHandler callback) {

		HostSyn hostSyn = new HostSyn();
		hostSyn.setMsgcode("4002");
		hostSyn.setMobile(phone);
		hostSyn.setSeqno(getSeqNo());
		hostSyn.setPasswd(psw);
		hostSyn.setMsgtoken(baiduusrid);
		hostSyn.setHostid(hostid);

		String data = JSON.toJSONString(hostSyn);
		// the request carries the host password and the token: only its code and host go to the log
		Log.e("mydate", hostSyn.getMsgcode() + " " + hostid);
		HttpRequest.sendRequest(data, callback);
	}

	// 4003 设置主机属性信息
	public void hostSet(String hostid, String phone, HostAttrZ haz,
			String answer, String question, HttpResponseHandler callback) {
		// haz must not be null, as its getters are read directly; answer and question come from
		// the arguments rather than from haz.
		HostAttribute attribute = new HostAttribute();
		attribute.setHostid(hostid);
		attribute.setMobile(phone);
		attribute.setMsgcode("4003");
		attribute.setSeqno(getSeqNo());
		attribute.setName(haz.getName());
		attribute.setWorkstatus(haz.getWorkstatus());
		attribute.setOnekeyphone(haz.getOnekeyphone());

		attribute.setAddress(haz.getAddress());
		attribute.setAlarmtime(haz.getAlarmtime());
		attribute.setAlmvolume(haz.getAlmvolume());
		attribute.setAnswer(answer);
		attribute.setEmail(haz.getEmail());
		attribute.setQuestion(question);

		attribute.setRetpwdflag(haz.getRetpwdflag());
		attribute.setRspdelay(haz.getRspdelay());

		String req = JSON.toJSONString(attribute);
		Log.d("send", req);
		HttpRequest.sendRequest(req, callback);
	}

	// 4003 直接设置名字
	public void hostSetName(String hostId, String name, String phone,
			HttpResponseHandler callback) {
		// Only host id, name, phone, sequence number and code are set; the other attribute fields
		// stay null, so fastjson leaves them out and the JSON carries just the new name.
		HostAttribute attribute = new HostAttribute();
		attribute.setHostid(hostId);
		attribute.setName(name);
		attribute.setMobile(phone);
		attribute.setSeqno(getSeqNo());
		attribute.setMsgcode("4003");
		String data_to_send = JSON.toJSONString(attribute);
		Log.d("send", data_to_send);
		HttpRequest.sendRequest(data_to_send, callback);
	}

	// 4011 删除分机请求
	public void delHost(String hostid, String phone,
			List<HostLogReq> hostlogos, HttpResponseHandler callback) {
		// hostlogos is passed through as given, so a null list is left out of the JSON and an
		// empty one is sent as [].
		DelHostRequest dh = new DelHostRequest();
		dh.setHostid(hostid);
		dh.setHostlogos(hostlogos);
		dh.setMobile(phone);
		dh.setMsgcode("4011");
		dh.setSeqno(getSeqNo());
		String data = JSON.toJSONString(dh);
		Log.e("-----------------", data + "---------------------------");
		HttpRequest.sendRequest(data, callback);
	}

	// 4004 设置报警电话和联系人信息
	public void alarmPhoneRequest(String hostid, String phone,
			List<AlarmPhone> alarmphones, HttpResponseHandler callback) {

		AlarmPhoneRequest request = new AlarmPhoneRequest();
		request.setMsgcode("4004");
		request.setHostid(hostid);
		request.setMobile(phone);
		request.setSeqno(getSeqNo());
		request.setAlarmphones(alarmphones);

		String data = JSON.toJSONString(request);
		Log.d("send", data);
		HttpRequest.sendRequest(data, callback);

	}

	// 4005 rfid操作
	public void rfidSet(String hostid, String phone,
			List<RfidDevice> rfiddevices, HttpResponseHandler callback) {
		RfidRequest request = new RfidRequest();
		request.setMsgcode("4005");
		request.setHostid(hostid);
		request.setMobile(phone);
		request.setSeqno(getSeqNo());
		// The list is serialized under the RFIDdevices key fixed by RfidRequest.
		request.setRFIDdevices(rfiddevices);
		String data = JSON.toJSONString(request);
		Log.d("send", data);
		HttpRequest.sendRequest(data, callback);
	}

	// 4006 设置报警设备
	public void alarmDeviceSet(String phone, String hostid,
			List<AlarmDevice> alarmdevices, HttpResponseHandler callback) {

		// Unlike most methods here, phone comes before hostid in the parameters; swapping them at
		// a call site still compiles, since both are strings.
		AlarmDeviceRequest adr = new AlarmDeviceRequest();
		adr.setMsgcode("4006");
		adr.setSeqno(getSeqNo());
		adr.setMobile(phone);
		adr.setHostid(hostid);
		adr.setAlarmdevices(alarmdevices);
		String data = JSON.toJSONString(adr);
		Log.d("send", data);
		HttpRequest.sendRequest(data, callback);
	}

	// 4007 报警上传日志
	public void alarm(String hostid, String phone, String time, String content,
			HttpResponseHandler callback) {
		// time and content are sent exactly as passed; no format is checked or applied here.
		AlarmRequest ar = new AlarmRequest();
		ar.setMsgcode("4007");
		ar.setHostid(hostid);
		ar.setMobile(phone);
		ar.setTime(time);
		ar.setSeqno(getSeqNo());
		ar.setContent(content);
		String data = JSON.toJSONString(ar);
		Log.d("send", data);
		HttpRequest.sendRequest(data, callback);
	}

	// 4010 上传nubei

	public void upNubei(String hostId, String phone, String uid, String nubeid,
			HttpResponseHandler callback) {
		NubeidRequest nr = new NubeidRequest();
		nr.setHostid(hostId);
		nr.setMobile(phone);
		nr.setMsgcode("4010");
		nr.setNubeid(nubeid);
		nr.setSeqno(getSeqNo());
		nr.setUid(uid);
		String data = JSON.toJSONString(nr);
		Log.e("upload", data);
		HttpRequest.sendRequest(data, callback);
	}

	// 4008 报警日志请求

	public void alarmLog(String mobile, String hostid, String begintime,
			String endtime, HttpResponseHandler callback) {
		// As in alarmDeviceSet, the phone number comes first; begintime and endtime are passed
		// through as strings without checks.
		AlarmLogRequest alr = new AlarmLogRequest();
		alr.setMsgcode("4008");
		alr.setMobile(mobile);
		alr.setSeqno(getSeqNo());
		alr.setHostid(hostid);
		alr.setBegintime(begintime);
		alr.setEndtime(endtime);
		String data = JSON.toJSONString(alr);
		Log.d("send", data);
		HttpRequest.sendRequest(data, callback);

	}

	// 4009上传图片
	public void picCommit(String mobile, String hostid, String picnum,
			List<PicAttr> piclist, HttpResponseHandler callback) {
		Log.d("kj", "ImageCommit       ====");
		ImageCommit comm = new ImageCommit();
		Log.d("kj", "ImageCommit       ====");
		comm.setMsgcode("4009");
		comm.setMobile(mobile);
		comm.setSeqno(getSeqNo());
		comm.setHostid(hostid);
		comm.setPicnum(picnum);
		comm.setPiclist(piclist);
		// piclist must not be null: it is iterated here and again below.
		for (PicAttr pa : piclist) {
			Log.d("kj", pa.getFormat() + "  ----  " + pa.getName());
		}
		// The JSON is assembled by concatenation with its own fresh sequence number; values are
		// inserted as given, and each picture entry carries only format and content.
		String data = "{\"hostid\":\"" + hostid + "\",\"seqno\":\""
				+ getSeqNo() + "\",\"mobile\":\"" + mobile
				+ "\",\"msgcode\":\"4009\",\"picnum\":\"" + picnum
				+ "\",\"piclist\":[";
		// Each entry ends with a comma, e.g. two pictures give
		// {"format":"a","content":"b"},{"format":"c","content":"d"}, and the step below trims the
		// last comma.
		for (int i = 0; i < piclist.size(); i++) {
			String entry = "{\"format\":\"" + piclist.get(i).getFormat()
					+ "\",\"content\":\"" + piclist.get(i).getContent()
					+ "\"},";
			data += entry;
		}
		// drop the trailing comma after the last picture entry
		if (!piclist.isEmpty()) {
			data = data.substring(0, data.length() - 1);
		}
		// With an empty list no comma is removed and the body ends in "piclist":[]}.
		data += "]}";
		Log.d("send", data);
		// Sent through MainActivity.sendRequest2 rather than HttpRequest.sendRequest, with the
		// same handler argument.
		MainActivity.sendRequest2(data, callback);
	}

	public static String getSeqNo() {
		// A new Random is created per call and six digits from 0 to 9 are appended one at a time,
		// so the suffix may start with zeros, e.g. "047193".
		Random mGenerator = new Random();
		String randomStr = "";
		for (int i = 0; i < 6; i++) {
			randomStr = randomStr + String.valueOf(mGenerator.nextInt(10));
		}
		// The suffix follows the current time formatted by Constants.SEQ_NO_DATE_FORMAT, so two
		// calls within the same formatted time differ only by their random digits and can collide.
		String seqno = Constants.SEQ_NO_DATE_FORMAT
				.format(Calendar.getInstance().getTime())
				+ randomStr;
		Log.d("ender", "seqno=" + seqno);

		return seqno;
	}
}
