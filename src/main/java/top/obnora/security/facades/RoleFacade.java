package top.obnora.security.facades;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.core.None;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.IdsForm;
import top.obnora.security.forms.RoleForm;
import top.obnora.security.forms.RoleSearchForm;
import top.obnora.security.forms.RoleUpdateForm;
import top.obnora.security.models.Role;
import top.obnora.security.models.Session;
import top.obnora.security.services.RoleService;
import top.obnora.security.services.RolesPermissionsService;
import top.obnora.security.services.SSDService;
import top.obnora.security.services.SessionService;

/**
 * Every method is gated by a Role rule, and there is no creator-based fallback as PermissionFacade
 * has. SSD methods handle mutually exclusive role pairs.
 */
@Named
public class RoleFacade {
    private final RoleService roleService;

    private final SessionService sessionService;

    private final RolesPermissionsService rolesPermissionsService;

    private final SSDService ssdService;

    @Inject
    public RoleFacade(RoleService roleService, SessionService sessionService, RolesPermissionsService rolesPermissionsService, SSDService ssdService) {
        this.roleService = roleService;
        this.sessionService = sessionService;
        this.rolesPermissionsService = rolesPermissionsService;
        this.ssdService = ssdService;
    }

    /**
     * 创建一个角色
     *
     * @param session session
     * @param roleForm role form
     * @return role ID
     */
    public AbstractEither<ErrorMessage, Long> create(Session session, RoleForm roleForm) {
        return sessionService.ifHasPermission(
                session.getId(),
                Role.Rules.CREATE,
                () -> roleService.create(roleForm, session.getUserId())
        );
    }

    /**
     * 给角色分配权限
     *
     * @param session session
     * @param roleId roleId
     * @param permissionId permissionId
     * @return permissionId
     */
    public AbstractEither<ErrorMessage, Long> assignPermissions(Session session, long roleId, long permissionId) {
        // Checks Role.Rules.ASSIGN, whereas RolesPermissionsFacade assigns under
        // Permission.Rules.ASSIGN. A session may hold one rule but not the other.
        return sessionService.ifHasPermission(
                session.getId(),
                Role.Rules.ASSIGN,
                () -> rolesPermissionsService.assign(
                        roleId,
                        permissionId,
                        session.getUserId()
                )
        );
    }

    /**
     * 根据 roleID 删除角色
     *
     * @param session session
     * @param roleID role ID
     * @return 当前 roleID
     */
    public AbstractEither<ErrorMessage, Long> delete(Session session, long roleID) {
        return sessionService.ifHasPermission(
                session.getId(),
                Role.Rules.DELETE,
                () -> roleService.delete(roleID)
        );
    }

    /**
     * 更新一个角色
     *
     * @param session session
     * @param roleID role ID
     * @param roleUpdateForm 更新的角色表单
     * @return role ID
     */
    public AbstractEither<ErrorMessage, Long> update(Session session, long roleID, RoleUpdateForm roleUpdateForm) {
        return sessionService.ifHasPermission(
                session.getId(),
                Role.Rules.UPDATE,
                () -> roleService.update(roleID, roleUpdateForm)
        );
    }

    /**
     * 获取当前 Role 的互斥 Role 列表
     *
     * @param session session
     * @param thisRoleId 当前 Role ID
     * @return 互斥 Role 列表
     */
    public AbstractEither<ErrorMessage, List<Role>> listThatRoles(Session session, long thisRoleId) {
        // Reading exclusive roles needs only READ, while changing them needs SSD_WRITE.
        return sessionService.ifHasPermission(
                session.getId(),
                Role.Rules.READ,
                () -> ssdService.listThatRoles(thisRoleId)
        );
    }

    /**
     * 设置互斥角色
     * <p>
     * rule:
     * {@link Role.Rules#SSD_WRITE}
     *
     * @param session session
     * @param thisRoleId 当前 Role
     * @param thatRoleId 互斥 Role
     * @return 影响行数
     */
    public AbstractEither<ErrorMessage, Integer> repel(Session session, long thisRoleId, long thatRoleId) {
        // Records thisRoleId and thatRoleId as mutually exclusive, with the session's user as
        // creator. Returns the affected row count.
        return sessionService.ifHasPermission(
                session.getId(),
                Role.Rules.SSD_WRITE,
                () -> ssdService.create(thisRoleId, thatRoleId, session.getUserId())
        );
    }

    /**
     * 删除互斥角色
     * <p>
     * rule:
     * {@link Role.Rules#SSD_WRITE}
     *
     * @param session session
     * @param thisRoleId 当前 Role
     * @param thatRoleId 互斥 Role
     * @return 影响行数
     */
    public AbstractEither<ErrorMessage, Integer> reconcile(Session session, long thisRoleId, long thatRoleId) {
        // Removes the exclusion between the two roles. It is guarded by the same SSD_WRITE rule as
        // repel.
        return sessionService.ifHasPermission(
                session.getId(),
                Role.Rules.SSD_WRITE,
                () -> ssdService.delete(thisRoleId, thatRoleId)
        );
    }

    /**
     * 根据 ID 获得角色的信息
     *
     * @param session session
     * @param roleID role ID
     * @return  role
     */
    public AbstractEither<ErrorMessage, Role> get(Session session, long roleID) {
        return sessionService.ifHasPermission(
                session.getId(),
                Role.Rules.READ,
                () -> roleService.get(roleID)
        );
    }

    /**
     * 根据分页表单和查询条件获取角色列表
     *
     * @param session session
     * @param roleSearchForm role search form
     * @param paginationForm pagination form
     * @return role list
     */
    public AbstractEither<ErrorMessage, PaginationData<Role>> list(
            Session session,
            RoleSearchForm roleSearchForm,
            PaginationForm paginationForm) {
        // None disables the creator filter, so a READ holder sees every matching role.
        return sessionService.ifHasPermission(
                session.getId(),
                Role.Rules.READ,
                () -> roleService.list(
                        roleSearchForm,
                        None.apply(),
                        paginationForm
                )
        );
    }

    /**
     * 获取符合条件的 role 数量
     *
     * @param session session
     * @param roleSearchForm role search form
     * @return 数量
     */
    public AbstractEither<ErrorMessage, Long> count(
            Session session,
            RoleSearchForm roleSearchForm) {
        // Passes None like list, so the total matches the unfiltered pages.
        return sessionService.ifHasPermission(
                session.getId(),
                Role.Rules.READ,
                () -> roleService.count(
                        roleSearchForm,
                        None.apply()
                )
        );
    }

    /**
     * 启用角色
     *
     * @param session session
     * @param form ids
     * @return 影响行数
     */
    public AbstractEither<ErrorMessage, Integer> enabled(Session session, IdsForm form) {
        // Enabling and disabling are separate rules, so holding ENABLE does not allow disabling.
        return sessionService.ifHasPermission(
                session.getId(),
                Role.Rules.ENABLE,
                () -> roleService.enable(form)
        );
    }

    /**
     * 禁用角色
     *
     * @param session session
     * @param form ids
     * @return 影响行数
     */
    public AbstractEither<ErrorMessage, Integer> disabled(Session session, IdsForm form) {
        return sessionService.ifHasPermission(
                session.getId(),
                Role.Rules.DISABLE,
                () -> roleService.disabled(form)
        );
    }
}
