/*
 * Shows saved reply templates in an expandable list grouped by the keys of Constants.groupMap, and
 * lets the user pick, delete, edit or add a template. initView wires the list listeners and calls
 * initContent, which builds the groups, loads every template through ReplyTempDao, distributes
 * them with grouping and hands the shared groupList to GroupExpandableListAdapter. Tapping a child
 * returns its reply text to the caller and finishes. The context menu stores the pressed item's
 * positions and entity in fields so that both delete and the later edit dialog act on the same
 * item. The add button launches ReplyTempAddActivity, and the entity it returns is appended to the
 * matching group in onActivityResult.
 */
package com.peldenia.dt.pages.im;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldenia.dt.R;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.db.ReplyTempDao;
import com.peldenia.dt.entities.ReplyTempEntity;
import com.peldenia.dt.entities.ReplyTempGroupEntity;
import com.peldenia.dt.view.emogrid.Emoparser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 模板列表
 *
 */
public class ReplyTempActivity extends BaseActionBarActivity {
    private static final String TAG = ReplyTempActivity.class.getSimpleName();
    /**
     * Request code for the add screen; onActivityResult only acts on results that carry this code
     * together with RESULT_OK.
     */
    private static final int REQ_ADD_REPLYTEMP = 0x01;
    private LayoutInflater mInflater;
    /**
     * Groups in display order; the adapter holds this same list object, so changes made here show
     * once notifyDataSetChanged is called.
     */
    private List<ReplyTempGroupEntity> groupList;
    private ExpandableListView mReplyTempGroupListView;
    private GroupExpandableListAdapter adapter;
    private ReplyTempDao replyTempDao;
    private EditText dialogEditText;
    private boolean isLongClick = false;
    /**
     * groupPos, childPos and entity are set by onContextItemSelected and read later by the edit
     * dialog's confirm handler, so they always describe the item last chosen from the context
     * menu.
     */
    private int groupPos;
    private int childPos;
    private ReplyTempEntity entity;
    /**
     * Set to true by the menu branches that consume the item and by the dialog button handlers.
     */
    private boolean handled = false;

    @Override
    protected View setMyContentView() {
        return LayoutInflater.from(this).inflate(R.layout.reply_temp_activity, null);
    }

    @Override
    public boolean onContextItemSelected(MenuItem mi) {
        ExpandableListView.ExpandableListContextMenuInfo info =
                (ExpandableListView.ExpandableListContextMenuInfo) mi.getMenuInfo();
        // Only child rows carry a template; a long press on a group header has no entity, so
        // returning false leaves the menu item unhandled.
        if (ExpandableListView.getPackedPositionType(info.packedPosition)
                != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            return false;
        }
        // Unpacking gives indices into groupList and its child list, e.g. the second template of
        // the first group gives groupPos 0 and childPos 1.
        groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
        entity = (ReplyTempEntity) adapter.getChild(groupPos, childPos);
        switch (mi.getItemId()) {
            case 1:
                // The DAO signals failure with -1; in that case the in-memory list is left
                // untouched, so the screen still matches the stored data.
                long flag = replyTempDao.delete(entity.getId());
                if (flag == -1) {
                    Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
                    handled = true;
                    break;
                }
                // Removes the entity from its group's list by equality, then redraws the list.
                adapter.remove(groupPos, entity);
                adapter.notifyDataSetChanged();
                handled = true;
                break;
            // Editing finishes later in the dialog's button handlers, so this branch returns
            // without setting handled itself.
            case 2:
                showDialog();
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle("模板列表");
        setMyImageViewRight(R.drawable.add_image);
        mReplyTempGroupListView = (ExpandableListView) findViewById(R.id.reply_temp_group_listview);
        // A tap on a template returns its reply text to the calling activity under
        // "result_reply_temp" with RESULT_OK and closes this screen.
        mReplyTempGroupListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                if (!isLongClick) {
                    ReplyTempEntity replyTempEntity =
                            (ReplyTempEntity) parent.getExpandableListAdapter().getChild(
                                    groupPosition, childPosition);
                    Intent intent = new Intent();
                    intent.putExtra("result_reply_temp", replyTempEntity.getReplyInfo());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                return false;
            }
        });

        // Item ids 1 and 2 are the ids onContextItemSelected switches on for delete and edit.
        mReplyTempGroupListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle("操作");
                menu.add(0, 1, 0, "删除");
                menu.add(0, 2, 0, "修改");
            }
        });
        // Runs after the list view has been looked up, since initContent sets the adapter on
        // mReplyTempGroupListView.
        initContent();
    }

    @Override
    public void clickMyRightView() {
        super.clickMyRightView();
        // The new template comes back through onActivityResult under REQ_ADD_REPLYTEMP.
        Intent intent = new Intent(this, ReplyTempAddActivity.class);
        startActivityForResult(intent, REQ_ADD_REPLYTEMP);
    }

    private void initContent() {

        mInflater = LayoutInflater.from(this);
        groupList = new ArrayList<ReplyTempGroupEntity>();
        // One group per key of Constants.groupMap, using the key as the group id and the mapped
        // value as its display name.
        Iterator<String> iterator = Constants.groupMap.keySet().iterator();
        while (iterator.hasNext()) {
            ReplyTempGroupEntity replyTempGroupEntity = new ReplyTempGroupEntity();
            String key = iterator.next();
            replyTempGroupEntity.setGroupId(key);
            replyTempGroupEntity.setGroupName(Constants.groupMap.get(key));
            groupList.add(replyTempGroupEntity);
        }
        // Display order is the reverse of the map's key iteration order.
        Collections.reverse(groupList);
        replyTempDao = new ReplyTempDao(this);
        // A null result leaves every group without children; the groups themselves are still
        // shown.
        List<ReplyTempEntity> entityList = replyTempDao.queryAll();
        if (null != entityList) {
            grouping(entityList);
        }
        // The adapter receives the same groupList instance, not a copy.
        adapter = new GroupExpandableListAdapter(this, groupList);
        mReplyTempGroupListView.setAdapter(adapter);
    }

    public void showDialog() {
        // Limits the edited reply text to 12 characters.
        InputFilter[] filters =
                {new InputFilter.LengthFilter(12)};
        dialogEditText = new EditText(this);
        dialogEditText.setFilters(filters);
        // Prefills the field with the text of the template chosen in the context menu.
        if (null != entity) {
            dialogEditText.setText(entity.getReplyInfo());
        }
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this).setTitle("请输入")
                        .setIcon(android.R.drawable.ic_dialog_info).setView(dialogEditText)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String value = dialogEditText.getText().toString();
                                // Accepts only non-empty text whose first character is not a
                                // space: "hi " passes, while " hi" and "" are rejected.
                                if (value.length() > 0 && !value.substring(0, 1).equals(" ")) {
                                    if (entity != null) {
                                        // This list element is the same object as entity, because
                                        // entity came from adapter.getChild over the shared list,
                                        // so the update below writes the new text.
                                        groupList.get(groupPos).getReplyTempEntities().get(childPos)
                                                .setReplyInfo(value);
                                        replyTempDao.update(entity);
                                        adapter.notifyDataSetChanged();
                                    }
                                    handled = true;
                                    // Lets the dialog close after this click.
                                    setMShowing(dialog, true);
                                } else {
                                    // Passing false keeps the dialog open so the user can correct
                                    // the text.
                                    showToast("分组名不能为空！", Toast.LENGTH_SHORT);
                                    handled = true;
                                    setMShowing(dialog, false);
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                handled = true;
                                setMShowing(dialog, true);
                            }
                        });
        builder.show();

    }

    /**
     * Writes the mShowing field declared on the dialog's direct superclass through reflection; if
     * the field is missing or cannot be set, the exception is only printed and nothing else
     * changes.
     */
    private void setMShowing(DialogInterface dialog, boolean isClose) {

        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, isClose); // true时点击按钮后关闭，false时对话框保持显示
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nested loop over groups and templates: each template is added to every group whose compareTo
     * against it returns 0, and a template matching no group is not shown. With 3 groups and 10
     * templates, compareTo runs 30 times.
     */
    private void grouping(List<ReplyTempEntity> entityList) {
        if (groupList != null && groupList.size() > 0) {

            for (ReplyTempGroupEntity groupEntity : groupList) {
                for (ReplyTempEntity replyTempEntity : entityList) {
                    if (groupEntity.compareTo(replyTempEntity) == 0) {
                        groupEntity.getReplyTempEntities().add(replyTempEntity);
                    }
                }
            }
        }
    }

    /**
     * View holders are kept in each row view's tag, so recycled rows reuse their TextView instead
     * of calling findViewById again.
     */
    class GroupViewHolder {
        TextView groupText;

    }

    class ChildViewHolder {
        TextView replyText;
    }

    /**
     * Adapter over the activity's groupList, where groups are ReplyTempGroupEntity items and
     * children are their ReplyTempEntity lists.
     */
    private class GroupExpandableListAdapter extends BaseExpandableListAdapter {
        LayoutInflater inflater;
        List<ReplyTempGroupEntity> groupList;

        private GroupExpandableListAdapter(Context ctx, List<ReplyTempGroupEntity> groupList) {
            inflater = LayoutInflater.from(ctx);
            this.groupList = groupList;
        }

        /**
         * Does nothing when the group or its child list is null; List.remove(Object) drops the
         * first element equal to the given entity.
         */
        public void remove(int groupPos, ReplyTempEntity replyTempEntity) {
            if (getGroup(groupPos) != null && ((ReplyTempGroupEntity) getGroup(groupPos)).getReplyTempEntities() != null) {
                ((ReplyTempGroupEntity) getGroup(groupPos)).getReplyTempEntities().remove(replyTempEntity);
            }

        }

        @Override
        public int getGroupCount() {
            return groupList != null ? groupList.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null list, group or child list counts as 0 children instead of throwing.
            return groupList != null && groupList.get(groupPosition) != null && groupList
                    .get(groupPosition).getReplyTempEntities() != null ? groupList
                    .get(groupPosition).getReplyTempEntities().size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList != null ? groupList.get(groupPosition) : null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupList != null && groupList.get(groupPosition) != null && groupList
                    .get(groupPosition).getReplyTempEntities() != null ? groupList
                    .get(groupPosition).getReplyTempEntities().get(childPosition) : null;
        }

        /**
         * Ids are plain positions and shift when items are removed, which is why hasStableIds
         * returns false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            GroupViewHolder viewHolder;
            // A new row is inflated only when no recycled view is passed in; otherwise the holder
            // is read back from the view's tag.
            if (null == convertView) {
                viewHolder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.reply_temp_group_view, parent, false);
                viewHolder.groupText = (TextView) convertView.findViewById(R.id.reply_group_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }
            if (getGroup(groupPosition) != null) {
                viewHolder.groupText.setText(((ReplyTempGroupEntity) getGroup(groupPosition)).getGroupName());
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            ChildViewHolder viewHolder;
            if (null == convertView) {
                viewHolder = new ChildViewHolder();
                convertView = inflater.inflate(R.layout.reply_temp_child_view, parent, false);
                viewHolder.replyText = (TextView) convertView.findViewById(R.id.reply_temp_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChildViewHolder) convertView.getTag();
            }
            if (getChild(groupPosition, childPosition) != null) {
                ReplyTempEntity replyTempEntity = (ReplyTempEntity) getChild(groupPosition, childPosition);
                // The reply text goes through Emoparser.emoCharsequence before display, so the row
                // shows that CharSequence rather than the raw string.
                CharSequence charSequence =
                        Emoparser.getInstance(ReplyTempActivity.this).emoCharsequence(
                                replyTempEntity.getReplyInfo());
                viewHolder.replyText.setText(charSequence);
            }
            return convertView;
        }

        /**
         * Returning true keeps child rows enabled, so they receive clicks and reach onChildClick.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests and cancelled adds are ignored.
        if (requestCode == REQ_ADD_REPLYTEMP && resultCode == RESULT_OK) {
            if (null != data) {
                ReplyTempEntity temp =
                        (ReplyTempEntity) data.getSerializableExtra("entity");
                if (null != temp) {
                    // The new entity is added to each group whose id equals its group id; if no
                    // group matches, it is not shown.
                    for (ReplyTempGroupEntity item : groupList) {
                        if (item.getGroupId().equals(temp.getGroupid())) {
                            item.getReplyTempEntities().add(temp);
                        }
                    }
                }
            }
            // Redraw runs even when data is null, in which case the list is unchanged.
            adapter.notifyDataSetChanged();
        }
    }
}
