/*
 * Builds a scrollable grid of subtitle image templates for one category (subtumb_type 1 to 6),
 * pages the items in from the server, and opens MakeSubtitleActivity when an item is tapped. The
 * constructor inflates the grid, attaches the scroll listener and an adapter bound to a shared
 * static list in IntentionData, then requests page 1. TumbsAsyncTask fetches a page in the
 * background, and onPostExecute has IntentionData.handleTumbs put the items into that shared list.
 * tumbHandler then stores the server's next-page cursor in the matching nextPageN field and
 * refreshes the adapter. Scrolling to the footer asks for the next page using that cursor, and
 * isLoading lets only one request run at a time.
 */
package com.synerix.intention.n2menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.AppException;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.SubtitleimgResponse;
import com.synerix.intention.dto.SubtitletumbimgResponse;
import com.synerix.intention.entity.SubImg;
import com.synerix.intention.entity.Tumbs;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.http.DownLoadCallBack;
import com.synerix.intention.http.DownLoadToolUtil;
import com.synerix.intention.widget.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GetTumbsData {
	/**
	 * Last visible position, recorded when a touch scroll begins.
	 */
	private int lvIndext=0;
	private GridView gridtumbs; 
	private String tmp_url="";
	private MyGridViewAdapter adapter;
	private AppContext appContext;
	private Activity activity;
	private Context context;
	private int subtumb_type;
	/**
	 * Set on a tap and cleared by a background thread about one second later, so further taps in
	 * that window are ignored.
	 */
	boolean islocked = false;
	/**
	 * One SubImg shared by every tap; its fields are overwritten before each launch of
	 * MakeSubtitleActivity.
	 */
	private SubImg subImg;
	private  DisplayImageOptions postImgOptions;//文章显示图片配置
	private ImageLoadingListener animateFirstListener;
	/**
	 * tag_id and tag are only passed on as extras to MakeSubtitleActivity.
	 */
	private String tag_id="0";
	private String tag="";
	
	
	/**
	 * Next-page cursor per category, as returned by the server: null until a page has arrived, and
	 * "0" once there are no more pages.
	 */
	private String nextPage1,nextPage2,nextPage3,nextPage4,nextPage5,nextPage6;
	/**
	 * Set just before a TumbsAsyncTask starts and cleared in its onPostExecute, so requests never
	 * overlap.
	 */
	private boolean isLoading = false;//请求进行中
	
	private LoadingDialog dialog = null;
	public GetTumbsData(AppContext appContext ,Activity activity,Context context, int subtumb_type,String tag_id,String tag){
		this.appContext = appContext;
		this.activity = activity;
		this.context = context;
		this.subtumb_type = subtumb_type;
		this.tag_id = tag_id;
		this.tag = tag ;
		subImg = new SubImg();
		dialog = new LoadingDialog(context, R.style.dialog);
		// Inflated with no parent because the grid itself is the root view handed to the host
		// through getView().
		gridtumbs = (GridView)LayoutInflater.from(context).inflate(R.layout.subtitle_grid, null);
		animateFirstListener = new AnimateFirstDisplayListener();
		initPostImgOptions();
		gridClick();
		// The adapter must exist before the first request, because the result handler calls
		// notifyDataSetChanged on it.
		adapter = new MyGridViewAdapter(subtumb_type);

		//设置适配器
		gridtumbs.setAdapter(adapter);
		// An explicit page number (not -1) makes the request use that page instead of the stored
		// cursor; location 1 is passed through to IntentionData.handleTumbs.
		getTumbs(subtumb_type, 1, 1);//加载第一页
	}
	private void gridClick(){
		gridtumbs.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE: {
				int scrolled = view.getLastVisiblePosition();
				
				if (scrolled > lvIndext) {
				}
				    // getCount() adds one footer row, so this holds once the footer is on screen;
				    // page -1 means "use the cursor", and location 3 goes to handleTumbs.
				    if((gridtumbs.getLastVisiblePosition() == gridtumbs.getCount()-1)){
						getTumbs(subtumb_type, -1, 3);
				   }
				    if(gridtumbs.getFirstVisiblePosition() == 0){
				    	
				    }

				break;
			}
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
				lvIndext = view.getLastVisiblePosition();
				break;
			}
			case OnScrollListener.SCROLL_STATE_FLING: {

				break;
			}
			}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			
		}
	});
		
		
	}
	//获取素材
		private void getTumbs(int type,int page,int location) {
			boolean isComplete = false;//已是最后一页则不再请求
			switch (type) {
			case 1:
				if("0".equals(nextPage1) || (page == -1 && nextPage1 == null)){
					isComplete = true;
				}
				break;
			case 2:
				if("0".equals(nextPage2) || (page == -1 && nextPage2 == null)){
					isComplete = true;
				}
				break;
			case 3:
				if("0".equals(nextPage3) || (page == -1 && nextPage3 == null)){
					isComplete = true;
				}
				break;
			case 4:
				if("0".equals(nextPage4) || (page == -1 && nextPage4 == null)){
					isComplete = true;
				}
				break;
			case 5:
				if("0".equals(nextPage5) || (page == -1 && nextPage5 == null)){
					isComplete = true;
				}
				break;
			case 6:
				if("0".equals(nextPage6) || (page == -1 && nextPage6 == null)){
					isComplete = true;
				}
				break;
			default:
				break;
			}
			// Both checks are needed: the cursor stops requests past the last page, and isLoading
			// stops a second scroll from starting a duplicate request.
			if(!isComplete && !isLoading){
				isLoading = true;
				new TumbsAsyncTask().execute(type,page,location);
			}
		   
		}
		
		/**
		 * The same drawable is used while loading, for an empty URI and on failure. RGB_565 uses
		 * two bytes per pixel, and images are cached both in memory and on disk.
		 */
		private void initPostImgOptions() {
			postImgOptions = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.common_top_bg_3)
					.showImageForEmptyUri(R.drawable.common_top_bg_3)
					.showImageOnFail(R.drawable.common_top_bg_3)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY)
					.cacheInMemory(true)
					.cacheOnDisc(true).build();
		
		}
		
		public View getView(){
			return gridtumbs;
			
		}
		
		/**
		 * Binds the grid to one of IntentionData's static lists. Because it holds the same list
		 * object that handleTumbs fills, notifyDataSetChanged is enough to show new pages.
		 */
		class MyGridViewAdapter extends BaseAdapter{
			List<Tumbs> tumbs;
			
			public MyGridViewAdapter(int subtumb_type){
                 // An unknown type falls back to the list for type 1.
                 switch (subtumb_type) {
				case 1:
					tumbs = IntentionData.tumballs;
					break;
				case 2:
					tumbs = IntentionData.tumbtucaos;
					break;
				case 3:
					tumbs = IntentionData.tumbdialogues;
					break;
				case 4:
					tumbs = IntentionData.tumbthrees;
					break;
				case 5:
					tumbs = IntentionData.tumbfours;
					break;
				case 6:
					tumbs = IntentionData.tumbfives;
					break;

				default:
					tumbs = IntentionData.tumballs;
					break;
				}
			}
			
			
			@Override
			public int getCount() {
				// One extra row for the loading footer: with 9 items there are 10 rows, and
				// position 9 is the footer.
				return tumbs.size()+1;
			}

			@Override
			public Tumbs getItem(int position) {
				// Valid only for positions below tumbs.size(); the footer position has no item.
				return tumbs.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				try {
					// The first three positions always render as blank 77dp views in place of the
					// entries at those indexes.
					if(position==0||position==1||position==2){
						TextView text ;//占位  
						// A recycled view is reused only if its tag marks it as a spacer; its tag
						// is the TextView itself.
						if(convertView != null && convertView.getTag() instanceof TextView){
							text = (TextView) convertView.getTag(); 
						}else{
							text = new TextView(context);
							android.widget.AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIHelper.dip2px(context, 77));
							convertView = text;
							text.setLayoutParams(params);
							convertView.setTag(text);
						}
						}else if(position == tumbs.size()){//加载中
							EndViewHolder evh;
							if (convertView != null && convertView.getTag() instanceof EndViewHolder) {
								evh = (EndViewHolder) convertView.getTag();
							} else {
								convertView = LayoutInflater.from(context).inflate(R.layout.grid_loading, null);
								
								evh = new EndViewHolder();
								evh.endBar = (ProgressBar) convertView.findViewById(R.id.loadingbar);
								evh.endText = (TextView) convertView.findViewById(R.id.laodcompletetext);
								evh.endText3 = (TextView) convertView.findViewById(R.id.laodcompletetext3);
								convertView.setTag(evh);
							}
							// Only when the current category's cursor is "0" does the footer
							// switch to a finished state. With 9 items (9 % 3 == 0) endText3 is
							// shown; with 10 items endText is shown. Otherwise the footer keeps
							// whatever visibility its layout or last use left it with.
							if((subtumb_type == 1 && "0".equals(nextPage1))||(subtumb_type == 2 && "0".equals(nextPage2))||(subtumb_type == 3 && "0".equals(nextPage3))
									||(subtumb_type == 4 && "0".equals(nextPage4))|| (subtumb_type == 5 && "0".equals(nextPage5))||(subtumb_type == 6 && "0".equals(nextPage6))){
								if(tumbs.size() % 3==0){
									evh.endBar.setVisibility(View.GONE);
									evh.endText.setVisibility(View.GONE);
									evh.endText3.setVisibility(View.VISIBLE);
								}else{
									evh.endBar.setVisibility(View.GONE);
									evh.endText.setVisibility(View.VISIBLE);
									evh.endText3.setVisibility(View.GONE);
								}
								
							}
							
							
						}else{
						TumbHolder th;
						    if (convertView != null && convertView.getTag() instanceof TumbHolder) {
							     th = (TumbHolder) convertView.getTag();
						    } else {
							    convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_subtumbs, parent, false);
							    th = new TumbHolder();
							    th.tumbImageView = (ImageView) convertView.findViewById(R.id.tumbsimage);
							    th.tumbName = (TextView) convertView.findViewById(R.id.tumbsname);
							    th.linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_grid_item);
							    convertView.setTag(th);
						    }
						
						    th.tumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						    // The thumbnail height is one third of the screen height.
						    int imageH = UIHelper.getDisplayManager(activity).heightPixels*1/3;
						    th.tumbImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageH));
				      	    // Looks up a saved local path under key 601 using the numeric item id.
				      	    // A non-numeric id throws, and the outer catch then returns
				      	    // convertView as it stands.
				      	    String localPath =appContext.getInfoFromXml(601,Integer.parseInt(tumbs.get(position).getId()));
                            File file = new File(localPath);
					        // The local copy is used only if the path is non-empty, the file
					        // exists and it is larger than 1000 bytes; otherwise the image comes
					        // from the remote URL.
					        if(!StringUtils.isEmpty(localPath)&&file.exists()&&file.length()>1000){
							    DeLog.d("0902", "saveImagePath取:" + localPath);
							    ImageLoader.getInstance().displayImage("file://" + localPath,th.tumbImageView, postImgOptions, animateFirstListener);
	        				}else {
					     	//显示缩略图
						        ImageLoader.getInstance().displayImage(tumbs.get(position).getPic(), th.tumbImageView, postImgOptions, animateFirstListener);
						//缓存图片
						        new Thread(new Runnable() {
							       @Override
							       public void run() {
								      try {
									      String path=AppContext.SUBTITLE_IMAGE_SAVE_PATH;
									      String saveImagePath = path+tumbs.get(position).getId()+".jpg";
									      ApiClient.downloadFile(tumbs.get(position).getPic(), saveImagePath, new DownLoadCallBack() {
										      @Override
										      public void notifydownload(DownLoadToolUtil task, int msg) {
											      if(msg==1){
												      appContext.saveInfoToXml(601,Integer.parseInt(tumbs.get(position).getId()),saveImagePath);
											      }						
										      }
									      });				
								      } catch (Exception e) {
									      e.printStackTrace();
								      }

							       }
						      }).start();
					     	}
					
						    // The background selector follows the night-mode setting read from
						    // AppConfig on each bind.
						    if(AppConfig.getAppConfig(appContext).isNight_mode_flag()){
							    convertView.setBackgroundResource(R.drawable.gridview_item_select_night);
						    }else{
							    convertView.setBackgroundResource(R.drawable.gridview_item_select);
						    }
					
						    th.tumbName.setText(tumbs.get(position).getName());
						
						
						    // The listener is re-created on every bind so that it captures the
						    // current position.
						    th.linearLayout.setOnClickListener(new View.OnClickListener() {

							    @Override
                                public void onClick(View v) {

								    if(!islocked){
    									islocked = true;
	    								new Thread(){
										    public void run() {
											    try {
												    sleep(1000);
											    } catch (InterruptedException e) {
												    e.printStackTrace();
											    }
											    islocked = false;
	    									}
									    }.start();
			
									    // The tapped item's fields are copied into the shared
									    // subImg, which is serialized into the Intent as
									    // "subimage".
									    subImg.setId(tumbs.get(position).getId());
									    subImg.setNum(tumbs.get(position).getNum());
									    subImg.setTmp_url(tumbs.get(position).getPic());
									    subImg.setName(tumbs.get(position).getName());
									    subImg.setY1(tumbs.get(position).getY1());
									    subImg.setY2(tumbs.get(position).getY2());
									    subImg.setY3(tumbs.get(position).getY3());
									    subImg.setY4(tumbs.get(position).getY4());
									    subImg.setY5(tumbs.get(position).getY5());
									    System.out.println(subImg.toString());
									    tmp_url = tumbs.get(position).getPic();
									    Intent intent = new Intent(activity, MakeSubtitleActivity.class);
									    Bundle bundle = new Bundle();
									    bundle.putSerializable("subimage", subImg);
									    bundle.putString("tag_id", tag_id);
									    bundle.putString("tag", tag);
									    intent.putExtras(bundle);
									    activity.startActivity(intent);
								    }

							    }
						    });
						
					    }
				}catch (Exception e) {
					e.printStackTrace();
				 }
				tmp_url ="";
				return convertView;
			}
			
			
		}
	 /**
	  * Arguments are (type, page, location). msg is obtained when the task is created, and its
	  * what stays 0 unless a branch below sets it.
	  */
	 private class TumbsAsyncTask extends AsyncTask<Integer, Void, Void> {
		SubtitletumbimgResponse response = null;
		Message msg = tumbHandler.obtainMessage();
		int type,page,location;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// tumbHandler takes no action for what 0.
			tumbHandler.sendEmptyMessage(0);
		}
		@Override
		protected Void doInBackground(Integer... params) {
			type = params[0];
			page = params[1];
			location = params[2];
			String url = null;
			// Builds the relative request path "type/page". For example, type 2 with page 1 gives
			// "2/1", and type 2 with page -1 and nextPage2 "5" gives "2/5".
			switch (type) {
			case 1:
				if(page == -1){
					if(nextPage1.equals("0")){
						Toasthandler.sendEmptyMessage(1);
						dialog.dismiss();
					}
					url = type+"/"+nextPage1;
				}else{
					url = type+"/"+page;
				}
				break;
			case 2:
				if(page == -1){
					if(nextPage2.equals("0")){
						Toasthandler.sendEmptyMessage(2);
						dialog.dismiss();
					}
					url = type+"/"+nextPage2;
				}else{
					url = type+"/"+page;
				}
				break;
			case 3:
				if(page == -1){
					if(nextPage3.equals("0")){
						Toasthandler.sendEmptyMessage(3);
						dialog.dismiss();
					}
					url = type+"/"+nextPage3;
				}else{
					url = type+"/"+page;
				}
				break;
			case 4:
				if(page == -1){
					if(nextPage4.equals("0")){
						Toasthandler.sendEmptyMessage(4);
						dialog.dismiss();
					}
					url = type+"/"+nextPage4;
				}else{
					url = type+"/"+page;
				}
				break;
			case 5:
				if(page == -1){
					if(nextPage5.equals("0")){
						Toasthandler.sendEmptyMessage(5);
						dialog.dismiss();
					}
					url = type+"/"+nextPage5;
				}else{
					url = type+"/"+page;
				}
				break;
			case 6:
				if(page == -1){
					if(nextPage6.equals("0")){
						Toasthandler.sendEmptyMessage(6);
						dialog.dismiss();
					}
					url = type+"/"+nextPage6;
				}else{
					url = type+"/"+page;
				}
				break;

			default:
				break;
			}
			try {
				// An AppException is recorded as what 4 so onPostExecute does not overwrite it and
				// the handler can show it.
				response = appContext.subtitlenewtumbimgRequest(appContext, url);
			} catch (AppException e) {
				e.printStackTrace();
				msg.what =4;
				msg.obj = e;
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Cleared on the main thread whatever the outcome, so a later scroll can retry.
			isLoading = false;
			if(response != null){
				// Success needs a non-null ok and an empty error. The items are merged into the
				// shared lists by type and location before the handler refreshes the adapter.
				if((null != response.getOk())&&StringUtils.isEmpty(response.getError())){
					msg.what = 2;
					IntentionData.handleTumbs(response.getItems(),type,location);//划分数据列表
					msg.obj = response;
				}else{
					msg.what = 3;
					msg.obj = StringUtils.isEmpty(response.getError())?"":response.getError();
				}
			}else if(msg.what != 4){
				msg.what = 3;
				msg.obj = "";
			}
			tumbHandler.sendMessage(msg);
		}
	}
	Handler Toasthandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgidex = msg.what;
			switch (msgidex) {

			}
		}
	};
	
	/**
	 * Runs on the main thread. For what 2 it stores next_page into the cursor for subtumb_type and
	 * refreshes the grid; for what 3 it shows a non-empty error; for what 4 it shows the
	 * exception's toast.
	 */
	private Handler tumbHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				SubtitletumbimgResponse  response = (SubtitletumbimgResponse)msg.obj;
				switch (subtumb_type) {
				case 1:
				       nextPage1 = response.getNext_page();
					break;
				case 2:
				       nextPage2 = response.getNext_page();
					break;
				case 3:
				       nextPage3=response.getNext_page();
					break;
				case 4:
				       nextPage4=response.getNext_page();
					break;
				case 5:
				       nextPage5=response.getNext_page();
				    break;
				case 6:
				       nextPage6=response.getNext_page();
					break;
				default:
					break;
				}
				adapter.notifyDataSetChanged();
				break;
			case 3:
				//返回消息
				if(!StringUtils.isEmpty((String)msg.obj)){
					UIHelper.ToastMessage(context, (String) msg.obj);
				}
				break;
			case 4:
		        ((AppException) msg.obj).makeToast(context);
				break;
			}
		}
	};

	
	 /**
	  * Fades an image in over 500 ms only the first time its URI finishes loading. URIs are added
	  * to the list and never removed.
	  */
	 private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		 List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	 /**
	  * Views of a normal item row, kept in its tag so findViewById runs only when the row is
	  * inflated.
	  */
	 class TumbHolder{
		 LinearLayout linearLayout;
		 ImageView tumbImageView;
		 TextView tumbName;
	 }
	 /**
	  * Views of the footer row: a progress bar and the two finished texts chosen by the item
	  * count.
	  */
	 class EndViewHolder {
			ProgressBar endBar;
			TextView endText;
			TextView endText3;
		}
	 
	 /**
	  * Fetches the details of one template by id; the request path is just the id. It also writes
	  * that id into the shared subImg before the request.
	  */
	 private class SubtitleimgAsyncTask extends AsyncTask<Integer, Void, Void> {
			SubtitleimgResponse subtitleimgResponse = null;
			Message msg = subtitleimgHandler.obtainMessage();
			int temid;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				subtitleimgHandler.sendEmptyMessage(0);
			}
			@Override
			protected Void doInBackground(Integer... params) {
				temid = params[0];
				subImg.setId(temid+ "");
				String url = null;
				url = temid +"";
				
				try {
					subtitleimgResponse = appContext.subtitleimgRequest(appContext,url);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what =4;
					msg.obj = e;
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(subtitleimgResponse != null){
					if((null != subtitleimgResponse.getOk())&&StringUtils.isEmpty(subtitleimgResponse.getError())){
						System.out.println("大图url："+subtitleimgResponse.getTmp_url());
						msg.what = 2;
						msg.obj = subtitleimgResponse;
					}else{
						msg.what = 3;
						// A failure shows the server's error, or a fixed message when the error is
						// empty.
						msg.obj = StringUtils.isEmpty(subtitleimgResponse.getError())?"加载完成！":subtitleimgResponse.getError();
					}
				}else{
					msg.what = 3;
					msg.obj ="加载完成！";
				}
				subtitleimgHandler.sendMessage(msg);
			}
		}
		
		/**
		 * For what 2 it fills subImg from the response and starts MakeSubtitleActivity with only
		 * the "subimage" extra, without tag_id or tag. For what 3 and 4 it shows the message or
		 * the exception's toast.
		 */
		private Handler subtitleimgHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					SubtitleimgResponse sr =(SubtitleimgResponse) msg.obj;
					subImg.setNum(sr.getNum());
					subImg.setTmp_url(sr.getTmp_url());
					subImg.setName(sr.getName());
					subImg.setY1(sr.getY1());
					subImg.setY2(sr.getY2());
					subImg.setY3(sr.getY3());
					subImg.setY4(sr.getY4());
					subImg.setY5(sr.getY5());
					System.out.println(subImg.toString());
					tmp_url = ((SubtitleimgResponse)msg.obj).getTmp_url();
					Intent intent = new Intent(activity, MakeSubtitleActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("subimage", subImg);
					intent.putExtras(bundle);
			        activity.startActivity(intent);
					break;
				case 3:
					UIHelper.ToastMessage(context, (String) msg.obj);
					break;

				case 4:
					((AppException) msg.obj).makeToast(context);
					break;
				}
			}
		};
}
