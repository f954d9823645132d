/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: the
 * pictures under img/ that its answers name.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * img/...: the pictures the server hands out as relative paths, drawn at run time as PNGs:
 * img/ad/<ad ID>_<n>.png for picture n of an ad (n up to its Pictures count) and
 * img/shop/<shop ID>.png for the logo of a shop that has one. Anything else is 404.
 */
public final class Images implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        if (request.segments.size() != 3 || !request.segments.get(2).endsWith(".png"))
            return Answer.status(404, "no such image");
        String kind = request.segments.get(1);
        String[] name = request.segments.get(2).replace(".png", "").split("_");
        long id;
        try {
            id = Long.parseLong(name[0]);
        } catch (NumberFormatException e) {
            return Answer.status(404, "no such image");
        }
        if (kind.equals("ad") && name.length == 2) {
            JSONObject ad = Data.row("Ads", id);
            int n = Integer.parseInt(name[1]);
            if (ad != null && n >= 1 && n <= ad.optInt("Pictures")) return Answer.png(draw(320, 240, id * 7 + n, false));
        } else if (kind.equals("shop") && name.length == 1) {
            JSONObject shop = Data.row("Shops", id);
            if (shop != null && shop.optBoolean("Logo")) return Answer.png(draw(160, 160, id, true));
        }
        return Answer.status(404, "no such image");
    }

    /** A plain picture whose colours follow from seed: a background and a shape. */
    static byte[] draw(int width, int height, long seed, boolean round) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        float hue = (seed * 37 % 360) / 360f;
        g.setColor(Color.getHSBColor(hue, 0.35f, 0.95f));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.getHSBColor(hue, 0.8f, 0.7f));
        int d = Math.min(width, height) * 2 / 3;
        if (round) g.fillOval((width - d) / 2, (height - d) / 2, d, d);
        else g.fillRect((width - d) / 2, (height - d) / 2, d, d);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
