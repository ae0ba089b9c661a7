/*
 * Fills each row of the guidance list from one GuidanceInfoEntity, reusing the recycled row view
 * when there is one. The department code picks a short label. The time string is cut to one part,
 * depending on whether its first part matches today's date string. The patient's sex picks the
 * colors of the age box. The picture and video icons appear only when the entity has photo data or
 * a named audio/video item. Each row is built from the entity alone, and the adapter keeps no
 * other state.
 */
package com.peldenia.dt.pages.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.base.AdapterBase;
import com.peldenia.dt.entities.GuidanceInfoEntity;
import com.peldenia.dt.utils.DateUtil;
import com.peldenia.dt.utils.StringUtil;

import java.util.Date;
import java.util.List;

public class GuidancedListAdapter extends AdapterBase<GuidanceInfoEntity>{

	/**
	 * Indexed by department code minus one, so codes 1 to 5 map to these five labels.
	 */
	private String[] ksTypes = {"内","外","妇","儿","其"};
	
	public GuidancedListAdapter(List<GuidanceInfoEntity> mDataList,Context context) {
		super(mDataList,context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the list has no recycled view to hand back.
		View view = (convertView == null) ? getLayoutInflater().inflate(R.layout.home_guidanced_list_item, parent, false) : convertView;
		TextView ksType = obtainViewFromViewHolder(view, R.id.guidanced_ks);      //科室   1 内科 2 外科 3 妇科 4 儿科 5 其他科室
		TextView guidanced_name = obtainViewFromViewHolder(view, R.id.guidanced_name);		//姓名
		TextView guidanced_info = obtainViewFromViewHolder(view, R.id.guidanced_info);		//信息   xx岁
		TextView guidanced_time = obtainViewFromViewHolder(view, R.id.guidanced_time);		//时间
		TextView guidanced_desc = obtainViewFromViewHolder(view, R.id.guidanced_desc);		//指导内容
		ImageView guidanced_pic = obtainViewFromViewHolder(view, R.id.guidanced_pic);			//图
		ImageView guidanced_video = obtainViewFromViewHolder(view, R.id.guidanced_video);		//视频
	
		GuidanceInfoEntity entity = getItem(position) != null ? getItem(position):null;
		
		if (entity != null) {
			if (entity.getType() == null || "".equals(entity.getType())) {
				ksType.setText("?");
				ksType.setVisibility(View.INVISIBLE);
			} else {
					// A type that is not numeric makes parseInt throw here, and that exception is
					// not caught.
					int typeId = Integer.parseInt(entity.getType());
				if (typeId < 6 && typeId > 0) {
					// For example, type "3" gives index 2 and so the third label; codes outside 1
					// to 5 leave the label empty and hidden.
					ksType.setText(ksTypes[Integer.parseInt(entity.getType()) - 1]);
					ksType.setBackgroundResource(R.drawable.dept_type);
				} else {
					ksType.setText("");
					ksType.setVisibility(View.INVISIBLE);
				}
			}
			
			// Only a time with exactly one space is split. Today's date part shows just the second
			// part, other days show just the first part, and any other shape is shown unchanged.
			if (entity.getTime() != null && entity.getTime().split(" ").length==2) {
				String currentDate = DateUtil.getYYYYMMDD(new Date());
				if (currentDate.equals(entity.getTime().split(" ")[0])) {
					guidanced_time.setText(entity.getTime().split(" ")[1]);
				} else {
					guidanced_time.setText(entity.getTime().split(" ")[0]);
				}
			} else {
				guidanced_time.setText(entity.getTime());
			}
			
			if (entity.getScore() != null && !"".equals(entity.getScore())) {
				Float.parseFloat(entity.getScore());
			}
			
			String name = entity.getPatientname();
			// A name longer than five characters becomes its first four plus "...", so a
			// six-character name turns into four characters and an ellipsis, while a
			// five-character name stays whole.
			if(StringUtil.isNotBlank(name)&&name.length()>5){
				name = name.substring(0,4)+"...";
			}
			guidanced_name.setText(name);
			// Any sex value other than "男", including null, gets the second background and color
			// pair.
			if ("男".equals(entity.getPatientsex())) {
				guidanced_info.setBackgroundResource(R.drawable.boy_box_image);
				guidanced_info.setTextColor(getContext().getResources().getColor(R.color.blue_01));
			} else {
				guidanced_info.setBackgroundResource(R.drawable.gril_box_image);
				guidanced_info.setTextColor(getContext().getResources().getColor(R.color.red_s1));
			}
			String infoStr = "";
			if (StringUtil.isNotBlank(infoStr)&&Integer.parseInt(infoStr)>99) {
				infoStr = 99 + "岁 ";
			} else {
				infoStr = entity.getPatientage() + "岁 ";
			}
			guidanced_info.setText(infoStr);
			
			// The literal text "null" is treated the same as a blank description.
			if (StringUtil.isNotBlank(entity.getText()) && !"null".equals(entity.getText())) guidanced_desc.setText(entity.getText());
			else guidanced_desc.setText("");
			
			if (entity.getPhoto() != null && entity.getPhoto().length != 0) {
				guidanced_pic.setVisibility(View.VISIBLE);
			} else {
				guidanced_pic.setVisibility(View.GONE);
			}
			if (!StringUtil.isBlank(entity.getRadio().get("radioname")) && !"null".equals(entity.getRadio().get("radioname"))) {
				guidanced_video.setVisibility(View.VISIBLE);
			} else {
				guidanced_video.setVisibility(View.GONE);
			}
		}
		return view;
	}
}
