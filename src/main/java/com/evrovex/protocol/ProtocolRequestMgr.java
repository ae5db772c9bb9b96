/*
 * Sends requests over one shared TCP client and routes each response or failure back to a
 * per-request listener on the main thread. init starts a worker HandlerThread and asks it to
 * connect; sendRequest records the listener under the request's sequence id and queues the request
 * to that worker, which connects on demand and writes the packet. Responses arrive through
 * ProtocalHandler.doResult and failures come from the worker, both as messages to uiHandler, which
 * calls the listener once and removes it. init must run before sendRequest, since the worker
 * handler is null until then.
 */
package com.evrovex.protocol;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.evrovex.log.LogUtil;
import com.evrovex.protocal.Packet;
import com.evrovex.utils.AppInfoConstant;

import io.netty.buffer.ByteBuf;

public class ProtocolRequestMgr {
	
	private static TcpClient client;
	private static WorkerThreadHandler workerHandler;

	/**
	 * Holds pending listeners keyed by sequence id; they are written in exeSendRequest and read
	 * and removed on the main thread by uiHandler.
	 */
	private static SparseArray<OnResponseListener> sparseArray
			= new SparseArray<ProtocolRequestMgr.OnResponseListener>
		(33);
	
	private static final int PORT_TEST = 12010;
	private static final String IP_TEST = "10.10.151.110";
	
	private static final int PORT = 12010;
	// 服务器地址可由系统属性 secret.server.host 指定 (本机运行与测试时为 127.0.0.1)
	private static final String IP = System.getProperty("secret.server.host", "203.0.113.30");
	
	
	public static interface OnResponseListener{
		public void onSuccess(Packet packet);
		public void onError(String errMsg);
	}
	
	public static void init(){
		// The thread is created only once; later calls just queue another connect message.
		if (workerHandler == null){
			HandlerThread thread = new HandlerThread("LeKu_Thread", Thread.NORM_PRIORITY);
			thread.start();
			workerHandler = new WorkerThreadHandler(thread.getLooper());
		}
		workerHandler.obtainMessage(WorkerThreadHandler.TYPE_LINK).sendToTarget();
	}
	
	/**
	 * Synchronized, and does nothing while a client object exists, even a disconnected one; a
	 * caller that wants a new connection sets client to null first, as sendReq does.
	 */
	public static synchronized void initContect(){
		if (client == null){
			//测试环境
			if (AppInfoConstant.TEST_SERVICE){
				client = new TcpClient(IP_TEST, PORT_TEST);
			}else {
				client = new TcpClient(IP, PORT);
			}
			client.contect();
			LogUtil.printOutInfo("链接初始>>>> " + Thread.currentThread().getId());
		}
	}
	
	public static void discontect(){
		if (client != null){
			client.discontect();
		}
	}
	
	public static boolean isConnected(){
		return client != null ? client.isConnected() : false;
	}
	
	public static void quit(){
		if (client != null){
			client.discontect();
		}
		sparseArray.clear();
		if (workerHandler != null){
			workerHandler.getLooper().quit();
			workerHandler = null;
		}
	}
	
	public static void sendRequest(ProtocolRequest request, OnResponseListener listener){
		exeSendRequest(request, listener);
	}
	
	public static Handler getWorkerHandler(){
		return workerHandler;
	}
	
	public static void exeSendRequest(ProtocolRequest request, 
			OnResponseListener listener){
		// The listener is stored before the send is queued, so a reply that arrives quickly still
		// finds it.
		sparseArray.append(request.getSeqId(), listener);
		workerHandler.obtainMessage(WorkerThreadHandler.TYPE_SEND, request).sendToTarget();
	}
	
	public static Handler getMainHandler(){
		return uiHandler;
	}
	
	static class WorkerThreadHandler extends Handler{
		
		public static final int TYPE_LINK = 0x0d;
		public static final int TYPE_SEND = 0x0e;
		public static final int TYPE_CUT = 0x0f;
		
		public WorkerThreadHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case TYPE_LINK:{
					LogUtil.printOutInfo("WorkerHandler收到链接信息...");
					ProtocolRequestMgr.initContect();
					break;
				}
				case TYPE_SEND:{
					ProtocolRequest request = (ProtocolRequest) msg.obj;
					sendReq(request);
					break;
				}
				case TYPE_CUT:{
					ProtocolRequestMgr.discontect();
					break;
				}
			}
		}
		
		/**
		 * Runs on the worker thread. A failed send or missing connection gets one retry on a fresh
		 * client; if that retry fails, the main thread gets TYPE_SEND_FAILURE, and if no
		 * connection can be made it gets TYPE_LINK_ERROR, each with the sequence id in arg1. A
		 * successful send posts nothing; the listener waits for the response.
		 */
		public void sendReq(ProtocolRequest exeRequest){
			if (exeRequest != null){
				if (!isConnected()){
					initContect();
				}
				byte[] data = exeRequest.getPacket().getData();
				
				if (isConnected()){
					ByteBuf buff = ByteBufUtils.toByteBuf(client.getChannel(), data);
					boolean rs = client.send(buff);
					if (!rs){
						//关闭链接
						discontect();
						
						client = null;
						initContect();
						if (isConnected()){
							LogUtil.printOutInfo("再次发送数据>>>>");
							boolean result = client.send(buff);
							if (!result){
								//发送网络错误
								uiHandler.obtainMessage(TYPE_SEND_FAILURE,
										exeRequest.getSeqId(), 0).sendToTarget();
							}
						}else {
							//链接错误
							uiHandler.obtainMessage(TYPE_LINK_ERROR,	
									exeRequest.getSeqId(), 0).sendToTarget();
						}
					}
				}else {
					LogUtil.printOutInfo("无法链接到服务器>>>>");
					discontect();
					client = null;
					initContect();
					if (isConnected()){
						ByteBuf buff = ByteBufUtils.toByteBuf(client.getChannel(), data);
						LogUtil.printOutInfo("再次发送数据>>>>");
						boolean rs = client.send(buff);
						if (!rs){
							//发送网络错误
							uiHandler.obtainMessage(TYPE_SEND_FAILURE, 
									exeRequest.getSeqId(), 0).sendToTarget();
						}
					}else {
						//链接错误
						uiHandler.obtainMessage(TYPE_LINK_ERROR,	
								exeRequest.getSeqId(), 0).sendToTarget();
					}
				}
			}
		}
	}
	
	
	/**
	 * Message codes for uiHandler; failures carry a null obj, which keeps them apart from
	 * responses whose what is a sequence id.
	 */
	public static final int TYPE_SEND_SUCCESS = 0x17;
	public static final int TYPE_SEND_FAILURE = 0x18;
	public static final int TYPE_LINK_ERROR = 0x19;
	
	private static final Handler uiHandler = new Handler(Looper.getMainLooper()){
			
		@Override
		public void handleMessage(Message msg) {
			// A non-null obj is a response Packet from ProtocalHandler.doResult with the sequence
			// id in what; failures carry the id in arg1 instead.
			if (msg.obj != null){
				LogUtil.printOutInfo("ProtocolSeqId", msg.what + "<-->");
				
				OnResponseListener listener = sparseArray.get(msg.what);
				if (listener != null){
					listener.onSuccess((Packet)msg.obj);
					sparseArray.delete(msg.what);
				}
			}else {
				if (msg.what == TYPE_SEND_FAILURE){
					//网络错误
					OnResponseListener listener = sparseArray.get(msg.arg1);
					if (listener != null){
						listener.onError("发送数据失败");
						sparseArray.delete(msg.arg1);
					}
				}else if (msg.what == TYPE_LINK_ERROR){
					//链接错误
					OnResponseListener listener = sparseArray.get(msg.arg1);
					if (listener != null){
						listener.onError("亲,网络不给力啊");
						sparseArray.delete(msg.arg1);
					}
				}
			}
			super.handleMessage(msg);
		}
	};
}
