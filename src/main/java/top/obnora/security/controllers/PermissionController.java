/*
 * Handles changes to single permissions and their assignment to roles under /security/permission.
 * Create and update read a validated JSON form and call PermissionFacade, as do read and delete by
 * id; assign and unassign instead call RolesPermissionsFacade with a role id and an IdsForm. Each
 * handler passes the caller's session first. All writes use POST, so the path alone separates
 * them: /{id} updates, /{id}/delete deletes, and /{roleId}/assign or /{roleId}/unassign change
 * role links, while GET /{id} reads.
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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import top.obnora.core.AbstractOption;
import top.obnora.rest.AbstractRestResponse;
import top.obnora.rest.ControllerSupport;
import top.obnora.rest.ErrorRestResponse;
import top.obnora.security.HWSession;
import top.obnora.security.facades.PermissionFacade;
import top.obnora.security.facades.RolesPermissionsFacade;
import top.obnora.security.forms.IdsForm;
import top.obnora.security.forms.PermissionForm;
import top.obnora.security.forms.PermissionUpdateForm;
import top.obnora.security.models.Session;

@RestController
@RequestMapping("/security/permission")
public class PermissionController extends ControllerSupport {

    private final PermissionFacade permissionFacade;

    private final RolesPermissionsFacade rolesPermissionsFacade;

    @Autowired
    public PermissionController(PermissionFacade permissionFacade, RolesPermissionsFacade rolesPermissionsFacade) {
        this.permissionFacade = permissionFacade;
        this.rolesPermissionsFacade = rolesPermissionsFacade;
    }


    @PostMapping
    public AbstractRestResponse create(
            @HWSession Session session,
            @Valid @RequestBody PermissionForm permissionForm,
            BindingResult result
    ) {
        if (result.hasErrors()) {
            return ErrorRestResponse.apply(
                    BINDING_ERROR.apply(result)
            );
        }
        return AbstractRestResponse.apply(
                permissionFacade.create(session, permissionForm)
        );
    }

    /**
     * confirmationText is an optional query parameter, null when absent. It is wrapped with
     * AbstractOption and passed on, and the controller itself does not check it.
     */
    @PostMapping("/{id}/delete")
    public AbstractRestResponse delete(
            @HWSession Session session,
            @RequestParam(required = false) String confirmationText,
            @PathVariable long id
    ) {
        return AbstractRestResponse.apply(
                permissionFacade.delete(session, id, AbstractOption.apply(confirmationText))
        );
    }

    /**
     * POST /{id} matches only a single segment, so it does not collide with /{id}/delete or the
     * assign paths, which have two.
     */
    @PostMapping("/{id}")
    public AbstractRestResponse update(
            @HWSession Session session,
            @PathVariable long id,
            @Valid @RequestBody PermissionUpdateForm form,
            BindingResult result
    ) {
        if (result.hasErrors()) {
            return ErrorRestResponse.apply(
                    BINDING_ERROR.apply(result)
            );
        }
        return AbstractRestResponse.apply(
                permissionFacade.update(session, id, form)
        );
    }


    @PostMapping("{roleId}/assign")
    public AbstractRestResponse assign(
            @HWSession Session session,
            @PathVariable long roleId,
            @RequestBody IdsForm form) {
        return AbstractRestResponse.apply(
                rolesPermissionsFacade.assign(session, roleId, form)
        );
    }


    /**
     * This mirrors assign with the same inputs but calls unassign instead.
     */
    @PostMapping("{roleId}/unassign")
    public AbstractRestResponse unassign(
            @HWSession Session session,
            @PathVariable long roleId,
            @RequestBody IdsForm form) {
        return AbstractRestResponse.apply(
                rolesPermissionsFacade.unassign(session, roleId, form)
        );
    }

    @GetMapping("/{id}")
    public AbstractRestResponse get(
            @HWSession Session session,
            @PathVariable long id
    ) {
        return AbstractRestResponse.apply(
                permissionFacade.get(session, id)
        );
    }


}
