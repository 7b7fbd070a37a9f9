/*
 * Shows emotion images from a list of strings, each normally an absolute file path, in fixed 90×60
 * dp cells. The special entry "[addMore]" shows a bundled drawable instead of loading a file.
 */
package com.synerix.intention.n2mine.msg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.synerix.intention.R;
import com.synerix.intention.common.DeLog;
import com.synerix.intention.common.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ExpressionAdapter extends ArrayAdapter<String> {
	public ExpressionAdapter(Context context, int textViewResourceId,List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_expression, null);
			
			// The fixed cell size is applied only when a view is inflated; reused views keep the
			// params they already have.
			int width = UIHelper.dip2px(getContext(), 90);
			int height = UIHelper.dip2px(getContext(), 60);
            AbsListView.LayoutParams llp = new AbsListView.LayoutParams(width,height);
			convertView.setLayoutParams(llp);  
			
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.setInfo(position);
		
		return convertView;
	}

	class ViewHolder {
		GifImageView gif_face;

		public ViewHolder(View convertView) {
			gif_face = (GifImageView) convertView.findViewById(R.id.gif_face_expression);
		}
		
		public void setInfo(int position){
			String filename = getItem(position);
			DeLog.d("ExpressionAdapter", "getView,filename="+filename + ",position=" + position);
			if("[addMore]".equals(filename)){
				gif_face.setImageResource(R.drawable.bq_tj_xxk);
			}else{
				File image = new File(filename);
				try {
					ImageLoader.getInstance().displayImage("file://" + filename, gif_face);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
