/*
 * Stand-in for the app's server (not reachable here). This file draws the PNG pictures the
 * stand-in serves as game covers and recommend-card images, at request time from a colour in the
 * data files (no binaries are shipped).
 */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/** Plain pictures: a coloured card with a row of dots, one dot per mark. */
final class Images {
    private Images() {
    }

    static byte[] card(String hexColor, int marks) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        int width = 320;
        int height = 180;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Color base = Color.decode(hexColor);
            g.setColor(base);
            g.fillRect(0, 0, width, height);
            g.setColor(base.darker());
            g.fillRect(0, height - 36, width, 36);
            g.setColor(Color.WHITE);
            int count = Math.max(1, Math.min(8, marks));
            int size = 28;
            int gap = 12;
            int x = (width - (count * size + (count - 1) * gap)) / 2;
            for (int i = 0; i < count; i++) {
                g.fillOval(x + i * (size + gap), (height - 36 - size) / 2, size, size);
            }
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
