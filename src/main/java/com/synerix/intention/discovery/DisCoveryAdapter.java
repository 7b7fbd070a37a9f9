/*
 * Feeds a mixed list to a ListView: String entries become section headers, Column entries become
 * column rows, and GroupOffice entries become group rows, chosen by instanceof in getItemViewType.
 * getView dispatches on that type to inline header inflation, initColumnView or initGroupView, and
 * each of these applies day or night colours from AppConfig. Column rows and group rows attach
 * click listeners that start Find2Activity or GroupListActivity from the application context.
 * showNewTip records the positions whose column rows show the alternate arrow icon, then repaints
 * the list. T_type is a single field that isEnabled, getItemViewType and getView all overwrite.
 */
package com.synerix.intention.discovery;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppManager;
import com.synerix.intention.DisplayMetricsUtils;
import com.synerix.intention.R;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.discovery.n2find.Find2Activity;
import com.synerix.intention.discovery.n2find.GroupListActivity;
import com.synerix.intention.entity.Column;
import com.synerix.intention.entity.GroupOffice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DisCoveryAdapter<T> extends BaseAdapter {

	public static final String TAG = DisCoveryAdapter.class.getName();

	/**
	 * The application context is used for inflating views, reading resources and starting
	 * activities, so it never refers to a short-lived activity.
	 */
	AppContext appCxt; // 获取全局变量
	/**
	 * The caller's list is kept by reference, so changes the caller makes appear after
	 * notifyDataSetChanged.
	 */
	List<T> cs;
	/**
	 * Positions are stored as decimal strings, for example position 3 as "3", and initColumnView
	 * checks them in the same form.
	 */
	ArrayList<String> positions = new ArrayList<String>();// 上升标志选择标号
	DisplayImageOptions avatarOption1;
	/**
	 * avatarOption1 rounds column logos with a 4dp corner, and this option rounds group icons with
	 * a 91dp corner; both use the stub image while loading, for an empty URI and on failure.
	 */
	DisplayImageOptions avatarOption2;
	/**
	 * Holds the type computed by the latest lookup, not a per-row value.
	 */
	private int T_type;

	public DisCoveryAdapter(Context context, List<T> cs) {
		this.appCxt = (AppContext) context.getApplicationContext();
		this.cs = cs;
		avatarOption1 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_headshot_1) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_headshot_1)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_headshot_1) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.displayer(
						new RoundedBitmapDisplayer(DisplayMetricsUtils.dip2px(
								context, 4)))// 设置成圆角图片
				.build(); // 创建配置过得DisplayImageOption对象
		avatarOption2 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_headshot) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_headshot)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_headshot) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.displayer(
						new RoundedBitmapDisplayer(DisplayMetricsUtils.dip2px(
								context, 91)))// 设置成圆角图片
				.build(); // 创建配置过得DisplayImageOption对象
	}

	@Override
	public int getCount() {
		return cs.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position returns the boxed Integer 0 instead of an element.
		return (position >= 0 && position < cs.size()) ? cs.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the index in the list.
		return position;
	}

	/**
	 * 列表中并非所有项都可点击（标题项不可点击）
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/***
	 * listView是否可以被点击
	 */
	@Override
	public boolean isEnabled(int position) {
		if (cs != null && position >= 0 && position <= getCount()) {
			// Header rows (type 0) are reported as disabled, so the ListView ignores taps on them.
			T_type = getItemViewType(position);
			if (T_type == 0) {
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	@Override
	public int getItemViewType(int position) {
		// The instanceof checks assign 0, 1 or 2; an element matching none of them leaves T_type
		// at its value from the previous call.
		if (cs != null && position >= 0 && position <= getCount()) {
			if (cs.get(position) instanceof String) {
				T_type = 0;
			}
			if (cs.get(position) instanceof Column) {
				T_type = 1;
			}
			if (cs.get(position) instanceof GroupOffice) {
				T_type = 2;
			}

			return T_type;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct type values (0, 1, 2), because the ListView keeps a
		// separate recycle pool for each type.
		return 3;
	}

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding is printed and swallowed, and the view is returned as it
		// stands at that point.
		try {
			T_type = getItemViewType(position);
			switch (T_type) {
			case 0:
				// Header rows inflate a new layout on every call and do not reuse convertView.
				convertView = LayoutInflater.from(appCxt).inflate(
						R.layout.hd_list_item_head, null);
				TextView itemView = (TextView) convertView
						.findViewById(R.id.tv_head_name);
				String headname = (String) cs.get(position);
				itemView.setText(headname);
				TextView tv_line2 = (TextView) convertView
						.findViewById(R.id.tv_line_2);
				if (AppConfig.getAppConfig(appCxt).isNight_mode_flag()) {
					itemView.setTextColor(appCxt.getResources().getColor(
							R.color.night_text_m));
					tv_line2.setBackgroundResource(R.color.night_line_deep);
				} else {
					itemView.setTextColor(appCxt.getResources().getColor(
							R.color.gray_head));
					tv_line2.setBackgroundResource(R.color.gray_line_in_gray);
				}

				break;
			case 1:
				convertView = initColumnView(position, convertView);
				break;

			case 2:
				convertView = initGroupView(position, convertView);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * 发现页显示是否有更新内容，列出ID
	 */
	public void showNewTip(int pos, boolean b) {
		// Removing before adding keeps at most one entry per position; for example, showNewTip(2,
		// true) followed by showNewTip(2, false) leaves "2" absent.
		if (positions.contains("" + pos)) {
			positions.remove("" + pos);
		}
		if (b) {
			positions.add("" + pos);
		}
		// Causes getView to run again, so the arrow visibility in initColumnView reflects the
		// change.
		this.notifyDataSetChanged();
	}

	private View initColumnView(int position, View convertView) {
		final Column c = (Column) cs.get(position);
		// Column rows keep no view holder, so a recycled view is searched again with findViewById
		// on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(appCxt).inflate(
					R.layout.hd_list_item, null);
		}

		ImageView hdlogo = (ImageView) convertView.findViewById(R.id.hd_logo);
		String url = c.getPic();
		ImageLoader.getInstance().displayImage(url, hdlogo, avatarOption1);

		TextView title = (TextView) convertView.findViewById(R.id.hd_title);
		title.setText(c.getTitle());

		TextView intro = (TextView) convertView.findViewById(R.id.hd_intro);
		intro.setText(c.getIntro() + " — " + c.getUser());
		// Selecting the TextView starts marquee scrolling if the layout sets that ellipsize mode.
		intro.setSelected(true);

		TextView tv_line1 = (TextView) convertView.findViewById(R.id.tv_line1);
		ImageView iv_goto1 = (ImageView) convertView.findViewById(R.id.hd_goto1);
		ImageView iv_goto2 = (ImageView) convertView.findViewById(R.id.hd_goto2);
		// A position flagged through showNewTip shows hd_goto2 and hides hd_goto1; any other
		// position shows the opposite.
		if (positions.contains("" + position)) {
			iv_goto1.setVisibility(View.GONE);
			iv_goto2.setVisibility(View.VISIBLE);
		} else {
			iv_goto1.setVisibility(View.VISIBLE);
			iv_goto2.setVisibility(View.GONE);
		}

		TextView update_time = (TextView) convertView
				.findViewById(R.id.update_time);
		try {
			// getTime holds seconds, multiplied by 1000L to get milliseconds, so "1400000000"
			// becomes 1400000000000; text that is not a number, or null, throws
			// NumberFormatException and blanks the field.
			update_time.setText(SPUtil.getInterValTime(
					1000L * Long.parseLong(c.getTime()), "更新"));
		} catch (NumberFormatException e) {
			update_time.setText("");
		}

		View n_bg = (View) convertView.findViewById(R.id.n_bg);

		if (AppConfig.getAppConfig(appCxt).isNight_mode_flag()) {
			title.setTextColor(appCxt.getResources().getColor(
					R.color.night_text_h));
			intro.setTextColor(appCxt.getResources().getColor(
					R.color.night_text));
			update_time.setTextColor(appCxt.getResources().getColor(
					R.color.night_text));
			n_bg.setBackgroundResource(R.drawable.find_hd_item_night_1);
			tv_line1.setBackgroundResource(R.color.night_line_deep);
		} else {
			title.setTextColor(appCxt.getResources().getColor(
					R.color.tini_black));
			intro.setTextColor(appCxt.getResources().getColor(R.color.biaoqian));
			update_time.setTextColor(appCxt.getResources().getColor(
					R.color.biaoqian));
			n_bg.setBackgroundResource(R.drawable.find_hd_item);
			tv_line1.setBackgroundResource(R.color.gray_line_in_gray);

		}
		convertView.setClickable(true);

		// A new listener is set on each bind and captures this row's Column, so a recycled view
		// opens the item it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it1 = new Intent();
				it1.setClass(appCxt, Find2Activity.class);
				// Starting an activity from the application context rather than from an activity
				// requires FLAG_ACTIVITY_NEW_TASK.
				it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it1.putExtra("cid", c.getCid());
				it1.putExtra("title", c.getTitle());
				it1.putExtra("content_type", c.getContent_type());
				appCxt.startActivity(it1);
			}
		});
		return convertView;
	}

	/**
	 * 初始化呼呼圈的item
	 */
	public View initGroupView(int position, View convertView) {
		// Views are recycled only within the same type pool, so a non-null convertView here came
		// from a group row and its tag is a GroupHoldItem.
		final GroupOffice gOffice = (GroupOffice) cs.get(position);
		GroupHoldItem holdItem;
		if (convertView == null) {
			convertView = LayoutInflater.from(appCxt).inflate(
					R.layout.group_item, null);
			holdItem = new GroupHoldItem(convertView);
			convertView.setTag(holdItem);
		} else {
			holdItem = (GroupHoldItem) convertView.getTag();
		}
		// Colours are reapplied on every bind, so a recycled view follows the current night-mode
		// setting.
		holdItem.checkNightMode();

		if (gOffice != null) {
			// 图标
			ImageLoader.getInstance().displayImage(gOffice.getPic(),
					holdItem.iv_group_icon, avatarOption2);
			// 标题
			if (StringUtil.isEmpty(gOffice.getColumn())) {
				// Empty fields are replaced with "--" in the model object itself, so the
				// placeholder stays in the list data after this bind.
				gOffice.setColumn("--");
			}
			holdItem.tv_group_title.setText(gOffice.getColumn());
			// 数量
			if (StringUtil.isEmpty(gOffice.getArt())) {
				gOffice.setArt("--");
			}
			// The count is coloured with an HTML font tag; for example, art "12" renders "12 条内容"
			// with only the 12 highlighted.
			holdItem.tv_group_num.setText(Html
					.fromHtml("<font color='#47b0ed'>" + gOffice.getArt()
							+ "</font> 条内容"));
			// 获赞
			if (StringUtil.isEmpty(gOffice.getTotalup())) {
				gOffice.setTotalup("--");
			}

			// The verb depends on content_type: "1" or any other value keeps 觉得很赞, "2" gives 收听
			// and "3" gives 观看; for example, totalup "30" with type "2" renders "30 人收听".
			String str = "觉得很赞";
			if ("1".equals(gOffice.getContent_type())) {
				//呼呼圈新增的是《觉得很赞》的item
				str = "觉得很赞";
			} else if ("2".equals(gOffice.getContent_type())) {
				str = "收听";
			} else if ("3".equals(gOffice.getContent_type())) {
				str = "观看";
			}
			holdItem.tv_group_zan_num.setText(Html.fromHtml("<font color='#47b0ed'>"
					+ gOffice.getTotalup() + "</font> 人" + str));
			// 列表分割线
			if (position == 0) {
				// 第一个
				holdItem.tv_group_line2.setVisibility(View.VISIBLE);
				// position counts header and column rows too, so a group row gets the first-row
				// divider only at index 0 of the whole list; because that test comes first, a
				// one-row list also gets it.
				holdItem.tv_group_line1.setVisibility(View.GONE);
				holdItem.tv_group_line3.setVisibility(View.GONE);
			} else if (position == this.getCount() - 1) {
				// 最后一个
				holdItem.tv_group_line1.setVisibility(View.GONE);
				holdItem.tv_group_line2.setVisibility(View.GONE);
				holdItem.tv_group_line3.setVisibility(View.VISIBLE);
			} else {
				// 中间
				holdItem.tv_group_line2.setVisibility(View.GONE);
				holdItem.tv_group_line1.setVisibility(View.VISIBLE);
				holdItem.tv_group_line3.setVisibility(View.GONE);
			}

			// 点击事件
			convertView.setClickable(true);

			// Type "1" opens the group list with the group id and name; types "2" and "3" reopen
			// Find2Activity with isGroup set; any other type does nothing on tap.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//觉得很赞
					if ("1".equals(gOffice.getContent_type())) {
						// 呼呼圈：（关闭已打开的Activity，跳转到呼呼圈group列表页）
						AppManager.getAppManager().finishActivity(GroupListActivity.class);
						Intent it = new Intent(appCxt, GroupListActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra("group_id", gOffice.getCid());
						it.putExtra("group_name", gOffice.getColumn());
						appCxt.startActivity(it);
					} else if ("2".equals(gOffice.getContent_type()) 
							|| "3".equals(gOffice.getContent_type())) {
						// 呼呼说：（关闭已打开的Find2Activity，重新打开）
						AppManager.getAppManager()
								.finishActivity(Find2Activity.class);
						Intent it = new Intent(appCxt, Find2Activity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra("cid", gOffice.getCid());
						it.putExtra("title", gOffice.getTitle());
						it.putExtra("content_type", gOffice.getContent_type());
						it.putExtra("isGroup",true);
						appCxt.startActivity(it);
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Caches the child views of one inflated group_item, so findViewById runs once per view rather
	 * than on every bind.
	 */
	class GroupHoldItem {
		RelativeLayout rl_group_item;
		ImageView iv_group_icon;
		TextView tv_group_title, tv_group_num, tv_group_zan_num;
		TextView tv_group_line1, tv_group_line2, tv_group_line3;

		public GroupHoldItem(View view) {
			rl_group_item = (RelativeLayout) view
					.findViewById(R.id.rl_group_item);
			iv_group_icon = (ImageView) view.findViewById(R.id.iv_group_icon);
			tv_group_title = (TextView) view.findViewById(R.id.tv_group_title);
			tv_group_num = (TextView) view.findViewById(R.id.tv_group_num);
			tv_group_zan_num = (TextView) view
					.findViewById(R.id.tv_group_zan_num);
			tv_group_line1 = (TextView) view.findViewById(R.id.tv_group_line1);
			tv_group_line2 = (TextView) view.findViewById(R.id.tv_group_line2);
			tv_group_line3 = (TextView) view.findViewById(R.id.tv_group_line3);
		}

		/**
		 * Reads night mode through the outer adapter's appCxt, so the holder belongs to a
		 * particular adapter instance.
		 */
		public void checkNightMode() {
			if (AppConfig.getAppConfig(appCxt).isNight_mode_flag()) {
				rl_group_item.setBackgroundResource(R.drawable.find_hd_item_night_1);
				tv_group_title.setTextColor(appCxt.getResources().getColor(R.color.night_text_h));
				tv_group_num.setTextColor(appCxt.getResources().getColor(R.color.night_text));
				tv_group_zan_num.setTextColor(appCxt.getResources().getColor(R.color.night_text));
				tv_group_line1.setBackgroundResource(R.color.night_line_deep);
				tv_group_line2.setBackgroundResource(R.color.night_line_deep);
				tv_group_line3.setBackgroundResource(R.color.night_line_deep);
			} else {
				rl_group_item.setBackgroundResource(R.drawable.find_hd_item);
				tv_group_title.setTextColor(appCxt.getResources().getColor(R.color.tini_black));
				tv_group_num.setTextColor(appCxt.getResources().getColor(R.color.biaoqian));
				tv_group_zan_num.setTextColor(appCxt.getResources().getColor(R.color.biaoqian));
				tv_group_line1.setBackgroundResource(R.color.gray_line_in_gray);
				tv_group_line2.setBackgroundResource(R.color.gray_line_in_gray);
				tv_group_line3.setBackgroundResource(R.color.gray_line_in_gray);
			}
		}
	}
}
