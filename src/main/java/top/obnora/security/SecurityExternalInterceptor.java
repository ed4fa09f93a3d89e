/*
 * Guards every request whose URI starts with the context path plus "/external" and lets all other
 * paths through untouched. A guarded request must carry the expected X-Requested-With value, or it
 * gets 400. It must also carry an Authorization header of the form appId:signature, or it gets
 * 401. The app id is looked up through ThirdPartyAppService, and the signature is checked against
 * that app's secret with SignatureUtil. Returning false tells Spring to skip the handler, so every
 * rejection sets a status first.
 */
package top.obnora.security;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.HandlerInterceptor;

import top.obnora.core.util.StringUtil;
import top.obnora.security.services.ThirdPartyAppService;
import top.obnora.security.utils.SignatureUtil;

public class SecurityExternalInterceptor implements HandlerInterceptor {

    public static final String JWT_TOKEN_HEADER = "Authorization";
    private static final Logger LOGGER = LoggerFactory.getLogger(SecurityExternalInterceptor.class);
    private final ThirdPartyAppService thirdPartyAppService;

    public SecurityExternalInterceptor(ThirdPartyAppService thirdPartyAppService) {
        this.thirdPartyAppService = thirdPartyAppService;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, @NotNull HttpServletResponse response, @NotNull Object handler) {
        String requestedWith = request.getHeader(SecurityConstants.HTTP_HEADER_X_REQUESTED_WITH_KEY);
        // The prefix has no trailing slash, so with context "/app" both "/app/external/x" and
        // "/app/externalx" are guarded.
        if (request.getRequestURI().startsWith(request.getContextPath() + "/external")) {
            if (!StringUtil.equals(requestedWith, SecurityConstants.HTTP_HEADER_X_REQUESTED_WITH_VALUE)) {
                response.setStatus(HttpStatus.BAD_REQUEST.value());
                return false;
            }
            // header format: "<appId>:<signature>"
            final String jwtToken = request.getHeader(JWT_TOKEN_HEADER);
            if (StringUtil.isNotEmpty(jwtToken)) {
                LOGGER.info("收到请求{}的签名信息",request.getRequestURI());
                // With "abc:xyz" the app id is "abc" and the signature is "xyz". "a:b:c" splits
                // into 3 parts and gets 401. "a:" also gets 401, because split drops the trailing
                // empty part and leaves only 1.
                String[] jwtTokenParts = jwtToken.split(":");
                if (jwtTokenParts.length != 2) {
                    response.setStatus(HttpStatus.UNAUTHORIZED.value());
                    return false;
                }
                final String appId = jwtTokenParts[0];
                final String sign = jwtTokenParts[1];
                // The lookup yields either an error or the secret. An unknown app id falls into
                // the error branch and gets 401 without any signature check.
                return thirdPartyAppService.getSecretByAppId(appId).fold(errorMessage -> {
                    response.setStatus(HttpStatus.UNAUTHORIZED.value());
                    return false;
                }, appSecret -> {
                    if (SignatureUtil.validateSignature(sign, appSecret)) {
                        return true;
                    } else {
                        response.setStatus(HttpStatus.UNAUTHORIZED.value());
                        return false;
                    }
                });
            }else {
                LOGGER.info("请求{}未携带签名信息，校验失败:",request.getRequestURI());
                response.setStatus(HttpStatus.UNAUTHORIZED.value());
                return false;
            }
        } else {
            return true;
        }

    }

}
