/*
 * Runs one chat screen for a single user, a group or a chat room, chosen by the opening Intent's
 * extras. initIntent resolves the peer and chat type, init loads the stored conversation into a
 * MessageAdapter-backed list, and initLater builds the emoji pages, microphone frames and voice
 * recorder; initLater is skipped for public accounts. Outgoing text, picture, voice and location
 * messages take this screen's chat type and receiver and are added to the conversation before they
 * appear in the list. Scrolling to the top calls loadMore, which pages in older messages from the
 * local database or, for public accounts, from the server, showing the list header as a progress
 * row meanwhile. Listeners registered under fixed keys deliver incoming messages and acks, and
 * close the screen when the contact is deleted, the user is removed or the group is destroyed;
 * realFinish unregisters them by the same keys.
 */
package com.dorvonia.gcwds.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMConversation.EMConversationType;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Status;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.PathUtil;
import com.easemob.util.VoiceRecorder;
import com.dorvonia.gcwds.R;
import com.dorvonia.gcwds.adapter.EmotionAdapter;
import com.dorvonia.gcwds.adapter.EmotionPagerAdapter;
import com.dorvonia.gcwds.adapter.MessageAdapter;
import com.dorvonia.gcwds.adapter.MessageAdapter.Direction;
import com.dorvonia.gcwds.common.Constant;
import com.dorvonia.gcwds.data.CurrentUser;
import com.dorvonia.gcwds.data.User;
import com.dorvonia.gcwds.debug.Console;
import com.dorvonia.gcwds.dialog.DialogBuilder.AlertPromptDialogBuilder;
import com.dorvonia.gcwds.framework.BaseActivity;
import com.dorvonia.gcwds.helper.StorageCardHelper;
import com.dorvonia.gcwds.helper.SystemHelper;
import com.dorvonia.gcwds.listener.CompleteListener;
import com.dorvonia.gcwds.listener.ContactListener;
import com.dorvonia.gcwds.listener.GroupChatListener;
import com.dorvonia.gcwds.listener.MessageListener;
import com.dorvonia.gcwds.listener.VoicePlayClickListener;
import com.dorvonia.gcwds.manager.ChatManager;
import com.dorvonia.gcwds.manager.GroupManager;
import com.dorvonia.gcwds.manager.DorvoniaMananger;
import com.dorvonia.gcwds.manager.NotifyManager;
import com.dorvonia.gcwds.manager.UserManager;
import com.dorvonia.gcwds.util.SmileUtils;
import com.dorvonia.gcwds.util.Utils;
import com.dorvonia.gcwds.view.ExpandGridView;
import com.dorvonia.gcwds.view.PasteEditText;
import com.dorvonia.gcwds.view.SecondaryTitleBarView;
import com.dorvonia.gcwds.widget.UserToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面（包括单聊、群聊、公共服务）
 */
public class ChatActivity extends BaseActivity implements OnClickListener {

	/**
	 * Used as the log tag and also as the "bundle_jump" extra value sent to MainActivity after a
	 * forward.
	 */
	private static final String TAG = "ChatActivity";

	/**
	 * Clipboard text starting with this prefix is treated as an image path; the paste branch of
	 * onActivityResult strips the prefix and passes the rest to sendPicture.
	 */
	public static final String COPY_IMAGE = "EASEMOBIMG";

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. TEXT, VOICE, PICTURE,
	 * LOCATION, VIDEO and FILE all lead to resendMessage; CAMERA and LOCAL send pictures; MAP
	 * sends a location. A RESULT_OK for a code not named there falls through to a plain adapter
	 * refresh.
	 */
	public static final int REQUEST_CODE_CONTEXT_MENU = 1;
	public static final int REQUEST_CODE_MAP = 2;
	public static final int REQUEST_CODE_TEXT = 3;
	public static final int REQUEST_CODE_VOICE = 4;
	public static final int REQUEST_CODE_PICTURE = 5;
	public static final int REQUEST_CODE_LOCATION = 6;
	public static final int REQUEST_CODE_NET_DISK = 7;
	public static final int REQUEST_CODE_FILE = 8;
	public static final int REQUEST_CODE_FORWARD = 9;
	/** 复制、粘贴 */
	public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
	/** 视频选择 */
	public static final int REQUEST_CODE_PICK_VIDEO = 12;
	/** 视频下载 */
	public static final int REQUEST_CODE_DOWNLOAD_VIDEO = 13;
	public static final int REQUEST_CODE_VIDEO = 14;
	/** 语音下载 */
	public static final int REQUEST_CODE_DOWNLOAD_VOICE = 15;
	/** 选择名片 */
	public static final int REQUEST_CODE_SELECT_USER_CARD = 16;
	public static final int REQUEST_CODE_SEND_USER_CARD = 17;
	public static final int REQUEST_CODE_CAMERA = 18;
	public static final int REQUEST_CODE_LOCAL = 19;
	public static final int REQUEST_CODE_CLICK_DESTORY_IMG = 20;
	/** 群聊详情*/
	public static final int REQUEST_CODE_GROUP_DETAIL = 21;
	public static final int REQUEST_CODE_SELECT_VIDEO = 23;
	public static final int REQUEST_CODE_SELECT_FILE = 24;
	public static final int REQUEST_CODE_CHOOSE_ANSWER = 30;
	/**
	 * Height in pixels, as AbsListView.LayoutParams takes it, for both the progress header row and
	 * the blank footer row of the message list.
	 */
	public static final int LIST_VIEW_BLANK_HEADER_HEIGHT = 48;
	
	/**
	 * Extra keys read by initIntent and written again when a forward hands the target chat to
	 * MainActivity.
	 */
	public static final String BUNDLE_CHAT_TYPE = "chat_type";
	public static final String BUNDLE_YOUR_ID = "your_id";
	public static final String BUNDLE_MESSAGE = "message";
	public static final String BUNDLE_CMD_MESSAGE  ="cmd_message";
	public static final String BUNDLE_GAME_ANSWER = "game_answer";

	/**
	 * Values for BUNDLE_CHAT_TYPE. initIntent treats any other value, including a missing one, as
	 * a single chat.
	 */
	public static final String CHATTYPE_SINGLE = "single";
	public static final String CHATTYPE_GROUP = "GroupChat";
	public static final String CHATTYPE_CHAT_ROOM = "chatRoom";

	private InputMethodManager manager;
	private PasteEditText etContent;
	private RelativeLayout layoutTextMessage;
	private LinearLayout layoutPressToSpeak;
	private ListView lvContent;
	private ImageButton buttonSetModeKeyboard;
	private ImageButton buttonSetModeVoice;
	private LinearLayout layoutMore;
	private LinearLayout layoutPictureContainer;
	private LinearLayout layoutBottomBar;
	private LinearLayout layoutRecordContainer;
	private LinearLayout layoutEmojiContainer;
	private Button buttonSend;
	private Button buttonMore;
	private VoiceRecorder voiceRecorder;
	private WakeLock wakeLock;
	private File cameraFile;
	private MessageAdapter adapter;
	private List<String> emotionList;
	private EMMessage forwardMsg;
	private User user;
	private SecondaryTitleBarView titleBar;
	private ClipboardManager clipboard;
	private String yourId;
	/**
	 * True when the single-chat peer is a public number. It hides the input bar, skips initLater,
	 * reloads the list on every resume and enables server paging.
	 */
	private boolean isPublic = false;
	private EMConversation conversation;
	private ChatType chatType;
	private EMGroup group;
	/**
	 * Set once a closing dialog has been shown, so that the next onResume finishes the screen.
	 */
	private boolean isFinishing = false;
	/**
	 * True between onStop and onStart. While it is set, the contact and group listeners finish at
	 * once instead of showing a dialog.
	 */
	private boolean isStoping = false;
	/**
	 * Recording level frames indexed by msg.what in HandlerExtension. They stay null until
	 * initLater runs.
	 */
	private Drawable[] microphoneDrawables;
	/**
	 * Given to the VoiceRecorder in initLater. It is built during field initialisation, so it is
	 * bound to the looper of the thread that constructs the activity.
	 */
	private Handler microphoneHandler = new HandlerExtension();
	private ViewPager vpEmoji;
	private ImageView ivEmojinormal;
	private ImageView ivEmojiChecked;
	private TextView tvRecordHint;
	private ImageView ivMicrophone;
	/**
	 * 60 emoji split into pages of 20 gives ceil(60 / 20) = 3 emoji pages. pagesize is also the
	 * number of messages each database page loads.
	 */
	private int emotionMaxId = 60;
	private int pagesize = 20;
	/**
	 * Gate flags for loadMore. remoteMoreData starts equal to isPublic, so only public accounts
	 * ever page from the server.
	 */
	private boolean localMoreData = true;
	private boolean remoteMoreData = true;
	private View layoutHeader;
	/**
	 * Bound to the main looper so the header progress row can be shown or hidden from loadMore,
	 * which may run on the background thread started by initData.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg){
			if(SHOW_PROGRESS2 == msg.what){
				layoutHeader.setVisibility(View.VISIBLE);
			}else if(HIDE_PROGRESS2 == msg.what){
				layoutHeader.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * msg.what codes for the handler above. loadMore hides the row 200 ms after each attempt.
	 */
	protected static final int SHOW_PROGRESS2 = 1;
	protected static final int HIDE_PROGRESS2 = 2;
	
	/**
	 * Conversation index that resendMessage resets to CREATE status. It is static, so every
	 * instance of this screen shares it.
	 */
	static int resendPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initIntent must run before init, because init reads the yourId, chatType and isPublic
		// values that initIntent sets.
		initIntent();
		init();
	}

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.activity_chat);
	}

	@Override
	public void findViewById() {
		titleBar = (SecondaryTitleBarView) findViewById(R.id.title_bar);
		ivMicrophone = (ImageView) findViewById(R.id.iv_microphone);
		ivEmojinormal = (ImageView) findViewById(R.id.iv_emoji_normal);
		ivEmojiChecked = (ImageView) findViewById(R.id.iv_emoji_checked);
		tvRecordHint = (TextView) findViewById(R.id.tv_record_hint);
		lvContent = (ListView) findViewById(R.id.lv_content);
		vpEmoji = (ViewPager) findViewById(R.id.vp_emoji);
		etContent = (PasteEditText) findViewById(R.id.et_send_message);
		buttonSetModeVoice = (ImageButton) findViewById(R.id.button_set_mode_voice);
		buttonSetModeKeyboard = (ImageButton) findViewById(R.id.button_set_mode_text);
		buttonSend = (Button) findViewById(R.id.button_send);
		buttonMore = (Button) findViewById(R.id.button_more);

		layoutTextMessage = (RelativeLayout) findViewById(R.id.layout_text_message);
		layoutRecordContainer = (LinearLayout) findViewById(R.id.layout_record_container);
		layoutPressToSpeak = (LinearLayout) findViewById(R.id.layout_press_to_speak);
		layoutEmojiContainer = (LinearLayout) findViewById(R.id.layout_emoji_container);
		layoutPictureContainer = (LinearLayout) findViewById(R.id.layout_picture_container);
		layoutMore = (LinearLayout) findViewById(R.id.layout_more);
		layoutBottomBar = (LinearLayout) findViewById(R.id.layout_bottom_bar);
		
		// The header is only inflated here. init gives it its height and adds it to the list,
		// where it serves as the loading indicator.
		layoutHeader = this.getLayoutInflater().inflate(R.layout.chat_list_header, null);
	}

	@Override
	public void setListener() {
		titleBar.setLeftListener(new TitleBarOnBack());

		titleBar.setRightImageListener(new TitleBarOnClickDetail());

		lvContent.setOnScrollListener(new ListScrollListener());
		lvContent.setOnTouchListener(new ListViewOnTouchListener());

		ivEmojinormal.setOnClickListener(this);
		ivEmojiChecked.setOnClickListener(this);
		layoutPressToSpeak.setOnTouchListener(new PressToSpeakListener());
		etContent.setOnClickListener(new ChatEditTextOnClickListener());
		etContent.addTextChangedListener(new ChatEditTextWatcher());
		// These keys (1, 5, 51) are the ones realFinish passes to remove the listeners, so the two
		// places must change together.
		DorvoniaMananger.getInstance().addMessageListener(new ChatMessageListener() , 1);
		DorvoniaMananger.getInstance().addGroupChatListener(new ChatGroupListener() ,5);
		DorvoniaMananger.getInstance().addContactsListener(new ChatContactListener(), 51);

	}

	/**
	 * Reads the peer id and chat type from the extras, then looks up the group or user that
	 * setTitleBar and goToDetail later use.
	 */
	private void initIntent() {
		Bundle bundle = getIntent().getExtras();
		// Without extras there is no peer to chat with, so the screen closes with an error toast.
		if (bundle == null) {
			realFinish();
			UserToast.show(this, "打开聊天错误，请重试");
			return;
		}

		yourId = bundle.getString(BUNDLE_YOUR_ID);
		Console.d(TAG , "id is " + yourId);

		String chatType = bundle.getString(BUNDLE_CHAT_TYPE);
		if (CHATTYPE_GROUP.equals(chatType)) {
			this.chatType = ChatType.GroupChat;
		} else if (CHATTYPE_CHAT_ROOM.equals(chatType)) {
			this.chatType = ChatType.ChatRoom;
		} else {
			this.chatType = ChatType.Chat;
		}
		Console.d(TAG , "chat type is " + this.chatType);

		// A group missing from the local group cache triggers a loadGroup with no callback, and
		// this screen closes.
		if (ChatType.GroupChat == this.chatType) {
			group = EMGroupManager.getInstance().getGroup(yourId);
			Console.d(TAG , "group is " + group);
			if (group == null) {
				GroupManager.getInstance().loadGroup(yourId, null);
				realFinish();
			}
		}
		else if (ChatType.ChatRoom != this.chatType){
			// A single chat needs a known user with a nickname; otherwise the screen closes. A
			// public number turns on server paging via remoteMoreData.
			user = UserManager.getInstance().getUser(yourId);
			Console.d(TAG , "user is " + user);
			if (user != null && !TextUtils.isEmpty(user.getNickname())) {
				isPublic = user.isPublicNumber();
				remoteMoreData = isPublic;
			} else {
				realFinish();
			}
		}
	}

	private void init() {
		
		if(isPublic){
			layoutBottomBar.setVisibility(View.GONE);
		}else{
			layoutBottomBar.setVisibility(View.VISIBLE);
		}

		// 获取当前conversation对象
		conversation = EMChatManager.getInstance().getConversation(yourId);
		// 加载此会话的消息
		conversation.loadMessage(yourId);
		
		// The same 48 px params serve the header and the blank footer. The header and footer are
		// added before setAdapter, which older ListView versions require.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LIST_VIEW_BLANK_HEADER_HEIGHT);
		layoutHeader.setLayoutParams(layoutParams);
		lvContent.addHeaderView(layoutHeader);
    	
    	View footer = new View(this);
    	footer.setLayoutParams(layoutParams);
    	lvContent.addFooterView(footer);
		// The adapter receives the list and the screen size. initData(true) fills it and keeps the
		// view at the bottom.
		adapter = new MessageAdapter(this, yourId, chatType, Utils.getScreenWidth(this), Utils.getScreenHeight(this), lvContent);
		lvContent.setAdapter(adapter);
		initData(true);

		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard stays hidden when the screen opens, until the user taps the input
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// This lock is acquired only while the press-to-speak button is held, and is released on
		// every exit path of PressToSpeakListener.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		// 把此会话的未读数置为0
		conversation.resetUnreadMsgCount();
		
		// A zero delay still defers initLater to a later pass of the main looper, so it runs after
		// init has returned and the list is set up. Public accounts have no input bar and skip it.
		if(!isPublic){
			handler.postDelayed(new Runnable(){
				public void run(){
					initLater();
				}
				
			}, 0);
		}
	}
	
	private void initLater(){
		microphoneDrawables = new Drawable[]{
			getResources().getDrawable(R.drawable.ic_record_animate_01),
			getResources().getDrawable(R.drawable.ic_record_animate_02),
			getResources().getDrawable(R.drawable.ic_record_animate_03),
			getResources().getDrawable(R.drawable.ic_record_animate_04),
			getResources().getDrawable(R.drawable.ic_record_animate_05),
			getResources().getDrawable(R.drawable.ic_record_animate_06),
			getResources().getDrawable(R.drawable.ic_record_animate_07),
			getResources().getDrawable(R.drawable.ic_record_animate_08),
			getResources().getDrawable(R.drawable.ic_record_animate_09),
			getResources().getDrawable(R.drawable.ic_record_animate_10)
		};
		
		// One emoji name per id, up to emotionMaxId. getEmotionPage slices this list by page.
		emotionList = Utils.getEmotionRes(emotionMaxId);
		List<View> emotionPages = new ArrayList<View>();
		// Page count is ceil(max / pagesize); for 60 emoji and 20 per page, i runs over 0, 1 and
		// 2.
		for(int i = 0; i < Math.ceil(emotionMaxId * 1.0 / pagesize); i++){
			emotionPages.add(this.getEmotionPage(i, emotionMaxId));
		}
		@SuppressWarnings("deprecation")
		EmotionPagerAdapter emotionPagerAdapter = new EmotionPagerAdapter(emotionPages);
		vpEmoji.setAdapter(emotionPagerAdapter);
		// The recorder reports through microphoneHandler, whose msg.what picks the frame shown.
		// The screen then starts in voice mode.
		voiceRecorder = new VoiceRecorder(microphoneHandler);
		this.setModeVoice(null);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Clears pending notifications each time the chat comes to the front.
		NotifyManager.getInstance().reset();
		
		// Covers the case where a contact or group listener showed its closing dialog while the
		// screen was still visible, and the user left before pressing it.
		if(isFinishing){
			realFinish();
		}
		// Public accounts reload the list on every resume, which can also start server paging when
		// fewer than three messages are present.
		if(isPublic){
			initData(true);
		}
		this.setTitleBar();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		isStoping = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isStoping = true;
	}
	
	/**
	 * Group chats show the group name and the group icon. Single chats show the user's display
	 * name, with the detail icon hidden for public numbers. Chat rooms leave the title bar
	 * unchanged.
	 */
	private void setTitleBar(){
		if (ChatType.GroupChat == chatType) {
			titleBar.setLeftText(group.getGroupName());
			titleBar.setRightImage(R.drawable.ic_title_bar_group);
		} else if (ChatType.ChatRoom != chatType){
			titleBar.setLeftText(user.getDisplayName());
			if(isPublic){
				titleBar.hideRightImage();
			}else{
				titleBar.setRightImage(R.drawable.ic_title_bar_person);
			}
		}
	}

	/**
	 * Opens group members for a group, or the personal page for a non-public single chat. For a
	 * public number it does nothing.
	 */
	public void goToDetail() {
		if (ChatType.GroupChat == chatType) {
			Intent intent = new Intent(baseContext, GroupMemberActivity.class);
			intent.putExtra("group_id", yourId);
			startActivity(intent);
		}else if(!isPublic){
			Intent intent = new Intent(baseContext, PersonalMemberActivity.class);
			intent.putExtra("user_id", yourId);
			startActivity(intent);
		}
	}

	/**
	 * Shows the conversation's messages in the adapter. If fewer than three are in memory, one
	 * page of up to pagesize older messages is read from the database, starting before the oldest
	 * message's id; a null id is passed when there are no messages.
	 */
	private void initData(boolean forceBottom) {
		List<EMMessage> messages = conversation.getAllMessages();
		if(messages == null || messages.size() < 3){
			String msgId = null;
			if(messages != null && messages.size() > 0){
				msgId = messages.get(0).getMsgId();
			}
			List<EMMessage> tempMessages = null;
			if(ChatType.Chat == chatType){
				tempMessages = conversation.loadMoreMsgFromDB(msgId, pagesize);
			}else{
				tempMessages = conversation.loadMoreGroupMsgFromDB(msgId, pagesize);
			}
			// Only when getAllMessages returned null does the page just read become the list
			// shown.
			if(messages == null){
				messages = tempMessages;
			}
		}
		int size = 0;
		if(messages != null){
			size = messages.size();
		}
		adapter.refresh(messages, Direction.INIT, forceBottom);
		// Example: a public account with 2 messages starts a thread that sleeps one second and
		// then calls loadMore(true) to fetch server history. loadMore is synchronized because this
		// thread and the scroll listener can both call it.
		if(size < 3 && isPublic){
			new Thread(){
				public void run(){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ignored) {
					}
					ChatActivity.this.loadMore(true);
				}
			}.start();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Text of the form "@//" plus a known command runs the command; anything else, including
		// an unknown "@//" command, is sent as plain text.
		if (id == R.id.button_send) {
			String text = etContent.getText().toString();
			String cmd = getCommand(text);
			if(cmd == null){
				sendText(text);
			}else{
				exec(cmd);
			}
		} else if (id == R.id.iv_take_picture) {
			selectPicFromCamera();

		} else if (id == R.id.iv_select_picture) {
			selectPicFromLocal();

		} else if (id == R.id.iv_emoji_normal) {
			showEmotion();

		} else if (id == R.id.iv_emoji_checked) {
			hideExtraArea();

		}
	}
	
	/**
	 * Commands that getCommand recognises after the "@//" prefix.
	 */
	String[] cmds = {"version"};
	
	/**
	 * @param input
	 *            输入的文字，其中@//为特殊标记
	 * @return String 返回命令，如果不是命令返回null
	 */
	private String getCommand(String input) {
		// Input shorter than 4 characters cannot hold the prefix and at least one command
		// character. Example: "@//version" returns "version", while "@//foo" returns null and is
		// sent as a text message.
		if(input.length() < 4){
			return null;
		}
		if("@//".equals(input.substring(0,3))){
			String result = input.substring(3);
			for(int i = 0; i < cmds.length; i++){
				if(cmds[i].equals(result)){
					return result;
				}
			}
			return null;
		}else{
			return null;
		}

	}
	
	private void exec(String cmd){
		if("version".equals(cmd)){
			// Shows the app version name, whether the build is a debug build, and the channel.
			new AlertPromptDialogBuilder(this).setMessage("版本号：" + SystemHelper.getVersionName() + "\n调试版本：" + (Constant.DEBUG ? "是" : "否")  + "\n渠道号：" + SystemHelper.getChannel()).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The context menu returns the row position in the "position" extra; each result code acts
		// on the adapter item at that position.
		if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
			switch (resultCode) {
			case Activity.RESULT_CANCELED: 
				break;
			case ContextMenuActivity.RESULT_CODE_COPY: // 复制
				EMMessage copyMsg = (adapter.getItem(data.getIntExtra("position", -1)));
				// Copy assumes the selected message has a text body.
				clipboard.setText(((TextMessageBody) copyMsg.getBody()).getMessage().toString());
				break;
			case ContextMenuActivity.RESULT_CODE_FORWARD: // 转发
				// The message is kept in forwardMsg until the contact picker returns under
				// REQUEST_CODE_FORWARD.
				forwardMsg = adapter.getItem(data.getIntExtra("position", 0));
				Intent intent = new Intent(this, SelectRecentContactsActivity.class);
				intent.putExtra("filter", SelectRecentContactsActivity.FILTER_FRIEND | SelectRecentContactsActivity.FILTER_GROUP | SelectRecentContactsActivity.FILTER_STRANGER);
				intent.putExtra("title", "转发");
				intent.putExtra("confirm_message", "确认转发给：");
				startActivityForResult(intent, REQUEST_CODE_FORWARD);

				break;
			case ContextMenuActivity.RESULT_CODE_DELETE: // 删除
				// The message is removed from the conversation, the list is reloaded without
				// jumping to the bottom, and the row above the deleted position is selected.
				EMMessage deleteMsg = (adapter.getItem(data.getIntExtra("position", -1)));
				conversation.removeMessage(deleteMsg.getMsgId());
				initData(false);
				lvContent.setSelection((data.getIntExtra("position", adapter.getCount())) - 1);
				break;
			default:
				break;
			}
		}
		// Runs for any result code, so the adapter redraws after returning from the answer screen.
		if(REQUEST_CODE_CHOOSE_ANSWER == requestCode){
			adapter.notifyDataSetChanged();
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_FORWARD && data != null) {
				// Only the first picked id is used. A group id marks the jump as a group chat, and
				// this screen's group or user is filled only if it was still null.
				ArrayList<String> values = data.getStringArrayListExtra("values");
				if(values.size() > 0){
					String _yourId = values.get(0);
					Console.d(TAG , "id is " + _yourId);
					Intent _intent = new Intent(this, MainActivity.class);
					_intent.putExtra("bundle_jump", TAG);
					// This screen's chatType stays as it is. group or
					// user is only filled in if it was still null. MainActivity then opens the
					// target chat using the jump extra.
					if(Utils.isGroupId(_yourId)){
						_intent.putExtra(BUNDLE_CHAT_TYPE, CHATTYPE_GROUP);
						if (group == null) {
							group = EMGroupManager.getInstance().getGroup(_yourId);
						}
					}else{
						if(user == null){
							user = UserManager.getInstance().getUser(_yourId);
						}
						_intent.putExtra(BUNDLE_CHAT_TYPE, CHATTYPE_SINGLE);
					}
					// The forward is attempted before MainActivity opens the target chat; the
					// toast then reports whether it threw.
					boolean forwarded = forwardMessage(_yourId);
					_intent.putExtra(BUNDLE_YOUR_ID, _yourId);
					this.startActivity(_intent);
				
					if(!forwarded){
						UserToast.show(R.string.send_failure_please);
					}else{
						UserToast.show(this, "发送成功");
					}
				}
			}
			
			// cameraFile was chosen in selectPicFromCamera. The camera app writes the image there,
			// so the picture is sent only if the file now exists.
			if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
				
				if (cameraFile != null && cameraFile.exists()){
					EMMessage message = sendPicture(cameraFile.getAbsolutePath());
					if(message != null){
						adapter.refresh(message, Direction.APPEND);
					}
				}
			} else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地选择的图片
				if (data != null) {
					// Each of the up to 9 paths chosen in ImagesActivity becomes one picture
					// message. The list is then refreshed once and scrolled to the bottom.
					ArrayList<String> imagePaths = data.getStringArrayListExtra("select_values");
					ArrayList<EMMessage> messages = new ArrayList<EMMessage>();
					if (imagePaths.size() > 0) {
						for (int i = 0; i < imagePaths.size(); i++) {
							EMMessage message = sendPicture(imagePaths.get(i));
							messages.add(message);
						}
						adapter.refresh(messages, Direction.APPEND, true);
					}
				}
			}else if (requestCode == REQUEST_CODE_TEXT 
					|| requestCode == REQUEST_CODE_VOICE
					|| requestCode == REQUEST_CODE_PICTURE
					|| requestCode == REQUEST_CODE_LOCATION 
					|| requestCode == REQUEST_CODE_VIDEO 
					|| requestCode == REQUEST_CODE_FILE
			) {
				// All these codes share one path: the message at resendPos is set back to CREATE
				// status.
				resendMessage();
			}else if (requestCode == REQUEST_CODE_COPY_AND_PASTE) {
				// Only clipboard text carrying the COPY_IMAGE prefix is acted on; other pasted
				// text is ignored here.
				if (!TextUtils.isEmpty(clipboard.getText())) {
					String pasteText = clipboard.getText().toString();
					if (pasteText.startsWith(COPY_IMAGE)) {
						// 把图片前缀去掉，还原成正常的path
						EMMessage message = sendPicture(pasteText.replace(COPY_IMAGE, ""));
						adapter.refresh(message, Direction.APPEND);
					}

				}
			}else if(requestCode == REQUEST_CODE_MAP){
				// Missing coordinates default to 0. An address is required, otherwise a "cannot
				// get location" toast is shown and nothing is sent.
				double locLatitude = data.getDoubleExtra("latitude", 0);
				double locLongitude = data.getDoubleExtra("longitude", 0);
				String locationAddress = data.getStringExtra("address");
				if (locationAddress != null && !locationAddress.equals("")) {
					toggleExtraArea(layoutMore);
					sendLocationMsg(locLatitude, locLongitude, "", locationAddress);
				} else {
					UserToast.show(getString(R.string.unable_to_get_loaction));
				}
			}else {
				// Any other request code that returns RESULT_OK refreshes the list and passes
				// RESULT_OK back, but only if the conversation has messages.
				if (conversation.getMsgCount() > 0) {
					adapter.refresh();
					setResult(RESULT_OK);
				}
			}
		}
	}

	/**
	 * 根据转发的消息，直接发送(文字和图片消息转发)
	 * @param userId
	 * @return false when the send threw
	 */
	protected boolean forwardMessage(String userId) {
		// Builds a new outgoing message of the same type that carries the same body object as
		// forwardMsg. Its chat type comes from the target conversation: anything other than a
		// single-chat conversation is sent as a group chat.
		EMConversation conversation2 = EMChatManager.getInstance().getConversation(userId);
		EMMessage forward_msg = EMMessage.createSendMessage(forwardMsg.getType());
		forward_msg.setReceipt(userId);
		forward_msg.setChatType(EMConversationType.Chat == conversation2.getType() ? ChatType.Chat : ChatType.GroupChat);
		
		forward_msg.addBody(forwardMsg.getBody());
		// For images, the body's local path is kept if that file exists; otherwise it is replaced
		// by the image loader's disk-cache file for the remote URL. Because the body object is
		// shared, forwardMsg's body changes too. A failure here is only logged, and the send is
		// still tried.
		if(forwardMsg.getBody() instanceof ImageMessageBody){
			try{
				ImageMessageBody body = (ImageMessageBody)forwardMsg.getBody();
				String localUrl = body.getLocalUrl();
				Console.d(TAG , "local url is " + localUrl);
				File file = new File(localUrl);
				if(file.exists()){
					Console.d(TAG , "local file exists ? " + file.exists());
				}else{
					file = ImageLoader.getInstance().getDiskCache().get(body.getRemoteUrl());
				}
				body.setLocalUrl(file.getAbsolutePath());
			}catch(Exception e){
				Console.printStackTrace(e);
			}
		}
		
		// Returns false only if adding to the target conversation or sending throws.
		try{
			conversation2.addMessage(forward_msg);
			EMChatManager.getInstance().sendMessage(forward_msg);
		}catch(Exception e){
			Console.printStackTrace(e);
			return false;
		}
		return true;
	}

	/**
	 * 获取表情的gridview的子view
	 */
	private View getEmotionPage(int i, int max) {
		// Page i gets emoji from index 20*i up to min(max, 20*i + 20), plus a trailing delete key.
		// Example: page 2 of 60 holds items 40 to 59 and then the delete key, 21 cells in total.
		View view = View.inflate(this, R.layout.emotion_gridview, null);
		ExpandGridView emotionContainer = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		list.addAll(emotionList.subList(pagesize * i, Math.min(max, pagesize * i + pagesize)));
		list.add("ic_delete_emotion");
		EmotionAdapter expressionAdapter = new EmotionAdapter(this, 1, list);
		emotionContainer.setAdapter(expressionAdapter);
		// The click listener receives the same list, so each grid position maps to its emoji name
		// or to the delete key.
		emotionContainer.setOnItemClickListener(new EmotionOnItemClickListener(list));
		return view;
	}

	@Override
	public void onBackPressed() {
		// Back goes through realFinish, so the listeners are removed before the screen finishes.
		realFinish();
	}
	
	/**
	 * Removes the three listeners by the keys used in setListener, hides the keyboard, and
	 * finishes.
	 */
	private void realFinish(){
		Console.d(TAG, "realFinish");
		DorvoniaMananger.getInstance().removeContactsListener(51);
		DorvoniaMananger.getInstance().removeGroupChatListener(5);
		DorvoniaMananger.getInstance().removeMessageListener(1);
		hideKeyboard();
		finish();
	}

	/**
	 * 发送位置信息
	 */
	private void sendLocationMsg(double latitude, double longitude, String imagePath, String locationAddress) {
		// The chat type mirrors this screen's type: group, chat room, or single chat for anything
		// else.
		EMMessage message = EMMessage.createSendMessage(Type.LOCATION);
		if (ChatType.GroupChat == chatType) {
			message.setChatType(ChatType.GroupChat);
		}else if(ChatType.ChatRoom == chatType){
			message.setChatType(ChatType.ChatRoom);
		} else {
			message.setChatType(ChatType.Chat);
		}

		LocationMessageBody locBody = new LocationMessageBody(locationAddress, latitude, longitude);
		message.addBody(locBody);
		message.setReceipt(yourId);
		conversation.addMessage(message);
		adapter.refresh(message, Direction.APPEND);
		// RESULT_OK tells the screen that opened this chat that a message was added.
		setResult(RESULT_OK);

	}

	/**
	 * Builds an image message for the file, sent as the original image, and adds it to the
	 * conversation. Returns null if anything throws. The caller appends the result to the adapter.
	 */
	private EMMessage sendPicture(final String filePath) {
		try {
			EMMessage message = EMMessage.createSendMessage(Type.IMAGE);
			String to = yourId;
			if (ChatType.GroupChat == chatType) {
				message.setChatType(ChatType.GroupChat);
			}else if(ChatType.ChatRoom == chatType){
				message.setChatType(ChatType.ChatRoom);
			} else {
				message.setChatType(ChatType.Chat);
			}
			message.setReceipt(to);
			ImageMessageBody body = new ImageMessageBody(new File(filePath));
			// 设置成发送原图
			body.setSendOriginalImage(true);
			message.addBody(body);
			conversation.addMessage(message);
			return message;
		}catch(Exception e){
			Console.printStackTrace(e);
		}
		return null;
	}

	private void resendMessage() {
		// resendPos indexes the conversation. Setting the status back to CREATE and refreshing
		// lets the adapter treat the message as not yet sent, and the list scrolls to that row.
		EMMessage msg = conversation.getMessage(resendPos);
		msg.status = Status.CREATE;
		adapter.refresh();
		lvContent.setSelection(resendPos);
	}

	private void sendVoice(String filePath, String fileName, String length, boolean isResend) {
		// A missing recording file is skipped silently, with no toast.
		if (!(new File(filePath).exists())) {
			return;
		}
		try {

			EMMessage message = EMMessage.createSendMessage(Type.VOICE);
			if (ChatType.GroupChat == chatType) {
				message.setChatType(ChatType.GroupChat);
			}else if(ChatType.ChatRoom == chatType){
				message.setChatType(ChatType.ChatRoom);
			} else {
				message.setChatType(ChatType.Chat);
			}
			message.setReceipt(yourId);
			// length carries the recording duration that PressToSpeakListener got from
			// stopRecoding, as a decimal string.
			int len = Integer.parseInt(length);
			VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
			message.addBody(body);

			conversation.addMessage(message);
			
			setResult(RESULT_OK);
			adapter.refresh(message, Direction.APPEND);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送文本消息
	 * 
	 * @param content
	 *            message
	 */
	private void sendText(String content) {

		// Empty text is ignored. Otherwise the message is added, appended, the list scrolls to its
		// last row, and the input is cleared.
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(Type.TXT);
			
			if (ChatType.GroupChat == chatType) {
				message.setChatType(ChatType.GroupChat);
			}else if(ChatType.ChatRoom == chatType){
				message.setChatType(ChatType.ChatRoom);
			} else {
				message.setChatType(ChatType.Chat);
			}
			TextMessageBody txtBody = new TextMessageBody(content);
			message.addBody(txtBody);
			message.setReceipt(yourId);

			conversation.addMessage(message);
			adapter.refresh(message, Direction.APPEND);
			lvContent.setSelection(lvContent.getCount() - 1);
			etContent.setText("");

			setResult(RESULT_OK);

		}
	}

	/**
	 * 从图库获取图片
	 */
	public void selectPicFromLocal() {
		// The gallery picker may return up to 9 images under "select_values".
		Intent intent = new Intent(this, ImagesActivity.class);
		intent.putExtra("max_value", 9);
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	/**
	 * 照相获取图片
	 */
	public void selectPicFromCamera() {
		// Without external storage there is nowhere to put the photo, so a toast is shown instead.
		if (!StorageCardHelper.existsSDCard()) {
			UserToast.show(getString(R.string.sd_card_does_not_exist));
			return;
		}
		// The file name is the current user id plus the current time in milliseconds with ".jpg",
		// inside the image path. Parent folders are created so the camera can write there.
		cameraFile = new File(PathUtil.getInstance().getImagePath(), String.valueOf(CurrentUser.getId()) + System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
	}
	
	/**
	 * Opens the emoji panel inside layoutMore, after hiding the keyboard and the picture buttons
	 * so only one panel shows.
	 */
	private void showEmotion(){
		hideKeyboard();
		hideMoreButtons();
		layoutMore.setVisibility(View.VISIBLE);
		ivEmojiChecked.setVisibility(View.VISIBLE);
		ivEmojinormal.setVisibility(View.GONE);
		layoutEmojiContainer.setVisibility(View.VISIBLE);
	}
	
	private void hideEmotion(){
		ivEmojiChecked.setVisibility(View.GONE);
		ivEmojinormal.setVisibility(View.VISIBLE);
		layoutEmojiContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Opens the picture buttons inside layoutMore and closes the emoji panel.
	 */
	private void showMoreButtons(){
		hideKeyboard();
		hideEmotion();
		layoutMore.setVisibility(View.VISIBLE);
		layoutPictureContainer.setVisibility(View.VISIBLE);
	}
	
	private void hideMoreButtons(){
		layoutPictureContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the whole extra area, with both the emoji and picture panels and the emoji toggle
	 * icons reset.
	 */
	private void hideExtraArea(){
		layoutMore.setVisibility(View.GONE);
		hideEmotion();
		hideMoreButtons();
	}
	
	/**
	 * Takes a View so it can serve as a click handler. It opens the picture buttons when the extra
	 * area is hidden and closes everything otherwise. The map result also calls it before sending
	 * a location.
	 */
	public void toggleExtraArea(View view){
		if(View.GONE == layoutMore.getVisibility()){
			showMoreButtons();
		}else{
			hideExtraArea();
		}
	}

	private void hideKeyboard() {
		// The keyboard is hidden only when some view has focus, since its window token is needed.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 点击文字输入框
	 */
	public void setModeText(View v) {
		
		hideKeyboard();
		hideExtraArea();

		layoutTextMessage.setVisibility(View.VISIBLE);
		layoutPressToSpeak.setVisibility(View.GONE);
		buttonSetModeKeyboard.setVisibility(View.GONE);
		buttonSetModeVoice.setVisibility(View.VISIBLE);

		// 按住说话ui隐藏，表情和按钮ui显示出来

		etContent.requestFocus();
		if (TextUtils.isEmpty(etContent.getText())) {
			buttonMore.setVisibility(View.VISIBLE);
			buttonSend.setVisibility(View.GONE);
		} else {
			buttonMore.setVisibility(View.GONE);
			buttonSend.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击语音模式
	 */
	public void setModeVoice(View v) {
		hideKeyboard();
		hideExtraArea();
		
		// show press to speak layout
		layoutTextMessage.setVisibility(View.GONE);
		layoutPressToSpeak.setVisibility(View.VISIBLE);
		buttonSetModeKeyboard.setVisibility(View.VISIBLE);

		buttonSetModeVoice.setVisibility(View.GONE);
		buttonSend.setVisibility(View.GONE);
		buttonMore.setVisibility(View.VISIBLE);
	}

	/**
	 * 将表情框，按钮界面隐藏
	 */
	public void editClick(View v) {
		hideExtraArea();
	}

	/**
	 * 加载更多数据
	 */
	private synchronized void loadMore(final boolean forceBottom) {
		
		if(localMoreData || remoteMoreData){

			final List<EMMessage> newMsgs = new ArrayList<EMMessage>();
			handler.sendEmptyMessage(SHOW_PROGRESS2);
			try {
				// 获取更多messages
				String msgId = null;
				// The adapter's first item is the oldest message shown, and its id marks where the
				// next older page starts.
				if (adapter.getItem(0) != null) {
					msgId = adapter.getItem(0).getMsgId();
				}
				// Local data remains while the adapter shows fewer messages than the conversation
				// holds. Example: 20 shown out of 45 stored means another page of up to 20 is read
				// from the database.
				localMoreData = adapter.getCount() >= conversation.getAllMsgCount() ? false : true;
				if (ChatType.Chat == chatType && localMoreData) {
					//本地加载
					newMsgs.addAll(conversation.loadMoreMsgFromDB(msgId, pagesize));
				}else if(ChatType.Chat == chatType && isPublic && remoteMoreData){
					//远程加载
					final List<EMMessage> remoteMsgs = new ArrayList<EMMessage>();
					// Server history is requested from before the create_time attribute of the
					// oldest message shown that has one (the placeholder from addPublicUser has none).
					String time = null;
					// Searches from the oldest shown message forward for the first create_time
					// attribute; time stays null if no message has one.
					for (int i = 0; time == null && i < adapter.getCount(); i++)
						time = adapter.getItem(i).getStringAttribute("create_time", null);
					// One page at a time: paging waits until this one is back.
					remoteMoreData = false;
					ChatManager.loadMore(remoteMsgs, yourId, time, new CompleteListener() {
						
						@Override
						public void onSuccess() {
							// 刷新ui
							handler.sendEmptyMessageDelayed(HIDE_PROGRESS2, 200);
							if(remoteMsgs.size() != 0){
								// Older server messages are prepended. remoteMoreData is set true
								// again through a handler post, so paging resumes only after the
								// refresh.
								adapter.refresh(remoteMsgs, Direction.PREPEND, forceBottom);
								// Paging goes on once this page is in the list.
								handler.post(new Runnable() {
									public void run() {
										remoteMoreData = true;
									}
								});
							}else{
								// An empty page or a failure ends server paging for this screen.
								remoteMoreData = false;
							}
						}
						
						@Override
						public void onFail(String errorMsg) {
							// 刷新ui
							handler.sendEmptyMessageDelayed(HIDE_PROGRESS2, 200);
							remoteMoreData = false;
						}
					});
				} else if(ChatType.GroupChat == chatType){
					newMsgs.addAll(conversation.loadMoreGroupMsgFromDB(msgId, pagesize));
				}
				
				// A page shorter than pagesize means the database has no older messages. Example:
				// 7 loaded out of 20 requested clears localMoreData.
				if (newMsgs.size() != 0) {
					// 刷新ui
					adapter.refresh(newMsgs, Direction.PREPEND, forceBottom);
					if (newMsgs.size() != pagesize){
						localMoreData = false;
					}
				}else if(newMsgs.size() == 0 && !isPublic){
					localMoreData = false;
				}
				
				handler.sendEmptyMessageDelayed(HIDE_PROGRESS2, 200);
			} catch (Exception e1) {
				handler.sendEmptyMessageDelayed(HIDE_PROGRESS2, 200);
			}
		}
		
	}

	/**
	 * Tapping the input field closes the emoji and picture panels so the keyboard has room.
	 */
	class ChatEditTextOnClickListener implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			hideEmotion();
			hideExtraArea();
			
			layoutMore.setVisibility(View.GONE);
			layoutPictureContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * Swaps the more button for the send button while the field holds text, and back again when it
	 * is empty.
	 */
	class ChatEditTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!TextUtils.isEmpty(s)) {
				buttonMore.setVisibility(View.GONE);
				buttonSend.setVisibility(View.VISIBLE);
			} else {
				buttonMore.setVisibility(View.VISIBLE);
				buttonSend.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * Hides the keyboard and panels on any touch of the list. Returning false leaves the touch to
	 * the list, so scrolling still works.
	 */
	private class ListViewOnTouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideKeyboard();
			layoutMore.setVisibility(View.GONE);
			hideEmotion();
			layoutPictureContainer.setVisibility(View.GONE);
			return false;
		}
		
	}
	
	private class ListScrollListener implements OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Position 0 is the header row, so reaching it with the list at rest means the user
			// scrolled to the very top.
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0){
				ChatActivity.this.loadMore(false);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

	}

	/**
	 * Handles emoji grid clicks for one page, using that page's name list, whose last entry is the
	 * delete key.
	 */
	class EmotionOnItemClickListener implements OnItemClickListener{

		private List<String> data;
		public EmotionOnItemClickListener(List<String> list){
			data = list;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String filename = this.data.get(position);

			// 文字输入框可见时，才可输入表情
			// 按住说话可见，不让输入表情
			try{
				// Emoji are handled only while the keyboard-mode button is hidden, that is in text
				// mode.
				if (buttonSetModeKeyboard.getVisibility() != View.VISIBLE) {

					if (filename != "ic_delete_emotion") { // 不是删除键，显示表情

						// The name is looked up as a public static field of SmileUtils. That
						// field's String value is turned into styled text and inserted at the
						// cursor, or replaces the selected text.
						Class<?> clz = Class.forName("com.dorvonia.gcwds.util.SmileUtils");
						Field field = clz.getField(filename);

						int start = etContent.getSelectionStart();
						int end = etContent.getSelectionEnd();
						if (start == end) {
							etContent.getEditableText().insert(start, SmileUtils.getSmiledText(ChatActivity.this, (String) field.get(null)));
						} else {

							etContent.getEditableText().replace(start, end, SmileUtils.getSmiledText(ChatActivity.this, (String) field.get(null)));
						}
					} else { // 删除文字或者表情
						// Delete removes a whole emoji key when the text from the last "[" before
						// the cursor up to the cursor is a known key. Otherwise it removes the
						// single character before the cursor, and nothing happens at position 0.
						// Any exception is only logged.
						if (!TextUtils.isEmpty(etContent.getText())) {

							int selectionStart = etContent.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = etContent.getText().toString();
								String tempStr = body.substring(0, selectionStart);
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i, selectionStart);
									// 是一个表情
									if (SmileUtils.containsKey(cs.toString())) {
										etContent.getEditableText().delete(i, selectionStart);
									} else {
										etContent.getEditableText().delete(selectionStart - 1, selectionStart);
									}
								} else {
									etContent.getEditableText().delete(selectionStart - 1, selectionStart);
								}
							}
						}
					}
				}
			}catch(Exception e){
				Console.printStackTrace(e);
			}
		
		}
		
	}

	private class HandlerExtension extends Handler{
	
		@Override
		public void handleMessage(Message msg) {
			// Only values 0 to 9 pick one of the ten frames; larger values leave the current image
			// unchanged.
			if(msg.what < microphoneDrawables.length){
				ivMicrophone.setImageDrawable(microphoneDrawables[msg.what]);
			}
		}
	}

	class TitleBarOnBack implements android.view.View.OnClickListener{

		@Override
		public void onClick(View view) {
			// Uses the same path as the system back key, so the listeners are removed.
			onBackPressed();
		}
		
	}
	
	class TitleBarOnClickDetail implements android.view.View.OnClickListener{

		@Override
		public void onClick(View view) {
			goToDetail();
		}
		
	}

	class PressToSpeakListener implements OnTouchListener{
		
		/**
		 * The cancel threshold is one seventh of the screen height plus 20 px. Example: a 1920 px
		 * screen gives 274 + 20 = 294 px. Dragging more than that above the top of the button,
		 * where getY is negative, cancels the recording.
		 */
		private int height = (Utils.getScreenHeight(ChatActivity.this) / 7) + 20;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed = false;
			switch (event.getAction()) {
			// On press, the code checks storage, keeps the screen on, stops any voice that is
			// playing, shows the recording hint and starts recording. If any step throws, each of
			// these is undone and a failure toast is shown.
			case MotionEvent.ACTION_DOWN:
				if (!StorageCardHelper.existsSDCard()) {
					UserToast.show(getString(R.string.send_voice_need_sdcard_support));
					break;
				}
				try {
					v.setPressed(true);
					wakeLock.acquire();
					if (VoicePlayClickListener.isPlaying)
						VoicePlayClickListener.currentPlayListener.stopPlayVoice();
					
					layoutRecordContainer.setVisibility(View.VISIBLE);
					tvRecordHint.setText(getString(R.string.move_up_to_cancel));
					tvRecordHint.setBackgroundColor(Color.TRANSPARENT);
					voiceRecorder.startRecording(null, yourId, getApplicationContext());
					consumed = true;
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					if (voiceRecorder != null)
						voiceRecorder.discardRecording();
					layoutRecordContainer.setVisibility(View.INVISIBLE);
					UserToast.show(R.string.recoding_fail);
					return consumed;
				}
				break;
			case MotionEvent.ACTION_MOVE: {
				// Above the threshold the microphone turns into a trash icon with a
				// release-to-cancel hint; below it the hint returns to move-up-to-cancel.
				if (event.getY() < -height) {
					ivMicrophone.setImageResource(R.drawable.ic_trash);
					tvRecordHint.setText(getString(R.string.release_to_cancel));
				} else {
					tvRecordHint.setText(getString(R.string.move_up_to_cancel));
				}
				consumed = true;
				break;
			}
			case MotionEvent.ACTION_UP:
				layoutRecordContainer.setVisibility(View.INVISIBLE);
				v.setPressed(false);
				if (wakeLock.isHeld())
					wakeLock.release();
				// Releasing above the threshold discards the recording. Otherwise the duration
				// returned by stopRecoding decides the outcome: a positive value sends the voice
				// message, -1011 shows the no-permission message, and any other value is reported
				// as too short.
				if (event.getY() < -height) {
					voiceRecorder.discardRecording();

				} else {
					// 松开手势时执行录制完成
					try {
						int length = voiceRecorder.stopRecoding();
						if (length > 0) {
							sendVoice(voiceRecorder.getVoiceFilePath(), voiceRecorder.getVoiceFileName(yourId), Integer.toString(length), false);
						} else if (length == -1011) {
							UserToast.show(getResources().getString(R.string.recording_without_permission));
						} else {
							UserToast.show(getResources().getString(R.string.the_recording_time_is_too_short));
						}
					} catch (Exception e) {
						e.printStackTrace();
						UserToast.show(getResources().getString(R.string.send_failure_please));
					}
				}
				consumed = true;
				break;
			// Any other action, such as a cancel, hides the hint, releases the lock and discards
			// the recording.
			default:
				layoutRecordContainer.setVisibility(View.INVISIBLE);
				v.setPressed(false);
				if (wakeLock.isHeld())
					wakeLock.release();
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				break;
			}
			return consumed;

		}
		
	}

	/**
	 * Receives incoming messages and acks for all chats and keeps only those that belong to this
	 * screen.
	 */
	class ChatMessageListener implements MessageListener{
		
		@Override
		public boolean onNewMessage(String msgId, String fromId, EMMessage message) {
			
			boolean showNotify = false;
			// A message of a different chat type is never for this screen.
			if (message.getChatType() != chatType) {
				return false;
			}
			
			// 如果是群聊，判断msg.getTo()与id
			if (ChatType.Chat == chatType && yourId.equals(fromId)) {
				// Single chats accept messages sent by the peer; group chats accept messages
				// addressed to this group id. Either way the message is appended and true is
				// returned only when the app is in the foreground with the screen on.
				adapter.refresh(message, Direction.APPEND);
				conversation.resetUnsetMsgCount();
				if(SystemHelper.isRunningForeground(ChatActivity.this) && SystemHelper.isScreenOn(ChatActivity.this)){
					showNotify = true;
				}
				
			} else if(ChatType.GroupChat == chatType && yourId.equals(message.getTo())){
				adapter.refresh(message, Direction.APPEND);
				conversation.resetUnsetMsgCount();
				if(SystemHelper.isRunningForeground(ChatActivity.this) && SystemHelper.isScreenOn(ChatActivity.this)){
					showNotify = true;
				}
			}
			return showNotify;
		}
	
		@Override
		public boolean onAckMessage(String msgId, String fromId) {
			// An ack from the current single-chat peer redraws the list to show the new message
			// status.
			if (EMMessage.ChatType.Chat == chatType && TextUtils.equals(fromId, yourId)) {
				adapter.refresh();
			}
			return false;
		}
	
		@Override
		public boolean onDeliveryAckMessage(String msgId, String fromId) {
			if (EMMessage.ChatType.Chat == chatType && TextUtils.equals(fromId, yourId)) {
				adapter.refresh();
			}
			return false;
		}
	
	}

	/**
	 * Only deletions matter here. The other contact events return false and do nothing.
	 */
	class ChatContactListener implements ContactListener{

		@Override
		public boolean onContactAdded(List<String> usernameList) {
			return false;
		}

		@Override
		public boolean onContactDeleted(List<String> usernames) {
			// 被删除时，关闭所有聊天
			if (ChatType.Chat == chatType) {
				// Closes the chat only if the current peer is among the deleted contacts.
				boolean isCurrentOneBreaken = false;
				for (String username : usernames) {
					if (yourId.equals(username)) {
						isCurrentOneBreaken = true;
						break;
					}
				}

				if (isCurrentOneBreaken) {
					// A stopped screen finishes at once. A visible one shows a dialog that cannot
					// be cancelled, and isFinishing makes onResume finish it if the user leaves
					// without pressing OK.
					if (isStoping) {
						realFinish();
					} else {
						AlertPromptDialogBuilder bd = new AlertPromptDialogBuilder(ChatActivity.this);

						// The message uses the peer's display name when one is known, and a
						// generic wording otherwise.
						User user = UserManager.getInstance().getUser(yourId, false);
						String name = null;
						if (user != null) {
							name = user.getDisplayName();
						}
						if (TextUtils.isEmpty(name)) {
							bd.setMessage("对方已将您从好友列表中删除，你们将不再是好友关系！");
						} else {
							bd.setMessage(name + " 已将您从好友列表中删除，你们将不再是好友关系！");
						}
						bd.setCancelable(false);
						bd.setPositiveButton("好的", new OnClickListener() {

							@Override
							public void onClick(View v) {
								realFinish();
							}

						});
						bd.show();
						isFinishing = true;
					}
				}
			}
			return false;
		}

		@Override
		public boolean onContactInvited(String username, String reason) {
			return false;
		}

		@Override
		public boolean onContactAgreed(String username) {
			return false;
		}

		@Override
		public boolean onContactRefused(String username) {
			return false;
		}
		
	}
	
	/**
	 * Only removal from this group and destruction of this group close the screen; the other group
	 * events return false.
	 */
	class ChatGroupListener implements GroupChatListener{

		@Override
		public boolean onInvitationReceived(String groupId, String groupName, String inviter, String message) {
			return false;
		}

		@Override
		public boolean onInvitationAccpted(String groupId, String inviter, String message) {
			return false;
		}

		@Override
		public boolean onInvitationDeclined(String groupId, String invitee, String message) {
			return false;
		}

		@Override
		public boolean onUserRemoved(String groupId, String groupName) {
			//被踢，关闭聊天
			if (EMMessage.ChatType.GroupChat == chatType) {
				// Same close flow as a contact deletion: finish at once when stopped, otherwise
				// show a dialog and set isFinishing.
				if (TextUtils.equals(groupId, yourId)) {
					if (isStoping) {
						realFinish();
					} else {
						AlertPromptDialogBuilder bd = new AlertPromptDialogBuilder(ChatActivity.this);
						bd.setTitle("您被踢出本群");
						// The message names the group owner when a display name is known for them,
						// and uses a generic wording otherwise.
						User user = UserManager.getInstance().getUser(group.getOwner(), false);
						String name = null;
						if (user != null) {
							name = user.getDisplayName();
						}
						if (TextUtils.isEmpty(name)) {
							bd.setMessage("『" + groupName + "』 群的创建者将您踢出本群！");
						} else {
							bd.setMessage("『" + groupName + "』 群的创建者 " + name + " 将您踢出本群！");
						}
						bd.setCancelable(false);
						bd.setPositiveButton("好的", new OnClickListener() {

							@Override
							public void onClick(View v) {
								realFinish();
							}

						});
						bd.show();
						isFinishing = true;
					}
				}
			}
			return false;
		}

		@Override
		public boolean onGroupDestroy(String groupId, String groupName) {
			//群被解散，关闭聊天
			if (EMMessage.ChatType.GroupChat == chatType) {
				// Destroying this group closes the chat in the same way as a removal, with a title
				// and message that say the group was dissolved.
				if (TextUtils.equals(groupId, yourId)) {
					if (isStoping) {
						realFinish();
					} else {
						AlertPromptDialogBuilder bd = new AlertPromptDialogBuilder(ChatActivity.this);
						bd.setTitle("群被解散了");
						User user = UserManager.getInstance().getUser(group.getOwner(), false);
						String name = null;
						if (user != null) {
							name = user.getDisplayName();
						}
						if (TextUtils.isEmpty(name)) {
							bd.setMessage("『" + groupName + "』 群已经被创建者解散！");
						} else {
							bd.setMessage("『" + groupName + "』 群已经被创建者 " + name + " 解散！");
						}
						bd.setCancelable(false);
						bd.setPositiveButton("好的", new OnClickListener() {

							@Override
							public void onClick(View v) {
								realFinish();
							}

						});
						bd.show();
						isFinishing = true;
					}
				}
			}
			return false;
		}

		@Override
		public boolean onApplicationReceived(String groupId, String groupName, String applyer, String message) {
			return false;
		}

		@Override
		public boolean onApplicationAccept(String groupId, String groupName, String accepter) {
			return false;
		}

		@Override
		public boolean onApplicationDeclined(String groupId, String groupName, String decliner, String message) {
			return false;
		}
		
	}
}
