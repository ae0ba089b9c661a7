package com.peldenia.dt;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldenia.stub.im.ImServer;
import com.peldenia.stub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The start command (.ci/start): the stand-in servers from stubs/, then the app from the launcher of its
 * manifest under Robolectric. The taps in the system property start.taps (view id names, or "back") are
 * made in turn; the screen reached is printed and drawn to target/screen.png (its views' bounds,
 * colours and texts; Robolectric draws no pixels of its own).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer();
        String root = "http://127.0.0.1:" + backend.start(0) + "/";
        System.setProperty("url_api", root);
        System.setProperty("url_oss", root + "files/");
        ImServer im = new ImServer();
        im.start(0);
        System.setProperty("im_port", String.valueOf(im.getPort()));
        try {
            Screens screens = new Screens();
            Activity screen = screens.launch();
            System.out.println("start -> " + name(screen));
            for (String tap : System.getProperty("start.taps", "").trim().split("\\s+")) {
                if (!tap.isEmpty()) {
                    screen = "back".equals(tap) ? screens.back() : screens.click(tap);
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

    private static void draw(Graphics2D g, View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        x += view.getLeft();
        y += view.getTop();
        int w = view.getWidth();
        int h = view.getHeight();
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            g.setColor(new Color(((ColorDrawable) background).getColor(), true));
            g.fillRect(x, y, w, h);
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            g.setColor(new Color(0xDDDDDD));
            g.fillRect(x, y, w, h);
            g.setColor(Color.GRAY);
            g.setStroke(new BasicStroke(1));
            g.drawRect(x, y, w - 1, h - 1);
            g.drawLine(x, y, x + w, y + h);
            g.drawLine(x, y + h, x + w, y);
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            g.setColor(new Color(text.getCurrentTextColor(), true));
            g.setFont(new Font("SansSerif", Font.PLAIN, Math.max(8, (int) text.getTextSize())));
            int width = g.getFontMetrics().stringWidth(text.getText().toString());
            g.drawString(text.getText().toString(), x + Math.max(text.getPaddingLeft(), (w - width) / 2),
                    y + (h + g.getFontMetrics().getAscent()) / 2 - 2);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                draw(g, group.getChildAt(i), x - group.getScrollX(), y - group.getScrollY());
            }
        }
    }
}
