package com.synerix.intention.n2mine.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppManager;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.BaseResponse;
import com.synerix.intention.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class MsgAllSessionActivity<T> extends BaseActivity implements View.OnClickListener {
	public final static String TAG = MsgAllSessionActivity.class.getName();
	private ImageButton ibtn_back,ibtn_recycle;
	private PullToRefreshListView listView;
	private ChatAllHistoryAdapter adapter;
	private List<T> sessionLists = new ArrayList<T>();
	public RelativeLayout errorItem;
	private RelativeLayout rl_nav;
	public TextView errorText;
	private TextView tv_top_nav,emptyText;
	private AnimationDrawable animationDrawable;
	private ImageView iv_empty;
	private View rl_msg;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition( R.anim.left_in, 0 );
		setContentView(R.layout.activity_mine_message);
		appContext = (AppContext) getApplicationContext();
		initView();
		IntentFilter ifilter = new IntentFilter("com.have.msg");
		this.registerReceiver(br, ifilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(br);
	}

	private void initView() {
		rl_msg = findViewById(R.id.rl_msg);
		errorItem = (RelativeLayout)findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		listView = (PullToRefreshListView) findViewById(R.id.lv_messages);
		listView.setEmptyView(findViewById(R.id.empty));
		iv_empty = (ImageView) findViewById(R.id.iv_empty);
		emptyText = (TextView) findViewById(R.id.emptyText);

		loadConversationsWithRecentChat();
		adapter = new ChatAllHistoryAdapter();
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadConversationsWithRecentChat();
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
		listView.setClickable(true);
		listView.setOnTouchListener(new View.OnTouchListener() {
			private float startX, startY, offsetX, offsetY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					startY = event.getY();
					break;

				case MotionEvent.ACTION_UP:
					offsetX = event.getX() - startX;
					offsetY = event.getY() - startY;
					if (offsetX > 100 && offsetY > -60.0f && offsetY < 60.0f) {
						if (offsetX - offsetY > 0.0f) {
							finish();
							return true;
						}
					}

					break;
				default:
					break;
				}

				return false;
			}
		});

		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_nav_left);
		ibtn_recycle = (ImageButton) findViewById(R.id.ibtn_nav_right);
		tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
		tv_top_nav.setText(R.string.message);
		ibtn_back.setVisibility(View.VISIBLE);
		ibtn_recycle.setVisibility(View.VISIBLE);
		ibtn_recycle.setImageResource(R.drawable.press_msg_delete);
		ibtn_back.setOnClickListener(this);
		ibtn_recycle.setOnClickListener(this);

		if(AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
			rl_msg.setBackgroundColor(getResources().getColor(R.color.night_bg));
			iv_empty.setImageResource(R.drawable.load_data_anim_night);
			emptyText.setTextColor(appContext.getResources().getColor(R.color.night_text));
			rl_nav.setBackgroundResource(R.color.bar_night);
		} else {
			rl_msg.setBackgroundColor(getResources().getColor(R.color.gray_bg));
			iv_empty.setImageResource(R.drawable.load_data_anim);
			emptyText.setTextColor(appContext.getResources().getColor(R.color.biaoqian));
			rl_nav.setBackgroundResource(R.color.bar_light);
		}
		animationDrawable = (AnimationDrawable) iv_empty.getDrawable();
		animationDrawable.start();
	}

	BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		   DeLog.d(TAG, "action="+action);
			if ("com.have.msg".equals(action)) {
				refresh();
			}
		}
	};

	private void refresh() {
		sessionLists.clear();
		sessionLists.add((T)"系统消息");
		sessionLists.add((T)appContext.getMsg());
		List<EMConversation> conversations = loadConversationsWithRecentChat();
		if (conversations != null && conversations.size() > 0) {
			sessionLists.add((T)"最近联系人");
			sessionLists.addAll((Collection<? extends T>) conversations);
		}
		if (sessionLists != null && sessionLists.size() <= 0 ) {
			if (AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
				iv_empty.setImageResource(R.drawable.no_message_bg_night);
			} else {
				iv_empty.setImageResource(R.drawable.no_message_bg);
			}
			iv_empty.setScaleX(1.0f);
			iv_empty.setScaleY(1.0f);
			emptyText.setVisibility(View.INVISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	private List<EMConversation> loadConversationsWithRecentChat() {
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		// 过滤掉messages size为0的conversation
		List<EMConversation> list = new ArrayList<EMConversation>();
		int i = 0;
		String uids = "";
		for (EMConversation conversation : conversations.values()) {
			if (conversation.getAllMessages().size() != 0) {
				list.add(conversation);
				String username = appContext.getUsernameByUid(conversation.getUserName());
				if (StringUtils.isEmpty(username)) {
					uids = uids + (i == (conversations.size()-1) ? conversation.getUserName() : (conversation.getUserName()+ ","));
				}
			}
			i++;
		}
		sortConversationByLastChatTime(list);
		if (!StringUtils.isEmpty(uids)) {
			appContext.getUsersFromServer(uids, new AppContext.GetUsersListener() {
				@Override
				public void onCallBack(int code) {
					if (code==1) {
						rl_msg.post(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					}
				}
			});
		}
		return list;
	}
	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1, final EMConversation con2) {
				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				if (con2LastMessage.getMsgTime() == con1LastMessage
						.getMsgTime()) {
					return 0;
				}else if (con2LastMessage.getMsgTime() > con1LastMessage
						.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_nav_left:
			finish();
			break;
			case R.id.ibtn_nav_right:
				NoticeDialog.showNoticeDialog(this, R.style.NoticeDialog, R.layout.dialog_notice_choise, new NoticeDialog.NoticeDialogListener() {
					@Override
					public void onClick(View view) {
						if ( view.getId() == R.id.dialog_enter ) {
							deleteAllConversations();
						}
						if (NoticeDialog.nd != null) {
							NoticeDialog.nd.dismiss();
						}
					}
				});

				((TextView)NoticeDialog.nd.findViewById(R.id.tv_content)).setText("删除所有联系人会话？");
			break;
		default:
			break;
		}
	}
	/**
	 * 删除所有会话
	 */
	public void deleteAllConversations() {
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		for (EMConversation conversation : conversations.values()){
			EMChatManager.getInstance().clearConversation(conversation.getUserName());
			conversation.clear();
		}
		refresh();
	}
	/**
	 * 删除指定会话
	 */
	public void deleteItemConversation(String uid) {
		EMChatManager.getInstance().clearConversation(uid);
		refresh();
	}
	/**
	 * adapter
	 * 
	 */
	public class ChatAllHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sessionLists.size();
		}

		@Override
		public Object getItem(int position) {
			return sessionLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return (sessionLists.get(position) instanceof String) ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			return (type == 0) ? getHeadView(position, convertView) : getItemView(position, convertView);
		}

		public View getHeadView(int position, View converView) {
			HeadGroupHolder hgHolder;
			if (converView == null) {
				converView = LayoutInflater.from(MsgAllSessionActivity.this).inflate(R.layout.hd_list_item_head, null);
				hgHolder = new HeadGroupHolder(converView);
				converView.setTag(hgHolder);
			} else {
				hgHolder = (HeadGroupHolder) converView.getTag();
			}
			String headName = (String) sessionLists.get(position);
			hgHolder.tv_headName.setText(headName);
			if(AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
				hgHolder.tv_headName.setTextColor(appContext.getResources().getColor(R.color.night_text_m));
				hgHolder.tv_line.setBackgroundResource(R.color.night_line_deep);
			} else {
				hgHolder.tv_headName.setTextColor(appContext.getResources().getColor(R.color.gray_head));
				hgHolder.tv_line.setBackgroundResource(R.color.gray_line_in_gray);
			}
			return converView;
		}

		public View getItemView(int position, View converView) {
			ItemHolder itemHolder;
			try {
				if (converView == null) {
					converView = LayoutInflater.from(MsgAllSessionActivity.this).inflate(R.layout.row_chat_history, null);
					itemHolder = new ItemHolder(converView);
					converView.setTag(itemHolder);
				} else {
					itemHolder = (ItemHolder) converView.getTag();
				}
				if (!(sessionLists.get(position) instanceof EMConversation)) {
					setSysMsg(itemHolder, sessionLists.get(position));
					converView.setClickable(true);
					converView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppManager.getAppManager().finishActivity(MessageActivity.class);
							Intent it = new Intent(MsgAllSessionActivity.this, MessageActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(it);
						}
					});
				} else {
					final EMConversation conversation = (EMConversation)sessionLists.get(position);
					setConversationMsg(itemHolder, conversation);
					igl = new ItemGestureListener();
					gd = new GestureDetector(igl);
					converView.setClickable(true);
					final ItemHolder holder = itemHolder;
					converView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							igl.setViewHolder(holder, conversation);
							return gd.onTouchEvent(event);
						}
					});

					itemHolder.ibtn_trash.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteItemConversation(conversation.getUserName());
						}
					});
				}

				itemHolder.checkNightMode();

				return converView;
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalArgumentException("服务器抽筋了，返回的时间参数有问题...");
			}
		}

		GestureDetector gd;
		ItemGestureListener igl;
		ItemHolder last_vhi;

		class ItemHolder {
			RelativeLayout list_item_layout;
			TextView name;
			TextView unread_msg_number;
			ImageView avatar;
			TextView tv_tag, tv_line_row, time, message;
			ImageView iv_time;
			ImageButton ibtn_trash;
			boolean slide_left_flag;
			public ItemHolder(View convertView) {
				list_item_layout = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
				avatar = (ImageView) convertView.findViewById(R.id.avatar);
				unread_msg_number = (TextView) convertView.findViewById(R.id.unread_msg_number);
				name = (TextView) convertView.findViewById(R.id.name);
				tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
				iv_time = (ImageView) convertView.findViewById(R.id.iv_time);
				time = (TextView) convertView.findViewById(R.id.time);
				message = (TextView) convertView.findViewById(R.id.message);
				ibtn_trash = (ImageButton) convertView.findViewById(R.id.ibtn_trash);
				tv_line_row = (TextView) convertView.findViewById(R.id.tv_line_row);
			}

			public void checkNightMode() {
				if(AppConfig.getAppConfig(appContext).isNight_mode_flag()) {
					list_item_layout.setBackgroundResource(R.color.night_item_bg);
					name.setTextColor(appContext.getResources().getColor(R.color.night_text_h));
					time.setTextColor(appContext.getResources().getColor(R.color.night_text));
					message.setTextColor(appContext.getResources().getColor(R.color.night_text));
					tv_line_row.setBackgroundResource(R.color.night_line_deep);
				} else {
					list_item_layout.setBackgroundResource(R.color.white);
					name.setTextColor(appContext.getResources().getColor(R.color.tini_black));
					time.setTextColor(appContext.getResources().getColor(R.color.biaoqian));
					message.setTextColor(appContext.getResources().getColor(R.color.biaoqian));
					tv_line_row.setBackgroundResource(R.color.gray_line_in_gray);
				}
			}
		}

		public void setSysMsg(ItemHolder itemHolder, Object msg) {
			ImageLoader.getInstance().displayImage("http://avatar.app.example/avatar/10000.jpg", itemHolder.avatar, appContext.getAvatarOption());
			itemHolder.tv_tag.setVisibility(View.VISIBLE);
			int sessionNum = EMChatManager.getInstance().getUnreadMsgsCount();
			int sysNUm = appContext.getNewmsgnum() - sessionNum;
			if (sysNUm > 0) {
				itemHolder.unread_msg_number.setVisibility(View.VISIBLE);
				itemHolder.unread_msg_number.setText(""+sysNUm);
			} else {
				itemHolder.unread_msg_number.setVisibility(View.GONE);
			}
			itemHolder.name.setText("社长大人");


			if (msg != null) {
				BaseResponse.Commondata.Msg msg1 = (BaseResponse.Commondata.Msg)msg;
				long time = Long.parseLong(msg1.getTime());
				String date = SPUtil.getInterValTime(time * 1000, "");
				itemHolder.time.setText(date);
				itemHolder.message.setText(msg1.getContent());
				itemHolder.time.setVisibility(View.VISIBLE);
				itemHolder.iv_time.setVisibility(View.VISIBLE);
			} else {
				itemHolder.time.setVisibility(View.GONE);
				itemHolder.iv_time.setVisibility(View.GONE);
				itemHolder.message.setText("暂无通知");
			}
		}

		public void setConversationMsg(ItemHolder itemHolder, EMConversation conversation) {
			String uid = conversation.getUserName();
			itemHolder.name.setText(appContext.getUsernameByUid(uid));
			itemHolder.tv_tag.setVisibility(View.GONE);
			DeLog.d(TAG, "uid="+uid+",username="+appContext.getUsernameByUid(uid));
			String avatarUrl = "http://avatar.app.example/avatar/"+uid+".jpg";
			ImageLoader.getInstance().displayImage(avatarUrl, itemHolder.avatar, appContext.getAvatarOption());
			int sessionNum = conversation.getUnreadMsgCount();
			if (sessionNum > 0) {
				itemHolder.unread_msg_number.setVisibility(View.VISIBLE);
				itemHolder.unread_msg_number.setText(""+sessionNum);
			} else {
				itemHolder.unread_msg_number.setVisibility(View.GONE);
			}

			// 获取与此用户的最后一条消息
			EMMessage lastMessage = conversation.getLastMessage();
			DeLog.d(TAG, "lastMessage.getMsgTime()="+lastMessage.getMsgTime());
			String date = SPUtil.getInterValTime(lastMessage.getMsgTime(), "");
			itemHolder.time.setText(date);
			TextMessageBody txtBody = (TextMessageBody) lastMessage.getBody();
			String ticker = txtBody.getMessage();
			if (lastMessage.getType() == EMMessage.Type.TXT && ticker.endsWith("[img]") && ticker.startsWith("[img]")) {
				ticker = "[表情]";
			}
			itemHolder.message.setText(ticker);
		}

		class HeadGroupHolder {
			public TextView tv_headName, tv_line;

			public HeadGroupHolder(View convertView) {
				tv_headName = (TextView) convertView.findViewById(R.id.tv_head_name);
				tv_line = (TextView) convertView.findViewById(R.id.tv_line_2);
			}
		}

		class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {
			ItemHolder itemHolder;
			EMConversation conversation;
			int dist;
			public ItemGestureListener() {
				dist = UIHelper.dip2px(appContext, 44);
			}

			public void setViewHolder(ItemHolder tag, EMConversation conversation) {
				itemHolder = tag;
				this.conversation = conversation;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float distanceX = e2.getX() - e1.getX();
				// 先把上一个已左滑的条目移回原位
				if (last_vhi != null && last_vhi.slide_left_flag) {
					moveItemAnim(last_vhi.list_item_layout, -dist, 0.0f);
				}
				if (distanceX < 0 && !itemHolder.slide_left_flag) {
					moveItemAnim(itemHolder.list_item_layout, 0.0f,-dist);
					itemHolder.slide_left_flag = true;
				} else if (itemHolder.slide_left_flag){
					moveItemAnim(itemHolder.list_item_layout, -dist,0.0f);
					itemHolder.slide_left_flag = false;
				}
				last_vhi = itemHolder;
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				AppManager.getAppManager().finishActivity(ChatActivity.class);
				Intent it = new Intent(appContext, ChatActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String uid = conversation.getUserName();
				String username = appContext.getUsernameByUid(uid);
				if ("admin".equals(uid)) {
					username = uid;
				}
				it.putExtra("uid", uid);
				it.putExtra("username", username);
				startActivity(it);
				return true;
			}
		}
		public void moveItemAnim(View view, float fromX, float toXDelta) {
			DeLog.d(TAG, "moveItemAnim,fromX="+fromX+"toXDelta="+toXDelta);
			view.clearAnimation();   //清除动画
			TranslateAnimation transAnim = new TranslateAnimation(fromX, toXDelta,0,0); //沿X轴由fromX变化到toXDelta
			transAnim.setDuration(200);
			transAnim.setFillAfter(true);
			view.startAnimation(transAnim);   //开始动画
		}
	}
}
