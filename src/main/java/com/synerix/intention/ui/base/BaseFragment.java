/*
 * Lifecycle base for fragments: registers the host activity with AppManager on create and reports
 * its resume and pause to MobclickAgent.
 */
package com.synerix.intention.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.synerix.intention.AppManager;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a host that is finishing is passed to finishActivity; a fragment destroyed while
		// its activity stays open skips this.
		if (getActivity() != null && getActivity().isFinishing()) {
			AppManager.getAppManager().finishActivity(getActivity());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
}
