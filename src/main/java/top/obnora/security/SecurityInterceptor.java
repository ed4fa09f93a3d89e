/*
 * Runs before each handler to check the X-Requested-With header and to attach the caller's
 * session. It first rejects non-whitelisted paths whose header value is wrong. It then reads the
 * handler's @HWSession parameter to decide whether a login is required. Next it verifies the sid
 * cookie against the stored session's secret. It stores Some(session) or None under
 * SESSION_ATTRIBUTE, where SessionResolver later reads it to fill that parameter, so this check
 * must run before argument resolution.
 */
package top.obnora.security;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpStatus;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

import top.obnora.core.AbstractEither;
import top.obnora.core.AbstractOption;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Left;
import top.obnora.core.None;
import top.obnora.core.Right;
import top.obnora.core.Some;
import top.obnora.core.util.CryptographyUtil;
import top.obnora.core.util.HttpUtil;
import top.obnora.core.util.StringUtil;
import top.obnora.security.models.Session;
import top.obnora.security.services.SessionService;

public class SecurityInterceptor implements HandlerInterceptor {

    public static final String SID_COOKIE = "sid";
    static final String SESSION_ATTRIBUTE = "session_option";
    private static final Logger LOGGER = LoggerFactory.getLogger(SecurityInterceptor.class);
    /**
     * Path prefixes come from a comma-separated string with no trimming, so "/a, /b" yields " /b"
     * with a leading space.
     */
    private final String[] whiteList;
    private final SessionService sessionService;

    public SecurityInterceptor(String whiteList, SessionService sessionService) {
        this.whiteList = whiteList.split(",");
        this.sessionService = sessionService;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, @NotNull HttpServletResponse response, @NotNull Object handler) {
        String requestedWith = request.getHeader(SecurityConstants.HTTP_HEADER_X_REQUESTED_WITH_KEY);
        // A request gets 400 only when no whitelist prefix matches and the header is wrong. A
        // whitelisted path skips the header check entirely.
        if (Arrays.stream(whiteList).noneMatch(whiteListEle -> request.getRequestURI().startsWith(request.getContextPath() + whiteListEle)) && !StringUtil.equals(requestedWith, SecurityConstants.HTTP_HEADER_X_REQUESTED_WITH_VALUE)) {
            response.setStatus(HttpStatus.BAD_REQUEST.value());
            return false;
        }

        if (handler instanceof HandlerMethod handlerMethod) {
            boolean isLoginRequired;
            List<MethodParameter> annotatedParameters = Arrays.stream(handlerMethod.getMethodParameters()).filter(methodParameter -> methodParameter.hasParameterAnnotation(HWSession.class)).toList();
            if (annotatedParameters.size() == 1) {
                MethodParameter parameter = annotatedParameters.getFirst();
                // Types are compared exactly. A Session parameter makes login mandatory, while an
                // AbstractOption parameter makes it optional. Any other type, including a subclass
                // such as Some, is a setup error and gets 500.
                if (parameter.getParameterType().equals(Session.class)) {
                    isLoginRequired = true;
                } else if (parameter.getParameterType().equals(AbstractOption.class)) {
                    isLoginRequired = false;
                } else {
                    response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
                    LOGGER.error(request.getRequestURI() + " invalid field type");
                    return false;
                }
            } else if (annotatedParameters.isEmpty()) {
                // Without an annotated parameter, a request is still resolved for a session, and
                // the result is still stored, but it never fails for lack of one.
                isLoginRequired = false;
            } else {
                response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
                LOGGER.error(request.getRequestURI() + " multiple @HWSession annotated fields error");
                return false;
            }

            // The token is first read without a check to learn the session id, which is handed to
            // sessionService.ifValid. Its callback decrypts the token again with that session's
            // own secret. A missing cookie becomes Session.Errors.NOT_FOUND.
            AbstractOption<String> sidOption = HttpUtil.getCookie(request, SID_COOKIE);
            // the token must decrypt with its session's secret back to that session's id
            AbstractEither<ErrorMessage, Session> sessionEither = sidOption.map(sidToken -> CryptographyUtil.getMessageWithoutCheck(sidToken).flatMap(sessionID -> sessionService.ifValid(sessionID, session -> CryptographyUtil.getMessage(sidToken, session.getSecret()).flatMap(validatedToken -> {
                if (validatedToken.equals(sessionID)) {
                    return Right.apply(session);
                } else {
                    return Left.apply(CryptographyUtil.ERROR_INVALID_TOKEN);
                }
            })))).getOrElse(Left.apply(Session.Errors.NOT_FOUND));
            return sessionEither.fold(errorMessage -> {
                if (isLoginRequired) {
                    // An expiring sid cookie, the same one SecurityHelper.cleanCookie builds, is
                    // sent only when the client presented a cookie that failed.
                    if (sidOption.isDefined()) {
                        Cookie sidCookie = new Cookie(SID_COOKIE, null);
                        sidCookie.setPath("/");
                        sidCookie.setMaxAge(0);
                        response.addCookie(sidCookie);
                    }
                    response.setStatus(HttpStatus.UNAUTHORIZED.value());
                    return false;
                } else {
                    // None is stored rather than leaving the attribute unset, so SessionResolver
                    // can hand an empty option to optional-session handlers.
                    request.setAttribute(SESSION_ATTRIBUTE, None.apply());
                    return true;
                }
            }, session -> {
                request.setAttribute(SESSION_ATTRIBUTE, Some.apply(session));
                return true;
            });
        } else {
            // Handlers that are not controller methods cannot be inspected for @HWSession, so they
            // get 500.
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
            LOGGER.error("unknown handler method! {}", handler.getClass());
            return false;
        }
    }
}
