/*
 * Builds a four-character code from a fixed alphabet and draws each character in its own random
 * dark colour on a white 100 by 40 image. It returns the PNG as base64 alongside a random UUID
 * key. Each call stands alone, and the class keeps no state beyond the alphabet.
 */
package top.obnora.security.services;

import jakarta.inject.Named;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Right;
import top.obnora.core.util.StringUtil;

/**
 * Makes captchas: a random code drawn into a PNG, returned in base64 with a key.
 */
@Named
public class CaptchaService {
    /**
     * 32 symbols; I, O, 0 and 1 are left out.
     */
    private static final String CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    public AbstractEither<ErrorMessage, Map<String, String>> get() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // nextInt(length) picks an index from 0 to 31, so each symbol is equally likely.
            code.append(CHARACTERS.charAt(StringUtil.RANDOM.nextInt(CHARACTERS.length())));
        }
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 100, 40);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < code.length(); i++) {
            // Every channel stays below 150, which keeps each glyph dark against the white fill.
            graphics.setColor(new Color(StringUtil.RANDOM.nextInt(150), StringUtil.RANDOM.nextInt(150), StringUtil.RANDOM.nextInt(150)));
            // Glyphs step 22 px to the right from x=8, so the fourth starts at 8+3*22=74; y=30 is
            // the baseline inside the 40 px height.
            graphics.drawString(String.valueOf(code.charAt(i)), 8 + i * 22, 30);
        }
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            // get() declares no checked exceptions, so the write failure is rethrown unchecked.
            throw new UncheckedIOException(e);
        }
        return Right.apply(Map.of(
            "key", UUID.randomUUID().toString(),
            "image", Base64.getEncoder().encodeToString(png.toByteArray())));
    }
}
