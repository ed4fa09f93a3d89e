/*
 * Manages which permissions a role holds. Each method first checks the caller's session for a
 * Permission rule through SessionService.ifHasPermission and only then calls
 * RolesPermissionsService. Assigning and unassigning both need Permission.Rules.ASSIGN, and
 * listing needs Permission.Rules.READ.
 */
package top.obnora.security.facades;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.security.forms.IdsForm;
import top.obnora.security.models.Permission;
import top.obnora.security.models.Session;
import top.obnora.security.services.RolesPermissionsService;
import top.obnora.security.services.SessionService;

@Named
public class RolesPermissionsFacade {

    private final RolesPermissionsService rolesPermissionsService;

    private final SessionService sessionService;

    @Inject
    public RolesPermissionsFacade(RolesPermissionsService rolesPermissionsService, SessionService sessionService) {
        this.rolesPermissionsService = rolesPermissionsService;
        this.sessionService = sessionService;
    }

    /**
     * 给当前角色分配多个权限
     *
     * @param session    session
     * @param roleId     role ID
     * @param form  权限列表
     * @return 影响记录数
     */
    public AbstractEither<ErrorMessage, Long> assign(Session session, long roleId, IdsForm form) {
        // The guard is Permission.Rules.ASSIGN, not Role.Rules.ASSIGN. The caller's user id goes
        // to the service as the assigning user, and the result is the number of records affected.
        return sessionService.ifHasPermission(
                session.getId(),
                Permission.Rules.ASSIGN,
                () -> rolesPermissionsService.assign(
                        roleId,
                        form,
                        session.getUserId()
                )
        );
    }

    /**
     * 给当前角色取消多个权限绑定
     *
     * @param session    session
     * @param roleId     role ID
     * @param form 权限列表
     * @return 影响记录数
     */
    public AbstractEither<ErrorMessage, Long> unassign(Session session, long roleId, IdsForm form) {
        // Removal uses the same ASSIGN rule as assign, so anyone who can add a binding can also
        // take it away. No acting user is passed here.
        return sessionService.ifHasPermission(
                session.getId(),
                Permission.Rules.ASSIGN,
                () -> rolesPermissionsService.unassign(
                        roleId,
                        form
                )
        );
    }

    /**
     * 获取当前角色拥有的所有权限
     *
     * @param session    session
     * @param roleId     role ID
     * @return  权限列表
     */
    public AbstractEither<ErrorMessage, List<Permission>> list(Session session, long roleId) {
        // Only permissions bound to roleId are returned, and only to callers holding
        // Permission.Rules.READ.
        return sessionService.ifHasPermission(
                session.getId(),
                Permission.Rules.READ,
                () -> rolesPermissionsService.list(
                        roleId
                )
        );
    }

}
