/*
 * Supplies an AdapterView with one row per AdApkInfo, building each row in code instead of
 * inflating XML. getView reuses recycled rows through a ViewHolder kept in the view's tag. It then
 * binds the name, description, score and an installed mark, and starts an asynchronous thumbnail
 * load. The numeric ids assigned in getItemView are what getView's findViewById calls rely on, so
 * both must change together.
 */
package com.sp.ads.wall.vo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.ads.util.AsyncBitmapLoaderldp;
import com.sp.ads.util.ToolHelper;

import java.io.File;
import java.util.List;

public class AdApkInfoAdapter extends BaseAdapter{
	private Context mContext;
	List<AdApkInfo> infos;
	/**
	 * Directory named "cache" under external storage, passed to ToolHelper when AsyncImageTask
	 * resolves image URIs.
	 */
	private File cache;
	
	/**
	 * Replaced by a new loader on every asyncloadImage call.
	 */
	private AsyncBitmapLoaderldp asyncBitmapLoader;//异步加载图片  
	
	public AdApkInfoAdapter(Context context,List<AdApkInfo> infos){
		this.mContext = context;
		this.infos = infos;
		cache = new File(Environment.getExternalStorageDirectory(),"cache");
	}
	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The list position doubles as the id, so ids shift if items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means a fresh row must be built. Otherwise, the holder saved in the
		// tag skips the id lookups.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = getItemView();
			
	    	// Ids 1 to 5 must match the ones set on the children in getItemView.
	    	viewHolder.tvMark =(TextView) convertView.findViewById( 5);
			viewHolder.img =(ImageView) convertView.findViewById(1);
			viewHolder.tvScore =(TextView) convertView.findViewById(4);
		    viewHolder.tvDecri =(TextView) convertView.findViewById(3);
		    viewHolder.tvName = (TextView) convertView.findViewById(2);
		  
		    convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		asyncloadImage(viewHolder.img,infos.get(position).getAppThumbUrl());  
	    viewHolder.tvName.setText(infos.get(position).getAppName());
	    viewHolder.tvDecri.setText(infos.get(position).getAppDescri());
	    
	       // Checked on every bind, so the mark follows installs and removals whenever the row is
	       // redrawn.
	       boolean isInstall = ToolHelper.checkApkExist(mContext, infos.get(position).getAppPkg());
	       if(isInstall){
               viewHolder.tvMark.setTextColor(Color.GRAY);
               viewHolder.tvMark.setText("已安装");
           }
           else{
               viewHolder.tvMark.setTextColor(Color.BLACK);
               viewHolder.tvMark.setText("点击安装");
           }
	    
	    // For example, a score of "20" shows as "+20".
	    viewHolder.tvScore.setText("+"+infos.get(position).getAppScore());
		return convertView;
	}
	
	/**
	 * 获取单个列表项的布局
	 * @return
	 */
	 public View getItemView() {
		// The thumbnail (id 1) sits at the left and the score column (id 6) at the right. The name
		// and description column sits between them through the RIGHT_OF 1 and LEFT_OF 6 rules.
		@SuppressWarnings("deprecation")
        RelativeLayout item = new RelativeLayout(mContext);
		ImageView img = new ImageView(mContext);
		
		img.setId(1);
		// A fixed 72 by 72 px thumbnail, which is not scaled for screen density.
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(72, 72);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lp1.leftMargin=5;
		
		TextView tvName = new TextView(mContext);
		tvName.setTextSize(18);
		tvName.setId(2);
		tvName.setPadding(6,8,0,0);
		tvName.setTextColor(Color.BLACK);
		
		TextView tvDecri = new TextView(mContext);
		tvDecri.setTextSize(12);
		tvDecri.setId(3);
		tvDecri.setLines(2);
		tvDecri.setPadding(2,0,0,0);
		tvDecri.setTextColor(Color.GRAY);
		
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		par.topMargin=6;
		
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.RIGHT_OF, 1);
		// Refers to layout1's id 6, which is assigned further down, and RelativeLayout resolves
		// the rule when it lays out its children.
		lp3.addRule(RelativeLayout.LEFT_OF, 6);
		lp3.topMargin=25;
		lp3.addRule(RelativeLayout.CENTER_VERTICAL);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		
		layout.addView(tvName);
		layout.addView(tvDecri, par);
		
		// right text views
		LinearLayout.LayoutParams par1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// par is the same object already given to tvDecri, so this margin applies to tvDecri as
		// well as to tvMark.
		par.rightMargin = 4;
		par1.gravity=Gravity.CENTER_HORIZONTAL;
		
		TextView tvScore = new TextView(mContext);
		tvScore.setTextSize(23);
		tvScore.setId(4);
		tvScore.getPaint().setFakeBoldText(true);
		tvScore.setTextColor(Color.RED);
		tvScore.setPadding(2,0,0,0);
		
		TextView tvMark = new TextView(mContext);
		tvMark.setTextSize(15);
		tvMark.setId(5);
		tvMark.setPadding(2,0,0,5);
		tvMark.setTextColor(Color.BLACK);
		
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp4.rightMargin=15;
		lp4.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		LinearLayout layout1 = new LinearLayout(mContext);
		layout1.setOrientation(LinearLayout.VERTICAL);
		
		layout1.addView(tvScore, par1);
		layout1.setId(6);
		layout1.addView(tvMark, par);
		
		item.addView(img, lp1);
		item.addView(layout1,lp4);
		item.addView(layout,lp3);
		
		
		return item;
	 }
	
	 
	 /**
	  * 异步加载图片 
	  * @param iv_header
	  * @param path 
	  */
	 private void asyncloadImage(ImageView iv_header, final String path) {

		// 异步加载图片
		asyncBitmapLoader = new  AsyncBitmapLoaderldp();
		// The callback sets the image once it loads later, unless the row was bound to another app
		// meanwhile. A non-null return is shown right away.
		iv_header.setTag(path);
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(iv_header, path, new AsyncBitmapLoaderldp.ImageCallBack() {
					@Override
			  public void imageLoad(ImageView imageView, Bitmap bitmap) {
				  if (path.equals(imageView.getTag())) {
					  imageView.setImageBitmap(bitmap);
				  }
			  }
		});
		
		// 异步加载是否成功
		if (bitmap == null) {
		    // 显示一张默认的图片
		    iv_header.setImageDrawable(null);
		    // The placeholder is set as the background and the foreground image is cleared, so a
		    // bitmap delivered later by the callback draws over it.
		    iv_header.setBackgroundDrawable(ToolHelper.getAssetDrawable(mContext, "default.png"));
		} else {
		    iv_header.setImageBitmap(bitmap);
		}
	}
	 
	 
	 /**
	  * Resolves an image URI off the main thread through ToolHelper and the cache directory. Any
	  * exception yields null, and onPostExecute then leaves the ImageView unchanged.
	  */
	 private final class AsyncImageTask extends AsyncTask<String, Integer, Uri>{
			private ImageView iv_header2;
	 		public AsyncImageTask(ImageView iv_header) {
				this.iv_header2 = iv_header;
			}
			@Override
			protected Uri doInBackground(String... params) {
				Uri uri = null;
				try {
					uri = ToolHelper.getImageURI(params[0],cache);
				} catch (Exception e) {
				}
				return uri;
			}
			@Override
			protected void onPostExecute(Uri result) {
				super.onPostExecute(result);
				if(iv_header2 != null && result != null){
					iv_header2.setImageURI(result);
				}
			}
	 }
	 
	 /**
	  * Holds a row's child views and is stored as the row's tag, so recycled rows skip
	  * findViewById.
	  */
	 public class ViewHolder{
		 ImageView  img;
		 TextView tvName;
		 TextView tvDecri;
		 TextView tvScore;
		 TextView tvMark;
		 
	 }
	
}
