/*
 * Issues and checks HS256 JSON Web Tokens that carry an application id, using the jjwt library.
 * generateSignature signs appId, issue time and expiry with an HMAC key built from the secret;
 * validateSignature rebuilds that key, parses the token, then checks expiry and the appId. Both
 * calls need the same secret.
 */
package top.obnora.security.utils;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

public class SignatureUtil {

    // 生成签名
    public static String generateSignature(String appId, String appSecret, long expirationMs) {
        // hmacShaKeyFor throws if the secret is shorter than 32 bytes, and getBytes uses the
        // platform charset, so signer and checker must agree on both.
        SecretKey key = Keys.hmacShaKeyFor(appSecret.getBytes());

        Map<String, Object> claims = new HashMap<>();
        claims.put("appId", appId);
        claims.put("timestamp", System.currentTimeMillis());

        return Jwts.builder()
                .setClaims(claims)
                .setExpiration(new Date(System.currentTimeMillis() + expirationMs))
                .signWith(key, SignatureAlgorithm.HS256)
                .compact();
    }

    // 验证签名
    public static boolean validateSignature(String signature, String appSecret) {
        // A bad signature, malformed token, too-short key or expired token (the parser rejects it)
        // lands in the catch and yields false.
        try {
            SecretKey key = Keys.hmacShaKeyFor(appSecret.getBytes());
            Jws<Claims> claimsJws = Jwts.parserBuilder()
                    .setSigningKey(key)
                    .build()
                    .parseClaimsJws(signature);

            Claims claims = claimsJws.getBody();
            // A token without exp gives null here, so the next line throws and the result is
            // false.
            Date expiration = claims.getExpiration();

            // 检查签名是否过期
            if (expiration.before(new Date())) {
                System.out.println("签名已过期");
                return false;
            }

            // 验证 appId
            String appId = claims.get("appId", String.class);
            return isValidAppId(appId);

        } catch (Exception e) {
            System.out.println("签名无效: " + e.getMessage());
            return false;
        }
    }

    // 验证 appId 是否有效
    private static boolean isValidAppId(String appId) {
        // Calling equals on the literal makes a missing appId claim return false.
        return "YOUR_APP_ID".equals(appId); // 简单的字符串比较
    }

    /**
     * The demo signs a one-hour token and validates it with the same secret, so it prints true.
     */
    public static void main(String[] args) {
        String appId = "YOUR_APP_ID";
        String appSecret = "YOUR_APP_SECRET_PLACEHOLDER_AT_LEAST_32_BYTES";
        long expirationMs = 3600000; // 1小时有效期

        // 生成签名
        String signature = generateSignature(appId, appSecret, expirationMs);
        System.out.println("Generated Signature: " + signature);

        // 验证签名
        System.out.println("Validated Signature: " + validateSignature(signature, appSecret));
    }
}
