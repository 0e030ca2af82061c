package com.zalbezo.gp.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Stand-in for the SDK server's share image ("share?serverid=..&roleid=..&sdkuid=.."): a small
 * PNG in one colour per role. Its answer is sent as ISO-8859-1 so the PNG's bytes pass unchanged.
 */
public class ShareRoutes {
    public static final String PATH = "share";

    public static void register() {
        StandInServer.route(PATH, p -> {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(String.valueOf(p.get("roleid")).hashCode()).getRGB();
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        });
    }
}
