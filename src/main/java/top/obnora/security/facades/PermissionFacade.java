/*
 * Handles permission CRUD in two tiers. Holders of a Permission rule act on any permission. Others
 * may read, list and update only the permissions they created, enforced through ifCreatedBy or a
 * creator filter. Creation and deletion have no fallback and require CREATE and DELETE. Each
 * method reads rights through SessionService with the session id, and uses the session's user id
 * for authorship.
 */
package top.obnora.security.facades;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import top.obnora.core.AbstractEither;
import top.obnora.core.AbstractOption;
import top.obnora.core.ErrorMessage;
import top.obnora.core.None;
import top.obnora.core.Right;
import top.obnora.core.Some;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.PermissionForm;
import top.obnora.security.forms.PermissionSearchForm;
import top.obnora.security.forms.PermissionUpdateForm;
import top.obnora.security.models.Permission;
import top.obnora.security.models.Session;
import top.obnora.security.services.PermissionService;
import top.obnora.security.services.SessionService;
import top.obnora.service.InstanceGetter;

@Named
public class PermissionFacade {
    private final PermissionService permissionService;

    private final SessionService sessionService;

    @Inject
    public PermissionFacade(PermissionService permissionService, SessionService sessionService) {
        this.permissionService = permissionService;
        this.sessionService = sessionService;
    }

    /**
     * 创建一个权限
     * <p>
     * rule：
     * {@link Permission.Rules#CREATE}
     *
     * @param session session
     * @param permissionForm 创建表单
     * @return 创建成功，则返回创建权限的 ID
     */
    public AbstractEither<ErrorMessage, Long> create(Session session, PermissionForm permissionForm) {
        // The constant false and the caller's user id are passed through as the service's second
        // and third arguments.
        return sessionService.ifHasPermission(
                session.getId(),
                Permission.Rules.CREATE,
                () -> permissionService.create(permissionForm, false, session.getUserId())
        );
    }

    /**
     * 删除对应 ID 的权限
     * <p>
     * rule：
     * {@link Permission.Rules#DELETE}
     *
     * @param session              会话
     * @param permissionID         权限 ID
     * @param confirmationInput    确认输入，须为 "PERMISSION"
     * @return 删除权限的 ID
     */
    public AbstractEither<ErrorMessage, Long> delete(Session session,
                                             long permissionID,
                                             AbstractOption<String> confirmationInput) {
        // The confirmation becomes a boolean before reaching the service. An absent option gives
        // false, Some("PERMISSION") gives true, and Some("permission") gives false because
        // String.equals is case-sensitive. The service receives the id wrapped by applyParameter
        // and decides what to do with the flag.
        return sessionService.ifHasPermission(
                session.getId(),
                Permission.Rules.DELETE,
                () -> permissionService.delete(
                        InstanceGetter.applyParameter(permissionID),
                        confirmationInput
                                .map("PERMISSION"::equals)
                                .getOrElse(false)
                )
        );
    }

    /**
     * 更新指定 ID 权限
     * <p>
     * rule：
     * {@link Permission.Rules#UPDATE}，没有该规则时只能修改自己创建的权限
     *
     * @param session              会话
     * @param permissionID         权限 ID
     * @param permissionForm       修改表单
     * @return 修改的权限的 ID
     */
    public AbstractEither<ErrorMessage, Long> update(Session session,
                                             long permissionID,
                                             PermissionUpdateForm permissionForm) {
        // With UPDATE the permission is addressed by id alone. Without it, ifCreatedBy loads the
        // permission and checks the creator against the session's user. Only on a match does it
        // run the update, passing the loaded instance through applyInstance instead of the id.
        if (sessionService.hasPermission(session.getId(), Permission.Rules.UPDATE)) {
            return permissionService.update(
                    InstanceGetter.applyParameter(permissionID),
                    permissionForm
            );
        }
        return permissionService.ifCreatedBy(
                permissionID,
                session.getUserId(),
                permission -> permissionService.update(
                        InstanceGetter.applyInstance(permission),
                        permissionForm
                )
        );
    }

    /**
     * 获取指定 ID 权限的信息
     *
     * @param session              会话
     * @param permissionID         权限 ID
     * @return 权限
     */
    public AbstractEither<ErrorMessage, Permission> get(Session session, long permissionID) {
        // With READ any permission can be fetched. Otherwise ifCreatedBy applies the same creator
        // test as update, and Right::apply returns the found permission unchanged as the success
        // value.
        if (sessionService.hasPermission(session.getId(), Permission.Rules.READ)) {
            return permissionService.get(
                    permissionID
            );
        }
        return permissionService.ifCreatedBy(
                permissionID,
                session.getUserId(),
                Right::apply
        );
    }

    /**
     * 返回权限的 List
     * <p>
     * rule:
     * {@link Permission.Rules#READ}，没有该规则时只返回自己创建的权限
     *
     * @param session             会话
     * @param permissionSearchForm 查询表单
     * @param paginationForm       分页表单
     * @return 分页数据
     */
    public AbstractEither<ErrorMessage, PaginationData<Permission>> list(
            Session session,
            PermissionSearchForm permissionSearchForm,
            PaginationForm paginationForm) {
        // None means no creator filter. Without READ, Some(userId) limits the page to permissions
        // that user created, so the call narrows its result instead of failing.
        if (sessionService.hasPermission(session.getId(), Permission.Rules.READ)) {
            return permissionService.list(
                    permissionSearchForm,
                    None.apply(),
                    paginationForm
            );
        }
        return permissionService.list(
                permissionSearchForm,
                Some.apply(session.getUserId()),
                paginationForm
        );
    }

    /**
     * 计算符合条件的权限的数量
     *
     * @param session 会话
     * @param permissionSearchForm 查询表单
     * @return 权限的计数
     */
    public AbstractEither<ErrorMessage, Long> count(
            Session session,
            PermissionSearchForm permissionSearchForm) {
        // This mirrors the filter in list exactly, so the total shown beside a page counts the
        // same rows.
        if (sessionService.hasPermission(session.getId(), Permission.Rules.READ)) {
            return permissionService.count(
                    permissionSearchForm,
                    None.apply()
            );
        }
        return permissionService.count(
                permissionSearchForm,
                Some.apply(session.getUserId())
        );
    }
}
