/*
 * Supplies the value of each @HWSession handler parameter from the option that SecurityInterceptor
 * stored on the request. A Session parameter receives the unwrapped session, and any other
 * annotated type receives the option itself. It depends on the interceptor having run first for
 * that request.
 */
package top.obnora.security;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

import top.obnora.core.AbstractOption;
import top.obnora.security.models.Session;

public class SessionResolver implements HandlerMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return Objects.nonNull(parameter.getParameterAnnotation(HWSession.class));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object resolveArgument(@NotNull MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
        HttpServletRequest request = webRequest.getNativeRequest(HttpServletRequest.class);
        if (Objects.isNull(request)) {
            throw new IllegalArgumentException("request not found");
        }
        // The interceptor only ever stores None or Some(session) under this key, which is why the
        // unchecked cast holds.
        AbstractOption<Session> sessionOption = (AbstractOption<Session>) request.getAttribute(SecurityInterceptor.SESSION_ATTRIBUTE);
        if (parameter.getParameterType().equals(Session.class)) {
            // When a Session parameter has no session, the interceptor has already answered 401
            // and skipped the handler, so this exception is reached only if that check did not
            // run.
            if (sessionOption.isDefined()) {
                return sessionOption.get();
            } else {
                throw new IllegalArgumentException(request.getRequestURI() + " user session not found");
            }
        } else {
            // The interceptor lets only AbstractOption through as the other allowed type, so the
            // option is returned as is.
            return sessionOption;
        }

    }

}
