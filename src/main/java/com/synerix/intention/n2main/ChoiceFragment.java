/*
 * Shows a pull-to-refresh list of posts held in the shared list IntentionData.choicePostV2.
 * Pull-to-refresh asks for "/choice/1", reaching the last row asks for the stored nextPage, and
 * onResume asks for page one when the shared list is empty. Each request runs in
 * ListPostAsyncTask, whose result replaces or extends the shared list and stores the next path the
 * server returned, with "0" meaning no more pages. Vertical swipes and finished loads are reported
 * as messages 1, 2 and 3 to the application's show-bar handler.
 */
package com.synerix.intention.n2main;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synerix.intention.AppConfig;
import com.synerix.intention.AppContext;
import com.synerix.intention.IntentionData;
import com.synerix.intention.R;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.ListResponse;
import com.synerix.intention.entity.Post;

import java.util.List;

@SuppressLint("ValidFragment")
public class ChoiceFragment extends Fragment{

    private static final String	TAG	= ChoiceFragment.class.getName();
    
    private MainViewAdapter	adapter;
    private PullToRefreshListView mPullRefreshListView;
    private AppContext mAppContext;
    private TextView tvfoot;

    /**
     * Relative path of the next page; it starts at page one and is overwritten by each successful
     * response. For example the first load requests "/list/choice/1"; if the server answers with
     * next page "/choice/2", the next bottom-of-list load requests "/list/choice/2".
     */
    private String nextPage = "/choice/1";
    /**
     * Set when a task starts and cleared in its onPostExecute; only the last-item listener
     * consults it.
     */
    private boolean isLoading = false;

    private ImageView iv_loading;
    
    private ImageView iv_empty;
    private TextView emptyText;
    
    private Handler showbarHandler ;
    
    private View view;
    int		lvIndext	= 0;
    
    /**
     * Written in doInBackground and read in onPostExecute; null there when the request threw.
     */
    ListResponse choiceResponse = null;

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    private AnimationDrawable animationDrawable;

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        
        if (mAppContext == null) {
            mAppContext = (AppContext) getActivity().getApplicationContext();
        }
        showbarHandler = mAppContext.getShowbarHandler();
        //主列表
        view = inflater.inflate(R.layout.lay1, container, false);
        mPullRefreshListView = (PullToRefreshListView)view.findViewById(R.id.list_n2post);
        mPullRefreshListView.setEmptyView(view.findViewById(R.id.empty));

        //加列表底部的view进去
        LinearLayout except = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.except, null);
        tvfoot = (TextView) except.findViewById(R.id.tv_except);
        tvfoot.setText(getString(R.string.pull_to_refresh_refreshing_label));
        tvfoot.setTextSize(12);
        iv_loading = (ImageView) except.findViewById(R.id.iv_loading);
        iv_loading.setVisibility(View.VISIBLE);
        iv_loading.setImageResource(R.drawable.grayarrow);
        Animation anim_load = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_cycle);
        iv_loading.startAnimation(anim_load);
        // Added as a non-selectable footer that shows the rotating arrow and refreshing label
        // until getHotPost meets "0" and swaps in the all-loaded label.
        mPullRefreshListView.getRefreshableView().addFooterView(except, null, false);
        //适配器 
        adapter = new MainViewAdapter(mAppContext,getActivity(), IntentionData.choicePostV2, 8);
        
    	mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			    // Refresh always restarts at page one; the finished task then clears the shared
			    // list before adding the new items.
			    getHotPost("/choice/1");
			}
		});
    	
    	mPullRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {   
    		// Used when the pull event is fired.   
    		@Override  
    		public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {   
    			if(state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)){
    				// Note here you have the same instance of the loading layout   
    				refreshView.getLoadingLayoutProxy().setPullLabel(mAppContext.getString(R.string.pull_to_refresh_pull_label));
    				refreshView.getLoadingLayoutProxy().setReleaseLabel(mAppContext.getString(R.string.pull_to_refresh_release_label));
    				refreshView.getLoadingLayoutProxy().setRefreshingLabel(mAppContext.getString(R.string.pull_to_refresh_refreshing_label));
    			}
    		}   
    	});  
    	
    	mPullRefreshListView.getRefreshableView().setClickable(true);
    	
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {  
			@Override  
			public void onLastItemVisible() {  
				// The last row can be reported visible many times while scrolling; the flag keeps
				// this to one page load at a time.
				if(!isLoading){
					getHotPost(nextPage);
				}
			}  
		});
		
    	//手势
		mPullRefreshListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			private float startX;
			private float startY;
			private float offsetX;
			private float offsetY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:// 单指触摸
					startX = event.getX();
					startY = event.getY();
					break;

				case MotionEvent.ACTION_UP:
					offsetX = event.getX() - startX;
					offsetY = event.getY() - startY;
					// Only mostly vertical gestures count, and moves of 5 pixels or less are
					// ignored; a drag from y=300 to y=200 gives offsetY -100 and sends 1, while
					// 200 to 300 sends 2.
					if(Math.abs(offsetX) < Math.abs(offsetY)){
						if (offsetY < -5) {
							showbarHandler.sendEmptyMessage(1);
						} else if (offsetY > 5) {
							showbarHandler.sendEmptyMessage(2);
						}
					}
					break;
				}
				// Returning false leaves the event to the list, so scrolling and pulling still
				// work.
				return false;
			}
		});
    	mPullRefreshListView.setAdapter(adapter);
    	
    	iv_empty = (ImageView) view.findViewById(R.id.iv_empty);
    	emptyText = (TextView) view.findViewById(R.id.emptyText);
        return view;
    }
    
    /**
     * 获取热帖
     * 
     * @param nextPage
     */
    private void getHotPost(String nextPage){
        // A null path does nothing, "0" only changes the footer text, and any other path sets
        // isLoading and starts a task with it.
        if (nextPage != null) {
        	if(nextPage.equals("0")){
        		tvfoot.setText(getString(R.string.pull_to_refresh_all_load));
        	}else{
        		isLoading = true;
        		new ListPostAsyncTask().execute(nextPage);
        	}
        }
    }
    
    //全局变量，传递contaner对象
    ViewGroup container;
    //全局变量，传递inflater
    LayoutInflater inflater;
    
    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void onResume() {
        super.onResume();
        //修改加载中的样式
        if(AppConfig.getAppConfig(mAppContext).isNight_mode_flag()){
        	iv_empty.setImageResource(R.drawable.load_data_anim_night);
        	emptyText.setTextColor(mAppContext.getResources().getColor(R.color.night_text));
        }else{
        	iv_empty.setImageResource(R.drawable.load_data_anim);
        	emptyText.setTextColor(mAppContext.getResources().getColor(R.color.biaoqian));
        }
        animationDrawable = (AnimationDrawable) iv_empty.getDrawable();
        animationDrawable.start();
        
        // An empty shared list, as on first display, triggers a page-one load; otherwise the
        // existing items are only redrawn.
        if(IntentionData.choicePostV2.size()<=0){
        	//数据为空时，执行该方法
        	getHotPost("/choice/1");
        }
        adapter.notifyDataSetChanged();
    }
    

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 使mPullRefreshListView 自刷新
     * @param doScroll 
     */
    public void setRefresh(boolean doScroll) {
        if (mPullRefreshListView != null) {
            // Discards any later page stored from an earlier response before the list enters its
            // refreshing state.
            nextPage = "/choice/" + 1;
            mPullRefreshListView.setRefreshing(doScroll);
        }
    }
    
    /**
     * 回到顶部
     */
    public void setGoTop(){
    	if(mPullRefreshListView!=null){
    		mPullRefreshListView.getRefreshableView().setSelection(0);
    	}
    	if(showbarHandler!=null){
    		showbarHandler.sendEmptyMessage(2);
    	}
    }
    
    /**
     * 获取适配器
     * @return
     */
    public MainViewAdapter getAdapter(){
    	return adapter;
    }
    
    
    private class ListPostAsyncTask extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... params) {
            try {
                // The page path is appended to "/list", so "/choice/1" becomes "/list/choice/1".
                String url = "/list" + params[0];
                choiceResponse = mAppContext.listRequest(mAppContext,url);
            } catch (Exception e) {
                choiceResponse = null;
                e.printStackTrace();
                // Message 3 is sent here and again in onPostExecute, so a failed load reports 3
                // twice.
                showbarHandler.sendEmptyMessage(3);
            }
            // Returned so onPostExecute can tell a page-one load from a later page.
            return params[0];
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread; the flag and refresh indicator are reset whether or not the
            // load succeeded.
            isLoading = false;
            mPullRefreshListView.onRefreshComplete();
            if(choiceResponse!=null){
                // Only ok equal to "1" is success; otherwise a non-empty error text is shown as a
                // toast.
                if(choiceResponse.getOk() !=null && "1".equals(choiceResponse.getOk())){
                    List<Post> items = choiceResponse.getItems();
                    if(items != null){
                        // Page one replaces the whole list; a later page first removes entries
                        // equal to the incoming items and then appends them, so an item returned
                        // again moves to the end instead of appearing twice.
                        if ("/choice/1".equals(result)) {
                            IntentionData.choicePostV2.clear();
                        } else {
                            IntentionData.choicePostV2.removeAll(items);
                        }
                        IntentionData.choicePostV2.addAll(items);
                        adapter.notifyDataSetChanged();
                        // Stored only on success with non-null items, so after a failure the next
                        // bottom-of-list event retries the same path.
                        nextPage = choiceResponse.getNext_page();
                    }
                } else{
                    if(!StringUtils.isEmpty(choiceResponse.getError())){
                        UIHelper.ToastMessage(mAppContext, choiceResponse.getError());
                    }
                }
                // Stopped for any non-null response, successful or not, but left running when the
                // request threw.
                if(animationDrawable != null){
                    animationDrawable.stop();
                }
            }
            showbarHandler.sendEmptyMessage(3);
        }
    }
}
