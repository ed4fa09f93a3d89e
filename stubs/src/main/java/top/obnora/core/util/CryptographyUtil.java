// Stand-in for the maker's library top.obnora.core.util, which is not available: signed tokens.
package top.obnora.core.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Left;
import top.obnora.core.Right;

/**
 * A token is the message and its HMAC-SHA256 under a secret, each in URL-safe base64, joined by a
 * dot.
 */
public class CryptographyUtil {
  public static final ErrorMessage ERROR_INVALID_TOKEN = ErrorMessage.apply("INVALID_TOKEN", "invalid token");

  public static String signAsToken(String message, String secret) {
    Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
    return encoder.encodeToString(message.getBytes(StandardCharsets.UTF_8)) + "." + encoder.encodeToString(hmac(message, secret));
  }

  /**
   * Reads the message back without checking its signature.
   */
  public static AbstractEither<ErrorMessage, String> getMessageWithoutCheck(String token) {
    String[] parts = token.split("\\.");
    if (parts.length != 2) {
      return Left.apply(ERROR_INVALID_TOKEN);
    }
    try {
      return Right.apply(new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8));
    } catch (IllegalArgumentException e) {
      return Left.apply(ERROR_INVALID_TOKEN);
    }
  }

  /**
   * Gives the message only when the token was signed with this secret.
   */
  public static AbstractEither<ErrorMessage, String> getMessage(String token, String secret) {
    return getMessageWithoutCheck(token).flatMap(message -> {
      byte[] expected = Base64.getUrlEncoder().withoutPadding().encode(hmac(message, secret));
      byte[] actual = token.substring(token.indexOf('.') + 1).getBytes(StandardCharsets.UTF_8);
      if (MessageDigest.isEqual(expected, actual)) {
        return Right.apply(message);
      }
      return Left.apply(ERROR_INVALID_TOKEN);
    });
  }

  private static byte[] hmac(String message, String secret) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      return mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}
