/*
 * Runs tasks on one shared HandlerThread and reports back on the main thread: request queues a
 * message, handleMessage calls doInBackground on the worker, then posts onFinish to the main
 * looper with state 0 or -1. Because one thread drains the queue, tasks run one at a time in
 * request order.
 */
package com.evrovex.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 后台工作线程：doInBackground在工作线程执行，onFinish回到主线程
 */
public class BaseHandler extends Handler {

	private static BaseHandler backGroundThread;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private BaseHandler(Looper looper) {
		super(looper);
	}

	public static synchronized BaseHandler getBackGroundThread() {
		if (backGroundThread == null) {
			HandlerThread thread = new HandlerThread("BaseHandler");
			// The thread must be started before getLooper, which waits until its looper exists.
			thread.start();
			backGroundThread = new BaseHandler(thread.getLooper());
		}
		return backGroundThread;
	}

	/**
	 * 发起后台任务
	 */
	public void request(int what, int arg, WorkerArgs args) {
		obtainMessage(what, arg, 0, args).sendToTarget();
	}

	@Override
	public void handleMessage(Message msg) {
		final int what = msg.what;
		final int arg = msg.arg1;
		final WorkerArgs args = (WorkerArgs) msg.obj;
		Object result;
		int state = 0;
		try {
			// Only IException is caught; any other exception leaves handleMessage, and no onFinish
			// is posted for that task.
			result = args.doInBackground(what, arg, null);
		} catch (IException e) {
			result = e;
			state = -1;
		}
		final Object finalResult = result;
		final int finalState = state;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				args.onFinish(what, arg, finalState, finalResult);
			}
		});
	}

	/**
	 * 后台任务接口
	 */
	public interface WorkerArgs {
		Object doInBackground(int what, int arg, Object extra) throws IException;

		/** state：0-成功，-1-doInBackground抛出IException(result为该异常) */
		void onFinish(int what, int arg, int state, Object result);
	}

	public static class IException extends Exception {
	}
}
