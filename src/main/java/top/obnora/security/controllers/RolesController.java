/*
 * Serves read-only role queries under /security/roles: paged listing, counting, the roles linked
 * to a given role, and enabled-only versions of list and count. Search and pagination criteria
 * come from request parameters and are validated before RoleFacade.list or RoleFacade.count runs.
 * The enabled-only handlers reuse those same facade calls after forcing the status filter.
 */
package top.obnora.security.controllers;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import top.obnora.repository.PaginationForm;
import top.obnora.rest.AbstractRestResponse;
import top.obnora.rest.ControllerSupport;
import top.obnora.rest.ErrorRestResponse;
import top.obnora.security.HWSession;
import top.obnora.security.SecurityConstants;
import top.obnora.security.facades.RoleFacade;
import top.obnora.security.forms.RoleSearchForm;
import top.obnora.security.models.Session;

@RestController
@RequestMapping("/security/roles")
public class RolesController extends ControllerSupport {

  private final RoleFacade roleFacade;

  @Autowired
  public RolesController(RoleFacade roleFacade) {
    this.roleFacade = roleFacade;
  }

  @GetMapping
  public AbstractRestResponse list(
    @HWSession Session session,
    @Valid RoleSearchForm roleSearchForm,
    BindingResult searchResult,
    @Valid PaginationForm paginationForm,
    BindingResult result
  ) {
    // Each @Valid form needs its own BindingResult right after it. When both forms fail, only the
    // search form's errors are reported, and the pagination errors appear once the search form is
    // fixed.
    if (searchResult.hasErrors() || result.hasErrors()) {
      return ErrorRestResponse
        .apply(BINDING_ERROR.apply(searchResult.hasErrors() ? searchResult : result));
    }
    return AbstractRestResponse
      .apply(roleFacade.list(session, roleSearchForm, paginationForm));
  }

  @GetMapping("/{thisRoleId}/ssd")
  public AbstractRestResponse listThatRoles(
    @HWSession Session session,
    @PathVariable long thisRoleId
  ) {
    // Keyed only by the path id; no form is read or validated.
    return AbstractRestResponse
      .apply(roleFacade.listThatRoles(session, thisRoleId));
  }

  // 按条件统计角色数量
  @GetMapping("/count")
  public AbstractRestResponse count(
    @HWSession Session session,
    @Valid RoleSearchForm roleSearchForm,
    BindingResult result
  ) {
    // Only the search form is bound here, so paging parameters in the query are ignored.
    if (result.hasErrors()) {
      return ErrorRestResponse
        .apply(BINDING_ERROR.apply(result));
    }
    return AbstractRestResponse
      .apply(roleFacade.count(session, roleSearchForm));
  }

  @GetMapping("/enable")
  public AbstractRestResponse enableList(
    @HWSession Session session,
    @Valid RoleSearchForm roleSearchForm,
    BindingResult searchResult,
    @Valid PaginationForm paginationForm,
    BindingResult result
  ) {
    // As in list, this check sees the errors of both forms.
    if (searchResult.hasErrors() || result.hasErrors()) {
      return ErrorRestResponse
        .apply(BINDING_ERROR.apply(searchResult.hasErrors() ? searchResult : result));
    }

    // The status is set after validation, so any status the client sent is overwritten with
    // ENABLE. This endpoint therefore cannot list roles of another status.
    roleSearchForm.setStatus(SecurityConstants.DataStatus.ENABLE);
    return AbstractRestResponse
      .apply(roleFacade.list(session, roleSearchForm, paginationForm));
  }

  // 按条件统计启用的角色数量
  @GetMapping("/enable/count")
  public AbstractRestResponse enableCount(
    @HWSession Session session,
    @Valid RoleSearchForm roleSearchForm,
    BindingResult result
  ) {
    if (result.hasErrors()) {
      return ErrorRestResponse
        .apply(BINDING_ERROR.apply(result));
    }
    // As in enableList, the client's status is replaced after validation, so only enabled roles
    // are counted.
    roleSearchForm.setStatus(SecurityConstants.DataStatus.ENABLE);
    return AbstractRestResponse
      .apply(roleFacade.count(session, roleSearchForm));
  }
}
