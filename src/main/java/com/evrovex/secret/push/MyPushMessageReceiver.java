/*
 * Receives push-service callbacks and turns them into server calls, local notifications,
 * broadcasts and database rows. A successful bind sends the push user id to the app server, and a
 * zero result code in the reply marks the device as bound. Unbinding clears that flag and sends
 * the same request type with an empty id. Pass-through messages are JSON objects whose integer
 * "type" picks the handling: a plain notification text, a comment or like record merged into the
 * local NotificationBean table, or a friend-join count. Whether the app is on top decides between
 * raising a status-bar notification and, for comments and likes, broadcasting a red-dot refresh.
 */
package com.evrovex.secret.push;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.google.gson.Gson;
import com.evrovex.bean.NotificationBean;
import com.evrovex.db.SQLiteUtils;
import com.evrovex.log.LogUtil;
import com.evrovex.protocal.Packet;
import com.evrovex.protocal.type.BaseType;
import com.evrovex.protocal.type.IntType;
import com.evrovex.protocol.ProtocolRequest;
import com.evrovex.protocol.ProtocolRequestBuilder;
import com.evrovex.protocol.ProtocolRequestMgr;
import com.evrovex.secret.LekuApplication;
import com.evrovex.secret.R;
import com.evrovex.secret.activity.BaseActivity;
import com.evrovex.secret.activity.LauncherActivity;
import com.evrovex.secret.activity.MainActivity;
import com.evrovex.utils.NotificationEngine;
import com.evrovex.utils.StringUtil;
import com.evrovex.utils.Util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息的处理类
 * 需在AndroidManifest中声明
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {

    public static final String TAG = MyPushMessageReceiver.class.getSimpleName();

    /**
     * 调用PushManager.startWork后，sdk将对push
     * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
     * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
     *
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功。
     * @param appid
     *            应用id。errorCode非0时为null
     * @param userId
     *            应用user id。errorCode非0时为null
     * @param channelId
     *            应用channel id。errorCode非0时为null
     * @param requestId
     *            向服务端发起的请求id。在追查问题时有用；
     */
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        LogUtil.printOutInfo(TAG, responseString);

        // Only a zero code carries a usable userId, since the ids are null on failure. So nothing
        // is sent and the bound flag stays as it was.
        if (errorCode == 0) {
            //绑定至服务器
            sendPushUserId(userId);
        }
    }

    /**
     *
     * 响应请求
     */
    private ProtocolRequestMgr.OnResponseListener succListener = new ProtocolRequestMgr.OnResponseListener() {

        public void onSuccess(Packet response) {
            IntType resultCode = IntType.create();
            // Reads the first attribute of the reply as an integer result code. Only 0 sets the
            // bound flag; any other code, or an onError call, leaves it unchanged.
            response.parseAttributeTo(new BaseType[]{resultCode});
            int resultValue = resultCode.getValue();
            if (resultValue == 0) {
                Util.setBind(LekuApplication.getApplicationInstance().getApplicationContext(), true);
            }
        }

        public void onError(String error) {

        }
    };

    /**
     * 发送推送消息id
     * id: String  百度推送ID
     **/
    private void sendPushUserId(String id){
        /**
         *
         * 请求的包装类
         */
        ProtocolRequest bindPushRequest = ProtocolRequestBuilder.bindPushRequest(
                id, 1);
        // The reply is handled by succListener, which is where the bound flag gets set.
        ProtocolRequestMgr.sendRequest(bindPushRequest, succListener);
    }
    /**
     * 接收透传消息的函数。
     *
     * @param context             上下文
     * @param message             消息内容
     * @param customContentString 自定义内容,为空或者json字符串
     */
    public void onMessage(Context context, String message,
                          String customContentString) {
        // A null or empty message is ignored. Any JSONException, such as a non-JSON message or a
        // non-integer type, is printed and the message is dropped.
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject customJson = new JSONObject(message);
                // A missing or null type skips the message. Unknown type values fall to default
                // and do nothing.
                if (!customJson.isNull("type")) {
                    int type = customJson.getInt("type");
                    switch (type) {
                        // Type 0: the data string itself is the notification text. A missing data
                        // field gives an empty text, and in the foreground the message is
                        // discarded.
                        case 0:
                            //程序不在前台时以data内容作为通知
                            if (!StringUtil.isTopActivity("com.evrovex.secret",
                                    LekuApplication.getApplicationInstance().getApplicationContext())) {
                                String data = "";
                                if (!customJson.isNull("data")) {
                                    data = customJson.getString("data");
                                }
                                NotificationEngine.getInstance(context).notifiy(data);
                            }
                            break;
                        // Type 1, a comment: "data" is a NotificationBean in JSON form. In the
                        // background, a notification is raised only if the bean's userId is the
                        // current user. In the foreground, a broadcast refreshes the red dot. In
                        // both cases the record is stored, when "data" holds one.
                        case 1: {

                            if (!customJson.isNull("data")) {
                                String data = customJson.getString("data");
                                // Gson can return null, for example for an empty data string, so
                                // the bean is checked before every use.
                                Gson gson = new Gson();
                                NotificationBean b = gson.fromJson(data, NotificationBean.class);
                                if (!StringUtil.isTopActivity("com.evrovex.secret",
                                        LekuApplication.getApplicationInstance().getApplicationContext())) {
                                    //表示当前程序不在前台运行的时候触发通知栏
                                    if(b != null && b.getUserId() == BaseActivity.getUserId_2()) {
                                        //只有当这条评论是自己发表的才做个人评论通知
                                        NotificationEngine.getInstance(context)
                                                .notifiy(context.getString(R.string.notification_comment));
                                    }
                                } else {
                                    //发出广播通知刷新小红点
                                    Intent i = new Intent(MainActivity.NOTIFACTION_MESSAGE);
                                    context.sendBroadcast(i);
                                }
                                // The notification or broadcast above has already run at this
                                // point. So a null bean still triggers the foreground red-dot
                                // refresh, but nothing is stored.
                                if (b == null) {
                                    break;
                                }
                                // Set before the insert so that a newly created row records this
                                // as a comment.
                                b.setIsComment(1);
                                // Rows are matched by source feed plus the current account, so
                                // comments and likes on the same feed share one row.
                                String condition = "srcFeed = " + b.getSrcFeed() + " and accountId=" + BaseActivity.getUserId_2();
                                int id = SQLiteUtils.getInstance(context).queryUnreadMessage(condition, NotificationBean.class.getSimpleName(), "srcFeed");
                                // A 0 result is taken as no existing row, so the whole bean is
                                // inserted for this account. Otherwise only isComment is updated
                                // and the other columns, such as isZan, stay intact. Example: a
                                // like on feed 7 inserts a row with isZan 1; a later comment on
                                // feed 7 finds that row and sets isComment 1, so the row then
                                // carries both.
                                if (id == 0) {
                                    SQLiteUtils.getInstance(context).insertOnlyClassData(b, null, BaseActivity.getUserId_2() + "");
                                } else {
                                    ContentValues cv = new ContentValues();
                                    cv.put("isComment", 1);
                                    SQLiteUtils.getInstance(context).updateData(NotificationBean.class.getSimpleName(), cv, condition);
                                }
                            }
                        }
                        break;
                        // Type 2 mirrors type 1 for likes: the same owner check, broadcast, null
                        // guard and merge, but with the like notification text and the isZan flag.
                        case 2: {
                            if (!customJson.isNull("data")) {
                                String data = customJson.getString("data");
                                Gson gson = new Gson();
                                NotificationBean b = gson.fromJson(data, NotificationBean.class);
                                if (!StringUtil.isTopActivity("com.evrovex.secret",
                                        LekuApplication.getApplicationInstance().getApplicationContext())) {
                                    //表示当前程序不在前台运行的时候触发通知栏
                                    if(b != null && b.getUserId() == BaseActivity.getUserId_2()) {
                                        //只有当这条评论是自己发表的才做个人赞过通知
                                        NotificationEngine.getInstance(context).notifiy(context.getString(R.string.notification_zan));
                                    }
                                } else {
                                    //发出广播通知刷新小红点
                                    Intent i = new Intent(MainActivity.NOTIFACTION_MESSAGE);
                                    context.sendBroadcast(i);
                                }
                                if (b == null) {
                                    break;
                                }
                                b.setIsZan(1);
                                String condition = "srcFeed = " + b.getSrcFeed() + " and accountId=" + BaseActivity.getUserId_2();
                                int id = SQLiteUtils.getInstance(context).queryUnreadMessage(condition, NotificationBean.class.getSimpleName(), "srcFeed");
                                // An existing row gets only isZan updated, so an earlier comment
                                // flag survives.
                                if (id == 0) {
                                    SQLiteUtils.getInstance(context).insertOnlyClassData(b, null, BaseActivity.getUserId_2() + "");
                                } else {
                                    ContentValues cv = new ContentValues();
                                    cv.put("isZan", 1);
                                    SQLiteUtils.getInstance(context).updateData(NotificationBean.class.getSimpleName(), cv, condition);
                                }
                            }
                        }
                        break;
                        // Type 3: data is an integer join count, 0 when absent. A non-integer data
                        // value throws JSONException and the message is dropped.
                        case 3: {
                            int count = 0;
                            if (!customJson.isNull("data")) {
                                count = customJson.getInt("data");
                            }
                            // Nothing happens while the app is on top. Below 3, the text gets the
                            // count and the number still needed: count 1 formats with 1 and 2, and
                            // count 0 with 0 and 3. At 3 or more, the other text gets only the
                            // count.
                            if (!StringUtil.isTopActivity("com.evrovex.secret",
                                    LekuApplication.getApplicationInstance().getApplicationContext())) {
                                //只有当程序没有运行才通过状态栏通知
                                if(count < 3) {
                                    //加入人数不足定额
                                    NotificationEngine.getInstance(context).notifiy(context.getString(R.string.notification_add_friend, count, 3 - count));
                                } else {
                                    //加入人数达到定额
                                    NotificationEngine.getInstance(context).notifiy(context.getString(R.string.notification_new_friend, count));
                                }
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        // A click while the app is already showing does nothing.
        if(!StringUtil.isApplicationShowing("com.evrovex.secret", context)) {
            //只有当程序不在显示时才启动程序
            String notifyString = "通知点击 title=\"" + title + "\" description=\""
                    + description + "\" customContent=" + customContentString;
            LogUtil.printOutInfo(notifyString);
            Intent intent = new Intent(context, LauncherActivity.class);
            // A receiver's context is not an Activity, and starting an activity from such a
            // context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param sucessTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param sucessTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示列举tag成功；非0表示失败。
     * @param tags
     *            当前应用设置的Tag。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    public void onUnbind(Context context, int errorCode, String requestId) {
        Log.d(TAG, "onUnbind errorCode=" + errorCode +
                " requestId = " + requestId);
        // Only a successful unbind clears the bound flag.
        if(errorCode == 0){
            // 解绑定成功，设置未绑定flag
            Util.setBind(context, false);
        }
        // Sent whatever errorCode was, with an empty id and 2. It has no listener, so its reply is
        // ignored.
        ProtocolRequestMgr.sendRequest(ProtocolRequestBuilder.bindPushRequest("", 2), null);
    }

}
