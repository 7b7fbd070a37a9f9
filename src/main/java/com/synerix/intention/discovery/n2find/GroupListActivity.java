/*
 * Shows one group's posts in a pull-to-refresh list, loaded page by page, under a header that
 * describes the group. onCreate reads the group extras and builds the views in initView, which
 * must run before onResume because onResume recolours those views for day or night mode and loads
 * the first page when the list is empty. getData either shows the end-of-list footer for page "0"
 * or starts GroupListAsyncTask. That task stores the server reply in the shared field
 * groupListResponse; its onPostExecute merges the items, advances merge_nextPage, fills the header
 * through setGroupIntro and sets the footer through loadAnimStatus.
 */
package com.synerix.intention.discovery.n2find;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.daily.MergeAdapter;
import com.synerix.intention.dto.GroupListResponse;
import com.synerix.intention.entity.GroupOffice;
import com.synerix.intention.entity.Merge;
import com.synerix.intention.entity.User;
import com.synerix.intention.http.ApiClient;
import com.synerix.intention.n2mine.LoginActivity;
import com.synerix.intention.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * T is the element type of the list; server items and empty-string entries are both put into it
 * through unchecked casts.
 */
public class GroupListActivity<T> extends BaseActivity
{  
     public static final String TAG = GroupListActivity.class.getName();
     /**
      * The same list object is handed to MergeAdapter, so changes made here appear once
      * notifyDataSetChanged is called.
      */
     private List<T> merges = new ArrayList<T>();
     /**
      * Page to request next, sent to the server as text; it starts at "1", and a server value of
      * "0" means no further pages exist.
      */
     private String merge_nextPage = "1";
     private MergeAdapter groupListAdapter;	
     private PullToRefreshListView listhd;
     private TextView emptyText,tvfoot,tv_top_nav;
     private ImageButton ibtn_back,ibtn_add_post;
     private ImageView iv_loading,iv_empty;
     private AnimationDrawable animationDrawable;
     /**
      * Written by the background task and read on the UI thread in onPostExecute and
      * loadAnimStatus; it holds the last reply, or null after a failed request.
      */
     private GroupListResponse groupListResponse;
     private ImageView iv_group_head_pic;
     private TextView tv_group_head_intro,tv_group_head_record_num,tv_group_head_zan_num,tv_group_head_grouper;
     private TextView tv_group_head_line1,tv_group_head_line2,tv_group_head_line3;
     private AppContext appContext;
 	
     private RelativeLayout rl_nav,rl_group_list_head_all,rl_group_list_head;
     private View n_find_bg;
     /**
      * cid, column and uid stay null until a reply with belong info reaches setGroupIntro; cid and
      * column are then passed to the post editor.
      */
     private String group_id,group_name,cid,column,uid;

     private LinearLayout except;
     @Override    
     public void onCreate(Bundle savedInstanceState) 
     {    
         super.onCreate(savedInstanceState);    
         setContentView(R.layout.activity_find);
         appContext = (AppContext) getApplicationContext();
    	 this.overridePendingTransition(R.anim.left_in, 0);
         setSlideLeft(true);
         
         group_id = getIntent().getStringExtra("group_id");
         group_name = getIntent().getStringExtra("group_name");
         
         this.initView();
     }    

     @Override
     public void onResume() 
     {
         super.onResume(); 
         
         if (AppConfig.getAppConfig(appContext).isNight_mode_flag())
         {
   			iv_empty.setImageResource(R.drawable.load_data_anim_night);
        	emptyText.setTextColor(appContext.getResources().getColor(R.color.night_text));
 			rl_nav.setBackgroundResource(R.color.bar_night);
 			n_find_bg.setBackgroundResource(R.color.night_bg);
 			rl_group_list_head.setBackgroundResource(R.color.night_item_bg);
 			tv_group_head_intro.setTextColor(getResources().getColor(R.color.biaoqian));
 			tv_group_head_record_num.setTextColor(getResources().getColor(R.color.night_text));
 			tv_group_head_zan_num.setTextColor(getResources().getColor(R.color.night_text));
 			tv_group_head_grouper.setTextColor(getResources().getColor(R.color.biaoqian));
 			tv_group_head_line1.setBackgroundResource(R.color.night_line_deep);
 			tv_group_head_line2.setBackgroundResource(R.color.night_line_deep);
 			tv_group_head_line3.setBackgroundResource(R.color.night_line_deep);
 		}
 		else
 		{
			iv_empty.setImageResource(R.drawable.load_data_anim);
        	emptyText.setTextColor(appContext.getResources().getColor(R.color.biaoqian));
 			rl_nav.setBackgroundResource(R.color.bar_light);
 			n_find_bg.setBackgroundResource(R.color.gray_bg);
 			rl_group_list_head.setBackgroundResource(R.color.white);
 			tv_group_head_intro.setTextColor(getResources().getColor(R.color.tini_black));
 			tv_group_head_record_num.setTextColor(getResources().getColor(R.color.biaoqian));
 			tv_group_head_zan_num.setTextColor(getResources().getColor(R.color.biaoqian));
 			tv_group_head_grouper.setTextColor(getResources().getColor(R.color.tini_black));
 			tv_group_head_line1.setBackgroundResource(R.color.gray_line_in_gray);
 			tv_group_head_line2.setBackgroundResource(R.color.gray_line_in_gray);
 			tv_group_head_line3.setBackgroundResource(R.color.gray_line_in_gray);
 		}
         
		// The cast holds because both branches above set iv_empty to an animation drawable
		// resource.
		animationDrawable = (AnimationDrawable) iv_empty.getDrawable();
		animationDrawable.start(); 
		
		//如果无数据，则进行数据加载
		if(merges.size()<=0)
			getData(merge_nextPage);
		
        if(groupListAdapter!=null)
        	groupListAdapter.notifyDataSetChanged();
     }
     
     @Override
     protected void onPause() 
     {
    	 super.onPause();
         // Plays the slide-out animation that matches the slide-in set in onCreate.
         this.overridePendingTransition(0, R.anim.right_out);
     }
     
     private void initView()
     {
    	 n_find_bg = (View) findViewById(R.id.n_find_bg);
    	 
    	 ibtn_add_post = (ImageButton) findViewById(R.id.ibtn_nav_right);
    	 ibtn_back = (ImageButton) findViewById(R.id.ibtn_nav_left); 
    	 rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
    	 tv_top_nav = (TextView) findViewById(R.id.tv_top_nav);
    	 tv_top_nav.setText(group_name);
    	 
    	 ibtn_back.setVisibility(View.VISIBLE);
    	 ibtn_back.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		     finish();
		    }
		 });
    	 
    	 ibtn_add_post.setImageResource(R.drawable.home_menu_fb);
		 ibtn_add_post.setOnClickListener(new View.OnClickListener()
		 {
				public void onClick(View v) 
				{
					// Logged-in users open the editor with the group's cid and column; everyone
					// else gets a toast and the login screen.
					if(appContext.isLogin())
					{
						Intent it = new Intent(GroupListActivity.this, EditMergeActivity.class);
						it.putExtra("cid", cid);
						it.putExtra("column", column);
						startActivity(it);
					}
					else
					{
						UIHelper.ToastForNotLogin(GroupListActivity.this);
						
						Intent intent = new Intent(GroupListActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
		 });
    	 
    	 // The header is inflated without a parent, so it only gets its layout parameters when the
    	 // list adds it.
    	 rl_group_list_head_all = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.group_list_head, null);
    	 rl_group_list_head = (RelativeLayout) rl_group_list_head_all.findViewById(R.id.rl_group_list_head);
    	 iv_group_head_pic=(ImageView) rl_group_list_head_all.findViewById(R.id.iv_group_head_pic);
    	 tv_group_head_intro=(TextView)rl_group_list_head_all.findViewById(R.id.tv_group_head_intro);
    	 tv_group_head_record_num=(TextView)rl_group_list_head_all.findViewById(R.id.tv_group_head_record_num);
    	 tv_group_head_grouper =(TextView)rl_group_list_head_all.findViewById(R.id.tv_group_head_grouper);
    	 tv_group_head_zan_num=(TextView)rl_group_list_head_all.findViewById(R.id.tv_group_head_zan_num);

    	 tv_group_head_line1 = (TextView) rl_group_list_head_all.findViewById(R.id.tv_group_head_line1);
    	 tv_group_head_line2 = (TextView) rl_group_list_head_all.findViewById(R.id.tv_group_head_line2);
    	 tv_group_head_line3 = (TextView) rl_group_list_head_all.findViewById(R.id.tv_group_head_line3);
    	 
    	 
    	 listhd = (PullToRefreshListView) findViewById(R.id.listhd);
    	 // The header is added before setAdapter, as ListView needs on older Android versions; the
    	 // false argument makes it non-selectable.
    	 listhd.getRefreshableView().addHeaderView(rl_group_list_head_all, null, false);
    	 
    	 groupListAdapter = new MergeAdapter(GroupListActivity.this,merges);
	     listhd.setAdapter(groupListAdapter);
	     listhd.setEmptyView(findViewById(R.id.empty));
		 
	     listhd.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
			{
					// A pull always asks for page "1", which onPostExecute treats as a reset of
					// the list.
					getData("1");
			}
	     });
		
	     listhd.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			public void onLastItemVisible() 
			{
					// Scrolling to the end asks for the stored next page; when that is "0",
					// getData makes no request.
					getData(merge_nextPage);
			}
	     });
	     
	     iv_empty = (ImageView) findViewById(R.id.iv_empty); 
	     emptyText = (TextView) findViewById(R.id.emptyText);
    	
         // The footer stays GONE until loadAnimStatus first sets its text and makes it visible.
         except = (LinearLayout) getLayoutInflater().inflate(R.layout.except, null);
    	 tvfoot = (TextView)except.findViewById(R.id.tv_except);
    	 tvfoot.setTextSize(12);
    	 iv_loading = (ImageView)except.findViewById(R.id.iv_loading);
    	 except.setVisibility(View.GONE); 
    	 listhd.getRefreshableView().addFooterView(except,null,false);
    	    	 
     }
     
    /**
     * Flag 0 shows the spinning loading state, 1 the all-loaded state, 2 the no-content message
     * and 3 the request-failed message; every flag ends by showing the footer, and any exception
     * is only printed.
     */
    public void loadAnimStatus(int flag)
    {
    	try {
    		tv_group_head_line3.setVisibility(View.VISIBLE);
    		if(flag==0)
    		{
    			tvfoot.setText(getString(R.string.pull_to_refresh_refreshing_label));
    			
    			iv_loading.setImageResource(R.drawable.grayarrow);
   				Animation anim_load = AnimationUtils.loadAnimation(this,R.anim.rotate_cycle);
   				iv_loading.startAnimation(anim_load);
    			
    			iv_loading.setVisibility(View.VISIBLE);
    			
    			// While loading, the header's third line is hidden if the previous reply had a
    			// null or empty item list.
    			if(groupListResponse!=null && 
    					(groupListResponse.getItems()==null
    					|| (groupListResponse.getItems()!=null && groupListResponse.getItems().size()<=0)))
    				tv_group_head_line3.setVisibility(View.GONE);
    		}
    		else if(flag==1)//没有更多数据
    		{
    			tvfoot.setText(getString(R.string.pull_to_refresh_all_load));
    			iv_loading.setImageResource(R.drawable.loading_ok_icon);
    			iv_loading.clearAnimation();
    			iv_loading.setVisibility(View.VISIBLE);
    		}
    		else if(flag==2)
    		{
    			iv_loading.clearAnimation();
    			iv_loading.setVisibility(View.GONE);
    			
    			// Flag 2 reads groupListResponse without a null check; it is only passed from the
    			// branch where the reply is non-null.
    			GroupOffice belongInfo = groupListResponse.getBelong_info();
    			// Without an owner name the plain text is shown; otherwise the name is wrapped in
    			// a coloured font tag and rendered through Html.fromHtml.
    			String user = belongInfo != null ? belongInfo.getUser() : null;
    			if(StringUtils.isEmpty(user))
    				tvfoot.setText("暂无数据");
    			else
    				tvfoot.setText(Html.fromHtml("<font color='#47b0ed'>"+user+"</font> 这艾斯比还不速速来添加数据？"));
    			
    			tv_group_head_line3.setVisibility(View.GONE);
    		}
    		else if(flag==3)
    		{
    			iv_loading.clearAnimation();
    			iv_loading.setVisibility(View.GONE);
    			
    			tvfoot.setText("动(lu)手(guan)不要这么快，好哇");
    		}
   			
   			except.setVisibility(View.VISIBLE);
		} 
    	catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void getData(String... params)
    {
    	// Page "0" means the server reported no more pages, so only the footer and the pull
    	// indicator are updated.
    	if("0".equals(params[0]))//没有更多数据
    	{
    		loadAnimStatus(1);
   			
   			listhd.onRefreshComplete();
    	}
    	else
    	{
    		loadAnimStatus(0);
   			
    		// The page string goes to the task unchanged and comes back as its result.
    		new GroupListAsyncTask().execute(params);
    	}

      }
      
      private class GroupListAsyncTask extends AsyncTask<String,Void,String>
  	  {
  		@Override
		protected void onPreExecute() 
		{
  			super.onPreExecute();
		}
  		
    	@Override
    	protected String doInBackground(String... params) 
    	{
    		try
			{
				// The request path is the group id, a slash and the page, so group "12" and page
				// "3" give "12/3"; any exception leaves the field null.
				groupListResponse = ApiClient.groupListRequest(appContext, group_id+"/"+params[0]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				groupListResponse = null;
			}
    		// The page is returned so onPostExecute can tell a refresh (page "1") from a page
    		// append.
    		return params[0];
    	}
    	
    	@Override
        protected void onPostExecute(String result)
		{
    		super.onPostExecute(result);
    		
    		// The pull indicator is stopped before parsing, so it stops even when the reply is
    		// null or parsing throws.
    		listhd.onRefreshComplete();
    		
    		try
			{
    			if(groupListResponse!=null)
   				{
   					List<Merge> items = groupListResponse.getItems();
   					DeLog.d(TAG, "items="+items);
   					if(items!=null)
   					{
   						merge_nextPage = groupListResponse.getNext_page();
   						
   						// A next page of "0" switches the footer to the all-loaded state at once;
   						// later scroll-end calls then make no request.
   						if("0".equals(merge_nextPage))
   							loadAnimStatus(1);
   						
   						if("1".equals(result))//下拉刷新
   		        		{
   							// A page-"1" reply replaces the list instead of appending, and the
   							// adapter's ad state is reset along with it.
   							merges.clear();
   		            		groupListAdapter.resetAd();
   		            	}
   		            	
   						// Old copies are removed before appending, using the items' equals; with a
   						// list of a, b, c and a reply of b, d the result is a, c, b, d.
   						merges.removeAll(items);//如果存在重复内容，先删除之前的，这样后面会重新排序
   		            	merges.addAll((Collection<? extends T>) items);
   		            	
   		                if(animationDrawable != null)
   	    					animationDrawable.stop();
   		                
   		                // An empty result leaves one empty-string entry in the list, and flag 2
   		                // shows the no-content footer.
   		                if(merges.size() <= 0)
   		                {
   		                	merges.add((T) "");
   		                	loadAnimStatus(2);
   		                }
   					}
   					else
   					{
   						merges.add((T) "");
   						loadAnimStatus(2);
   					}

   					// The header is refreshed from every reply that carries belong info, including
   					// page appends.
   					if(groupListResponse.getBelong_info()!=null)
   						setGroupIntro(groupListResponse.getBelong_info());
   				}
   				else
   				{
   					// A null reply, from an exception or from the API, shows the request-failed
   					// footer and leaves the list unchanged.
   					loadAnimStatus(3);
   				}
    			
    			groupListAdapter.notifyDataSetChanged();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
    	}
  	  }
      
  	/**
  	 * Stores the group's cid, column and owner uid for the editor button, decides whether that
  	 * button is shown, and fills the header views.
  	 */
  	private void setGroupIntro(GroupOffice gOfficeInfo)
  	{
  		cid = gOfficeInfo.getCid();
  		column = gOfficeInfo.getColumn();
  		uid = gOfficeInfo.getUid();
  		
  		boolean isShowEditBtn = false;

		User user = appContext.getUserInfo();
    	// The button shows for the group owner, or for users whose level is "1" or "2"; when no
    	// user is stored it is hidden.
    	if(user!=null && (user.getUid().equals(uid) || "1".equals(user.getLevel()) || "2".equals(user.getLevel())))  //根据组织者的用户ID以及用户等级判断
    		isShowEditBtn = true;
    	
    	if(isShowEditBtn)
		  	ibtn_add_post.setVisibility(View.VISIBLE);
		else
			ibtn_add_post.setVisibility(View.GONE);
		  	
  		String pic_url = gOfficeInfo.getPic();
  		// An empty field leaves the header view with the text or image it already had.
  		if(!StringUtil.isEmpty(pic_url))
  		{  			
  			ImageLoader.getInstance().displayImage(pic_url, iv_group_head_pic, appContext.getAvatarOption());
  		}
  		
  		String intro = gOfficeInfo.getIntro();
  		if(!StringUtil.isEmpty(intro))
  		{
  			tv_group_head_intro.setText(intro);
  		}
  		
  		String art_num = gOfficeInfo.getArt();
  		if(!StringUtil.isEmpty(art_num))
  		{
  			// The post count is wrapped in a coloured font tag and rendered as HTML, ahead of the
  			// fixed suffix text.
  			tv_group_head_record_num.setText(Html.fromHtml("<font color='#47b0ed'>"+art_num+"</font> 条内容"));
  		}
  		
  		String grouper = gOfficeInfo.getUser();
  		if(!StringUtil.isEmpty(grouper))
  		{
  			tv_group_head_grouper.setText(grouper);
  		}
  		
  		String grouper_zan_num = gOfficeInfo.getTotalup();
  		if(!StringUtil.isEmpty(grouper_zan_num))
  		{
  			tv_group_head_zan_num.setText(Html.fromHtml("<font color='#47b0ed'>"+grouper_zan_num+"</font> 人觉得很赞"));
  		}
  	}

}
