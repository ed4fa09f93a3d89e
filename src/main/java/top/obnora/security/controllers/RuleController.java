/*
 * Creates, updates and deletes permission rules under /security/permission/rule. Each handler
 * passes the session and a JSON RuleForm or path id to RuleFacade and wraps the result. Both write
 * handlers reject an invalid form with a binding-error response before the facade runs.
 */
package top.obnora.security.controllers;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import top.obnora.rest.AbstractRestResponse;
import top.obnora.rest.ControllerSupport;
import top.obnora.rest.ErrorRestResponse;
import top.obnora.security.HWSession;
import top.obnora.security.facades.RuleFacade;
import top.obnora.security.forms.RuleForm;
import top.obnora.security.models.Session;

@RestController
@RequestMapping("/security/permission/rule")
public class RuleController extends ControllerSupport {

  private final RuleFacade ruleFacade;

  @Autowired
  public RuleController(
    RuleFacade ruleFacade
  ) {
    this.ruleFacade = ruleFacade;
  }

  /**
   * RuleForm is read from a JSON body, unlike the parameter-bound forms of the role controllers.
   */
  @PostMapping
  public AbstractRestResponse create(
    @HWSession Session session,
    @Valid @RequestBody RuleForm form,
    BindingResult result
  ) {
    if (result.hasErrors()) {
      return ErrorRestResponse
        .apply(BINDING_ERROR.apply(result));
    }
    return AbstractRestResponse
      .apply(ruleFacade.create(session, form));
  }

  /**
   * The BindingResult must sit right after the validated form, and the path id may follow it. The
   * facade takes the form before the id.
   */
  @PostMapping("/{id}")
  public AbstractRestResponse update(
    @HWSession Session session,
    @Valid @RequestBody RuleForm form,
    BindingResult result,
    @PathVariable long id
  ) {
    if (result.hasErrors()) {
      return ErrorRestResponse
        .apply(BINDING_ERROR.apply(result));
    }
    return AbstractRestResponse
      .apply(ruleFacade.update(session, form, id));
  }

  /**
   * Deletion is a POST to /{id}/delete, not an HTTP DELETE, and takes no body.
   */
  @PostMapping("/{id}/delete")
  public AbstractRestResponse delete(
    @HWSession Session session,
    @PathVariable long id
  ) {
    return AbstractRestResponse
      .apply(ruleFacade.delete(session, id));
  }
}
