/*
 * Lets the user list, create, rename, delete and reorder patient tags in a drag-sortable list.
 * loadTags fetches the tags on a background thread, drops those with type 1 and refills the
 * adapter's list in place. Creating or renaming calls loadTags again, while deleting and dropping
 * change the local list directly. One lazily built dialog serves create, rename and delete; each
 * path that opens it resets its title, hint, name field and positive-button listener before
 * showing it. Every server call shows the loading view first and hides it on completion or error.
 */
package com.peldenia.dt.pages.patient;

import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.PatientDao;
import com.peldenia.dt.base.BaseActionBarActivity;
import com.peldenia.dt.entities.IDEntity;
import com.peldenia.dt.entities.base.EmptyEntity;
import com.peldenia.dt.entities.orm.PatientTagItem;
import com.peldenia.dt.widgets.drag.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TagManagerActivity extends BaseActionBarActivity {

    /**
     * Final, so the list it owns stays the one the ListView is bound to; every update changes
     * getList() in place and then calls notifyDataSetChanged.
     */
    private final DragTagAdapter adapter = new DragTagAdapter();
    /**
     * Built on first use by initAlertDialogIfNeeded. This field and the five view fields below
     * stay null until then, so each path that shows the dialog calls that method first.
     */
    private AlertDialog alertDialog;
    private TextView alertDialogTitle;
    private TextView tagAlertDialogHint;
    private TextView tagName;
    private Button btnNegative;
    private Button btnPositive;
    /**
     * This is the row index of the last tag clicked for renaming. The rename button reads the
     * tag saved in editItem because its listener is a single shared field, not one per row.
     */
    private int editPosition;
    /**
     * Set by the row click listener and read when the rename is confirmed.
     */
    private PatientTagItem editItem;

    @Override
    protected View setMyContentView() {
        return getLayoutInflater().inflate(R.layout.activity_layout_tag_manager, null);
    }

    @Override
    protected void initView() {
        super.initView();
        setMyActionBarTitle(getString(R.string.tag_manager));
        setMyTextViewRight(getString(R.string.new_tag));
        DragSortListView listView = (DragSortListView) findViewById(R.id.drag_list);
        listView.setOnItemClickListener(itemClickListener);
        listView.setDragSortListener(new DragSortListView.DragSortListener() {
            @Override
            public void drag(int from, int to) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void drop(int from, int to) {
                // Dropping a row where it started sends nothing. Otherwise the item is moved
                // locally first, so the list shows the new order at once, and then the full order
                // is sent as tag ids. Example: ids [5, 9, 3] with from 0 and to 2 become [9, 3,
                // 5], built as "9,3,5," and sent as "9,3,5".
                if (from != to) {
                    adapter.getList().add(to, adapter.getList().remove(from));
                    adapter.notifyDataSetChanged();
                    StringBuilder tagsort = new StringBuilder();
                    for (PatientTagItem item : adapter.getList()) {
                        tagsort.append(item.tagid).append(",");
                    }
                    editTags(tagsort);
                }
            }

            @Override
            public void remove(int i) {

            }
        });
        listView.setAdapter(adapter);
        loadTags();
    }

    /**
     * Strips the trailing comma left by the drop loop before sending, so the builder needs at
     * least one id. Only the loading view reacts to the reply; the local order set by the drop is
     * kept either way.
     */
    private void editTags(StringBuilder tagsort) {
        showLoadingView();
        addSubscription(PatientDao.sortTag(tagsort.substring(0, tagsort.length() - 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<EmptyEntity>() {

                    @Override
                    public void onCompleted() {
                        hideLoadingView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoadingView();

                    }

                    @Override
                    public void onNext(EmptyEntity patientTagItems) {

                    }
                }));
    }

    /**
     * Replaces the adapter's contents with the server's tag list minus items of type 1. It runs at
     * start-up and again after each successful create or rename, so the list then matches the
     * server, new tags included.
     */
    private void loadTags() {
        showLoadingView();
        addSubscription(PatientDao.getTags(this).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<List<PatientTagItem>>() {

                    @Override
                    public void onCompleted() {
                        hideLoadingView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoadingView();
                    }

                    @Override
                    public void onNext(List<PatientTagItem> patientTagItems) {
                        // Removes in place and steps i back after each removal, so the element
                        // that shifted into slot i is checked too. Example: types [1, 1, 0]: at
                        // i=0 the first item is removed, i returns to 0, the second type-1 item is
                        // removed, and [0] is left.
                        for (int i = 0; i < patientTagItems.size(); i++) {
                            if (patientTagItems.get(i).type == 1) {
                                patientTagItems.remove(i);
                                i--;
                            }
                        }
                        // Clears and refills the same list object instead of replacing it, because
                        // the adapter only reads its own final field.
                        adapter.getList().clear();
                        adapter.getList().addAll(patientTagItems);
                        adapter.notifyDataSetChanged();
                    }
                }));
    }

    @Override
    public void clickMyTextViewRight() {
        // Opens the shared dialog in create mode, with the name cleared and editable and the
        // positive button bound to the create action. The field must be enabled here because the
        // delete path disables it.
        initAlertDialogIfNeeded();
        alertDialogTitle.setText(R.string.create_tag_dialog_title);
        tagAlertDialogHint.setText(R.string.create_tag_hint);
        tagName.setEnabled(true);
        tagName.setText("");
        btnPositive.setOnClickListener(createTagPositiveClickListener);
        alertDialog.show();
    }

    private void initAlertDialogIfNeeded() {
        // Builds the dialog and looks up its views once; later calls reuse them. Only the negative
        // button gets its listener here because dismissing works the same in every mode, while
        // each opener swaps the positive listener.
        if (alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            LayoutInflater mLayoutInflater = LayoutInflater.from(this);
            View layoutDialog = mLayoutInflater.inflate(R.layout.layout_tag_manager_dialog, null);
            builder.setView(layoutDialog);
            alertDialog = builder.create();
            alertDialogTitle = (TextView) layoutDialog.findViewById(R.id.title);
            tagAlertDialogHint = (TextView) layoutDialog.findViewById(R.id.tag_num_hint);
            tagName = (TextView) layoutDialog.findViewById(R.id.tag_name);
            btnNegative = (Button) layoutDialog.findViewById(R.id.negative_button);
            btnPositive = (Button) layoutDialog.findViewById(R.id.positive_button);
            btnNegative.setOnClickListener(negativeBtnClickListener);
        }
    }

    private View.OnClickListener negativeBtnClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            alertDialog.dismiss();
        }
    };

    /**
     * Confirms a deletion. Its tagItem is set by BtnDeleteClickListener just before the dialog is
     * shown; with no item it only dismisses.
     */
    private PatientTagItemRelativeListener deleteTagPositiveClickListener = new PatientTagItemRelativeListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            alertDialog.dismiss();
            if (null != tagItem) {
                showLoadingView();
                // Copies the item into a final local, so the success callback removes the tag that
                // was confirmed even if another delete overwrites tagItem before the reply
                // arrives.
                final PatientTagItem item = tagItem;
                addSubscription(PatientDao.removeTag(item.tagid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResonseObserver<EmptyEntity>() {

                            @Override
                            public void onCompleted() {
                                hideLoadingView();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                hideLoadingView();

                            }

                            @Override
                            public void onNext(EmptyEntity patientTagItems) {
                                // Removes the object from the local list instead of reloading, so
                                // no extra request is made.
                                adapter.getList().remove(item);
                                adapter.notifyDataSetChanged();
                            }
                        }));
            }
        }
    };
    private View.OnClickListener createTagPositiveClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // An empty name leaves the dialog open and sends nothing. On success the returned id
            // is ignored and the list is reloaded, which brings the new tag in from the server.
            if (!TextUtils.isEmpty(tagName.getText())) {
                alertDialog.dismiss();
                showLoadingView();
                addSubscription(PatientDao.addTag(String.valueOf(tagName.getText()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResonseObserver<IDEntity>() {

                            @Override
                            public void onCompleted() {
                                hideLoadingView();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                hideLoadingView();
                            }

                            @Override
                            public void onNext(IDEntity patientTagItems) {
                                loadTags();
                            }
                        }));
            }
        }
    };
    /**
     * Renames editItem to the typed text. Like creation, it does nothing on an empty name and
     * reloads the whole list on success.
     */
    private View.OnClickListener editTagPositiveClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (!TextUtils.isEmpty(tagName.getText())) {
                alertDialog.dismiss();
                showLoadingView();
                // The tag is the item saved when the row was clicked.
                addSubscription(PatientDao.tagEdit(editItem.tagid, String.valueOf(tagName.getText()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResonseObserver<EmptyEntity>() {

                            @Override
                            public void onCompleted() {
                                hideLoadingView();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                hideLoadingView();

                            }

                            @Override
                            public void onNext(EmptyEntity patientTagItems) {
                                loadTags();
                            }
                        }));
            }
        }
    };
    /**
     * Opens the dialog in rename mode for the clicked row. It shows the row's num in the hint and
     * its current name in an editable field, and stores the item in editItem for the confirm step.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            VdsAgent.onItemClick(this, adapterView, view, i, l);
            initAlertDialogIfNeeded();
            editPosition = i;
            PatientTagItem item = adapter.getItem(i);
            editItem = item;
            alertDialogTitle.setText(R.string.edit_tag_dialog_title);
            tagAlertDialogHint.setText(getString(R.string.tag_num_format,
                    item.num));
            tagName.setEnabled(true);
            tagName.setText(item.tagname);
            btnPositive.setOnClickListener(editTagPositiveClickListener);
            alertDialog.show();
        }
    };

    /**
     * Each ViewHolder holds one instance. getView rebinds its tagItem every time the row is drawn,
     * so after row recycling it points at the tag now shown, not the one the view was first built
     * for.
     */
    class BtnDeleteClickListener extends PatientTagItemRelativeListener {


        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            if (null != tagItem) {
                initAlertDialogIfNeeded();
                alertDialogTitle.setText(R.string.delete_tag);
                tagAlertDialogHint.setText(getString(R.string.tag_num_format,
                        tagItem.num));
                tagName.setText(tagItem.tagname);
                // The name is shown read-only because this dialog only confirms the deletion.
                tagName.setEnabled(false);
                // Hands the item to the single shared delete listener, because the dialog's
                // positive button holds one listener at a time.
                deleteTagPositiveClickListener.tagItem = tagItem;
                btnPositive.setOnClickListener(deleteTagPositiveClickListener);
                alertDialog.show();
            }
        }
    }

    /**
     * Backs the DragSortListView with an ArrayList that the activity edits directly through
     * getList.
     */
    class DragTagAdapter extends BaseAdapter {

        private final ArrayList<PatientTagItem> list = new ArrayList<PatientTagItem>();

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public PatientTagItem getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Returns the position, so ids change whenever rows are reordered or removed.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder h;
            // Inflates and wires a row only when no recycled view is given. The delete listener is
            // attached once here, and only its tagItem changes later.
            if (convertView == null) {
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_tag_manager_item, viewGroup, false);
                h = new ViewHolder();
                h.btnDelete = convertView.findViewById(R.id.btn_delete);
                h.tagTitle = (TextView) convertView.findViewById(R.id.tag_name);
                h.btnDrag = convertView.findViewById(R.id.btn_drag);
                h.btnDelete.setOnClickListener(h.deleteClickListener);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }

            PatientTagItem item = list.get(i);
            h.deleteClickListener.tagItem = item;
            // Example: a tag named A with num 12 shows as "A (12)".
            h.tagTitle.setText(String.format("%s (%s)", item.tagname, item.num));
            return convertView;
        }

        public ArrayList<PatientTagItem> getList() {
            return list;
        }
    }

    /**
     * Click listener that carries the tag it applies to; whoever holds it sets tagItem before a
     * click can happen.
     */
    abstract class PatientTagItemRelativeListener implements View.OnClickListener {
        PatientTagItem tagItem;
    }

    class ViewHolder {

        public View btnDelete;

        public TextView tagTitle;

        public View btnDrag;

        /**
         * Created with the holder and kept for the life of the row view, so getView needs no new
         * listener each time it binds a row.
         */
        public final BtnDeleteClickListener deleteClickListener = new BtnDeleteClickListener();
    }


}
