/*
 * Renders one chat conversation as list rows, reading messages live from the chat SDK's
 * conversation for the peer's uid. Received and sent messages use separate row layouts and two
 * view types, so a recycled row always has the right layout. getView inflates or reuses a row,
 * then setViewInfo fills the text and decides whether to show a timestamp; handleTextMessage
 * branches into sent or received handling. Text wrapped in "[img]" markers is treated as an
 * emotion image URL and shown from a file in the emotions directory; received ones can be
 * downloaded on click. SDK and download callbacks post back through the supplied Handler, and each
 * change refreshes the whole list with notifyDataSetChanged.
 */
package com.synerix.intention.n2mine.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppManager;
import com.synerix.intention.R;
import com.synerix.intention.common.CustemToast;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.FileUtils;
import com.synerix.intention.common.ImageUtils;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.entity.User;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.http.DownLoadCallBack;
import com.synerix.intention.http.DownLoadToolUtil;
import com.synerix.intention.n2mine.page.MinePageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ChatMsgAdapter extends BaseAdapter {
	public static final String TAG = ChatMsgAdapter.class.getName();

	private Activity activity;
	/**
	 * The live SDK conversation: getCount and getItem read it directly, so removals or clears made
	 * through it appear after notifyDataSetChanged.
	 */
	private EMConversation conversation;
	
	private String toUsername;
	private String toUid;
	
	private AppContext appContext;
	private ClipboardManager clipboard;
	/**
	 * Replaced on every bind, so this field only holds the listener of the row bound last; each
	 * row keeps its own instance through setOnCreateContextMenuListener.
	 */
	private TextOnCreateContextMenuListener textMenuListener;
	
	/**
	 * Moves send and download callbacks onto this handler's thread before views are touched; it
	 * also receives message what=1 after an emotion download succeeds.
	 */
	private Handler handler;
	

	/**
	 * The activity's application context must be an AppContext or the cast throws
	 * ClassCastException; the conversation is looked up by toUid, not toUsername.
	 */
	public ChatMsgAdapter(Activity activity, String toUsername,String toUid,Handler handler) {
		this.activity = activity;
		this.toUsername = toUsername;
		this.toUid = toUid;
		this.appContext = (AppContext) activity.getApplicationContext();
		conversation = EMChatManager.getInstance().getConversation(toUid);
		clipboard = (ClipboardManager)appContext.getSystemService(Context.CLIPBOARD_SERVICE);
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return conversation.getMsgCount();
	}

	@Override
	public EMMessage getItem(int position) {
		return conversation.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取item类型数
	 */
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns (0 for received, 1 for sent), because
		// ListView only recycles a row into a position of the same type.
		return 2;
	}

	/**
	 * 获取当前item类型
	 */
	@Override
	public int getItemViewType(int position) {
		EMMessage message = getItem(position);
		// Anything not RECEIVE gets type 1, matching the layout choice in createViewByMessage.
		return message.direct == EMMessage.Direct.RECEIVE ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EMMessage message = getItem(position);
		ViewHolder holder;
		// A new row's layout depends only on the message's direction; a reused convertView already
		// matches it thanks to the view types.
		if (convertView == null) {
			convertView = createViewByMessage(message, position);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Binding runs on every call, including reuse, so each branch below must set every
		// visibility and listener itself or state from the row's previous message shows through.
		setViewInfo(position,holder);
		holder.checkNightMode();
		
		return convertView;
	}

	public class ViewHolder {
		ImageView avatar;
		TextView timestamp;
		TextView tv_chatcontent;
		GifImageView gif_face;
		
		ProgressBar pb_sending;
		ImageView msg_status;
		TextView tv_ack;
		TextView tv_delivered;
	
		public ViewHolder(View convertView) {
			avatar = (ImageView) convertView.findViewById(R.id.avatar);
			timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			gif_face = (GifImageView) convertView.findViewById(R.id.gif_face);
			pb_sending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
			msg_status =  (ImageView) convertView.findViewById(R.id.msg_status);
			tv_ack = (TextView) convertView.findViewById(R.id.tv_ack);
			tv_delivered = (TextView) convertView.findViewById(R.id.tv_delivered);
		}
		
		/**
		 * Reads the night-mode flag on each bind, so a change shows on the next refresh without
		 * recreating rows.
		 */
		public void checkNightMode(){
			if(AppConfig.getAppConfig(appContext).isNight_mode_flag()){
				timestamp.setBackgroundResource(R.drawable.rect4r_nobord_444444bg);
				timestamp.setAlpha(0.7f);
			}else{
				timestamp.setBackgroundResource(R.drawable.rect4r_nobord_ccccccbg);
				timestamp.setAlpha(1f);
			}
		}
	}

	private void setViewInfo(int position, ViewHolder holder) {
		EMMessage message = getItem(position);
		
		handleTextMessage(message, holder, position);
		// The first message always shows its time; later ones show it only when
		// DateUtils.isCloseEnough says they are not close to the previous message. Example: if
		// messages 0, 1 and 2 are all close together, only row 0 shows a time.
		if (position == 0) {
			holder.timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			holder.timestamp.setVisibility(View.VISIBLE);
		} else {
			// 两条消息时间离得如果稍长，显示时间
			if(DateUtils.isCloseEnough(message.getMsgTime(), conversation.getMessage(position - 1).getMsgTime())){
                holder.timestamp.setVisibility(View.GONE);
            }else{
                holder.timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                holder.timestamp.setVisibility(View.VISIBLE);
            }
		}
		
		
	}

	private void handleTextMessage(EMMessage message, ViewHolder holder, final int position) {
		//增加长按菜单的监听器
	    textMenuListener = new TextOnCreateContextMenuListener();
		textMenuListener.setMessage(message);
		holder.tv_chatcontent.setOnCreateContextMenuListener(textMenuListener);
		
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		String text = txtBody.getMessage();
		// Line breaks are stripped before display, and the "[img]" checks later read this stripped
		// text back from the TextView; the copy menu still copies the raw body.
		text = StringUtils.delCRLF(text);
		holder.tv_chatcontent.setText(text);

		if (message.direct == EMMessage.Direct.SEND) {
			dealSendContent(message, holder);
			
			// The status drives the spinner and the failure icon; any status not listed here
			// starts a send from inside this bind call.
			switch (message.status) {
			case SUCCESS: // 发送成功
				holder.pb_sending.setVisibility(View.GONE);
				holder.msg_status.setVisibility(View.GONE);
				break;
			case FAIL: // 发送失败
				holder.pb_sending.setVisibility(View.GONE);
				holder.msg_status.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS: // 发送中
				holder.pb_sending.setVisibility(View.VISIBLE);
				holder.msg_status.setVisibility(View.GONE);
				break;
			default:
				// 发送消息
				sendMsgInBackground(message, holder);
			}
		} else {
			dealReceivedContent(message, holder, position);
		}
	}

	/**
	 * Shows the spinner at once, then hands the message to the SDK; both success and error go to
	 * updateSendedView, which redraws the row from message.status rather than from which callback
	 * fired.
	 */
	public void sendMsgInBackground(final EMMessage message, final ViewHolder holder) {
		holder.msg_status.setVisibility(View.GONE);
		holder.pb_sending.setVisibility(View.VISIBLE);

		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				DeLog.d(TAG, "onSuccess,send msg success");
				updateSendedView(message, holder);
			}

			@Override
			public void onError(int code, String error) {
				DeLog.d(TAG, "onError,send msg code=" + code + ",error=" + error);
				updateSendedView(message, holder);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 更新ui上消息发送状态
	 */
	public void updateSendedView(final EMMessage message,final ViewHolder holder) {
		// Posting moves the failure toast and notifyDataSetChanged onto the handler's thread,
		// since view updates must run on the thread that owns the views.
		handler.post(new Runnable() {
			public void run() {
				if (message.status == EMMessage.Status.FAIL) {
					CustemToast.makeText(appContext, R.drawable.me_warn_red, "无法连接私信服务器，\n发送失败", null, Toast.LENGTH_LONG);
				}
				
				notifyDataSetChanged();
			}
		});
	}
	
	private void dealReceivedContent(EMMessage message, ViewHolder holder,int position) {
		// The peer's avatar URL is built from toUid alone.
		String avatarUrl = "http://avatar.example/avatar/" + toUid + ".jpg";
		holder.avatar.setClickable(true);
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes any MinePageActivity through AppManager before starting a new one for the
				// peer, with uid and username as extras.
				AppManager.getAppManager().finishActivity(MinePageActivity.class);
				
				Intent it = new Intent(activity, MinePageActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("uid", toUid);
				it.putExtra("username", toUsername);
				activity.startActivity(it);
			}
		});
		ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar, appContext.getAvatarOption());
		
		String text = holder.tv_chatcontent.getText().toString();
		if(text.length() >= 10 && text.startsWith("[img]") && text.endsWith("[img]")){
			final String url = getGifUrl(text);
			final String gif_name = FileUtils.getFileName(url);
			final String local_gif_path = AppContext.CHAT_EMOTIONS_DIR + "/" + gif_name;
			DeLog.d(TAG, "dealReceivedContent,gif_name=" + gif_name + ",local_gif_path=" + local_gif_path);
			// Canonical resolution rejects names that land outside the emotions directory, such as
			// ones containing ".."; such messages show as plain text and offer no download.
			if (!isInEmotionsDir(local_gif_path)) {
				holder.gif_face.setVisibility(View.GONE);
				holder.tv_chatcontent.setVisibility(View.VISIBLE);
				return;
			}
			
			// 先检测本地是否存在表情
			File local_gif = new File(local_gif_path);
			// A cached file is handled by its detected content type: a GIF goes through
			// GifDrawable so it animates, and anything else is decoded as a still bitmap.
			if(local_gif != null && local_gif.exists()){
				holder.tv_chatcontent.setClickable(false);
				try {
					String strType = ImageUtils.getImageType(local_gif);
					if ("image/gif".equals(strType)) {
						GifDrawable localGifDrawable1 = new GifDrawable(local_gif);
						holder.gif_face.setImageDrawable(localGifDrawable1);
					} else {
						Bitmap bit = BitmapFactory.decodeFile(local_gif_path);
						holder.gif_face.setImageBitmap(bit);
					}
					holder.gif_face.setVisibility(View.VISIBLE);
					holder.tv_chatcontent.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				holder.gif_face.setVisibility(View.GONE);
				holder.tv_chatcontent.setVisibility(View.VISIBLE);
				// The placeholder replaces the "[img]" text, and a click downloads the image to
				// local_gif_path.
				holder.tv_chatcontent.setText("[表情]:点击加载");
				holder.tv_chatcontent.setClickable(true);
				holder.tv_chatcontent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						ApiClient.downloadFile(url,local_gif_path,new DownLoadCallBack() {
							@Override
							public void notifydownload(DownLoadToolUtil task, final int msg) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										// msg == 1 counts as success: the name-to-URL pair is
										// saved under "face_name_url", the image is shown in this
										// holder, and message 1 goes to the handler. Any other
										// value shows a failure toast.
										if(msg == 1){
											SPUtil.setLocalInfo(appContext, "face_name_url", gif_name, url);
											try {
												File local_gif = new File(local_gif_path);
												String strType = ImageUtils.getImageType(local_gif);
												if ("image/gif".equals(strType)) {
													GifDrawable localGifDrawable1 = new GifDrawable(local_gif);
													holder.gif_face.setImageDrawable(localGifDrawable1);
												} else {
													Bitmap bit = BitmapFactory.decodeFile(local_gif_path);
													holder.gif_face.setImageBitmap(bit);
												}
												holder.gif_face.setVisibility(View.VISIBLE);
												holder.tv_chatcontent.setVisibility(View.GONE);
												
												handler.obtainMessage(1).sendToTarget();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}else{
											CustemToast.makeText(appContext, R.drawable.me_warn_red, "表情添加失败", null, Toast.LENGTH_SHORT);
										}
									}
								});
							}
						});
					}
				});
			}
		}else{
			holder.gif_face.setVisibility(View.GONE);
			holder.tv_chatcontent.setVisibility(View.VISIBLE);
			holder.tv_chatcontent.setOnClickListener(null);
			holder.tv_chatcontent.setClickable(false);
		}
	}
	
	/**
	 * Uses the same "[img]" detection as received messages, but with no directory check and no
	 * download; a missing local file leaves the raw text visible. appContext.getUserInfo() must
	 * return a user here.
	 */
	private void dealSendContent(EMMessage message, ViewHolder holder) {
		//获取当前用户
		User user = appContext.getUserInfo();
		String avatarUrl = "http://avatar.example/avatar/" + user.getUid() + ".jpg";
		holder.avatar.setClickable(false);
		ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar, appContext.getAvatarOption());
		
		String text = holder.tv_chatcontent.getText().toString();
		if(text.length() >= 10 && text.startsWith("[img]") && text.endsWith("[img]")){
			final String url = getGifUrl(text);
			String gif_name = FileUtils.getFileName(url);
			String local_gif_path = AppContext.CHAT_EMOTIONS_DIR + "/" + gif_name;
			
			// 先检测本地是否存在表情
			File local_gif = new File(local_gif_path);
			if(local_gif != null && local_gif.exists()){
				try {
					String strType = ImageUtils.getImageType(local_gif);
					if ("image/gif".equals(strType)) {
						GifDrawable localGifDrawable1 = new GifDrawable(local_gif);
						holder.gif_face.setImageDrawable(localGifDrawable1);
					} else {
						Bitmap bit = BitmapFactory.decodeFile(local_gif_path);
						holder.gif_face.setImageBitmap(bit);
					}
					holder.gif_face.setVisibility(View.VISIBLE);
					holder.tv_chatcontent.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				holder.gif_face.setVisibility(View.GONE);
				holder.tv_chatcontent.setVisibility(View.VISIBLE);
			}
		}else{
			holder.gif_face.setVisibility(View.GONE);
			holder.tv_chatcontent.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Strips the 5-character "[img]" at each end; callers have already checked that the length is
	 * at least 10, so the indices never cross.
	 */
	private String getGifUrl(String text){
		return text.substring(5, text.length()-5);
	}

	/**
	 * Returns true only if the path's canonical parent is exactly the canonical emotions
	 * directory, so files in subdirectories fail too; any IOException during resolution counts as
	 * outside.
	 */
	private static boolean isInEmotionsDir(String path) {
		try {
			File base = new File(String.valueOf(AppContext.CHAT_EMOTIONS_DIR)).getCanonicalFile();
			File target = new File(path).getCanonicalFile();
			return base.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Inflated with a null parent, so no parent supplies the row layouts' root layout params.
	 */
	private View createViewByMessage(EMMessage message, int position) {
		return LayoutInflater.from(activity).inflate(message.direct == EMMessage.Direct.RECEIVE ? R.layout.row_received_message : R.layout.row_sent_message, null);
	}
	
	/**
	 * Each bound row gets its own instance holding that row's message, and every menu action works
	 * on that message.
	 */
	class TextOnCreateContextMenuListener implements View.OnCreateContextMenuListener {
		private EMMessage message;

		public void setMessage(EMMessage message) {
			this.message = message;
		}

		public EMMessage getMessage() {
			return message;
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			// Copies the raw body, not the CRLF-stripped text shown. Each handler returns false,
			// so Android's normal item handling continues after it.
			menu.add(0, 0, 0, "复制信息").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// 复制消息内容
					clipboard.setText(((TextMessageBody) message.getBody()).getMessage());
					return false;
				}
			});
			menu.add(0, 1, 0, "删除消息").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Removes by message id from the live conversation, and the refresh then
					// shifts later positions up by one.
					conversation.removeMessage(message.getMsgId());
					notifyDataSetChanged();
					return false;
				}
			});
			menu.add(0, 1, 0, "清空消息").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Clears the whole conversation with toUid, after which getCount returns what
					// the emptied conversation reports.
					EMChatManager.getInstance().clearConversation(toUid);
					notifyDataSetChanged();
					return false;
				}
			});
		}
	}
}
