/*
 * Exposes session endpoints under /sessions: a filtered, paged list of sessions, plus the same
 * user update, session disable, and rule and permission queries offered under /session. Each
 * handler delegates with the resolved Session to SessionFacade, UserFacade or RuleFacade. No
 * handler here validates its input or touches cookies.
 */
package top.obnora.security.controllers;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import top.obnora.core.None;
import top.obnora.core.Some;
import top.obnora.repository.PaginationForm;
import top.obnora.rest.AbstractRestResponse;
import top.obnora.rest.ControllerSupport;
import top.obnora.security.HWSession;
import top.obnora.security.facades.RuleFacade;
import top.obnora.security.facades.SessionFacade;
import top.obnora.security.facades.UserFacade;
import top.obnora.security.forms.RuleForm;
import top.obnora.security.forms.RuleSearchForm;
import top.obnora.security.forms.SessionQueryForm;
import top.obnora.security.forms.UserForm;
import top.obnora.security.models.Session;

@RestController
@RequestMapping("/sessions")
public class SessionsController extends ControllerSupport {

  private final UserFacade userFacade;
  private final SessionFacade sessionFacade;
  private final RuleFacade ruleFacade;

  @Autowired
  public SessionsController(
    UserFacade userFacade,
    SessionFacade sessionFacade,
    RuleFacade ruleFacade
  ) {
    this.userFacade = userFacade;
    this.sessionFacade = sessionFacade;
    this.ruleFacade = ruleFacade;
  }

  @GetMapping
  public AbstractRestResponse list(
      @HWSession Session session,
      SessionQueryForm queryForm,
      PaginationForm paginationForm
  ) {
    return AbstractRestResponse
        .apply(sessionFacade.list(session, queryForm, paginationForm));
  }

  @PostMapping("/update_info")
  public AbstractRestResponse updateUser(
    @HWSession Session session,
    @RequestBody UserForm userForm
  ) {
    // As under /session, the update always targets the session's own user id.
    return AbstractRestResponse
      .apply(userFacade.update(session, userForm, session.getUserId()));
  }

  @PostMapping("/disable/{id}")
  public AbstractRestResponse disable(
    @HWSession Session session,
    @PathVariable String id
  ) {
    // Takes the session id as a string, the same as SessionController.disable.
    return AbstractRestResponse
      .apply(sessionFacade.disable(session, id));
  }

  @GetMapping("/has_rules")
  public AbstractRestResponse hasRules(
    @HWSession Session session
  ) {
    // Sets the user filter to the caller's id and leaves the role filter empty.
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
    // Only the path role id is used, so the result is the same for any caller.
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
    // The query-bound RuleForm is passed unvalidated, together with the session.
    return AbstractRestResponse
      .apply(sessionFacade.hasPermission(session, ruleForm));
  }

  @GetMapping("/has_permissions")
  public AbstractRestResponse hasPermissions(
    @HWSession Session session,
    RuleSearchForm ruleForm
  ) {
    // The query-bound RuleSearchForm is passed unvalidated, together with the session.
    return AbstractRestResponse
      .apply(sessionFacade.hasPermissions(session, ruleForm));
  }
}
