/*
 * Feeds a gallery-style view with large images, in one of two modes chosen at construction. With
 * isdata true it always shows five slots, using fixed placeholder drawables when no bitmap array
 * was given and the shared Commons.arrBitmapstemp otherwise. With isdata false it shows one slot
 * per URL, loaded through ImageLoader. Rows are recycled through a ViewHolder stored as the view's
 * tag.
 */
package com.brilania.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brilania.common.Commons;
import com.brilania.lunu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BigPicAdapter extends BaseAdapter {  
	private Context context;
	private ImageLoader imageLoader;
	private BigPicAdapter self;
	private DisplayImageOptions options;
	private List<String> imageUrls;
	private Boolean isdata;
	private Bitmap[] arrBitmapstemp;
	public BigPicAdapter(List<String> imageUrls,Context context,ImageLoader imageLoader,DisplayImageOptions options,Boolean isdata,Bitmap[] arrBitmapstemp){  
		this.options = options;
		this.imageLoader =imageLoader;
		this.imageUrls=imageUrls;
		this.context = context;	
		self=this;
		this.isdata=isdata;
		this.arrBitmapstemp=arrBitmapstemp;
    }
    @Override  
    public int getCount() {  
        // When isdata is true the count is fixed at five, matching the five placeholder positions
        // below, whatever imageUrls holds.
        return (isdata)?5:imageUrls.size();  
    }  
    @Override  
    public Object getItem(int position) {  
        // Both item and id are just the position; callers get no URL from here.
        return position;  
    }  
    @Override  
    public long getItemId(int position) {  
        return position;  
    }  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        ViewHolderAdv holder = null;  
        // Only newly inflated rows look up the ImageView; recycled rows take it back from the tag.
        if (convertView == null) {  
            convertView = LayoutInflater.from(context).inflate(R.layout.user_bigpic_item, null);  
            holder = new ViewHolderAdv();  
            holder.imageView = (ImageView) convertView.findViewById(R.id.gallery_image);  
            convertView.setTag(holder);  
        } else {  
            holder = (ViewHolderAdv) convertView.getTag();  
        }  
        if(isdata){
        	if(arrBitmapstemp==null){
        		if(position==0){
        			holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.img_front));		
        		}else if(position==1){
        			holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.img_back));		
        		}else if(position==2){
        			holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.img_side));		
        		}else if(position==3){
        			holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.img_surrounding));		
        		}else if(position==4){
        			holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.img_surrounding2));		
        		}
        	}else{
        		// The constructor's array only decides which branch runs; the bitmap itself is
        		// read from Commons.arrBitmapstemp, which needs at least five entries.
        		Bitmap bitmap = Commons.arrBitmapstemp[position];
        		holder.imageView.setImageBitmap(bitmap);
        	}
        }else{
        	// Positions past the end reuse the last URL; for example, three URLs and position 4
        	// give index 2.
        	final int temp=(position>=imageUrls.size())?imageUrls.size()-1:position;
        	String imageUrl=imageUrls.get(temp);		
			// A null or empty URL shows the logo drawable instead of loading anything.
			if(imageUrl!=null&&!imageUrl.equals("")){
				imageLoader.displayImage(imageUrl, holder.imageView, options);
			}else{
				holder.imageView.setImageResource(R.drawable.pic_logo);
			}
        }
        
        return convertView;  
    }  
    public class ViewHolderAdv {  
        public ImageView imageView;  
    }  
}
