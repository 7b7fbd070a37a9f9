/*
 * Shows a pull-to-refresh list of posts backed by the shared list IntentionData.hotPostV2 for list
 * type 6. Pull-to-refresh calls getHotPost(1, 1, 1) to fetch page one by type, page and cycle,
 * while reaching the last row calls getHotPost(-1, 1, 3) to follow the nextPage path the server
 * returned. ListPostAsyncTask makes the request off the UI thread and packs the outcome into a
 * Message for listPostHandler, which merges items through IntentionData.handlePost, stores the
 * next path and redraws the list. onPostExecute then resets isLoading and the refresh indicator.
 * Vertical swipes and finished loads are reported to the application's show-bar handler as
 * messages 1, 2 and 3.
 */
package com.synerix.intention.n2main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.StringUtils;
import com.synerix.intention.common.UIHelper;
import com.synerix.intention.dto.ListResponse;

@SuppressLint("ValidFragment")
public class HotFragment extends Fragment{

    private static final String	TAG	= HotFragment.class.getName();
    /**
     * Static, so shared by every instance; getHotPost overwrites it with any requested page other
     * than 1, which for last-item loads is -1.
     */
    private static int pageIndex = 1;
    //主列表的类型
    private static int listType = 6;
    
    private MainViewAdapter	adapter;
    private PullToRefreshListView mPullRefreshListView;
    private AppContext mAppContext;
    private TextView tvfoot;

    /**
     * Starts empty, so a last-item load before any response requests plain "/list". Later it holds
     * the server's next path, and null or "0" stops further loads.
     */
    private String nextPage = "";//初始为""
    private boolean isLoading = false;
    
    private ImageView iv_loading;
    
    private ImageView iv_empty;
    private TextView emptyText;
    
    private Handler showbarHandler ;
    
    View view;
    int		lvIndext	= 0;
    
    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private AnimationDrawable animationDrawable;
    
    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void onResume() {
        // Only restyles and restarts the empty-view animation for night or day mode; data is
        // loaded by pull-to-refresh, setRefresh or the last-item listener.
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
    }
    
    
    
    
    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	DeLog.d(TAG, "0918onCreateView");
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
        tvfoot.setTextSize(12);
        iv_loading = (ImageView) except.findViewById(R.id.iv_loading);
        iv_loading.setImageResource(R.drawable.grayarrow);
        iv_loading.setVisibility(View.VISIBLE);
        Animation anim_load = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_cycle);
        iv_loading.startAnimation(anim_load);
        tvfoot.setText(getString(R.string.pull_to_refresh_refreshing_label));
        mPullRefreshListView.getRefreshableView().addFooterView(except, null, false);
        //适配器 
        adapter = new MainViewAdapter(mAppContext, getActivity(), IntentionData.hotPostV2, 6);
        
        mPullRefreshListView.setAdapter(adapter);
        
    	mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				 // Installed inside onRefresh, so this listener exists only after the first
				 // refresh and is replaced on each one; from then on each new pull resets the
				 // three labels.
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
				// Page 1, cycle 1, location 1; with listType 6 the task requests "/list/" +
				// getPostListType(6) + "/1/1".
				getHotPost(1, 1, 1);
			}
		});
    	
    	mPullRefreshListView.getRefreshableView().setClickable(true);
    	
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {  
			@Override  
			public void onLastItemVisible() {
			    DeLog.d(TAG, "onLastItemVisible....");
				if(!isLoading){
					// Page -1 makes the task use nextPage instead of a typed URL; location 3 is
					// passed through to handlePost.
					getHotPost(-1, 1, 3);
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
					// Only mostly vertical gestures count and moves of 5 pixels or less are
					// ignored; a drag from y=300 to y=200 sends 1, from 200 to 300 sends 2.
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
    	
    	iv_empty = (ImageView) view.findViewById(R.id.iv_empty);
    	emptyText = (TextView) view.findViewById(R.id.emptyText);
        return view;
    }

    /**
     * Created without a Looper argument, so messages are handled on the thread that constructed
     * the fragment; the worker thread only fills and sends messages, and all list and adapter
     * changes happen in handleMessage.
     */
    private Handler listPostHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            try {
				// what 2 carries a successful ListResponse with the location in arg1, 3 an
				// optional error string, and 4 an exception whose text is not shown. Anything
				// thrown while handling, for example by handlePost, is printed and swallowed.
				switch (msg.what) {
					case 2:
					    final ListResponse choiceResponse = (ListResponse) msg.obj;
					    IntentionData.handlePost(choiceResponse.getItems(), listType, msg.arg1);
					    // The next path is saved only from successful responses.
					    nextPage = choiceResponse.getNext_page();
					    adapter.notifyDataSetChanged();
					    break;
					case 3:
					    if(msg.obj != null){
					    	UIHelper.ToastMessage(mAppContext, (String)msg.obj);
					    }
					    break;
					case 4:
						UIHelper.ToastMessage(mAppContext, "服务器请求失败");
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        };
    };
    
    private class ListPostAsyncTask extends AsyncTask<Integer, Void, Void>{
    	
    	ListResponse response = null;
    	int page,cycle,type, location;
    	/**
    	 * Obtained when the task object is constructed on the caller's thread, then filled and
    	 * sent once from either the try block or the catch.
    	 */
    	Message msg = listPostHandler.obtainMessage();
    	
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        	listPostHandler.sendEmptyMessage(0);
        }
    	
        @Override
        protected Void doInBackground(Integer... params) {
            // Parameters arrive in the order getHotPost passes them: list type, page, cycle,
            // location.
            type = params[0];
        	page = params[1];
        	cycle = params[2];
        	location = params[3];
        	String url;
        	// -1 means: continue with the next page returned by the server
        	if(page == -1){
        		url = "/list"+nextPage;
        	}else{
        		url = "/list/"+IntentionData.getPostListType(type)+"/"+page+"/"+cycle;
        	}
        	DeLog.d(TAG, " doInBackground,url="+url +",page="+page);
            try {
                response = mAppContext.listRequest(mAppContext, url);
                DeLog.d(TAG, "response = "+response);
                if(response != null){
                	// Only ok equal to "1" is success; otherwise what 3 carries the error text, or
                	// null when it is empty so the handler shows no toast.
                	if(response.getOk() != null && "1".equals(response.getOk())){
                		msg.what = 2;
                		msg.arg1 = location;
                		msg.obj = response;
                	}else{
                		msg.what = 3;
                		msg.obj = StringUtils.isEmpty(response.getError())?null:response.getError();
                	}
                	// Stopped for any non-null response; it keeps running after a null response or
                	// an exception.
                	if(animationDrawable != null){
                		animationDrawable.stop();
                	}
                }else{
                	// A null response counts as an error without text, so nothing is shown.
                	msg.what = 3;
            		msg.obj = null;
                }
                listPostHandler.sendMessage(msg);
            } catch (Exception e) {
            	DeLog.d(TAG, "url="+url);
                e.printStackTrace();
                msg.what = 4;
                msg.obj = e;
                listPostHandler.sendMessage(msg);
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
        	super.onPostExecute(result);
        	// Runs after doInBackground returns; the flag and indicator are reset whatever the
        	// outcome, then message 3 goes to the show-bar handler.
        	isLoading = false;
        	mPullRefreshListView.onRefreshComplete();
            showbarHandler.sendEmptyMessage(3);
        }
    }
    
    /**
     * 获取热帖
     */
    private void getHotPost(int p,int t, int location){
        // Only page-1 requests skip the nextPage checks. A null path just ends the refresh, "0"
        // also shows the all-loaded label, and otherwise a task starts with (listType, p, t,
        // location), where t becomes the cycle.
        if(p != 1 && nextPage ==null){
            mPullRefreshListView.onRefreshComplete();
        }else if(p != 1 && nextPage.equals("0")){
            mPullRefreshListView.onRefreshComplete();
            tvfoot.setText(getString(R.string.pull_to_refresh_all_load));
        }else{
        	if(p != 1){
        		pageIndex = p;
        	}
            isLoading = true;
            new ListPostAsyncTask().execute(listType, p, t,location);
        }
    }
    
    //全局变量，传递contaner对象
    ViewGroup container;
    //全局变量，传递inflater
    LayoutInflater inflater;
    
    /**
     * 使mPullRefreshListView 自刷新
     * @param doScroll 
     */
    public void setRefresh(boolean doScroll) {
    	DeLog.d(TAG, "doScroll="+doScroll+"mPullRefreshListView="+mPullRefreshListView);
        if (mPullRefreshListView != null) {
            // Only starts the list's refreshing state; nextPage is left as it is.
            mPullRefreshListView.setRefreshing(doScroll);
        }
    }
    
    /**
     * 回到顶部
     */
    public void setGoTop(){
    	if(mPullRefreshListView!=null){
    		// Selecting position 0 scrolls to the first row, then message 2 is sent, the same one
    		// a downward swipe sends.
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
    
}
