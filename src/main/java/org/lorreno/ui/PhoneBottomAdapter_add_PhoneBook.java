/*
 * Feeds a grid of selected contacts, keyed by user id, followed by an add cell and a remove cell,
 * or the add cell alone when empty. extSet mirrors the ids in list so setDataList, addList and
 * deleteList keep each user once, and status toggles delete badges on the contact cells. Each
 * contact cell shows the user name, or the id when the name is null, and loads the face picture
 * through the shared ImageLoader.
 */
package org.lorreno.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.MyApplication;
import com.zalrador.utils.Logger;
import com.alrorio.R;
import com.dravetec.bean.PhoneBookInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PhoneBottomAdapter_add_PhoneBook extends BaseAdapter {

	public static int delbtn_show = 0;
	public static int delbtn_hide = 1;
	private List<PhoneBookInfo> list = new ArrayList<PhoneBookInfo>();
	/**
	 * Ids of the users in list; entries whose id is already here are skipped.
	 */
	private HashSet<String> extSet = new HashSet<String>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private int status = delbtn_hide;

	String  TAG = "PhoneBottomAdapter_add_PhoneBook";


    /**
     * Faces are cached in memory and on disk; an empty face URL shows the default avatar.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).showImageForEmptyUri(R.drawable.default_avatar)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	/**
	 * Replaces the contents, keeping the first entry for each user id; null empties the adapter
	 * and returns false.
	 */
	public boolean setDataList(List<PhoneBookInfo> listdata){
		if(listdata != null){
			extSet.clear();
			list.clear();
			Logger.e(TAG, "setDataList size:"+listdata.size());
			for(int i=0;i<listdata.size();i++){
				PhoneBookInfo info = listdata.get(i);
				if(extSet.contains(info.getUserid()))
					continue;
				extSet.add(info.getUserid());
				list.add(info);
			}
			notifyDataSetChanged();
			return true;
		} else{
			extSet.clear();
			list.clear();
		}
		notifyDataSetChanged();
		return false;
	}

	/**
	 * Appends one entry unless its user id is already there; true when it was added.
	 */
	public boolean addList(PhoneBookInfo info){
		// HashSet.add returns false for an id already present, so the test and the insert happen
		// in one step.
		if(!extSet.add(info.getUserid()))
			return false;
		list.add(info);
		notifyDataSetChanged();
		return true;
	}

	public boolean deleteList(String userid){
		if(extSet.contains(userid)){
			extSet.remove(userid);
			// Each id is held once, so at most one entry matches.
			for(int i=0;i<list.size();i++){
				if(userid.equals(list.get(i).getUserid())){
					list.remove(i);
					break;
				}
			}
			notifyDataSetChanged();
			return true;
		}
		return false;
	}

	/**
	 * Trims list only, leaving extSet unchanged and sending no notification; with five entries and
	 * num 2, indices 4 and 3 are removed.
	 */
	public void removeLastData(int num){
		if(num>list.size()){
			list.clear();
			return;
		}
		int len = list.size()-1;
		for(int i=len;i>(len-num);i--){
			list.remove(i);
		}
	}

	public List<PhoneBookInfo> getListData(){
		return list;
	}

	@Override
	public int getCount() {
		// a non-empty list gets two extra cells: add and remove buttons
		int count = 1;
		// An empty list yields 1, the add cell; n contacts yield n+2.
		if(list == null || list.size()==0)
			count = list.size()+1;
		if(list.size()>0)
			count = list.size()+2;

		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the add and remove positions, size and size+1.
		if(list != null && list.size() != 0 && list.size() > 0 && position !=list.size() && position != (list.size()+1))
			return list.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Flips delete mode and redraws so the badges follow.
	 */
	public void setStatus(){
		if(status==delbtn_show){
			status = delbtn_hide;
		}else{
			status =  delbtn_show;
		}
		notifyDataSetChanged();
	}

	public int getStatus() {
		return status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(MyApplication.getInstance())
					.inflate(R.layout.grid_item_conf_bottom, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.grid_item_conf_bottom_img);
			viewHolder.delete = (ImageView) convertView.findViewById(R.id.grid_item_conf_bottom_delete);
			viewHolder.name = (TextView) convertView.findViewById(R.id.grid_item_conf_bottom_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.position = position;

		if(list.size() == 0)
		{
			viewHolder.delete.setVisibility(View.GONE);
			viewHolder.name.setText("");
			viewHolder.icon.setImageResource(R.drawable.smiley_add_btn);
		}
		else if(list.size() > 0){
			// Badges only on contact cells, never on the last two control cells.
			if(status==delbtn_show && position!=getCount()-1 && position!=getCount()-2){
				viewHolder.delete.setVisibility(View.VISIBLE);
			}
			else
				viewHolder.delete.setVisibility(View.GONE);

			Logger.e(TAG, "getView listsize:"+list.size()+" pos:"+position+"  delbtn_show:"+delbtn_show);
			// The last cell is remove and the one before it is add.
			if(position == getCount()-1){
				viewHolder.name.setText("");
				viewHolder.icon.setImageResource(R.drawable.smiley_minus_btn);
			}
			else if(position == getCount()-2){
				viewHolder.name.setText("");
				viewHolder.icon.setImageResource(R.drawable.smiley_add_btn);
			}
			else {
			viewHolder.info = list.get(position);
			// Falls back to the user id when the name is null.
			viewHolder.name.setText(list.get(position).getUsername()==null?list.get(position).getUserid():list.get(position).getUsername());
			// The default avatar is set first so a recycled cell does not show the previous
			// contact's face while the new image loads.
			viewHolder.icon.setImageResource(R.drawable.default_avatar);
				imageLoader.displayImage(viewHolder.info.getFaceurl(), viewHolder.icon, options);
			}
		}
		return convertView;
	}

	class ViewHolder {
		PhoneBookInfo info;
		int position;
		ImageView icon;
		TextView name;
		ImageView delete;
	}
}
