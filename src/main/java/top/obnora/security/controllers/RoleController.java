/*
 * Exposes role administration over HTTP under /security/role: creating, updating, fetching and
 * deleting a role, assigning it to or removing it from a user, linking or unlinking two roles, and
 * enabling or disabling roles in bulk. Each handler takes the caller's Session through the
 * @HWSession argument and passes it, with the request data, to RoleFacade or UsersRolesFacade. It
 * then wraps whatever the facade returns with AbstractRestResponse.apply. Handlers that validate a
 * form return a binding-error response before any facade call.
 */
package top.obnora.security.controllers;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import top.obnora.rest.AbstractRestResponse;
import top.obnora.rest.ControllerSupport;
import top.obnora.rest.ErrorRestResponse;
import top.obnora.security.HWSession;
import top.obnora.security.facades.RoleFacade;
import top.obnora.security.facades.UsersRolesFacade;
import top.obnora.security.forms.IdsForm;
import top.obnora.security.forms.RoleForm;
import top.obnora.security.forms.RoleUpdateForm;
import top.obnora.security.models.Session;

@RestController
@RequestMapping("/security/role")
public class RoleController extends ControllerSupport {

  private final RoleFacade roleFacade;
  private final UsersRolesFacade usersRolesFacade;

  @Autowired
  public RoleController(
    RoleFacade roleFacade,
    UsersRolesFacade usersRolesFacade
  ) {
    this.roleFacade = roleFacade;
    this.usersRolesFacade = usersRolesFacade;
  }

  @PostMapping
  public AbstractRestResponse create(
    @HWSession Session session,
    @Valid RoleForm roleForm,
    BindingResult result
  ) {
    // On any field error the facade is never called, and the error response is built from this
    // binding result.
    if (result.hasErrors()) {
      return ErrorRestResponse
        .apply(BINDING_ERROR.apply(result));
    }
    return AbstractRestResponse
      .apply(roleFacade.create(session, roleForm));
  }

  @PostMapping("/{roleId}/assign/{userId}")
  public AbstractRestResponse assign(
    @HWSession Session session,
    @PathVariable long roleId,
    @PathVariable long userId
  ) {
    // The path names the role first, but the facade takes the user id before the role id. Keep
    // that order when changing either side.
    return AbstractRestResponse
      .apply(usersRolesFacade.assign(session, userId, roleId));
  }

  @PostMapping("/{roleId}/unassign/{userId}")
  public AbstractRestResponse unassign(
    @HWSession Session session,
    @PathVariable long roleId,
    @PathVariable long userId
  ) {
    // Same swapped argument order as assign: user id first, then role id.
    return AbstractRestResponse
      .apply(usersRolesFacade.unassign(session, userId, roleId));
  }

  @PostMapping("/{thisRoleId}/repel/{thatRoleId}")
  public AbstractRestResponse repel(
    @HWSession Session session,
    @PathVariable long thisRoleId,
    @PathVariable long thatRoleId
  ) {
    return AbstractRestResponse
      .apply(roleFacade.repel(session, thisRoleId, thatRoleId));
  }

  @PostMapping("/{thisRoleId}/reconcile/{thatRoleId}")
  public AbstractRestResponse reconcile(
    @HWSession Session session,
    @PathVariable long thisRoleId,
    @PathVariable long thatRoleId
  ) {
    return AbstractRestResponse
      .apply(roleFacade.reconcile(session, thisRoleId, thatRoleId));
  }

  @PostMapping("/{id}/delete")
  public AbstractRestResponse delete(
    @HWSession Session session,
    @PathVariable long id
  ) {
    return AbstractRestResponse
      .apply(roleFacade.delete(session, id));
  }

  /**
   * Follows the same rules as create: RoleUpdateForm binds from request parameters, and the role
   * id comes only from the path, not the form.
   */
  @PostMapping("/{id}")
  public AbstractRestResponse update(
    @HWSession Session session,
    @PathVariable long id,
    @Valid RoleUpdateForm roleUpdateForm,
    BindingResult result
  ) {
    if (result.hasErrors()) {
      return ErrorRestResponse
        .apply(BINDING_ERROR.apply(result));
    }
    return AbstractRestResponse
      .apply(roleFacade.update(session, id, roleUpdateForm));
  }

  @GetMapping("/{id}")
  public AbstractRestResponse get(
    @HWSession Session session,
    @PathVariable long id
  ) {
    return AbstractRestResponse
      .apply(roleFacade.get(session, id));
  }

  @PostMapping("/enable")
  public AbstractRestResponse enable(
    @HWSession Session session,
    @RequestBody IdsForm form
  ) {
    // Unlike create and update, the id list arrives as a JSON body and is not validated here. The
    // facade method is named enabled.
    return AbstractRestResponse
      .apply(roleFacade.enabled(session, form));
  }

  @PostMapping("/disabled")
  public AbstractRestResponse disabled(
    @HWSession Session session,
    @RequestBody IdsForm form
  ) {
    // Mirrors enable: an unvalidated JSON IdsForm is passed straight to the facade.
    return AbstractRestResponse
      .apply(roleFacade.disabled(session, form));
  }
}
