package com.peldenia.dt;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenia.stub.im.ImServer;
import com.peldenia.stub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The start command (.ci/start): the stand-in servers from stubs/, then the app from the launcher of its
 * manifest under Robolectric. The taps in the system property start.taps (view id names, "back",
 * id=text to type the text into a field, or @x,y to touch a point) are made in turn; the screen reached
 * is printed and drawn to target/screen.png (its views' bounds, colours and texts; Robolectric draws no
 * pixels of its own).
 * The backend stand-in holds one certified doctor, 13800000000 with the password "secret".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Throwable {
        BackendRule rule = new BackendRule();
        rule.before();
        BackendServer backend = rule.server;
        System.setProperty("url_oss", System.getProperty("url_api") + "files/");
        System.setProperty("url_weixin", System.getProperty("url_api") + "weixin/"); // my card's QR code
        System.setProperty("url_msite", System.getProperty("url_api") + "msite");
        // a certified doctor to log in with (password "secret"): the stand-in has no review desk that certifies one
        rule.doctor("13800000000", "张医生").profile.addProperty("status", "3");
        ImServer im = new ImServer();
        im.start(0);
        System.setProperty("im_port", String.valueOf(im.getPort()));
        try {
            Screens screens = new Screens(backend);
            Activity screen = screens.launch();
            System.out.println("start -> " + name(screen));
            for (String tap : System.getProperty("start.taps", "").trim().split("\\s+")) {
                int typed = tap.indexOf('=');
                if (!tap.isEmpty()) {
                    String[] point = tap.substring(1).split(",");
                    screen = typed > 0 ? screens.type(tap.substring(0, typed), tap.substring(typed + 1))
                            : tap.startsWith("@") ? screens.tap(Float.parseFloat(point[0]), Float.parseFloat(point[1]))
                            : "back".equals(tap) ? screens.back() : screens.click(tap);
                    System.out.println(tap + " -> " + name(screen));
                }
            }
            System.out.println("Screen reached: " + name(screen));
            if (screen != null) {
                File png = new File("target/screen.png");
                draw(screen.getWindow().getDecorView(), png);
                System.out.println("Drawn to " + png.getAbsolutePath());
            }
        } finally {
            im.stop();
            backend.stop();
        }
    }

    private static String name(Activity activity) {
        return activity == null ? "(the app has closed)" : activity.getClass().getName();
    }

    private static void draw(View root, File file) throws Exception {
        BufferedImage image = new BufferedImage(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        draw(g, root, 0, 0);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    /** A drawable from the app's own PNG art is drawn from that file, any other one as a grey box (filled for images) */
    private static void drawArt(Graphics2D g, View view, Drawable drawable, int x, int y, int w, int h, boolean fill) {
        int id = shadowOf(drawable).getCreatedFromResId();
        File[] dirs = new File("src/main/res").listFiles();
        if (id > 0 && dirs != null) {
            for (File dir : dirs) {
                File png = new File(dir, view.getResources().getResourceEntryName(id) + ".png");
                if (png.isFile()) {
                    try {
                        g.drawImage(ImageIO.read(png), x, y, w, h, null);
                        return;
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        }
        g.setColor(new Color(0xDDDDDD));
        if (fill) {
            g.fillRect(x, y, w, h);
        } else {
            g.drawRect(x, y, w - 1, h - 1);
        }
    }

    private static void draw(Graphics2D g, View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        x += view.getLeft();
        y += view.getTop();
        int w = view.getWidth();
        int h = view.getHeight();
        if (view.getBackground() instanceof ColorDrawable) {
            g.setColor(new Color(((ColorDrawable) view.getBackground()).getColor(), true));
            g.fillRect(x, y, w, h);
        } else if (view.getBackground() != null) {
            drawArt(g, view, view.getBackground(), x, y, w, h, false);
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            drawArt(g, view, ((ImageView) view).getDrawable(), x, y, w, h, true);
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            boolean hint = text.getText().length() == 0 && text.getHint() != null;
            String shown = (hint ? text.getHint() : text.getText()).toString();
            g.setColor(new Color(hint ? text.getCurrentHintTextColor() : text.getCurrentTextColor(), true));
            g.setFont(new Font("SansSerif", Font.PLAIN, Math.max(8, (int) text.getTextSize())));
            FontMetrics metrics = g.getFontMetrics();
            // Robolectric measures text at about a pixel a letter, so a wrap_content view is narrower than its
            // text: such text is centred on the view and wraps at the width of the parent, or, where the parent is
            // as narrow (a chat bubble's), at that of the first wider ancestor, up to the view's maxWidth, growing
            // from the view's edge on the side of the screen it sits on
            View outer = (View) view.getParent();
            boolean bubble = outer.getWidth() <= w;
            while (outer.getWidth() <= w && outer.getParent() instanceof View) {
                outer = (View) outer.getParent();
            }
            int most = text.getMaxWidth() > 0 ? text.getMaxWidth() : Integer.MAX_VALUE;
            int room = Math.max(Math.min(Math.max(w, outer.getWidth()), most) - text.getPaddingLeft()
                    - text.getPaddingRight(), metrics.getMaxAdvance());
            List<String> lines = new ArrayList<>();
            StringBuilder line = new StringBuilder();
            for (char c : shown.toCharArray()) {
                if (line.length() > 0 && metrics.stringWidth(line.toString() + c) > room) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                line.append(c);
            }
            lines.add(line.toString());
            boolean centred = (text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
            int top = lines.size() == 1 ? y + (h - metrics.getHeight()) / 2 : y + text.getPaddingTop();
            for (int i = 0; i < lines.size(); i++) {
                int width = metrics.stringWidth(lines.get(i));
                int left = centred || width > w ? Math.max(0, x + (w - width) / 2) : x + text.getPaddingLeft();
                if (bubble && !centred && width > w) {
                    int block = metrics.stringWidth(lines.get(0));
                    left = 2 * x + w > view.getRootView().getWidth() ? x + w - text.getPaddingRight() - block : x + text.getPaddingLeft();
                }
                g.drawString(lines.get(i), left, top + i * metrics.getHeight() + metrics.getAscent());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            java.awt.Shape clip = g.getClip();
            if (group.getClipChildren()) {
                // as on a device, children show only within their parent's height (a pull-to-refresh header
                // above its list); not its width, which the host's text measuring makes too narrow
                g.clipRect(-100000, y, 200000, h);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                draw(g, group.getChildAt(i), x - group.getScrollX(), y - group.getScrollY());
            }
            g.setClip(clip);
        }
    }
}
