/*
 * Draws the schedule grid as 32 cells: a header row, one label per day and three slots per day
 * filled from the shared WorkScheduleEntity list. For each slot cell it searches the list for an
 * entity whose week and interval map to that position through POSITIONS. It writes that entity's
 * type name into the cell and stores the entity as the view tag, which ScheduleActivity reads on
 * taps.
 */
package com.peldenia.dt.pages.userspace;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.peldenia.dt.R;
import com.peldenia.dt.entities.WorkScheduleEntity;
import com.peldenia.dt.widgets.BorderText;

import java.util.List;

public class ScheduleItemAdapter extends BaseAdapter {
	/**
	 * Same [day][interval]-to-position table as ScheduleActivity; if the two disagree, a tap edits
	 * a different slot than the one drawn.
	 */
	private int[][] POSITIONS = new int[][] { 
			{ 5, 6, 7 }, 
			{ 9, 10, 11 }, 
			{ 13, 14, 15 }, 
			{ 17, 18, 19 },
			{ 21, 22, 23 }, 
			{ 25, 26, 27 }, 
			{ 29, 30, 31 }, 
		};
	private Context context;
	/**
	 * Held by reference: the activity adds and removes entries in this list and then calls
	 * notifyDataSetChanged.
	 */
	private List<WorkScheduleEntity> list;
	private GridView grid;

	public ScheduleItemAdapter(Context context, GridView grid,
			List<WorkScheduleEntity> list) {
		this.context = context;
		this.grid = grid;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Fixed at 4 header cells plus 7 days × (1 label + 3 slots) = 32.
		return 32;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		 // A new view is inflated on every call and convertView is never reused, so no tag or text
		 // from another cell can carry over.
		 convertView = View.inflate(context, R.layout.userspace_my_schedule_item, null);
		holder.schedule = (BorderText) convertView.findViewById(R.id.tv_my_schedule_item);
		
		switch (position) {
		case 0:
			holder.schedule.setText("");
			holder.schedule.setTextColor(Color.BLACK);
			break;
		case 1:
			holder.schedule.setText("上午");
			holder.schedule.setTextColor(Color.BLACK);
			break;
		case 2:
			holder.schedule.setText("下午");
			holder.schedule.setTextColor(Color.BLACK);
			break;
		case 3:
			holder.schedule.setText("晚上");
			holder.schedule.setTextColor(Color.BLACK);
			break;
		case 4:
			holder.schedule.setText("周一");
			holder.schedule.setTextColor(Color.BLACK);
			break;
		case 8:
			holder.schedule.setText("周二");
			holder.schedule.setTextColor(Color.BLACK);
			break;
		case 12:
			holder.schedule.setText("周三");
			holder.schedule.setTextColor(Color.BLACK);
			break;
		case 16:
			holder.schedule.setText("周四");
			holder.schedule.setTextColor(Color.BLACK);
			break;
		case 20:
			holder.schedule.setText("周五");
			holder.schedule.setTextColor(Color.BLACK);
			break;
		case 24:
			holder.schedule.setText("周六");
			holder.schedule.setTextColor(Color.BLACK);
			break;
		case 28:
			holder.schedule.setText("周日");
			holder.schedule.setTextColor(Color.BLACK);
			break;

		default:
			// Slot cells get a white background; with no matching entity they keep the layout's
			// default text and no tag.
			holder.schedule.setBackgroundColor(Color.WHITE);
			// 判断当前位置的星期和区间
			if (list != null) {
				// When several entities map to the same cell, the last one in the list sets both
				// the text and the tag. An entity with an unknown type code still tags the cell
				// but shows empty text, and the activity then treats that cell as empty.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getWeek()!= null) {
						for (int k = 0; k < 7; k++) {
						    if (list.get(i).getWeek().equals((k+1)+"")) {
							for (int j = 0; j < 3; j++) {
							    if (list.get(i).getInterval().equals((j+1)+"")) {
								if (position == POSITIONS[k][j]) {
									convertView.setTag(list.get(i));
								    if ("1".equals(list.get(i).getType())) {

									holder.schedule.setText("门诊");
								    } else if ("2".equals(list.get(i).getType())) {
									holder.schedule.setText("手术");
								    } else if ("3".equals(list.get(i).getType())) {
									holder.schedule.setText("病房");
								    }else{
									holder.schedule.setText("");
								    }
								}
							    }
							    
							}
						    }
						}
					}
				}
			}
			break;
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView schedule;
	}
}
