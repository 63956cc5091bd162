/*
 * Sends and receives instant messages for a logged-in token, choosing between a direct SIP short
 * message and an HTTP post to the message server, and records each outgoing message's status in a
 * local send table. initialize fills the shared static state (context, token, listener, DAOs) and
 * has to run before sendMessage or quit, which read that state without null checks. Each outgoing
 * message becomes a PostMessageTask on a bounded thread pool. Task results, SIP delivery receipts
 * and SIP-pushed incoming messages are all posted to mHandler, so listener callbacks and
 * messageMap bookkeeping run on the handler's thread. messageMap holds in-flight tasks keyed by
 * msgId so that duplicates are dropped and quit can cancel them.
 */
package com.cyleTro;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galnefen.butelconnect.constant.UrlConstant;
import com.galnefen.butelconnect.preference.DaoPreference;
import com.galnefen.butelconnect.utils.LogUtil;
import com.galnefen.butelconnect.utils.NetWorkUtil;
import com.galnefen.common.xutils.http.HttpUtils;
import com.galnefen.common.xutils.http.SyncResult;
import com.galnefen.common.xutils.http.client.HttpRequest;
import com.galnefen.common.xutils.http.client.RequestParams;
import com.valmezo.baseservice.CallService;
import com.valmezo.callback.ImSpecialCallback;
import com.cyleTro.IBusiness.ImListener;
import com.cyleTro.bean.IMSendBean;
import com.cyleTro.bean.IMSendTable;
import com.cyleTro.bean.ImMessage;
import com.cyleTro.dao.ImcReceivedDao;
import com.cyleTro.dao.ImcSendDao;
import com.cyleTro.task.ImCheckAsyncTask;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager implements ImSpecialCallback {
	private static MessageManager instance;
	private static ImListener imListener;
	private static String myToken;
	private static Context myContext;
	/**
	 * Passed as-is to every ImCheckAsyncTask that checkMessage starts.
	 */
	private String[] versionNotCompatibleList = new String[] {};
	/**
	 * Maps a single receiver to its client version. In run, 0 routes through the server and also
	 * sets isSendMsg; any other value sends a direct SIP short message; a missing receiver goes
	 * through the server.
	 */
	private static ConcurrentHashMap<String, Integer> imVersionMap = new ConcurrentHashMap<String, Integer>();
	/**
	 * In-flight send tasks keyed by msgId. An entry is added after the pool accepts the task and
	 * removed when its POST_SEND_RESULT is handled or it is closed, so a msgId already present is
	 * not sent again.
	 */
	private static ConcurrentHashMap<String, PostMessageTask> messageMap = new ConcurrentHashMap<String, PostMessageTask>();
	private static ImcSendDao imSendDao;
	private static ImcReceivedDao imReceivedDao;

	BlockingQueue<Runnable> workQueue;

	private static final int THREAD_PRIORITY = 8;
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAX_POOL_SIZE = 30;
	private static final long KEEP_ALIVE_TIME = 10L;
	private static final TimeUnit UNIT = TimeUnit.SECONDS;

	ThreadPoolExecutor threadPoolExecutor;

	/**
	 * Result codes handed to ImListener.onSendMessageBack; every code except 0 is a failure.
	 */
	private static final int SEND_SUCCESS = 0;
	private static final int SEND_TOKEN_NULL_INVALID = -1;
	private static final int SEND_MESSAGE_NULL = -2;
	private static final int SEND_FAILURE = -3;
	private static final int SEND_MESSAGE_FORMAT_INVALID = -4;
	private static final int SEND_MESSAGE_SOME_FAIL = -5;
	private static final int SEND_NETWORK_INVALID = -99;

	/**
	 * Message.what values for mHandler; the SIP callbacks and PostMessageTask.publishMessage post
	 * them, and handleMessage dispatches on them.
	 */
	private static final int SIP_SEND_MESSSAGE_RECEIPT = 201;
	private static final int NEW_MESSAGE_ARRIVE = 200;
	private static final int POST_SEND_RESULT = 202;

	private static final String NEW_MESSAGE_INFO = "NEW_MESSAGE_INFO";
	
	public static final int IMCLIENTVER = 1;
	
	/**
	 * The pool keeps 5 core threads, queues 5 more tasks, then grows to 30 threads. With
	 * AbortPolicy, a 36th concurrent task (30 running plus 5 queued) makes execute throw
	 * RejectedExecutionException.
	 */
	private MessageManager() {
		workQueue = new ArrayBlockingQueue<Runnable>(CORE_POOL_SIZE);
		threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
				MAX_POOL_SIZE,
                KEEP_ALIVE_TIME, UNIT, workQueue,
                new ThreadPoolExecutor.AbortPolicy());
		threadPoolExecutor.setThreadFactory(new MessageThreadFactory());
	}

	/**
	 * Returns null, with only a log line, when the context is null or the token is empty.
	 * Otherwise it reuses the single instance but replaces the DAOs and listener on every call.
	 */
	public static MessageManager initialize(Context _context, String token, ImListener _imListener) {
		if (_context == null) {
			LogUtil.d("-----context is null,please must context=getApplicationContext()");
		} else if (TextUtils.isEmpty(token)) {
			LogUtil.d("-----token is null");
		} else {
			myToken = token;
			if (instance == null) {
				instance = new MessageManager();
			}
			CallService.instance().setImSpecialCallback(instance);
			myContext = _context;
			imListener = _imListener;
			// The DAOs must exist before deleteIMNoticeDB, and context and listener must be set
			// before checkMessage, because both read these statics.
			imSendDao = new ImcSendDao(_context);
			imReceivedDao = new ImcReceivedDao(_context);
			// Every initialize wipes the send table and forgets in-flight tasks, so receipts for
			// earlier sends find no record and are ignored.
			deleteIMNoticeDB();
			messageMap.clear();
			instance.checkMessage(myToken);// 立即检索消息
			return instance;
		}
		return null;
	}

	private static void deleteIMNoticeDB() {
		imSendDao.clearSqlite();
	}

	/**
	 * Each rejection reports its code through the listener at once. A valid message whose msgId is
	 * already in messageMap is dropped without any callback.
	 */
	public void sendMessage(ImMessage msg, String token) {
		if (msg == null) {
			LogUtil.d("---error:SEND_MESSAGE_NULL");
			// msgId is unavailable when msg is null, so an empty id is reported.
			imListener.onSendMessageBack("", SEND_MESSAGE_NULL);
		} else if (token == null || token.equals("")) {
			LogUtil.d("---error:SEND_TOKEN_NULL");
			imListener.onSendMessageBack(msg.getMsgId(), SEND_TOKEN_NULL_INVALID);
		} else {
			myToken = token;
			// A message is rejected with SEND_MESSAGE_FORMAT_INVALID if app, isShortMsg, msgId,
			// sender or type is empty or it has no receivers; title, body and extendedInfo are not
			// checked.
			if (msg.getApp().isEmpty() || msg.getReceivers().length == 0 || msg.getIsShortMsg().isEmpty()
					|| msg.getMsgId().isEmpty() || msg.getSender().isEmpty() || msg.getType().isEmpty()) {
				LogUtil.d("---error:SEND_MESSAGE_FORMAT_INVALID");
				imListener.onSendMessageBack(msg.getMsgId(), SEND_MESSAGE_FORMAT_INVALID);
			} else if (!NetWorkUtil.isNetworkConnected(myContext)) {
				LogUtil.d("---error:SEND_NETWORK_INVALID");
				imListener.onSendMessageBack(msg.getMsgId(), SEND_NETWORK_INVALID);
			} else {
				// The task is added to messageMap only after execute returns, so a task the pool
				// rejects leaves no entry.
				if (!messageMap.containsKey(msg.getMsgId())) {
					PostMessageTask task = new PostMessageTask(msg, mHandler);
					threadPoolExecutor.execute(task);
					messageMap.put(msg.getMsgId(), task);
				}
			}
		}
	}

	/**
	 * 退出登录
	 */
	public void quit() {
		// Records still at STATUS_READY are marked cancelled and reported as SEND_FAILURE before
		// the tasks are closed. A running task then finds its record no longer READY, so neither
		// monitorTask nor sendMessageForMutiluser reports it a second time.
		List<IMSendBean> imsbs = imSendDao.getBeansByStatus(IMSendTable.STATUS_READY);
		for (IMSendBean imsb : imsbs) {
			imSendDao.updateStatusById(imsb.getId(), IMSendTable.STATUS_CANCEL);
			imListener.onSendMessageBack(imsb.getMsgId(), SEND_FAILURE);
		}
		cancelAllTask();
	}

	/**
	 * Does nothing beyond logging when initialize has not run, the network is down or the token is
	 * empty. Otherwise it fetches pending messages in an ImCheckAsyncTask and hands the list it
	 * reports finished to onNewMessage.
	 */
	public void checkMessage(final String token) {

		LogUtil.begin("");

		if (myContext != null && imListener != null) {
			if (!NetWorkUtil.isNetworkConnected(myContext)) {
				LogUtil.d("网络连接不正常");
			} else {
				if (TextUtils.isEmpty(token)) {
					LogUtil.d("token不存在");
				} else {
					myToken = token;
					// 开始推送检索
					ImCheckAsyncTask icat = new ImCheckAsyncTask(myContext, token,
							versionNotCompatibleList, new ImCheckAsyncTask.ImReceiverListener() {

								@Override
								public void onStarted() {
									LogUtil.d("checkMessage Start");
								}

								@Override
								public void onFinished(List<ImMessage> imlist) {
									imListener.onNewMessage(imlist);
									LogUtil.d("checkMessage Finish");
								}
							});
					// The task runs on the same pool as the send tasks, so it counts toward the
					// 30-thread and 5-slot queue limits.
					icat.executeOnExecutor(threadPoolExecutor, new String[] { "" });
					LogUtil.end("");
				}
			}
		} else {
			LogUtil.d("myContext 或者imListener为空");
		}
	}

	/**
	 * Built with no Looper argument, the handler is bound to the thread that first constructed the
	 * instance through initialize. Every handleMessage branch therefore runs one at a time on that
	 * thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SIP_SEND_MESSSAGE_RECEIPT) {
				Bundle bd = msg.getData();
				IMSendBean bean = imSendDao.getByHostId(bd.getInt("hostId") + "");
				LogUtil.d("reason:" + bd.getInt("reason") + "|hostId:" + bd.getInt("hostId"));
				// A receipt with no stored record (a short message the IM part did not store) is
				// ignored, and so is a late one for a record at status 4, which quit or a
				// cancelled task already reported as failed.
				if (bean != null && bean.getStatus() != IMSendTable.STATUS_CANCEL) {
					// The SIP reason is compared with SEND_SUCCESS (0); any other reason counts as
					// a failed direct send.
					switch (bd.getInt("reason")) {
					case SEND_SUCCESS:
						imSendDao.updateStatusById(bean.getId(), IMSendTable.STATUS_HOST_SUCCESS);
						imListener.onSendMessageBack(bean.getMsgId(), SEND_SUCCESS);
						break;
					default:
						imSendDao.updateStatusById(bean.getId(), IMSendTable.STATUS_HOST_FAILED);
						// When no task for this msgId is pending, the message is sent again
						// through the server, because the third constructor argument sets
						// isImServerStyle. If the network is down, it is reported as
						// SEND_NETWORK_INVALID instead.
						if (!messageMap.containsKey(bean.getMsgId())) {
							if (!NetWorkUtil.isNetworkConnected(myContext)) {
								LogUtil.d("---error:SEND_NETWORK_INVALID");
								imSendDao.updateStatusByMsgId(bean.getMsgId(), IMSendTable.STATUS_IMSERVER_FAILED);
								imListener.onSendMessageBack(bean.getMsgId(), SEND_NETWORK_INVALID);
							} else {
								// parseImMessage rebuilds the ImMessage from the stored record, so
								// the resend carries the same msgId and receivers.
								PostMessageTask task = new PostMessageTask(bean.parseImMessage(bean), mHandler, true);
								threadPoolExecutor.execute(task);
								messageMap.put(bean.getMsgId(), task);
							}
						}
					}
				}
			} else if (msg.what == NEW_MESSAGE_ARRIVE) {
				ImMessage im = parseImMsg(msg.getData().getString(NEW_MESSAGE_INFO));
				List<ImMessage> imlist = new ArrayList<ImMessage>();
				if (im != null) {
					if (imReceivedDao != null) {
						// Incoming messages are deduplicated by msgId against the received table;
						// a repeat is neither stored nor passed to the listener.
						if (!imReceivedDao.isRepeatDate(im.getMsgId())) {
							imReceivedDao.createIMReceivedNotice(im.getMsgId(), "", im.getApp(), 0, im.getSender(),
									im.getTitle(), im.getType(), -1, im.getBody(), -1, -1, "", "", im.getExtendedInfo());
							imlist.add(im);
							imListener.onNewMessage(imlist);
						} else {
							LogUtil.d("重复信息，不上抛");
						}
					}
				} else {
					LogUtil.d("解析消息为空，不上抛");
				}
			}else if (msg.what == POST_SEND_RESULT) {
				ExecuResult result = (ExecuResult) msg.obj;
				if(result != null){
					// Removing the entry first lets a later failed SIP receipt for the same msgId
					// schedule a server resend.
					messageMap.remove(result.getMsgId());
					imListener.onSendMessageBack(result.getMsgId(), result.getResult());
				}
			}
		}
	};

	@Override
	public void onSipSendMesssageReceipt(int seq, int reason) {
		Message handlerMsg = mHandler.obtainMessage();
		handlerMsg.what = SIP_SEND_MESSSAGE_RECEIPT;
		Bundle bd = new Bundle();
		bd.putInt("hostId", seq);
		bd.putInt("reason", reason);
		handlerMsg.setData(bd);
		mHandler.sendMessage(handlerMsg);
	}

	@Override
	public void onSipNewMessageArrive(int seq, String info) {
		// Pushed messages are dropped when initialize has not supplied a context and listener.
		if (myContext != null && imListener != null) {
			LogUtil.d(info);
			Message handlerMsg = mHandler.obtainMessage();
			handlerMsg.what = NEW_MESSAGE_ARRIVE;
			Bundle bd = new Bundle();
			bd.putString(NEW_MESSAGE_INFO, info);
			handlerMsg.setData(bd);
			mHandler.sendMessage(handlerMsg);
		} else {
			LogUtil.d("myContext或者imListener为空");
		}
	}

	/**
	 * Returns null for empty input, invalid JSON or a missing extendedInfo, which makes getString
	 * throw. A push with an empty body is treated as a notice only and triggers checkMessage to
	 * fetch the messages from the server.
	 */
	private ImMessage parseImMsg(String objectmsg) {
		ImMessage im = null;
		if (!TextUtils.isEmpty(objectmsg)) {
			LogUtil.d("object string = " + objectmsg);
			try {
				JSONObject msgbody = new JSONObject(objectmsg);
				if (!TextUtils.isEmpty(msgbody.optString("body"))) {
					JSONObject exinfo = new JSONObject(msgbody.getString("extendedInfo"));
					boolean isVersionCompatible = true;
					// imClientVer, which addImClientVerToExinfo adds on the sending side, is
					// removed before extendedInfo reaches the listener and the received table.
					if (!exinfo.isNull("imClientVer")) {
				         exinfo.getString("imClientVer");
				         exinfo.remove("imClientVer");         
			        } 
					if (isVersionCompatible) {
						LogUtil.d("IMClient版本兼容,解析版本");
						im = new ImMessage();
						im.setSender(msgbody.optString("sender"));
						im.setMsgId(msgbody.optString("msgId"));
						im.setTitle(msgbody.optString("title"));
						im.setApp(msgbody.optString("app"));
						im.setType(msgbody.optString("type"));
						im.setBody(msgbody.optString("body"));		
						im.setExtendedInfo(exinfo.toString());
					} else {
						LogUtil.d("IMClient 版本不兼容");
					}
				} else {
					checkMessage(myToken);
				}
			} catch (JSONException e) {
				LogUtil.e("解析消息索引失败", e);
			}
		}
		return im;
	}

	/**
	 * One message send. run picks the channel, writes the send record and posts exactly one
	 * ExecuResult unless cancellation intervenes. close marks the task cancelled, and monitorTask
	 * turns that into a cancelled record and a failure report at fixed checkpoints.
	 */
	private class PostMessageTask implements Runnable, Closeable {

		private ImMessage imMessage;
		private Handler handler;
		private boolean isImServerStyle = false;
		private boolean isCancel = false;
		private boolean isSendMsg = false;
		private String msgId;

		public PostMessageTask(ImMessage _message, Handler _handler) {
			this.imMessage = _message;
			this.handler = _handler;
			if (this.imMessage != null) {
				this.msgId = this.imMessage.getMsgId();
			}
		}

		public PostMessageTask(ImMessage _message, Handler _handler, boolean _isImServerStyle) {
			this(_message, _handler);
			this.isImServerStyle = _isImServerStyle;
		}

		/**
		 * The task's msgId is stamped on the result here so the handler can clear messageMap and
		 * tell the listener which message finished.
		 */
		private void publishMessage(ExecuResult result) {
			if (result != null) {
				result.setMsgId(this.msgId);
			}
			if (this.handler != null) {
				Message message = this.handler.obtainMessage();
				message.what = POST_SEND_RESULT;
				message.obj = result;
				this.handler.sendMessage(message);
			}
		}

		/**
		 * Acts only when close has run and the record is still STATUS_READY. It then cancels the
		 * record and reports SEND_FAILURE, so a record already cancelled by quit or already
		 * resolved produces no second report.
		 */
		private void monitorTask() {
			if (isCancel) {
				LogUtil.d("PostMessageTask has cancel task");
				boolean isSend = false;
				switch (imSendDao.getStatusByMsgId(msgId)) {
				case IMSendTable.STATUS_READY:
					isSend = true;
					break;
				default:
					break;
				}
				if (isSend) {
					imSendDao.updateStatusByMsgId(msgId, IMSendTable.STATUS_CANCEL);
					publishMessage(new ExecuResult(SEND_FAILURE));
				}
			}
		}

		@Override
		public void run() {
			monitorTask();
			// Example: receivers {"a","b"} always go through the server. A single receiver "a"
			// goes direct only when imVersionMap holds a nonzero version for "a" and this is not a
			// resend.
			boolean isSingleItem = imMessage.getReceivers().length == 1;
			if (!isSingleItem || isImServerStyle) {
				// Server 通道
				sendMessageForMutiluser();
			} else {
				// 客户端直发
				String singleReceiver = imMessage.getReceivers()[0];
				if (imVersionMap.containsKey(singleReceiver)) {
					monitorTask();
					int imClientVer = imVersionMap.get(singleReceiver);
					if (0 == imClientVer) {
						LogUtil.d(singleReceiver + "," + "未集成ImClient");
						isSendMsg = true;
						sendMessageForMutiluser();
					} else {
						LogUtil.d(singleReceiver + "," + "集成了ImClient");
						/**
						 * 1、客户端直接调呼叫接口发送消息
						 * 2、成功后存到发件箱
						 */
						String info = imMsgToJosn(imMessage);
						if (TextUtils.isEmpty(info)) {
							publishMessage(new ExecuResult(SEND_FAILURE));
						} else {
							// The direct send's return value becomes the hostId of a READY record.
							// A later onSipSendMesssageReceipt with that seq finds the record and
							// moves it to host success or host failure.
							String hostid = (CallService.instance().sendShortMsg(
									singleReceiver, info)) + "";
							imSendDao.createIMSendNotice(hostid, IMSendTable.STATUS_READY, myToken, 
									imMessage.getIsShortMsg(), imMessage.getMsgHead(),imMessage.getSender(),
									imMessage.getMsgId(), imMessage.getReceivers(), imMessage.getTitle(),
									imMessage.getApp(), imMessage.getType(), imMessage.getBody(),
									imMessage.getExtendedInfo());
							// Success is reported as soon as the SIP send is issued. The receipt
							// handler reports the final outcome later, so the listener can hear
							// SEND_SUCCESS twice for one msgId.
							publishMessage(new ExecuResult(SEND_SUCCESS));
						}
					}
				} else {
					// 版本未知，走 Server 通道
					sendMessageForMutiluser();
				}
			}
		}

		private String imMsgToJosn(ImMessage im) {
			JSONObject object = new JSONObject();
			try {
				object.put("sender", im.getSender());
				object.put("msgId", im.getMsgId());
				object.put("receivers", new JSONArray(im.getReceivers()));
				object.put("title", im.getTitle());
				object.put("app", im.getApp());
				object.put("type", im.getType());
				object.put("body", im.getBody());
				object.put("extendedInfo", addImClientVerToExinfo(im.getExtendedInfo()));
				return object.toString();
			} catch (Exception e) {
				LogUtil.e("imMsgToJosn Exception:", e);
			}
			return object.toString();
		}

		/**
		 * Adds imClientVer = IMCLIENTVER (1) only when the key is absent or null. For example,
		 * {"a":1} becomes an object holding a and imClientVer 1. Input that is not a JSON object
		 * yields "".
		 */
		private String addImClientVerToExinfo(String exinfo) {
			try {
				JSONObject obj = new JSONObject(exinfo);
				if(obj.isNull("imClientVer")){
					obj.put("imClientVer", IMCLIENTVER);
				}
				return obj.toString();
			} catch (Exception e) {
				LogUtil.e("addImClientVerToExinfo Exception", e);
			}
			return "";
		}

		/**
		 * Writes a READY record with an empty hostId, posts it to the server, then maps the
		 * server's status to a record status and a listener code. It skips both when the record
		 * was cancelled during the request.
		 */
		private void sendMessageForMutiluser() {
			LogUtil.d("通过ImServer发送多用户消息");
			imSendDao.createIMSendNotice("", 
					IMSendTable.STATUS_READY, 
					myToken,
					imMessage.getIsShortMsg(), 
					imMessage.getMsgHead(),
					imMessage.getSender(),
					imMessage.getMsgId(), 
					imMessage.getReceivers(),
					imMessage.getTitle(),
					imMessage.getApp(), 
					imMessage.getType(), 
					imMessage.getBody(),
					imMessage.getExtendedInfo());
			monitorTask();
			IMSendBean bean = imSendDao.getNoticesByMsgId(msgId);
			monitorTask();
			SyncResult result = doHttpSendtoImServers(bean);
			boolean isRecordCancelled = false;
			if (imSendDao.getStatusByMsgId(msgId) == IMSendTable.STATUS_CANCEL) {
				isRecordCancelled = true;
			}
			if (!isRecordCancelled) {
				if (result != null) {
					// An unparseable response leaves status at -99, which falls to the failure
					// branch.
					int status = SEND_NETWORK_INVALID;
					try {
						JSONObject object = new JSONObject(result.getResult());
						status = object.getInt("status");
						LogUtil.d("status=" + status);
					} catch (JSONException e) {
						LogUtil.e("JSONException", e);
					}
					if (status == SEND_SUCCESS) {
						imSendDao.updateStatusByMsgId(msgId, IMSendTable.STATUS_IMSERVER_SUCCESS);
						publishMessage(new ExecuResult(SEND_SUCCESS));
						// For a receiver without the IM client, the msgId alone is also sent as a
						// SIP short message after the server accepts the message.
						if(isSendMsg){
							CallService.instance().sendShortMsg(imMessage.getReceivers()[0], imMessage.getMsgId());
						}
					} else if(status == -1){
						imSendDao.updateStatusByMsgId(msgId, IMSendTable.STATUS_IMSERVER_SUCCESS);
						publishMessage(new ExecuResult(SEND_MESSAGE_SOME_FAIL));
					} else {
						imSendDao.updateStatusByMsgId(msgId, IMSendTable.STATUS_IMSERVER_FAILED);
						publishMessage(new ExecuResult(SEND_FAILURE));
					}
				} else {
					imSendDao.updateStatusByMsgId(msgId, IMSendTable.STATUS_IMSERVER_FAILED);
					publishMessage(new ExecuResult(SEND_FAILURE));
				}

			}
		}

		/**
		 * Returns null when the bean is missing, it has no receivers, or building or sending the
		 * request throws; the caller treats all of these as SEND_FAILURE.
		 */
		private SyncResult doHttpSendtoImServers(IMSendBean ims) {
			SyncResult result = null;
			try {
				LogUtil.begin("'");
				if (ims == null) {
					LogUtil.d("IMSendBean ims==null");
					return null;
				}
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("service", "sendMessage");
				JSONObject request = new JSONObject();
				JSONObject msgparam = new JSONObject();

				request.put("sender", ims.getSender());
				JSONArray j_recievers = new JSONArray();
				// Receivers are stored as one semicolon-joined string. For example, "u1;u2"
				// becomes the JSON array ["u1","u2"].
				if (!TextUtils.isEmpty(ims.getReceivers())) {
					String[] reciever_list = ims.getReceivers().split(";");
					for (String one_reciever : reciever_list) {
						j_recievers.put(one_reciever);
					}
					request.put("receivers", j_recievers);
					request.put("body", ims.getBody());
					request.put("title", ims.getTitle());
					request.put("msgId", ims.getMsgId());
					request.put("extendedInfo", addImClientVerToExinfo(ims.getExinfo()));
					// The server expects the fields nested as {"msg":{...}} inside the "params"
					// body parameter, with type, app and accessToken in the query string.
					msgparam.put("msg", request); // 注意拼装格式
					params.addBodyParameter("params", msgparam.toString()); // params为json格式字符串
					params.addQueryStringParameter("type", ims.getType());
					params.addQueryStringParameter("app", ims.getApp());
					params.addQueryStringParameter("accessToken", myToken);
					params.printAllParams();

					// The call blocks this pool thread until the response arrives.
					result = httpUtils.sendSync(HttpRequest.HttpMethod.POST,
							UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_MESSAGE_SHARE_URL), params, "-15");

					LogUtil.d("result=" + result.getResult());

					LogUtil.end("'");
				}else{
					LogUtil.d("发送对象为空");
				}
			} catch (Exception e) {
				LogUtil.e("Exception", e);
				result = null;
			}
			return result;
		}

		@Override
		public void close() throws IOException {
			// Running close twice has no further effect. It removes the task from messageMap only
			// when the task is first cancelled.
			if (!isCancel) {
				isCancel = true;
				messageMap.remove(msgId);
			}
		}

	}

	private void cancelAllTask() {
		// close removes entries from messageMap during the loop. This is allowed because
		// ConcurrentHashMap's value iterator does not throw on concurrent changes; the final clear
		// empties anything left.
		Collection<PostMessageTask> list = messageMap.values();
		if (list.size() > 0) {
			for (PostMessageTask task : list) {
				try {
					task.close();
				} catch (Exception e) {
					LogUtil.e("Exception", e);
				}
			}
		}
		messageMap.clear();
	}

	/**
	 * Carries a send outcome from a pool thread to mHandler in Message.obj. msgId stays null until
	 * publishMessage sets it.
	 */
	class ExecuResult {
		int result;
		int errorCode = 0;
		String msgId;

		public ExecuResult(int _result) {
			this(_result, 0);
		}

		public ExecuResult(int _result, int _errorCode) {
			result = _result;
			errorCode = _errorCode;
		}

		public int getResult() {
			return this.result;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getMsgId() {
			return msgId;
		}

		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}

	}

	/**
	 * Creates non-daemon pool threads at priority 8, named pool-N-thread-M, where N counts
	 * factories and M counts threads per factory.
	 */
	private static class MessageThreadFactory implements ThreadFactory {
		private static final AtomicInteger poolNumber = new AtomicInteger(1);
		private final ThreadGroup group;
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String namePrefix;

		MessageThreadFactory() {
			SecurityManager s = System.getSecurityManager();
			group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
			namePrefix = "pool-" + poolNumber.getAndIncrement() + "-thread-";
		}

		@Override
		public Thread newThread(Runnable r) {
			// A stack size of 0 leaves the thread at the platform's default stack size.
			Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
			if (t.isDaemon())
				t.setDaemon(false);
			t.setPriority(THREAD_PRIORITY);
			return t;
		}
	}
}
