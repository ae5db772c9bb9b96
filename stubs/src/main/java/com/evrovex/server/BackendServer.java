// Stand-in for the app's backend, which can't be had: a small in-memory server speaking the app's
// protocol (4-byte length framing of MessageConverter, ProtocalHeader, the protocal attribute types).
// The SMS gateway is a stand-in too: sign-up and reset codes are printed here and kept for tests.
package com.evrovex.server;

import com.evrovex.protocal.Packet;
import com.evrovex.protocal.ProtocalHeader;
import com.evrovex.protocal.type.ArrayType;
import com.evrovex.protocal.type.BaseType;
import com.evrovex.protocal.type.DateType;
import com.evrovex.protocal.type.IntType;
import com.evrovex.protocal.type.LongType;
import com.evrovex.protocal.type.StringType;
import com.evrovex.protocal.type.UintType;
import com.evrovex.protocal.type.UlongType;
import com.evrovex.protocol.MessageConverter;
import com.evrovex.protocol.ProtocolConstant;
import com.evrovex.protocol.ResultCodeUtil;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Answers the app's framed requests in memory. RequestHandler parses each decoded frame into a
 * Packet, answer picks a handler by subsystem*100+protocol id (request (2,3) gives 203, the feed),
 * and the reply goes back under the request's own header. Users, codes, posts, reports and
 * feedback sit in collections shared by all connections, so answer and the public helpers
 * synchronize on the server. Apart from sign-up, login and password reset, each handler checks the
 * user id and session key through auth; feed and comments also admit a guest (id 0 or -1, empty
 * key). With port 0, getPort gives the bound port only after start.
 */
public class BackendServer {

	public static final int DEFAULT_PORT = 12010;
	// 帖子不存在
	private static final int NO_POST = -1;
	private static final String FROM_AREA = "来自朋友";
	// CommentAdapter 的头像 av_0 … av_207
	private static final int AVATAR_COUNT = 208;

	private int port;
	private EventLoopGroup bossGroup;
	private EventLoopGroup workerGroup;
	private Channel channel;

	private final Random random = new Random();
	private final Map<String, User> usersByPhone = new HashMap<String, User>();
	private final Map<Long, User> usersById = new HashMap<Long, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final TreeMap<Long, Post> posts = new TreeMap<Long, Post>();
	private final List<Report> reports = new ArrayList<Report>();
	private final List<String> feedbacks = new ArrayList<String>();
	private long lastUserId;
	private long lastCommentId;

	/**
	 * @param port 0 为任意空闲端口
	 */
	public BackendServer(int port) {
		this.port = port;
	}

	public static void main(String[] args) throws Exception {
		BackendServer server = new BackendServer(DEFAULT_PORT);
		server.start();
		System.out.println("BackendServer listening on 127.0.0.1:" + server.getPort());
		server.channel.closeFuture().sync();
	}

	public void start() throws InterruptedException {
		bossGroup = new NioEventLoopGroup(1);
		workerGroup = new NioEventLoopGroup();
		ServerBootstrap bootstrap = new ServerBootstrap();
		bootstrap.group(bossGroup, workerGroup)
				.channel(NioServerSocketChannel.class)
				.option(ChannelOption.SO_REUSEADDR, true)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) throws Exception {
						ch.pipeline().addLast(MessageConverter.getDecoder(),
								MessageConverter.getEncoder(), new RequestHandler());
					}
				});
		channel = bootstrap.bind("127.0.0.1", port).sync().channel();
		port = ((InetSocketAddress) channel.localAddress()).getPort();
	}

	public void stop() {
		if (channel != null) {
			channel.close().syncUninterruptibly();
			bossGroup.shutdownGracefully(0, 2, TimeUnit.SECONDS).syncUninterruptibly();
			workerGroup.shutdownGracefully(0, 2, TimeUnit.SECONDS).syncUninterruptibly();
			channel = null;
		}
	}

	public int getPort() {
		return port;
	}

	private class RequestHandler extends SimpleChannelInboundHandler<ByteBuf> {
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, ByteBuf buf) throws Exception {
			byte[] data = new byte[buf.readableBytes()];
			buf.readBytes(data);
			Packet request = new Packet(data);
			// 回复沿用请求的协议头, 客户端按序列号找到监听
			ProtocalHeader header = request.getHeader();
			BaseType<?>[] reply = answer(request);
			System.out.println("BackendServer: (" + header.getSubsysId() + "," + header.getProtocalId()
					+ ") #" + header.getSequenceId() + " -> " + reply[0].getValue());
			ctx.writeAndFlush(Unpooled.wrappedBuffer(Packet.write(header, reply)));
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			System.out.println("BackendServer: " + cause);
			ctx.close();
		}
	}

	synchronized BaseType<?>[] answer(Packet packet) {
		ProtocalHeader header = packet.getHeader();
		switch (header.getSubsysId() * 100 + header.getProtocalId()) {
		case 101:
			return signUp(packet);
		case 102:
			return login(packet);
		case 111:
			return changePwd(packet);
		case 114:
			return resetPwd(packet);
		case 201:
			return postSecret(packet);
		case 202:
			return operate(packet);
		case 203:
			return feed(packet);
		case 206:
			return comments(packet);
		case 208:
		case 210:
		case 212:
			return collectOrBlacklist(packet, header.getProtocalId());
		case 209:
			return report(packet);
		case 502:
			return feedback(packet);
		case 801:
			return bindPush(packet);
		default:
			return reply(IntType.valueOf(ResultCodeUtil.ILLEGAL_REQUEST));
		}
	}

	// (1,1) 注册: 阶段1发验证码, 阶段2校验验证码并建帐号
	private BaseType<?>[] signUp(Packet packet) {
		IntType accountType = IntType.create();
		StringType phone = StringType.create();
		IntType phase = IntType.create();
		StringType code = StringType.create();
		StringType pwdDigest = StringType.create();
		packet.parseAttributeTo(accountType, phone, phase, code, pwdDigest);
		String phoneNo = phone.getValue();
		if (phase.getValue() == 1) {
			// 带密码为注册, 不带密码为重发或找回密码
			if (!pwdDigest.isEmpty() && usersByPhone.containsKey(phoneNo)) {
				return reply(IntType.valueOf(ResultCodeUtil.ILLEGAL_PHONE));
			}
			sendCode(phoneNo);
			return reply(IntType.valueOf(0));
		}
		if (!code.getValue().equals(codes.get(phoneNo))) {
			return reply(IntType.valueOf(ResultCodeUtil.ILLEGAL_CODE), UlongType.create(), StringType.create());
		}
		if (usersByPhone.containsKey(phoneNo)) {
			return reply(IntType.valueOf(ResultCodeUtil.ILLEGAL_PHONE), UlongType.create(), StringType.create());
		}
		codes.remove(phoneNo);
		User user = addUser(phoneNo, pwdDigest.getValue());
		return reply(IntType.valueOf(0), UlongType.valueOf(user.id), StringType.valueOf(user.sessionKey));
	}

	// (1,2) 登录
	private BaseType<?>[] login(Packet packet) {
		IntType accountType = IntType.create();
		StringType phone = StringType.create();
		StringType pwdDigest = StringType.create();
		packet.parseAttributeTo(accountType, phone, pwdDigest);
		User user = usersByPhone.get(phone.getValue());
		int code = user == null ? ResultCodeUtil.ILLEGAL_REGISTER
				: !user.pwdDigest.equals(pwdDigest.getValue()) ? ResultCodeUtil.ILLEGAL_DATA : 0;
		return loginReply(code, user);
	}

	// (1,11) 修改密码, 换新的session key
	private BaseType<?>[] changePwd(Packet packet) {
		UlongType userId = UlongType.create();
		StringType key = StringType.create();
		StringType oldDigest = StringType.create();
		StringType newDigest = StringType.create();
		packet.parseAttributeTo(userId, key, oldDigest, newDigest);
		User user = auth(userId.getValue(), key.getValue());
		if (user == null) {
			return reply(IntType.valueOf(ResultCodeUtil.UNAUTHORIZED_REQUEST), StringType.create());
		}
		if (!user.pwdDigest.equals(oldDigest.getValue())) {
			return reply(IntType.valueOf(ResultCodeUtil.ILLEGAL_DATA), StringType.create());
		}
		user.pwdDigest = newDigest.getValue();
		user.sessionKey = newKey();
		return reply(IntType.valueOf(0), StringType.valueOf(user.sessionKey));
	}

	// (1,14) 重置密码并登录
	private BaseType<?>[] resetPwd(Packet packet) {
		StringType phone = StringType.create();
		StringType code = StringType.create();
		StringType newDigest = StringType.create();
		packet.parseAttributeTo(phone, code, newDigest);
		User user = usersByPhone.get(phone.getValue());
		if (user == null) {
			return loginReply(ResultCodeUtil.UNREGISTER_PHONE, null);
		}
		if (!code.getValue().equals(codes.get(user.phone))) {
			return loginReply(ResultCodeUtil.ILLEGAL_CODE_, null);
		}
		codes.remove(user.phone);
		user.pwdDigest = newDigest.getValue();
		user.sessionKey = newKey();
		return loginReply(0, user);
	}

	// (2,1) 发布秘密
	private BaseType<?>[] postSecret(Packet packet) {
		LongType userId = LongType.create();
		StringType key = StringType.create();
		StringType contentJson = StringType.create();
		packet.parseAttributeTo(userId, key, contentJson);
		if (auth(userId.getValue(), key.getValue()) == null) {
			return reply(IntType.valueOf(ResultCodeUtil.UNAUTHORIZED_REQUEST), UlongType.create());
		}
		return reply(IntType.valueOf(0), UlongType.valueOf(addPost(userId.getValue(), contentJson.getValue())));
	}

	// (2,2) 1赞 2取消赞 4评论 6赞评论 7取消赞评论
	private BaseType<?>[] operate(Packet packet) {
		LongType userId = LongType.create();
		StringType key = StringType.create();
		UlongType feedId = UlongType.create();
		UlongType commentId = UlongType.create();
		UintType op = UintType.create();
		StringType content = StringType.create();
		packet.parseAttributeTo(userId, key, feedId, commentId, op, content);
		long uid = userId.getValue();
		long cid = commentId.getValue();
		Post post = posts.get(feedId.getValue());
		Comment comment = post == null ? null : post.findComment(cid);
		int code = 0;
		if (auth(uid, key.getValue()) == null) {
			code = ResultCodeUtil.UNAUTHORIZED_REQUEST;
		} else if (post == null || ((op.isValue(6) || op.isValue(7)) && comment == null)) {
			code = NO_POST;
		} else if (op.isValue(1)) {
			post.likes.add(uid);
		} else if (op.isValue(2)) {
			post.likes.remove(uid);
		} else if (op.isValue(4)) {
			comment = new Comment(++lastCommentId, cid, uid, content.getValue());
			post.comments.add(comment);
			if (!post.commenters.contains(uid)) {
				post.commenters.add(uid);
			}
			cid = comment.id;
		} else if (op.isValue(6)) {
			comment.likes.add(uid);
		} else if (op.isValue(7)) {
			comment.likes.remove(uid);
		} else {
			code = ResultCodeUtil.ILLEGAL_PARAMETERS;
		}
		return reply(IntType.valueOf(code), feedId, UlongType.valueOf(cid));
	}

	// (2,3) 比startId新的秘密, 新的在前
	private BaseType<?>[] feed(Packet packet) {
		LongType userId = LongType.create();
		StringType key = StringType.create();
		DateType startTime = DateType.create();
		LongType startId = LongType.create();
		UintType limit = UintType.create();
		packet.parseAttributeTo(userId, key, startTime, startId, limit);
		User user = auth(userId.getValue(), key.getValue());
		if (user == null && !isGuest(userId.getValue(), key.getValue())) {
			return reply(IntType.valueOf(ResultCodeUtil.UNAUTHORIZED_REQUEST), startId, ArrayType.createEmpty());
		}
		long endId = startId.getValue();
		List<BaseType<?>[]> rows = new ArrayList<BaseType<?>[]>();
		for (Post post : posts.descendingMap().headMap(startId.getValue()).values()) {
			if (rows.size() >= limit.getValue()) {
				break;
			}
			if (user != null && user.blacklist.contains(post.id)) {
				continue;
			}
			if (rows.isEmpty()) {
				endId = post.id;
			}
			rows.add(new BaseType<?>[]{UlongType.valueOf(post.id), StringType.valueOf(post.contentJson),
					UintType.valueOf(post.likes.size()), IntType.valueOf(zanFlag(user, post.authorId, post.likes)),
					UintType.valueOf(post.comments.size()), StringType.valueOf(post.fromArea)});
		}
		return reply(IntType.valueOf(0), LongType.valueOf(endId), array(rows));
	}

	// (2,6) 帖子的赞数和评论
	private BaseType<?>[] comments(Packet packet) {
		LongType userId = LongType.create();
		StringType key = StringType.create();
		UlongType feedId = UlongType.create();
		packet.parseAttributeTo(userId, key, feedId);
		User user = auth(userId.getValue(), key.getValue());
		Post post = posts.get(feedId.getValue());
		int code = user == null && !isGuest(userId.getValue(), key.getValue())
				? ResultCodeUtil.UNAUTHORIZED_REQUEST : post == null ? NO_POST : 0;
		if (code != 0) {
			return reply(IntType.valueOf(code), UintType.create(), IntType.create(), UintType.create(),
					ArrayType.createEmpty());
		}
		List<BaseType<?>[]> rows = new ArrayList<BaseType<?>[]>();
		for (int i = 0; i < post.comments.size(); i++) {
			Comment comment = post.comments.get(i);
			int avatarIndex = post.commenters.indexOf(comment.userId) % AVATAR_COUNT;
			rows.add(new BaseType<?>[]{UlongType.valueOf(comment.parentId), UlongType.valueOf(comment.id),
					StringType.valueOf(comment.content), UintType.valueOf(i + 1), UintType.valueOf(avatarIndex),
					UintType.valueOf(comment.likes.size()),
					IntType.valueOf(zanFlag(user, comment.userId, comment.likes)), DateType.valueOf(comment.postTime)});
		}
		return reply(IntType.valueOf(0), UintType.valueOf(post.likes.size()),
				IntType.valueOf(zanFlag(user, post.authorId, post.likes)), UintType.valueOf(user == null ? 0 : 1),
				array(rows));
	}

	// (2,8) 收藏 (2,10) 取消收藏 (2,12) 不想看
	private BaseType<?>[] collectOrBlacklist(Packet packet, int protocolId) {
		LongType userId = LongType.create();
		StringType key = StringType.create();
		LongType feedId = LongType.create();
		packet.parseAttributeTo(userId, key, feedId);
		User user = auth(userId.getValue(), key.getValue());
		if (user == null) {
			return reply(IntType.valueOf(ResultCodeUtil.UNAUTHORIZED_REQUEST));
		}
		if (protocolId == ProtocolConstant.USER_ADD_COLLECT_ID) {
			user.collects.add(feedId.getValue());
		} else if (protocolId == ProtocolConstant.USER_DEL_COLLECT_ID) {
			user.collects.remove(feedId.getValue());
		} else {
			user.blacklist.add(feedId.getValue());
		}
		return reply(IntType.valueOf(0));
	}

	// (2,9) 举报
	private BaseType<?>[] report(Packet packet) {
		LongType userId = LongType.create();
		StringType key = StringType.create();
		LongType feedId = LongType.create();
		UintType reason = UintType.create();
		StringType remark = StringType.create();
		packet.parseAttributeTo(userId, key, feedId, reason, remark);
		if (auth(userId.getValue(), key.getValue()) == null) {
			return reply(IntType.valueOf(ResultCodeUtil.UNAUTHORIZED_REQUEST));
		}
		reports.add(new Report(userId.getValue(), feedId.getValue(), reason.getValue(), remark.getValue()));
		return reply(IntType.valueOf(0));
	}

	// (5,2) 意见反馈
	private BaseType<?>[] feedback(Packet packet) {
		UlongType userId = UlongType.create();
		StringType key = StringType.create();
		StringType text = StringType.create();
		packet.parseAttributeTo(userId, key, text);
		if (auth(userId.getValue(), key.getValue()) == null) {
			return reply(IntType.valueOf(ResultCodeUtil.UNAUTHORIZED_REQUEST));
		}
		feedbacks.add(text.getValue());
		return reply(IntType.valueOf(0));
	}

	// (8,1) 推送绑定(1)与解绑
	private BaseType<?>[] bindPush(Packet packet) {
		LongType userId = LongType.create();
		StringType key = StringType.create();
		IntType phase = IntType.create();
		StringType token = StringType.create();
		IntType osType = IntType.create();
		packet.parseAttributeTo(userId, key, phase, token, osType);
		User user = auth(userId.getValue(), key.getValue());
		if (user == null) {
			return reply(IntType.valueOf(ResultCodeUtil.UNAUTHORIZED_REQUEST));
		}
		user.pushToken = phase.isValue(1) ? token.getValue() : null;
		return reply(IntType.valueOf(0));
	}

	/**
	 * 建帐号(注册阶段2), 也供测试直接建用户
	 */
	public synchronized User addUser(String phone, String pwdDigest) {
		User user = new User(++lastUserId, phone, pwdDigest, newKey());
		usersByPhone.put(phone, user);
		usersById.put(user.id, user);
		return user;
	}

	/**
	 * 发布秘密(2,1), 也供测试直接发帖
	 * 
	 * @return 帖子id
	 */
	public synchronized long addPost(long userId, String contentJson) {
		long id = posts.isEmpty() ? 1 : posts.lastKey() + 1;
		posts.put(id, new Post(id, userId, contentJson));
		return id;
	}

	/**
	 * @return 发到该手机、尚未用掉的验证码
	 */
	public synchronized String getLastCode(String phone) {
		return codes.get(phone);
	}

	public synchronized User getUser(String phone) {
		return usersByPhone.get(phone);
	}

	public synchronized Post getPost(long id) {
		return posts.get(id);
	}

	public synchronized List<Report> getReports() {
		return new ArrayList<Report>(reports);
	}

	public synchronized List<String> getFeedbacks() {
		return new ArrayList<String>(feedbacks);
	}

	// 短信网关的替身: 验证码打印出来
	private void sendCode(String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		System.out.println("BackendServer: SMS code for " + phone + ": " + code);
	}

	private User auth(long userId, String key) {
		User user = usersById.get(userId);
		return user != null && user.sessionKey.equals(key) ? user : null;
	}

	private static boolean isGuest(long userId, String key) {
		return (userId == 0 || userId == -1) && key.isEmpty();
	}

	// 1 已赞, 0 未赞, -1 自己的(不能赞)
	private static int zanFlag(User user, long authorId, Set<Long> likes) {
		if (user == null) {
			return 0;
		}
		return user.id == authorId ? -1 : likes.contains(user.id) ? 1 : 0;
	}

	private static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static BaseType<?>[] loginReply(int code, User user) {
		return code != 0 ? reply(IntType.valueOf(code), UlongType.create(), StringType.create())
				: reply(IntType.valueOf(0), UlongType.valueOf(user.id), StringType.valueOf(user.sessionKey));
	}

	private static BaseType<?>[] reply(BaseType<?>... attributes) {
		return attributes;
	}

	private static ArrayType<BaseType<?>> array(List<BaseType<?>[]> rows) {
		ArrayType<BaseType<?>> array = ArrayType.createEmpty();
		if (!rows.isEmpty()) {
			array.setValue(rows);
		}
		return array;
	}

	public static class User {
		private final long id;
		private final String phone;
		private String pwdDigest;
		private String sessionKey;
		private String pushToken;
		private final Set<Long> collects = new HashSet<Long>();
		private final Set<Long> blacklist = new HashSet<Long>();

		User(long id, String phone, String pwdDigest, String sessionKey) {
			this.id = id;
			this.phone = phone;
			this.pwdDigest = pwdDigest;
			this.sessionKey = sessionKey;
		}

		public long getId() {
			return id;
		}

		public String getPhone() {
			return phone;
		}

		public String getPwdDigest() {
			return pwdDigest;
		}

		public String getSessionKey() {
			return sessionKey;
		}

		public String getPushToken() {
			return pushToken;
		}

		public Set<Long> getCollects() {
			return collects;
		}

		public Set<Long> getBlacklist() {
			return blacklist;
		}
	}

	public static class Post {
		private final long id;
		private final long authorId;
		private final String contentJson;
		private final String fromArea = FROM_AREA;
		private final Set<Long> likes = new HashSet<Long>();
		private final List<Comment> comments = new ArrayList<Comment>();
		// 评论者的先后顺序, 决定头像
		private final List<Long> commenters = new ArrayList<Long>();

		Post(long id, long authorId, String contentJson) {
			this.id = id;
			this.authorId = authorId;
			this.contentJson = contentJson;
		}

		Comment findComment(long commentId) {
			for (Comment comment : comments) {
				if (comment.id == commentId) {
					return comment;
				}
			}
			return null;
		}

		public long getAuthorId() {
			return authorId;
		}

		public String getContentJson() {
			return contentJson;
		}

		public Set<Long> getLikes() {
			return likes;
		}

		public List<Comment> getComments() {
			return comments;
		}
	}

	public static class Comment {
		private final long id;
		private final long parentId;
		private final long userId;
		private final String content;
		private final long postTime = System.currentTimeMillis();
		private final Set<Long> likes = new HashSet<Long>();

		Comment(long id, long parentId, long userId, String content) {
			this.id = id;
			this.parentId = parentId;
			this.userId = userId;
			this.content = content;
		}

		public long getUserId() {
			return userId;
		}

		public String getContent() {
			return content;
		}

		public Set<Long> getLikes() {
			return likes;
		}
	}

	public static class Report {
		private final long userId;
		private final long feedId;
		private final int reason;
		private final String remark;

		Report(long userId, long feedId, int reason, String remark) {
			this.userId = userId;
			this.feedId = feedId;
			this.reason = reason;
			this.remark = remark;
		}

		public long getUserId() {
			return userId;
		}

		public long getFeedId() {
			return feedId;
		}

		public int getReason() {
			return reason;
		}

		public String getRemark() {
			return remark;
		}
	}
}
