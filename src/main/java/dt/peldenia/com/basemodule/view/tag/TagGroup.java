/*
 * Extends another TagGroup layout with checkable TagViews and an optional input field after them.
 * setTags and setTagList bring tags in and rebuild every child. In append mode the
 * AutoCompleteTextView stays after the tags: its editor action calls submitTag, which inserts a
 * checked tag before it, and tapping a checked tag removes that tag. A set OnTagClickListener
 * takes over taps entirely, while OnTagChangeListener hears additions and deletions. Queries walk
 * the children and skip anything that is not a TagView, so the input never counts as a tag.
 */
package dt.peldenia.com.basemodule.view.tag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.peldenia.dt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签组：标签可选中；追加模式下末尾有输入框，输入后回车成为新标签，点已选中的标签删除它
 */
public class TagGroup extends com.leleyun.widget.TagGroup {

    /** A tag and whether it shows as checked. */
    public static class Tag {
        /**
         * isCheck defaults to false, so setTags builds every tag unchecked.
         */
        public String tag;
        public boolean isCheck;
    }

    /**
     * When set, receives every tag tap, and the group then neither checks nor deletes tags.
     */
    public interface OnTagClickListener {
        void onTagClick(TagView tagView, String tag);
    }

    /**
     * Fired by submitTag and by tapping a checked tag in append mode; setTags and setTagList fire
     * nothing.
     */
    public interface OnTagChangeListener {
        void onAppend(TagGroup tagGroup, String tag);

        void onDelete(TagGroup tagGroup, String tag);
    }

    public class TagView extends TextView {
        /**
         * onTagViewClick reads this to choose between checking and deleting.
         */
        private boolean checked;

        TagView(Context context, String text) {
            super(context);
            setText(text);
            // 6 dp vertical and 12 dp horizontal padding, which is 12 and 24 px at density 2.
            int padding = (int) (6 * getResources().getDisplayMetrics().density);
            setPadding(padding * 2, padding, padding * 2, padding);
            // New tags start unchecked.
            setTagViewUnCheck();
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagViewClick(TagView.this);
                }
            });
        }

        public void setTagViewCheck() {
            checked = true;
            setBackgroundColor(Color.parseColor("#2196F3"));
            setTextColor(Color.WHITE);
        }

        public void setTagViewUnCheck() {
            checked = false;
            setBackgroundColor(Color.parseColor("#EEEEEE"));
            setTextColor(Color.parseColor("#333333"));
        }
    }

    private final AutoCompleteTextView inputView;
    private boolean appendMode;
    private OnTagClickListener onTagClickListener;
    private OnTagChangeListener onTagChangeListener;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the tagAppendMode attribute, false when absent; the array is recycled right after
        // this one read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagGroup);
        boolean append = a.getBoolean(R.styleable.TagGroup_tagAppendMode, false);
        a.recycle();
        inputView = new AutoCompleteTextView(context);
        inputView.setHint("添加标签");
        inputView.setMinWidth((int) (80 * getResources().getDisplayMetrics().density));
        inputView.setSingleLine();
        // Suggestions appear from the first typed character.
        inputView.setThreshold(1);
        inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action submits, not only done; returning true marks the action as
                // handled.
                submitTag();
                return true;
            }
        });
        // Runs after inputView exists, because it adds or removes that view.
        setAppendMode(append);
    }

    private void onTagViewClick(TagView tagView) {
        String tag = tagView.getText().toString();
        // A click listener takes precedence over the built-in behaviour.
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(tagView, tag);
        } else if (appendMode && tagView.checked) {
            // In append mode a checked tag is removed on tap and only then reported.
            removeView(tagView);
            if (onTagChangeListener != null) {
                onTagChangeListener.onDelete(this, tag);
            }
        } else if (appendMode) {
            // An unchecked tag becomes checked. Outside append mode, with no listener set, taps
            // change nothing, and no tap ever unchecks a tag.
            tagView.setTagViewCheck();
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setOnTagChangeListener(OnTagChangeListener listener) {
        onTagChangeListener = listener;
    }

    public void setAppendMode(boolean appendMode) {
        this.appendMode = appendMode;
        // Checking the parent keeps the input from being added twice or removed when it is not
        // there.
        if (appendMode && inputView.getParent() == null) {
            addView(inputView);
        } else if (!appendMode && inputView.getParent() != null) {
            removeView(inputView);
        }
    }

    /** Words the input offers as the user types. */
    public void setDictionnary(ArrayList<String> words) {
        // Replaces the suggestions; with threshold 1, typing one letter lists the matching words.
        inputView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, words));
    }

    /**
     * Each text becomes an unchecked Tag.
     */
    public void setTags(List<String> tags) {
        List<Tag> list = new ArrayList<>();
        for (String text : tags) {
            Tag tag = new Tag();
            tag.tag = text;
            list.add(tag);
        }
        setTagList(list);
    }

    public void setTagList(List<Tag> tags) {
        // Clears every child including the input; in append mode the input is added back last, so
        // it stays at the end.
        removeAllViews();
        for (Tag tag : tags) {
            TagView view = new TagView(getContext(), tag.tag);
            if (tag.isCheck) {
                view.setTagViewCheck();
            }
            addView(view);
        }
        if (appendMode) {
            addView(inputView);
        }
    }

    /**
     * Children in layout order, without the input.
     */
    private List<TagView> tagViews() {
        List<TagView> views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TagView) {
                views.add((TagView) getChildAt(i));
            }
        }
        return views;
    }

    public void setAllCheck() {
        for (TagView view : tagViews()) {
            view.setTagViewCheck();
        }
    }

    /**
     * Unchecks every tag whose text equals the argument, so duplicate tags all change.
     */
    public void setUnCheckStateByTag(String tag) {
        for (TagView view : tagViews()) {
            if (view.getText().toString().equals(tag)) {
                view.setTagViewUnCheck();
            }
        }
    }

    /** Turns the typed text, if any, into a tag. */
    public void submitTag() {
        // Trimmed, so blank input adds nothing and stays in the field.
        String text = inputView.getText().toString().trim();
        if (!appendMode || text.isEmpty()) {
            return;
        }
        // The field is cleared before the new view goes in.
        inputView.setText("");
        TagView view = new TagView(getContext(), text);
        view.setTagViewCheck();
        // Inserted at the input's index, which puts it just before the input and after the
        // existing tags.
        addView(view, indexOfChild(inputView));
        if (onTagChangeListener != null) {
            onTagChangeListener.onAppend(this, text);
        }
    }

    /**
     * Texts of all tag views in order, checked or not.
     */
    public ArrayList<String> getAllTags() {
        ArrayList<String> tags = new ArrayList<>();
        for (TagView view : tagViews()) {
            tags.add(view.getText().toString());
        }
        return tags;
    }

    public String[] getTags() {
        List<String> tags = getAllTags();
        // The same texts as getAllTags, as an array.
        return tags.toArray(new String[tags.size()]);
    }
}
