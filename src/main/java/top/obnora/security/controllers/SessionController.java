/*
 * Handles the caller's own session under /session: sign-up and sign-in, which open a session and
 * set its cookie; sign-out; reading and updating the signed-in user; disabling a session by id;
 * and querying rules and permissions. Sign-up and sign-in validate a JSON form, build a
 * SessionForm from the request and the configured expiry, and pass both to UserFacade. withCookie
 * then sets the cookie only when the facade returns a user id and token. The other handlers take
 * the Session resolved by @HWSession and delegate to UserFacade, SessionFacade or RuleFacade.
 */
package top.obnora.security.controllers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.core.None;
import top.obnora.core.Some;
import top.obnora.core.tuples.Tuple2;
import top.obnora.rest.AbstractRestResponse;
import top.obnora.rest.ControllerSupport;
import top.obnora.rest.ErrorRestResponse;
import top.obnora.security.HWSession;
import top.obnora.security.SecurityHelper;
import top.obnora.security.facades.RuleFacade;
import top.obnora.security.facades.SessionFacade;
import top.obnora.security.facades.UserFacade;
import top.obnora.security.forms.RuleForm;
import top.obnora.security.forms.RuleSearchForm;
import top.obnora.security.forms.SessionForm;
import top.obnora.security.forms.UserCodeSignInForm;
import top.obnora.security.forms.UserCodeSignUpForm;
import top.obnora.security.forms.UserForm;
import top.obnora.security.models.AbstractUserAccount;
import top.obnora.security.models.Session;

@RestController
@RequestMapping("/session")
public class SessionController extends ControllerSupport {

  private final UserFacade userFacade;
  private final SessionFacade sessionFacade;
  private final RuleFacade ruleFacade;

  /**
   * Injected from configuration as a string and copied unchanged into every SessionForm; parsing
   * it is left to the code that consumes the form.
   */
  @Value("${security.session_expire_time}")
  private String sessionExpireTime;

  @Autowired
  public SessionController(
    UserFacade userFacade,
    SessionFacade sessionFacade,
    RuleFacade ruleFacade
  ) {
    this.userFacade = userFacade;
    this.sessionFacade = sessionFacade;
    this.ruleFacade = ruleFacade;
  }

  @GetMapping
  public AbstractRestResponse get(
    @HWSession Session session
  ) {
    // The target user is always the session's own, so this endpoint never reads another user.
    return AbstractRestResponse
      .apply(userFacade.getDetail(session, session.getUserId()));
  }

  @PostMapping("/update_info")
  public AbstractRestResponse updateUser(
    @HWSession Session session,
    @RequestBody UserForm userForm
  ) {
    // The user id comes from the session, not the form, so the update is always aimed at the
    // signed-in user.
    return AbstractRestResponse
      .apply(userFacade.update(session, userForm, session.getUserId()));
  }

  @PostMapping("/disable/{id}")
  public AbstractRestResponse disable(
    @HWSession Session session,
    @PathVariable String id
  ) {
    // The session id is a String here, unlike the numeric ids used by the other controllers.
    return AbstractRestResponse
      .apply(sessionFacade.disable(session, id));
  }

  @GetMapping("/has_rules")
  public AbstractRestResponse hasRules(
    @HWSession Session session
  ) {
    // Filters by the signed-in user's id and leaves the role filter empty; the session itself is
    // not passed to RuleFacade.
    return AbstractRestResponse
      .apply(ruleFacade.list(
        Some.apply(session.getUserId()),
        None.apply()
      ));
  }

  @GetMapping("{roleId}/has_rules")
  public AbstractRestResponse hasRoleRules(
    @HWSession Session session,
    @PathVariable long roleId
  ) {
    // The reverse of hasRules: no user filter, only the role id from the path, so the result does
    // not depend on who is signed in.
    return AbstractRestResponse
      .apply(ruleFacade.list(
        None.apply(),
        Some.apply(roleId)
      ));
  }

  @GetMapping("/has_permission")
  public AbstractRestResponse hasPermission(
    @HWSession Session session, RuleForm ruleForm
  ) {
    // RuleForm binds from query parameters and is not validated here.
    return AbstractRestResponse
      .apply(sessionFacade.hasPermission(session, ruleForm));
  }

  @GetMapping("/has_permissions")
  public AbstractRestResponse hasPermissions(
    @HWSession Session session,
    RuleSearchForm ruleForm
  ) {
    // RuleSearchForm is likewise query-bound and unvalidated.
    return AbstractRestResponse
      .apply(sessionFacade.hasPermissions(session, ruleForm));
  }

  @PostMapping("/sign_up")
  public AbstractRestResponse signUp(
    @Valid @RequestBody UserCodeSignUpForm form,
    BindingResult result,
    HttpServletRequest request,
    HttpServletResponse response
  ) {
    if (result.hasErrors()) {
      return ErrorRestResponse.apply(BINDING_ERROR.apply(result));
    }
    // The SessionForm carries the app named in the sign-up form. The response reports the facade's
    // result whether or not a cookie was set.
    return withCookie(userFacade.signup(form, sessionForm(form.getApp(), request)), response);
  }

  @PostMapping("/sign_in")
  public AbstractRestResponse signIn(
    @Valid @RequestBody UserCodeSignInForm form,
    BindingResult result,
    HttpServletRequest request,
    HttpServletResponse response
  ) {
    if (result.hasErrors()) {
      return ErrorRestResponse.apply(BINDING_ERROR.apply(result));
    }
    // Same flow as signUp, with the code sign-in form and UserFacade.codeSignIn.
    return withCookie(userFacade.codeSignIn(form, sessionForm(form.getApp(), request)), response);
  }

  @PostMapping("/sign_out")
  public AbstractRestResponse signOut(
    @HWSession Session session,
    HttpServletResponse response
  ) {
    // The cookie is cleared before the facade call and regardless of its outcome, so the client
    // loses its cookie even if disabling the session fails.
    response.addCookie(SecurityHelper.cleanCookie());
    return AbstractRestResponse
      .apply(sessionFacade.disable(session));
  }

  /**
   * A password-account session for the client that sent the request.
   */
  private SessionForm sessionForm(String app, HttpServletRequest request) {
    SessionForm sessionForm = new SessionForm();
    sessionForm.setApp(app);
    // Both sign-up and sign-in go through here, so every session they open is recorded with the
    // PASSWORD account type.
    sessionForm.setAccount(AbstractUserAccount.Type.PASSWORD);
    // getHeader returns null when the client sends no User-Agent, so the client field can be null.
    sessionForm.setClient(request.getHeader("User-Agent"));
    // This is the address of the direct peer; behind a proxy it is the proxy's address.
    sessionForm.setIp(request.getRemoteAddr());
    sessionForm.setExpireTime(sessionExpireTime);
    return sessionForm;
  }

  /**
   * Sets the sid cookie from the (user id, token) that a sign-in gives.
   */
  private AbstractRestResponse withCookie(AbstractEither<ErrorMessage, Tuple2<Long, String>> signIn, HttpServletResponse response) {
    // Only the token (_2) goes into the cookie; the user id (_1) reaches the client only in the
    // response body. When the Either is Left, no cookie is added. The cookie is added before the
    // response is returned, so it goes out in the headers.
    signIn.ifRight(userToken -> response.addCookie(SecurityHelper.generateCookie(userToken._2)));
    return AbstractRestResponse.apply(signIn);
  }
}
