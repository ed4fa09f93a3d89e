/*
 * Lists and counts the rules of one permission, whose id every handler receives from the
 * {permissionID} segment of the class-level path. Filters are bound from query parameters into
 * EntityIdSearchForm and validated. They are then passed with the permission id to RuleFacade.list
 * or RuleFacade.count.
 */
package top.obnora.security.controllers;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import top.obnora.rest.AbstractRestResponse;
import top.obnora.rest.ControllerSupport;
import top.obnora.rest.ErrorRestResponse;
import top.obnora.security.HWSession;
import top.obnora.security.facades.RuleFacade;
import top.obnora.security.forms.EntityIdSearchForm;
import top.obnora.security.models.Session;

@RestController
@RequestMapping("/security/permission/{permissionID}/rules")
public class RulesController extends ControllerSupport {

  private final RuleFacade ruleFacade;

  @Autowired
  public RulesController(
    RuleFacade ruleFacade
  ) {
    this.ruleFacade = ruleFacade;
  }

  @GetMapping
  public AbstractRestResponse list(
    @HWSession Session session,
    @PathVariable long permissionID,
    @Valid EntityIdSearchForm entityIdSearchForm,
    BindingResult result
  ) {
    // Errors stop the request before the facade runs. The permission id is only checked by
    // conversion to long, so a non-numeric segment fails before this method is entered.
    if (result.hasErrors()) {
      return ErrorRestResponse
        .apply(BINDING_ERROR.apply(result));
    }
    return AbstractRestResponse
      .apply(ruleFacade.list(session, permissionID, entityIdSearchForm));
  }

  @GetMapping("/count")
  public AbstractRestResponse count(
    @HWSession Session session,
    @PathVariable long permissionID,
    @Valid EntityIdSearchForm entityIdSearchForm,
    BindingResult result
  ) {
    if (result.hasErrors()) {
      return ErrorRestResponse
        .apply(BINDING_ERROR.apply(result));
    }
    // Takes the same arguments as list, so a filter that works for one works for the other.
    return AbstractRestResponse
      .apply(ruleFacade.count(session, permissionID, entityIdSearchForm));
  }
}
