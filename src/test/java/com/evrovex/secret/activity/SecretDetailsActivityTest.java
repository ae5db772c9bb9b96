/*
 * Exercises the post details screen against the test server. It covers what the screen shows on
 * open, sending comments with faces, liking the post and its comments, the post menu, error
 * messages, and sharing. post seeds a post by a separate author and builds the bean the feed would
 * hand over. operate acts as another client through the same request manager. open starts the
 * screen and waits for its loading dialog to close. row and comments read the comment list through
 * its adapter, skipping header views.
 */
package com.evrovex.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovex.AppTestBase;
import com.evrovex.bean.SecretBean;
import com.evrovex.db.SecretDbUtil;
import com.evrovex.protocal.Packet;
import com.evrovex.protocal.type.LongType;
import com.evrovex.protocal.type.StringType;
import com.evrovex.protocal.type.UintType;
import com.evrovex.protocal.type.UlongType;
import com.evrovex.protocol.ProtocolConstant;
import com.evrovex.protocol.ProtocolRequest;
import com.evrovex.protocol.ProtocolRequestMgr;
import com.evrovex.protocol.ResultCodeUtil;
import com.evrovex.secret.R;
import com.evrovex.server.BackendServer;
import com.evrovex.share.WeiboAuthActivity;
import com.evrovex.share.WeiboTokenKeeper;
import com.evrovex.utils.PwdDigestUtil;
import com.evrovex.utils.SharedPreferencesUtil;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

public class SecretDetailsActivityTest extends AppTestBase {
	/**
	 * A character built from its code point. The face picked in the editor is sent to the server
	 * as this character and shown again as an image span.
	 */
	static final String SMILE = new String(Character.toChars(0x1F60A));

	/**
	 * Created on the first post call and reused, so every post within one test has the same
	 * author.
	 */
	BackendServer.User author;

	/** A post by another user, as the feed hands it on (ExperienceActivity.parseSecretData's columns). */
	SecretBean post(String content, int imgIdx) {
		if (author == null) {
			author = server.addUser("13900000000", PwdDigestUtil.getPwdDigest("author1"));
		}
		// content is spliced into the JSON as is, so it must not contain a quote or backslash.
		long id = server.addPost(author.getId(), "{\"content\":\"" + content + "\",\"imgIdx\":" + imgIdx + "}");
		SecretBean bean = new SecretBean();
		bean.setId(id);
		// The bean takes the JSON the server stored, so it matches what a feed load would see.
		bean.setContentJson(server.getPost(id).getContentJson());
		bean.setFromArea("来自朋友");
		return bean;
	}

	/** Request (2,2) sent as another person's app would: 4 comment, 6 like a comment. */
	void operate(BackendServer.User u, long postId, long commentId, int op, String text) {
		ProtocolRequest r = new ProtocolRequest(ProtocolConstant.Modle_ID_USER, ProtocolConstant.USER_OPERATE_SECTET_ID);
		// Parameters go in the request's field order: user id and session key, then post and
		// comment ids, the operation code, and the text.
		r.addRequestParams(LongType.valueOf(u.getId()), StringType.valueOf(u.getSessionKey()), UlongType.valueOf(postId),
				UlongType.valueOf(commentId), UintType.valueOf(op), StringType.valueOf(text));
		// Only onSuccess sets the flag, so a refused operation never lets the wait below see it.
		AtomicBoolean done = new AtomicBoolean();
		ProtocolRequestMgr.sendRequest(r, new ProtocolRequestMgr.OnResponseListener() {
			public void onSuccess(Packet packet) {
				done.set(true);
			}

			public void onError(String errMsg) {
			}
		});
		waitFor(done::get);
	}

	static SecretDetailsActivity open(SecretBean bean) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecretDetailsActivity.class);
		intent.putExtra("bean", bean);
		SecretDetailsActivity a = start(SecretDetailsActivity.class, intent);
		// getLatestDialog must be non-null here, so the screen is expected to show a dialog while
		// it loads. Returning once that dialog closes lets callers assert on the loaded post.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static int resId(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The row of comment i as the list builds it (its headers: the fading header's placeholder, the title). */
	static View row(Activity a, int i) {
		ListView list = a.findViewById(android.R.id.list);
		// getView with no recycled view builds the row afresh, so rows off screen can be checked
		// too. The header count shifts the index past the headers.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static int comments(Activity a) {
		ListView list = a.findViewById(android.R.id.list);
		// Headers are subtracted, so 0 means the post has no comments.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	@Test
	public void openingShowsThePostItsCountsAndCommentsAndTheBarFadesInOnScroll() {
		SecretBean bean = post("今晚的秘密", 3);
		BackendServer.User other = server.addUser("13900000001", "x");
		BackendServer.User me = signedIn("13800000000", "secret1");
		// Two comments get floors 1 and 2. The third operation likes comment 1 as me, and other
		// likes the post itself.
		operate(other, bean.getId(), 0, SecretDetailsActivity.TYEP_OPER_COMMENT, "第一");
		operate(me, bean.getId(), 0, SecretDetailsActivity.TYEP_OPER_COMMENT, "好" + SMILE);
		operate(me, bean.getId(), 1, SecretDetailsActivity.TYEP_OPER_ZAN_COMMENT, "");
		operate(other, bean.getId(), 0, SecretDetailsActivity.TYEP_OPER_ZAN, "");

		SecretDetailsActivity a = open(bean);
		View d = a.getWindow().getDecorView();
		assertEquals("今晚的秘密", text(d, R.id.secret_txt));
		// imgIdx 3 gives bg_secret_4: the background number is one more than imgIdx.
		assertEquals(R.drawable.bg_secret_4, shadowOf(a.findViewById(R.id.secret_img).getBackground()).getCreatedFromResId());
		assertEquals("1", text(d, R.id.like_txt));
		assertEquals("2", text(d, R.id.review_txt));
		assertEquals(View.GONE, a.findViewById(R.id.no_comment_txt).getVisibility());
		assertEquals(2, comments(a));
		assertEquals("第一", text(row(a, 0), R.id.content_txt));
		assertEquals("1楼.刚刚", text(row(a, 0), R.id.info_txt));
		// Each row shows its own avatar and like state; the first row's focused like comes from
		// the operation above on comment 1.
		assertEquals(R.drawable.av_0, resId(row(a, 0), R.id.av_img));
		assertEquals(R.drawable.like_comm_foucs, resId(row(a, 0), R.id.like_img));
		assertEquals("2楼.刚刚.作者", text(row(a, 1), R.id.info_txt));
		assertEquals(R.drawable.av_1, resId(row(a, 1), R.id.av_img));
		assertEquals(R.drawable.like_comm_def, resId(row(a, 1), R.id.like_img));

		// the drawable FadingActionBarHelper gave the action bar (held by its container view)
		Drawable bar = ReflectionHelpers.getField(ReflectionHelpers.getField(a.getActionBar(), "mContainerView"), "mBackground");
		// The bar starts fully transparent. Selecting row 2 scrolls the header up, which raises
		// the alpha and gives the header container a negative translation.
		assertEquals(0, bar.getAlpha());
		ListView list = a.findViewById(android.R.id.list);
		list.setSelection(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(bar.getAlpha() > 0);
		assertTrue(a.findViewById(R.id.fab__header_container).getTranslationY() < 0);

		// A post with no comments shows the no-comment text instead of rows.
		SecretDetailsActivity empty = open(post("没人评论", 0));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_comment_txt).getVisibility());
	}

	@Test
	public void aCommentWithFacesIsSentShownOnceMarkedAndCollected() {
		SecretBean bean = post("求安慰", 0);
		operate(server.addUser("13900000001", "x"), bean.getId(), 0, SecretDetailsActivity.TYEP_OPER_COMMENT, "抱抱");
		BackendServer.User me = signedIn("13800000000", "secret1");
		SecretDetailsActivity a = open(bean);
		EditText edit = a.findViewById(R.id.post_edit);
		type(a, R.id.post_edit, "好的]");
		// The cursor is put at the end so the panel keys act on the end of the text.
		edit.setSelection(edit.length());
		click(a, R.id.btn_to_face);
		ViewGroup panel = a.findViewById(R.id.add_tool);
		assertEquals(View.VISIBLE, panel.getVisibility());
		ViewGroup keys = (ViewGroup) panel.getChildAt(0);
		// a "]" with no "[" before it goes alone
		keys.getChildAt(keys.getChildCount() - 1).performClick();
		assertEquals("好的", edit.getText().toString());
		keys.getChildAt(0).performClick();
		keys.getChildAt(1).performClick();
		// Two face keys followed by the last key leave a single tag, so that key removes a whole
		// bracketed tag at once.
		keys.getChildAt(keys.getChildCount() - 1).performClick();
		assertEquals("好的[微笑]", edit.getText().toString());
		// Back while the panel is open only closes the panel; the screen stays.
		a.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(a.isFinishing());

		click(a, R.id.post_txt);
		waitForToast("评论成功");
		// Sending a comment also collects the post for me on the server, so both the dialog
		// closing and the collect are awaited.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && me.getCollects().contains(bean.getId()));
		// The face tag reaches the server as the SMILE character, and the new comment comes after
		// the other user's, at index 1.
		assertEquals("好的" + SMILE, server.getPost(bean.getId()).getComments().get(1).getContent());
		assertEquals(2, comments(a));
		Spanned shown = (Spanned) ((TextView) row(a, 1).findViewById(R.id.content_txt)).getText();
		assertEquals("好的[微笑]", shown.toString());
		// Shown back in the list, the character reads as the tag text again with one image span
		// over it.
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		assertEquals("", edit.getText().toString());
		assertEquals("2", text(a.getWindow().getDecorView(), R.id.review_txt));
		assertEquals(R.drawable.icon_comment_foucs, resId(a.getWindow().getDecorView(), R.id.review_img));
		a.onBackPressed();
		// Back now finishes with code 14 and a bean marked as commented and collected.
		assertEquals(14, shadowOf(a).getResultCode());
		SecretBean back = (SecretBean) shadowOf(a).getResultIntent().getSerializableExtra("bean");
		assertTrue(back.isComment());
		assertEquals(1, back.getCollect());
	}

	@Test
	public void aGuestMayNotComment() {
		SecretDetailsActivity a = open(post("只给朋友看", 0));
		EditText edit = a.findViewById(R.id.post_edit);
		// Without a signed-in user the edit box shows the friends-only hint and cannot take focus,
		// and the face button leaves the panel hidden.
		assertEquals("仅朋友才可以评论", edit.getHint().toString());
		assertFalse(edit.isFocusable());
		click(a, R.id.btn_to_face);
		assertEquals(View.GONE, a.findViewById(R.id.add_tool).getVisibility());
	}

	static int zanFlag(long id) {
		try (Cursor c = SecretDbUtil.getDataBase().rawQuery("SELECT zanFlag FROM secret_tab WHERE id=?",
				new String[] {id + ""})) {
			// moveToFirst is not checked, so the row for id must already exist.
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	/** The like icons of the comment rows the list shows now. */
	static java.util.List<Integer> rowLikes(Activity a) {
		ListView list = a.findViewById(android.R.id.list);
		java.util.List<Integer> icons = new java.util.ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children without a like_img, such as header rows, are skipped, so only comment rows
			// are collected.
			if (list.getChildAt(i).findViewById(R.id.like_img) != null) {
				icons.add(resId(list.getChildAt(i), R.id.like_img));
			}
		}
		return icons;
	}

	@Test
	public void likeAndUnlikeThePostFromItsHeaderLeavesTheComments() {
		SecretBean bean = post("点个赞", 0);
		operate(server.addUser("13900000001", "x"), bean.getId(), 0, SecretDetailsActivity.TYEP_OPER_COMMENT, "顶");
		signedIn("13800000000", "secret1");
		// Seeding a local row with zanFlag 0 lets the test watch the flag flip as each like or
		// unlike is saved.
		SecretDbUtil.getDataBase().execSQL("INSERT INTO secret_tab (id, zanFlag, zan) VALUES (?, 0, 0)",
				new Object[] {bean.getId()});
		SecretDetailsActivity a = open(bean);
		View d = a.findViewById(R.id.fab__header_container);
		java.util.List<Integer> rows = java.util.Collections.singletonList(R.drawable.like_comm_def);
		assertEquals(rows, rowLikes(a));
		// The header updates at once, before any reply, and the comment rows' icons must stay the
		// same.
		click(a, R.id.like_img);
		assertEquals("1", text(d, R.id.like_txt));
		assertEquals(R.drawable.icon_like_foucs, resId(d, R.id.like_img));
		assertEquals(rows, rowLikes(a));
		// Waiting on the local flag makes sure the reply has arrived before the server's like set
		// is checked.
		waitFor(() -> zanFlag(bean.getId()) == 1);
		assertEquals(1, server.getPost(bean.getId()).getLikes().size());
		click(a, R.id.like_img);
		assertEquals("0", text(d, R.id.like_txt));
		assertEquals(R.drawable.icon_like_def, resId(d, R.id.like_img));
		assertEquals(rows, rowLikes(a));
		waitFor(() -> zanFlag(bean.getId()) == 0);
		assertEquals(0, server.getPost(bean.getId()).getLikes().size());
	}

	@Test
	public void likeAndUnlikeACommentFromItsRow() {
		SecretBean bean = post("评论区", 0);
		operate(server.addUser("13900000001", "x"), bean.getId(), 0, SecretDetailsActivity.TYEP_OPER_COMMENT, "顶");
		BackendServer.User me = signedIn("13800000000", "secret1");
		SecretDetailsActivity a = open(bean);
		// A live reference to the server's like set for comment 0, which the waits below poll.
		java.util.Set<Long> likes = server.getPost(bean.getId()).getComments().get(0).getLikes();
		row(a, 0).findViewById(R.id.like_img).performClick();
		// The icon flips at once on click; the server is awaited afterwards.
		assertEquals(R.drawable.like_comm_foucs, resId(row(a, 0), R.id.like_img));
		waitFor(() -> likes.contains(me.getId()));
		row(a, 0).findViewById(R.id.like_img).performClick();
		assertEquals(R.drawable.like_comm_def, resId(row(a, 0), R.id.like_img));
		waitFor(likes::isEmpty);
	}

	/** Opens the post's menu and picks item index; gives back its wording. */
	static String menu(Activity a, int index) {
		click(a, R.id.menu_img);
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = w.getContentView().findViewById(R.id.listview);
		// The title is read before the click because the wording depends on state: collect becomes
		// uncollect once the post is collected.
		String title = (String) items.getAdapter().getItem(index);
		items.performItemClick(null, index, index);
		assertFalse(w.isShowing());
		return title;
	}

	@Test
	public void theMenuCollectsUncollectsReportsAndBlacklists() {
		SecretBean bean = post("菜单", 0);
		BackendServer.User me = signedIn("13800000000", "secret1");
		MainActivity main = start(MainActivity.class);
		ListView feed = main.findViewById(R.id.listview);
		// Waits until the feed has at least one post row besides headers and footers.
		waitFor(() -> feed.getAdapter().getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount());
		int pos = feed.getHeaderViewsCount();
		// Opening through the feed gives details the bean exactly as main builds it.
		feed.performItemClick(null, pos, pos);
		Intent opened = nextStarted(main);
		SecretDetailsActivity a = open((SecretBean) opened.getSerializableExtra("bean"));

		assertEquals("收藏", menu(a, 0));
		waitForToast("收藏成功");
		assertTrue(me.getCollects().contains(bean.getId()));
		assertEquals("取消收藏", menu(a, 0));
		waitForToast("成功取消收藏");
		assertFalse(me.getCollects().contains(bean.getId()));

		assertEquals("举报", menu(a, 1));
		// The rumor choice sends reason 4 with the rumor string as remark.
		ShadowDialog.getLatestDialog().findViewById(R.id.rumor_txt).performClick();
		waitForToast("举报成功");
		BackendServer.Report report = server.getReports().get(0);
		assertEquals(4, report.getReason());
		assertEquals(a.getString(R.string.report_rumor), report.getRemark());
		assertEquals(bean.getId(), report.getFeedId());

		assertEquals("不想看", menu(a, 2));
		// Item 2 finishes details with code 15; main then drops the row, and the post is on my
		// blacklist on the server.
		waitFor(a::isFinishing);
		assertEquals(15, shadowOf(a).getResultCode());
		shadowOf(main).receiveResult(opened, 15, shadowOf(a).getResultIntent());
		assertEquals(0, feed.getAdapter().getCount() - feed.getHeaderViewsCount() - feed.getFooterViewsCount());
		assertTrue(me.getBlacklist().contains(bean.getId()));
	}

	@Test
	public void aGonePostAndAFailedLoadAreTold() {
		SecretBean gone = post("删掉了", 0);
		// The bean now points to id 99, which the server lacks, so loading reports the post as
		// gone.
		gone.setId(99);
		signedIn("13800000000", "secret1");
		open(gone);
		assertEquals("帖子已经不存在啦...", ShadowToast.getTextOfLatestToast());

		// A stale key makes loading fail. The unauthorized result code is appended to the error
		// text, and exactly one toast is shown.
		SharedPreferencesUtil.saveStringVal("session_key", "stale");
		ShadowToast.reset();
		open(post("还在", 0));
		assertEquals("发生错误啦,退出后再进来试试呗>" + ResultCodeUtil.UNAUTHORIZED_REQUEST, ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** Opens the share dialog from the action bar and picks one way. */
	static void share(Activity a, int id) {
		// The action bar's share item opens the share dialog; picking a way must close it.
		assertTrue(shadowOf(a).clickMenuItem(R.id.simple_item));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("分享", text(d.getWindow().getDecorView(), R.id.title_txt));
		d.findViewById(id).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void sharingHandsThePostToWeChatWeiboAndSms() {
		SecretBean bean = post("分享我", 0);
		signedIn("13800000000", "secret1");
		SecretDetailsActivity a = open(bean);
		share(a, R.id.weixin_img);
		assertEquals("分享需安装微信", ShadowToast.getTextOfLatestToast());
		// Without the WeChat package, sharing only shows a toast and starts nothing.
		assertNull(nextStarted(a));

		PackageInfo wx = new PackageInfo();
		wx.packageName = IWXAPI.WX_PACKAGE;
		// Installing a package with the WeChat name is enough for the share intent to be sent.
		shadowOf(a.getPackageManager()).installPackage(wx);
		share(a, R.id.weixin_img);
		Intent friend = nextStarted(a);
		assertEquals(IWXAPI.ACTION_SEND_MESSAGE, friend.getAction());
		assertEquals(SendMessageToWX.Req.WXSceneSession, friend.getIntExtra("scene", -1));
		// Friends get the text with the app tag and download text. Moments get a title and a web
		// page URL that ends in the post id.
		assertEquals("分享我 @[闺秘],猛戳下载http://", friend.getStringExtra("text"));
		share(a, R.id.circle_img);
		Intent moments = nextStarted(a);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.getIntExtra("scene", -1));
		assertEquals("[闺秘] 分享我", moments.getStringExtra("title"));
		assertTrue(moments.getStringExtra("webpage_url").endsWith("id=" + bean.getId()));

		share(a, R.id.weibo_img);
		Intent auth = nextStarted(a);
		assertEquals(WeiboAuthActivity.class.getName(), auth.getComponent().getClassName());
		// An activity with the SSO name and the authorize filter is registered so the auth screen
		// has something to start; its reply is then fed back by hand.
		ComponentName sso = new ComponentName(SsoHandler.WEIBO_PACKAGE, "com.sina.weibo.SSOActivity");
		IntentFilter filter = new IntentFilter(SsoHandler.ACTION_AUTHORIZE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(sso);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(sso, filter);
		WeiboAuthActivity w = start(WeiboAuthActivity.class, auth);
		// Token, lifetime and uid are handed back as the SSO result; the auth screen saves the
		// token and finishes.
		Intent answer = new Intent().putExtra("access_token", "t0k").putExtra("expires_in", "3600").putExtra("uid", "42");
		shadowOf(w).receiveResult(nextStarted(w), Activity.RESULT_OK, answer);
		assertTrue(w.isFinishing());
		assertEquals("t0k", WeiboTokenKeeper.readAccessToken(w).getToken());
		// Passing the auth result on to details completes the Weibo share.
		shadowOf(a).receiveResult(auth, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		assertEquals("成功分享到微博", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// With a saved token, a second Weibo share starts no auth screen and succeeds directly.
		share(a, R.id.weibo_img);
		assertNull(nextStarted(a));
		assertEquals("成功分享到微博", ShadowToast.getTextOfLatestToast());

		share(a, R.id.sms_img);
		Intent sms = nextStarted(a);
		// SMS uses the SENDTO action with no recipient and the same text as a WeChat friend share.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("分享我 @[闺秘],猛戳下载http://", sms.getStringExtra("sms_body"));
	}
}
