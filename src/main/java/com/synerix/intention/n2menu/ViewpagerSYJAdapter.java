/*
 * Pager adapter that shows one image per Shenyiju item, with four pages visible across the screen
 * at once. The constructor builds every page view up front and keeps them in views, in the same
 * order as the item list. Each image is loaded from a file saved earlier when the stored path
 * exists, or else from the item's URL while a background thread saves a copy and records its path
 * for later. instantiateItem and destroyItem only attach and detach these prebuilt views, and a
 * tap posts the item id to the given handler.
 */
package com.synerix.intention.n2menu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synerix.intention.AppContext;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.entity.Shenyiju;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.http.DownLoadCallBack;
import com.synerix.intention.http.DownLoadToolUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewpagerSYJAdapter extends PagerAdapter {
	
	private static final String TAG = ViewpagerSYJAdapter.class.getName();
	private List<Shenyiju> vshenyijus;
	private Context context;
	private Activity activity;
	private ArrayList<View> views = new ArrayList<View>();
	private Handler handler;
	private AppContext mAppContext;
	
	@SuppressWarnings("deprecation")
	public ViewpagerSYJAdapter(final AppContext appContext, Activity activity, Context context, List<Shenyiju> shenyijus, Handler handler) {
		this.mAppContext = appContext;
		this.activity = activity;
		this.context = context;
		this.vshenyijus = shenyijus;
		this.handler = handler;
		// Sets each image to a quarter of the screen width minus 22dp, with height in a 158:148
		// ratio. For a 1080px-wide screen where dip2px gives 66px: 270 - 66 = 204 wide, and 204 *
		// 158 / 148 = 217 high after integer division.
		int imageWidth = UIHelper.getDisplayManager(activity).widthPixels / 4 - UIHelper.dip2px(context, 5 + 17f);
		int imageHeight = imageWidth * 158 / 148;
		for ( int i = 0; i < vshenyijus.size(); i++) {
			View shenyiju = LayoutInflater.from(context).inflate(R.layout.viewpager_syj_items, null);
			ImageView imageView = (ImageView) shenyiju.findViewById(R.id.syjimg);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
			// Looks up the local file path stored under key 602 for this item. Item ids must parse
			// as integers, or the constructor throws NumberFormatException.
			String saveImagePath = appContext.getInfoFromXml(602, Integer.parseInt(shenyijus.get(i).getId()));
			File file = new File(saveImagePath);
			if (!StringUtils.isEmpty(saveImagePath) && file.exists()) {
				DeLog.d("0902", "saveImagePath神一句缩略图-取:" + saveImagePath);
				ImageLoader.getInstance().displayImage("file://" + saveImagePath, imageView);
			} else {
				ImageLoader.getInstance().displayImage(shenyijus.get(i).getPic(), imageView);
				final int index = i;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The copy is saved as the item id plus ".png" in the sentence image
							// folder, which is the path recorded below once the download reports
							// state 1.
							final String saveImagePath = AppContext.SENTENCE_IMAGE_SAVE_PATH + vshenyijus.get(index).getId() + ".png";
							ApiClient.downloadFile(vshenyijus.get(index).getPic(), saveImagePath, new DownLoadCallBack() {
								
								@Override
								public void notifydownload(DownLoadToolUtil task, int downloadstate) {
									if (downloadstate == 1) {
										// Records the saved path so the next time this adapter is
										// built the image loads from the local file.
										appContext.saveInfoToXml(602, Integer.parseInt(vshenyijus.get(index).getId()), saveImagePath);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			views.add(shenyiju);
		}
	}
	@Override
	public int getCount() {
		return vshenyijus.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so a plain identity check matches a page
		// to its key.
		return view == object;
	}
	
     @Override  
     public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}
	 @Override
    public Object instantiateItem(View container, final int position) {
		((ViewPager) container).addView(views.get(position));
		views.get(position).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Message code 7 carries the tapped item's id as a String in obj.
				Message message = handler.obtainMessage(7);
				message.obj = vshenyijus.get(position).getId();
				handler.sendMessage(message);
			}
		});
        return views.get(position);  
    }
	@Override
	public float getPageWidth(int position) {
		// Each page takes a quarter of the pager width, so four images show side by side.
		return 0.25f;
	}
}
