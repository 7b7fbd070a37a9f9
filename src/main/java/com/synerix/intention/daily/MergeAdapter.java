/*
 * Feeds a list widget with rows built from one list that mixes Merge articles, GDT native ads and
 * blank entries, all drawn from a single inflated item layout whose four sections are shown or
 * hidden per row. getItemViewType sorts each position into a type and, as a side effect, calls
 * addAd. Every 10 to 14 positions, addAd posts a UI task that splices the next loaded ad into the
 * list the caller passed in, then refreshes the adapter. Ads arrive asynchronously from the
 * GDTNativeAd listener into refADs, and admaps drops repeats by image URL; adPos and adIndex track
 * the next ad and the last insertion slot, and resetAd rewinds both. Tapping an article opens
 * MergeDetailActivity and records its id so later binds dim its title; tapping an ad reports the
 * click, after a confirm dialog when the ad is an app.
 */
package com.synerix.intention.daily;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.NoticeDialog;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.discovery.n2find.MergeDetailActivity;
import com.synerix.intention.entity.Merge;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.qq.e.gdtnativead.GDTNativeAd;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MergeAdapter<T> extends BaseAdapter {
	/**
	 * The caller's own list object, not a copy, so the ads that addAd inserts also appear in the
	 * caller's list; entries are Merge, GDTNativeAdDataRef, null or an empty string.
	 */
	private List<T> merges;
	private Activity activity;
	private DisplayImageOptions postImgOptions;
	private GDTNativeAd gdtnativead;
	private AppContext appContext;
	/**
	 * Loaded ads keyed by image URL, used only to skip an ad whose URL has already arrived, so
	 * each URL reaches refADs at most once.
	 */
	private HashMap<String,GDTNativeAdDataRef> admaps = new HashMap<String,GDTNativeAdDataRef>();
	/**
	 * Queue of distinct loaded ads in arrival order; adPos indexes the next one to insert and is
	 * never reset except by resetAd.
	 */
	private List<GDTNativeAdDataRef> refADs = new ArrayList<GDTNativeAdDataRef>();
	/**
	 * List position of the most recent ad slot; addAd measures the gap to the next slot from here
	 * and advances it even when no ad is available to fill the slot.
	 */
	private int adIndex = 0;
	/**
	 * Index into refADs of the next ad to insert; once it reaches refADs.size(), addAd requests
	 * another batch instead of inserting.
	 */
	private int adPos;
	/**
	 * Batch size passed to gdtnativead.loadAd, both at construction and whenever the queue of ads
	 * runs out.
	 */
	private static final int ONCE_LOAD_AD_NUM=30;
	public MergeAdapter(Activity activity, List<T> merges){
		this.activity=activity;
		this.merges=merges;
		this.appContext = (AppContext) activity.getApplicationContext();

		if(postImgOptions==null){
			// Image options shared by every row: the same drawable for loading, empty URI and
			// failure, RGB_565 bitmaps, memory and disk caching, and a 200 ms fade-in.
			postImgOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.rb_list_mrt)
					.showImageForEmptyUri(R.drawable.rb_list_mrt)
					.showImageOnFail(R.drawable.rb_list_mrt).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
					.displayer(new FadeInBitmapDisplayer(200, true, true, false))
					.build();
		}
		// Starts the first asynchronous ad request, so ads can only be inserted after its listener
		// has filled refADs.
		initGDTNativeAd();
	}
	
	
	@Override
	public int getCount() {
		// Counts ads already spliced into merges, since they live in the same list as the
		// articles.
		return merges.size();
	}

	@Override
	public Object getItem(int position) {
		return merges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldItem hi ;
		if(convertView==null){
			// One layout holds all four row sections, so a recycled view of any type can serve any
			// other type once selectView toggles the sections.
			convertView=LayoutInflater.from(activity).inflate(R.layout.activity_discovery_merge_item, null);
			hi = new HoldItem(convertView);
			convertView.setTag(hi);
		}else{
			hi=(HoldItem) convertView.getTag(); 
		}
		
		// Resets every colour for day or night mode before binding; checkArticleIsRead runs
		// afterwards inside the bind helpers and overrides the title colour for read articles, so
		// this order must stay.
		hi.checkNightMode(convertView);
		
		// This call also runs addAd for the position, so binding a row can schedule an ad
		// insertion.
		int type = getItemViewType(position);
		switch(type){
			// Blank entry (null or equal to ""): every section is hidden and the row is left
			// empty.
			case 0:
				hi.selectView(0);
				break;
			// Types 1 and 3 are both Merge articles; type 3 covers attr "0" and "3", and of those
			// only "3" shows the three-image strip.
			case 1:
			case 3:
				final Merge merge = (Merge)merges.get(position);
				if(type==1){
					getViewForItem1(hi, merge, convertView);
					hi.selectView(1);
				}else{
					getViewForItem3(hi, merge, convertView);
					hi.selectView(3);
				}
				break;
			case 2:
					// getItem returns the raw list entry, which getItemViewType has already
					// confirmed to be an ad.
					final GDTNativeAdDataRef ad = (GDTNativeAdDataRef) getItem(position);
					getViewForAD(hi, ad, convertView);
					hi.selectView(-1);
					String[] strs;
					int downloadNum;
					// The tag stores "count_position" so a view rebound to the same position keeps
					// its number. For example, tag "23456_12" at position 12 shows 23456 again,
					// while the same view at position 13 draws a new number.
					if(hi.tv_download_num.getTag()!=null){
						strs = ((String) hi.tv_download_num.getTag()).split("_");
						if((""+position).equals(strs[1])){
							downloadNum = Integer.parseInt(strs[0]);
						}else{
							// nextInt(50000)+10000 yields a count from 10000 to 59999 inclusive.
							downloadNum=new Random().nextInt(50000)+10000;
						}
					}else{
						downloadNum=new Random().nextInt(50000)+10000;
					}
					hi.tv_download_num.setTag(downloadNum+"_"+position);
					// Writes the count into the download label, whose text is built around the
					// number.
					hi.tv_download_num.setText("已有"+downloadNum+"位社友下载");
				// Returns early so the article click listener below is not attached; getViewForAD
				// has already set the ad's own listener.
				return convertView;
		}
		
		// Also attached to blank rows, where the instanceof check makes a tap do nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(merges.get(position)!=null&&(merges.get(position) instanceof Merge)){
					Merge merge = (Merge)merges.get(position);
					SPUtil.delayedClick(v, 400);
					Intent it= new Intent(appContext,MergeDetailActivity.class);
					// NEW_TASK is required because the activity is started from the application
					// context rather than from an Activity.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("id", merge.getId());
					// Passes the full Merge through AppContext alongside the id extra, so
					// MergeDetailActivity can read both.
					appContext.setMerge(merge);
					appContext.startActivity(it);
					
					// Marks the article as read under the "merge_list" store; checkArticleIsRead
					// looks up this key on later binds to dim the title.
					SPUtil.setLocalInfo(appContext, "merge_list", merge.getId(), "true");
				}
			}
		});
		
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover types 0 to 3 returned by getItemViewType, even though every type inflates the
		// same layout.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		addAd(position);
		if(merges.get(position) instanceof GDTNativeAdDataRef){
			return 2;
		}else if(merges.get(position)!=null&&!"".equals(merges.get(position))){
			Merge merge = (Merge)merges.get(position);
			// Any attr other than "0" or "3", including null, selects the single-picture layout.
			if(!"0".equals(merge.getAttr())&&!"3".equals(merge.getAttr())){
				return 1;
			}else{
				return 3;
			}
		}else{
			return 0;
		}
	}
	
	/**
	 * Caches every child view of the shared item layout once per inflated view, so recycled rows
	 * skip findViewById.
	 */
	class HoldItem{

		View merge_item1;
		ImageView dis2_iv_jing_1;
		ImageView dis2_iv_pic1;
		TextView dis2_tv_title1;
		TextView dis2_tv_time1;
		ImageView dis2_iv_time1;
		TextView dis2_tv_cmtnum1;
		ImageView dis2_iv_view1;
		TextView dis2_tv_label1;
		TextView tv_line1_1;
		
		View merge_item3;
		ImageView dis2_iv_jing_3;
		LinearLayout dis2_ll_img3;
		ImageView dis2_iv_pic3_1;
		ImageView dis2_iv_pic3_2;
		ImageView dis2_iv_pic3_3;
		
		TextView dis2_tv_title3;
		TextView dis2_tv_time3;
		ImageView dis2_iv_time3;
		TextView dis2_tv_cmtnum3;
		ImageView dis2_iv_view3;
		TextView dis2_tv_label3;
		TextView tv_line3_1;
		
		View merge_item_ad;
		TextView tv_tag_tg;
		TextView tv_download_num;
		TextView tv_ad_title;
		TextView tv_ad_line3;
		ImageView iv_ad_img;
		
		TextView merge_item_empty_data;
		
		public HoldItem(View view){
			merge_item1 = view.findViewById(R.id.merge_item1);
			dis2_iv_jing_1 = (ImageView) view.findViewById(R.id.dis2_iv_jing_1);
			dis2_iv_pic1 = (ImageView) view.findViewById(R.id.dis2_iv_pic1);
			dis2_tv_title1 = (TextView) view.findViewById(R.id.dis2_tv_title1);
			dis2_tv_time1 = (TextView) view.findViewById(R.id.dis2_tv_time1);
			
			dis2_iv_time1  = (ImageView) view.findViewById(R.id.dis2_iv_time1);
			dis2_tv_cmtnum1 = (TextView) view.findViewById(R.id.dis2_tv_cmtnum1);
			dis2_iv_view1 = (ImageView) view.findViewById(R.id.dis2_iv_view1);
			dis2_tv_label1 = (TextView) view.findViewById(R.id.dis2_tv_label1);
			
			tv_line1_1 = (TextView) view.findViewById(R.id.tv_line1_1);
			
			merge_item3 = view.findViewById(R.id.merge_item3);
			dis2_iv_jing_3=(ImageView) view.findViewById(R.id.dis2_iv_jing_3);
			dis2_ll_img3=(LinearLayout) view.findViewById(R.id.dis2_ll_img3);
			dis2_iv_pic3_1=(ImageView) view.findViewById(R.id.dis2_iv_pic3_1);
			dis2_iv_pic3_2=(ImageView) view.findViewById(R.id.dis2_iv_pic3_2);
			dis2_iv_pic3_3=(ImageView) view.findViewById(R.id.dis2_iv_pic3_3);
			
			dis2_tv_title3=(TextView) view.findViewById(R.id.dis2_tv_title3);
			dis2_tv_time3=(TextView) view.findViewById(R.id.dis2_tv_time3);
			dis2_iv_time3=(ImageView) view.findViewById(R.id.dis2_iv_time3);
			dis2_tv_cmtnum3=(TextView) view.findViewById(R.id.dis2_tv_cmtnum3);
			dis2_iv_view3=(ImageView) view.findViewById(R.id.dis2_iv_view3);
			dis2_tv_label3=(TextView) view.findViewById(R.id.dis2_tv_label3);
			
			tv_line3_1 =  (TextView) view.findViewById(R.id.tv_line3_1);
			
			merge_item_ad = view.findViewById(R.id.merge_item_ad);
			tv_tag_tg = (TextView) view.findViewById(R.id.tv_tag_tg);
			tv_download_num = (TextView) view.findViewById(R.id.tv_download_num);
			tv_ad_title = (TextView) view.findViewById(R.id.tv_ad_title);
			tv_ad_line3 = (TextView) view.findViewById(R.id.tv_ad_line3);
			iv_ad_img = (ImageView) view.findViewById(R.id.iv_ad_img);
			
			merge_item_empty_data = (TextView) view.findViewById(R.id.merge_item_empty_data);
		}
		/**
		 * -1 shows the ad section, 1 and 3 the matching article section, and 0 hides all four; any
		 * other flag changes nothing and leaves the recycled view's sections as they were.
		 */
		public void selectView(int flag){
			if(flag==-1){
				merge_item_ad.setVisibility(View.VISIBLE);
				merge_item1.setVisibility(View.GONE);
				merge_item3.setVisibility(View.GONE);
				merge_item_empty_data.setVisibility(View.GONE);
			}else if(flag==0){
				merge_item_ad.setVisibility(View.GONE);
				merge_item1.setVisibility(View.GONE);
				merge_item3.setVisibility(View.GONE);
				merge_item_empty_data.setVisibility(View.GONE);
			}else if(flag==1){
				merge_item_ad.setVisibility(View.GONE);
				merge_item1.setVisibility(View.VISIBLE);
				merge_item3.setVisibility(View.GONE);
				merge_item_empty_data.setVisibility(View.GONE);
			}else if(flag==3){
				merge_item_ad.setVisibility(View.GONE);
				merge_item1.setVisibility(View.GONE);
				merge_item3.setVisibility(View.VISIBLE);
				merge_item_empty_data.setVisibility(View.GONE);
			}
		}
		/**
		 * Colours every section, shown or hidden, so that a recycled view switching type already
		 * has the right colours for its new section.
		 */
		public void checkNightMode(View convertView){
			if(AppConfig.getAppConfig(appContext).isNight_mode_flag()){
				convertView.setBackgroundResource(R.drawable.find_hd_item_night_1);
				
				dis2_tv_title1.setTextColor(appContext.getResources().getColor(R.color.night_text_h));
				dis2_tv_time1.setTextColor(appContext.getResources().getColor(R.color.night_text));
				dis2_tv_cmtnum1.setTextColor(appContext.getResources().getColor(R.color.night_text));
				dis2_tv_label1.setTextColor(appContext.getResources().getColor(R.color.night_text));
				tv_line1_1.setBackgroundResource(R.color.night_line_deep);
				
				dis2_tv_title3.setTextColor(appContext.getResources().getColor(R.color.night_text_h));
				dis2_tv_time3.setTextColor(appContext.getResources().getColor(R.color.night_text));
				dis2_tv_cmtnum3.setTextColor(appContext.getResources().getColor(R.color.night_text));
				dis2_tv_label3.setTextColor(appContext.getResources().getColor(R.color.night_text));
				tv_line3_1.setBackgroundResource(R.color.night_line_deep);
				
				tv_ad_line3.setBackgroundResource(R.color.night_line);
				tv_ad_title.setTextColor(appContext.getResources().getColor(R.color.night_text_h));
				tv_download_num.setTextColor(appContext.getResources().getColor(R.color.night_text));
				tv_tag_tg.setAlpha(0.3f);
				
				dis2_iv_view1.setAlpha(0.7f);
				dis2_iv_view3.setAlpha(0.7f);
				dis2_iv_time1.setAlpha(0.7f);
				dis2_iv_time3.setAlpha(0.7f);
				
				dis2_iv_pic1.setBackgroundResource(R.color.night_bg);
				
				dis2_iv_pic3_1.setBackgroundResource(R.color.night_bg);
				dis2_iv_pic3_2.setBackgroundResource(R.color.night_bg);
				dis2_iv_pic3_3.setBackgroundResource(R.color.night_bg);

			}else{
				convertView.setBackgroundResource(R.drawable.find_hd_item);
				
				
				dis2_tv_title1.setTextColor(appContext.getResources().getColor(R.color.tini_black));
				dis2_tv_time1.setTextColor(appContext.getResources().getColor(R.color.biaoqian));
				dis2_tv_cmtnum1.setTextColor(appContext.getResources().getColor(R.color.biaoqian));
				dis2_tv_label1.setTextColor(appContext.getResources().getColor(R.color.biaoqian));
				tv_line1_1.setBackgroundResource(R.color.gray_line_in_gray);
				
				dis2_tv_title3.setTextColor(appContext.getResources().getColor(R.color.tini_black));
				dis2_tv_time3.setTextColor(appContext.getResources().getColor(R.color.biaoqian));
				dis2_tv_cmtnum3.setTextColor(appContext.getResources().getColor(R.color.biaoqian));
				dis2_tv_label3.setTextColor(appContext.getResources().getColor(R.color.biaoqian));
				tv_line3_1.setBackgroundResource(R.color.gray_line_in_gray);
				
				tv_ad_line3.setBackgroundResource(R.color.gray_line);
				tv_ad_title.setTextColor(appContext.getResources().getColor(R.color.tini_black));
				tv_download_num.setTextColor(appContext.getResources().getColor(R.color.biaoqian));
				
				tv_tag_tg.setAlpha(1.0f);
				dis2_iv_view1.setAlpha(1.0f);
				dis2_iv_view3.setAlpha(1.0f);
				dis2_iv_time1.setAlpha(1.0f);
				dis2_iv_time3.setAlpha(1.0f);
				dis2_iv_pic1.setBackgroundResource(R.color.tini_gray);
				
				dis2_iv_pic3_1.setBackgroundResource(R.color.tini_gray);
				dis2_iv_pic3_2.setBackgroundResource(R.color.tini_gray);
				dis2_iv_pic3_3.setBackgroundResource(R.color.tini_gray);
			}
		}
	}
	
	/**
	 * Binds the single-picture article row. A parse failure or an empty picture list is caught and
	 * logged, and any fields not yet reached keep what the recycled view last showed.
	 */
	private View getViewForItem1(HoldItem hi,Merge merge,View convertView){
		try {
			hi.dis2_tv_title1.setText(merge.getTitle());
			// The time field is taken as seconds and scaled to milliseconds; for example, "120"
			// becomes 120000.
			long timestr = Long.parseLong(merge.getTime()) * 1000;
			hi.dis2_tv_time1.setText(SPUtil.getInterValTime(timestr, ""));

			hi.dis2_tv_cmtnum1.setText(merge.getView());
			hi.dis2_tv_label1.setText(merge.getColumn());

			// INVISIBLE rather than GONE keeps the badge's space, so titles stay aligned whether
			// or not the badge shows.
			if("0".equals(merge.getChoiceness())){
				hi.dis2_iv_jing_1.setVisibility(View.INVISIBLE);
			}else{
				hi.dis2_iv_jing_1.setVisibility(View.VISIBLE);
			}

			// Resets to the placeholder first so a recycled view does not flash the previous row's
			// picture while the new one loads.
			hi.dis2_iv_pic1.setImageResource(R.drawable.rb_list_mrt);
			ImageLoader.getInstance().displayImage((String) merge.getPic()
					.get(0), hi.dis2_iv_pic1, postImgOptions);
			
			checkArticleIsRead(hi.dis2_tv_title1, merge.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Binds the type-3 article row, with the same time scaling, badge rule and exception handling
	 * as getViewForItem1.
	 */
	private View getViewForItem3(HoldItem hi,Merge merge,View convertView){
		try {
			hi.dis2_tv_title3.setText(merge.getTitle());
			long timestr = Long.parseLong(merge.getTime()) * 1000;
			hi.dis2_tv_time3.setText(SPUtil.getInterValTime(timestr, ""));

			hi.dis2_tv_cmtnum3.setText(merge.getView());
			hi.dis2_tv_label3.setText(merge.getColumn());

			if("0".equals(merge.getChoiceness())){
				hi.dis2_iv_jing_3.setVisibility(View.INVISIBLE);
			}else{
				hi.dis2_iv_jing_3.setVisibility(View.VISIBLE);
			}
			// Only attr "3" fills the three-image strip and needs at least three picture URLs;
			// with fewer, get(2) throws, the catch logs it, and the read-state colour is skipped.
			// Attr "0" hides the strip.
			if ("3".equals(merge.getAttr())) {
				hi.dis2_iv_pic3_1.setImageResource(R.drawable.rb_list_mrt);
				hi.dis2_iv_pic3_2.setImageResource(R.drawable.rb_list_mrt);
				hi.dis2_iv_pic3_3.setImageResource(R.drawable.rb_list_mrt);
				
				ImageLoader.getInstance().displayImage((String) merge.getPic()
						.get(0), hi.dis2_iv_pic3_1, postImgOptions);
				ImageLoader.getInstance().displayImage((String) merge.getPic()
						.get(1), hi.dis2_iv_pic3_2, postImgOptions);
				ImageLoader.getInstance().displayImage((String) merge.getPic()
						.get(2), hi.dis2_iv_pic3_3, postImgOptions);
				
				hi.dis2_ll_img3.setVisibility(View.VISIBLE);
			} else {
				hi.dis2_ll_img3.setVisibility(View.GONE);
			}
			
			checkArticleIsRead(hi.dis2_tv_title3, merge.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	/**
	 * Any non-empty stored status counts as read and picks the dimmed colour for the current mode;
	 * an unread title gets the headline colour.
	 */
	private void checkArticleIsRead(TextView tv,String id){
		String status = SPUtil.getLocalInfo(appContext, "merge_list", id);
		if(StringUtil.isEmpty(status)){
			if(AppConfig.getAppConfig(appContext).isNight_mode_flag()){
				tv.setTextColor(appContext.getResources().getColor(R.color.night_text_h));
			}else{
				tv.setTextColor(appContext.getResources().getColor(R.color.tini_black));
			}
		}else{
			if(AppConfig.getAppConfig(appContext).isNight_mode_flag()){
				tv.setTextColor(appContext.getResources().getColor(R.color.night_text));
			}else{
				tv.setTextColor(appContext.getResources().getColor(R.color.biaoqian));
				DeLog.d("checkArticleIsRead", "status="+status+",id="+id);
			}
		}
	}
	
	/**
	 * Binds an ad row: its image and description, a click handler, and an exposure report on every
	 * bind of the view.
	 */
	protected View getViewForAD(HoldItem hi,final GDTNativeAdDataRef ad,View convertView) {
		ImageLoader.getInstance().displayImage(ad.getImgUrl(), hi.iv_ad_img, postImgOptions);
		
		hi.tv_ad_title.setText(ad.getDesc());
		
		convertView.setClickable(true);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SPUtil.delayedClick(v, 400);
				// Without a network connection the tap does nothing.
				if(appContext.isNetworkConnected()){
					if(!ad.isApp()){
						ad.onClicked();
					}else{
						// App ads ask for confirmation first, and the buttons are relabelled below
						// so that the dialog_cancel button carries the "sure" text; that is why
						// onClicked fires for R.id.dialog_cancel.
						NoticeDialog.showNoticeDialog(activity, R.style.NoticeDialog, R.layout.dialog_notice_choise, new NoticeDialog.NoticeDialogListener() {
							
							@Override
							public void onClick(View view) {
								if(view.getId()==R.id.dialog_cancel){
									ad.onClicked();
								}
								
								if(NoticeDialog.nd!=null){
									NoticeDialog.nd.dismiss();
								}
							}
						});
						
						// Reads the static NoticeDialog.nd right after showNoticeDialog, so it
						// relies on that call having created and stored the dialog.
						TextView tv = (TextView)NoticeDialog.nd.findViewById(R.id.tv_content);
						// A network type of 1 selects the first message and any other value
						// selects the second.
						if(appContext.getNetworkType()==1){
							tv.setText("当前WIFI网络，是否下载？");
						}else{
							tv.setText("当前非WIFI网络，是否下载？");
						}
						
						((TextView)NoticeDialog.nd.findViewById(R.id.dialog_cancel)).setText(R.string.sure);
						((TextView)NoticeDialog.nd.findViewById(R.id.dialog_enter)).setText(R.string.cancel);
					}
				}
			}
		});
		// Runs each time the ad view is bound, not only the first time it appears.
		ad.onExposured(convertView);
		return convertView;
	}
	
	private void initGDTNativeAd(){
		gdtnativead= new GDTNativeAd(activity, "YOUR_GDT_APP_ID",
    		      "YOUR_GDT_POSITION_ID", new GDTNativeAd.GDTNativeAdListener() {
    		        @Override
    		        public void onGDTNativeAdLoaded(List<GDTNativeAdDataRef> refs) {
    		          // Keeps the first ad seen for each image URL and queues it in refADs; later
    		          // ads with the same URL are skipped.
    		          for (final GDTNativeAdDataRef ref : refs) {
    		              if(!admaps.containsKey(ref.getImgUrl())){
    		            	  admaps.put(ref.getImgUrl(), ref);
    		            	  refADs.add(ref);
    		              }
    		          }
    		        }

    		        @Override
    		        public void onGDTNativeAdFail(int errorCode) {
    		        }
    		      });
			loadAd(ONCE_LOAD_AD_NUM);
	}
	
	/**
	 * Restarts both spacing and ad order: the next slot is measured from position 0, and insertion
	 * starts again from the first ad in refADs.
	 */
	public void resetAd(){
		this.adPos=0;
		this.adIndex=0;
	}
	
	private void loadAd(int count){
		gdtnativead.loadAd(count);
	}
	
	// Inserts the next loaded ad into the list every 10 to 14 items; loads more ads when none are left.
	@SuppressWarnings("unchecked")
	private synchronized void addAd(int pos){
		// The gap is redrawn on every call from 10 to 14. For example, with adIndex 0 and rd 11,
		// position 12 passes (12-0 >= 11), adIndex becomes 11 and an ad is queued for index 11;
		// then position 13 with rd 10 gives 2 and nothing happens.
		try{
			int rd = new Random().nextInt(5)+10;
		if((pos-adIndex)>=rd){
			adIndex+=rd;
			// With no unused ad left, the slot is consumed without an ad and only a new batch is
			// requested.
			if(adPos>=refADs.size()){
				loadAd(ONCE_LOAD_AD_NUM);
			}else{
			// The insertion and notifyDataSetChanged are deferred to a later UI-thread pass, so
			// the list does not change while the adapter is still being asked about a row.
			activity.getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					// adPos and adIndex are read when the task runs, not when it is posted, so a
					// later call that moved adIndex changes where this ad lands.
					if(adPos<refADs.size()&&refADs.get(adPos)!=null){
						// If the list is shorter than adIndex the ad is appended; at equal size
						// add(adIndex, …) also appends.
						if(merges.size()<adIndex){
							merges.add((T) refADs.get(adPos));
						}else{
							merges.add(adIndex, (T) refADs.get(adPos));
						}
						adPos++;
					}
					// Runs even when no ad was added, so the widget is refreshed on every posted
					// task.
					notifyDataSetChanged();
				}
			});
			}
			}
	}catch(Exception e){
		e.printStackTrace();
	}
	}
}
