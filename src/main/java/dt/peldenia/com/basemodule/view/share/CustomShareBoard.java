/*
 * Builds a popup of text buttons in code: a heading with the title, optional buttons for WeChat
 * friends and moments, an optional copy-link button and a cancel button. Each button carries its
 * platform string as its view tag. onClick dismisses the popup first and then acts on that tag: it
 * cancels, copies the link, or reports a failure, telling the listener if one is set.
 */
package dt.peldenia.com.basemodule.view.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.media.UMImage;

/**
 * The share panel for a title, content, picture and link, with a button per way of sharing.
 * WeChat sharing goes through the Umeng SDK, which is not in this build, so those buttons report
 * a failure; "复制链接" puts the link on the clipboard.
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
    /**
     * These strings tag the buttons and are also passed back to the listener, so listeners can
     * compare the results with these constants.
     */
    public static final String PLATFORM_WEIXIN = "weixin";
    public static final String PLATFORM_WEIXIN_CIRCLE = "weixin_circle";
    public static final String PLATFORM_COPY = "copy";

    private final Activity activity;
    private final String title;
    private final String url;
    /**
     * Optional: without it, clicks still dismiss the popup, copy the link and show toasts, but
     * report nothing.
     */
    private OnShareResultListener listener;

    /**
     * Results of a button tap: success and fail carry the tapped button's platform, and cancel
     * carries null.
     */
    public interface OnShareResultListener {
        void success(String platform, String resultCode);

        void fail(String platform, String resultCode);

        void cancel(String platform, String resultCode);
    }

    public CustomShareBoard(Activity activity, String title, String content, UMImage image, String url) {
        // Shows every button.
        this(activity, title, content, image, url, true, true);
    }

    /**
     * showWeixin adds both WeChat buttons and showCopyLink adds the copy button; the heading and
     * cancel button are always present.
     */
    public CustomShareBoard(Activity activity, String title, String content, UMImage image, String url, boolean showCopyLink, boolean showWeixin) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.url = url;
        LinearLayout board = new LinearLayout(activity);
        board.setOrientation(LinearLayout.VERTICAL);
        board.setBackgroundColor(Color.WHITE);
        TextView heading = new TextView(activity);
        heading.setText(title);
        // Paddings are raw pixels, not dp.
        heading.setPadding(32, 24, 32, 8);
        board.addView(heading);
        if (showWeixin) {
            board.addView(button(activity, "微信好友", PLATFORM_WEIXIN));
            board.addView(button(activity, "朋友圈", PLATFORM_WEIXIN_CIRCLE));
        }
        if (showCopyLink) {
            board.addView(button(activity, "复制链接", PLATFORM_COPY));
        }
        // A null tag marks the cancel button for onClick.
        board.addView(button(activity, "取消", null));
        setContentView(board);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background set lets a touch outside or the back key dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView button(Context context, String text, String platform) {
        TextView button = new TextView(context);
        button.setText(text);
        // onClick tells the buttons apart by this tag.
        button.setTag(platform);
        button.setPadding(32, 24, 32, 24);
        button.setOnClickListener(this);
        return button;
    }

    public void setOnShareResultListener(OnShareResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        String platform = (String) v.getTag();
        // Dismissed before any result is reported, so the listener always sees a closed popup.
        dismiss();
        if (platform == null) {
            if (listener != null) {
                listener.cancel(null, "cancel");
            }
        } else if (PLATFORM_COPY.equals(platform)) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The title becomes the clip's label and the link its text.
            clipboard.setPrimaryClip(ClipData.newPlainText(title, url));
            Toast.makeText(activity, "链接已复制", Toast.LENGTH_SHORT).show();
            if (listener != null) {
                // Success reports the code 200.
                listener.success(platform, "200");
            }
        } else {
            // Both WeChat buttons end here and report fail with the code unavailable.
            Toast.makeText(activity, "未安装分享组件，无法分享到微信", Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.fail(platform, "unavailable");
            }
        }
    }
}
