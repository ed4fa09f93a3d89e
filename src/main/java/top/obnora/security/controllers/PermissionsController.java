/*
 * Serves permission queries under /security/permissions: a paginated, filtered list, a count that
 * uses the same PermissionSearchForm, and the permissions linked to one role. The list and count
 * call PermissionFacade, and the per-role lookup calls RolesPermissionsFacade. Search and paging
 * forms are bound from query parameters and validated, and any validation failure is returned as a
 * binding error before a facade is called.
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
import top.obnora.security.facades.PermissionFacade;
import top.obnora.security.facades.RolesPermissionsFacade;
import top.obnora.security.forms.PermissionSearchForm;
import top.obnora.security.models.Session;

@RestController
@RequestMapping("/security/permissions")
public class PermissionsController extends ControllerSupport {

    private final PermissionFacade permissionFacade;

    private final RolesPermissionsFacade rolesPermissionsFacade;

    @Autowired
    public PermissionsController(PermissionFacade permissionFacade, RolesPermissionsFacade rolesPermissionsFacade) {
        this.permissionFacade = permissionFacade;
        this.rolesPermissionsFacade = rolesPermissionsFacade;
    }


    /**
     * Each form has its own BindingResult, so errors on either form give the binding error.
     */
    @GetMapping
    public AbstractRestResponse list(
            @HWSession Session session,
            @Valid PermissionSearchForm permissionSearchForm,
            BindingResult searchResult,
            @Valid PaginationForm paginationForm,
            BindingResult result
    ) {
        // Only one BindingResult goes into the error, and the search form's errors take priority.
        // If both forms fail, the paging errors are not reported in this response.
        if (searchResult.hasErrors() || result.hasErrors()) {
            return ErrorRestResponse.apply(
                    BINDING_ERROR.apply(searchResult.hasErrors() ? searchResult : result)
            );
        }
        return AbstractRestResponse.apply(
                permissionFacade.list(session, permissionSearchForm, paginationForm)
        );
    }

    /**
     * roleId is a boxed Long, but as a path variable it must appear in the URL. A non-numeric
     * segment fails conversion before the method runs.
     */
    @GetMapping("/by/{roleId}")
    public AbstractRestResponse listByRole(
            @HWSession Session session,
            @PathVariable Long roleId
    ) {
        return AbstractRestResponse.apply(
                rolesPermissionsFacade.list(session, roleId)
        );
    }


    /**
     * 权限数量
     *
     * @param session              用户会话数据
     * @param permissionSearchForm 查询参数
     * @param result               绑定器
     */
    @GetMapping("/count")
    public AbstractRestResponse count(
            @HWSession Session session,
            @Valid PermissionSearchForm permissionSearchForm,
            BindingResult result) {
        // The count validates only the search form and takes no paging, so the filters sent to the
        // list can be reused here unchanged.
        if (result.hasErrors()) {
            return ErrorRestResponse.apply(
                    BINDING_ERROR.apply(result)
            );
        }
        return AbstractRestResponse.apply(
                permissionFacade.count(session, permissionSearchForm)
        );
    }

}
