/*
 * Manages roles: creation with an automatically made companion permission, deletion together with
 * its links, updates that keep role codes unique, lookups, listing with each role's first
 * permission attached, and bulk enable and disable. It relies on PermissionService to create that
 * permission and to read a role's permissions, and on UserService to fill in creator details.
 * Multi-step writes share the SECURITY_TT transaction template so a failure partway through can
 * roll back. Results are AbstractEither values with errors on the left.
 */
package top.obnora.security.services;

import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Arrays;
import java.util.function.Function;
import java.util.function.Supplier;

import org.springframework.transaction.support.TransactionTemplate;

import top.obnora.core.AbstractEither;
import top.obnora.core.AbstractOption;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Left;
import top.obnora.core.Right;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.SecurityConstants;
import top.obnora.security.forms.IdsForm;
import top.obnora.security.forms.PermissionForm;
import top.obnora.security.forms.RoleForm;
import top.obnora.security.forms.RoleSearchForm;
import top.obnora.security.forms.RoleUpdateForm;
import top.obnora.security.models.Permission;
import top.obnora.security.models.Role;
import top.obnora.security.repositories.RoleHierarchyRepository;
import top.obnora.security.repositories.RoleRepository;
import top.obnora.security.repositories.RolesPermissionsRepository;
import top.obnora.security.repositories.UsersRolesRepository;

@Named
public class RoleService {
    private final RoleRepository roleRepository;
    private final RolesPermissionsRepository rolesPermissionsRepository;
    private final RoleHierarchyRepository roleHierarchyRepository;
    private final UsersRolesRepository usersRolesRepository;
    private final UserHelperService userHelperService;
    private final TransactionTemplate transactionTemplate;
    private final PermissionService permissionService;
    private final UserService userService;

    @Inject
    public RoleService(RoleRepository roleRepository,
                       RolesPermissionsRepository rolesPermissionsRepository,
                       RoleHierarchyRepository roleHierarchyRepository,
                       UsersRolesRepository usersRolesRepository,
                       UserHelperService userHelperService,
                       @Named("SECURITY_TT") TransactionTemplate transactionTemplate,
                       PermissionService permissionService,
                       UserService userService) {
        this.roleRepository = roleRepository;
        this.rolesPermissionsRepository = rolesPermissionsRepository;
        this.roleHierarchyRepository = roleHierarchyRepository;
        this.usersRolesRepository = usersRolesRepository;
        this.userHelperService = userHelperService;
        this.transactionTemplate = transactionTemplate;
        this.permissionService = permissionService;
        this.userService = userService;
    }

    public <T> AbstractEither<ErrorMessage, T> ifExist(long roleID, Supplier<AbstractEither<ErrorMessage, T>> supplier) {
        if (roleRepository.isExist(roleID)) {
            return supplier.get();
        }
        return Left.apply(Role.Errors.NOT_FOUND);
    }

    /**
     * Inverse guard on the code: the supplier runs only when no role has this code; otherwise the
     * result is EXIST. Used by create and by update when the code changes.
     */
    public <T> AbstractEither<ErrorMessage, T> ifNotExist(String code, Supplier<AbstractEither<ErrorMessage, T>> supplier) {
        if (!roleRepository.isExist(code)) {
            return supplier.get();
        }
        return Left.apply(Role.Errors.EXIST);
    }

    /**
     * Compares the creator's id with userID; a mismatch returns Permission.Errors.REQUIRED, while
     * a missing role still returns Role NOT_FOUND.
     */
    public <T> AbstractEither<ErrorMessage, T> ifCreatedBy(long roleID, long userID, Function<Role, AbstractEither<ErrorMessage, T>> function) {
        return getIfExist(roleID, role -> {
            if (role.getCreateBy().getId() != userID) {
                return Left.apply(Permission.Errors.REQUIRED);
            }
            return function.apply(role);
        });
    }

    /**
     * An empty creator option is treated as lacking permission, not as "no restriction".
     */
    public <T> AbstractEither<ErrorMessage, T> ifCreatedBy(long id, AbstractOption<Long> createByOption, Function<Role, AbstractEither<ErrorMessage, T>> function) {
        if (createByOption.isDefined()) {
            return ifCreatedBy(id, createByOption.get(), function);
        }
        return Left.apply(Permission.Errors.REQUIRED);
    }

    public <T> AbstractEither<ErrorMessage, T> getIfExist(
        long roleID, Function<Role, AbstractEither<ErrorMessage, T>> function) {
        AbstractOption<Role> roleOption = roleRepository.option(roleID);
        if (roleOption.isDefined()) {
            return function.apply(roleOption.get());
        }
        return Left.apply(Role.Errors.NOT_FOUND);
    }

    /**
     * Runs creator check, code uniqueness, role insert, companion permission creation and linking
     * in one transaction. The Right carries the value returned by the role-permission assign, not
     * the role id.
     */
    public AbstractEither<ErrorMessage, Long> create(RoleForm roleForm, long createBy) {
        return transactionTemplate.execute(status -> userHelperService.ifExist(createBy,
            () -> ifNotExist(roleForm.getCode(), () -> {
                PermissionForm form = new PermissionForm();
                form.setModule(SecurityConstants.MODULE);
                // Companion permission name is the role name plus a fixed suffix; role "Editor"
                // gives "Editor权限".
                form.setName(roleForm.getName() + "权限");
                // Empty menu list, so PermissionService.create makes a permission with no rules;
                // it is created as mutable with the same creator.
                form.setMenuIds(Lists.newArrayList());
                // The role row is inserted before the permission is created, so the rollback below
                // is what undoes it if permission creation fails.
                long roleId = roleRepository.create(roleForm, createBy);

                return permissionService.create(form, false, createBy)
                    .fold(errorMessage -> {
                        // Marking rollback discards the already inserted role when permission
                        // creation returns a Left, for example for an unknown module.
                        status.setRollbackOnly();
                        return Left.apply(errorMessage);
                    }, permissionId -> Right.apply(rolesPermissionsRepository.assign(roleId, permissionId, createBy)));
            })
        ));
    }

    /**
     * Has no existence check: an unknown id still runs every delete. User, hierarchy and
     * permission links are removed before the role row; the companion permission made by create is
     * not deleted here, only its link.
     */
    public AbstractEither<ErrorMessage, Long> delete(long id) {
        return transactionTemplate.execute(status -> {
            usersRolesRepository.deleteByRole(id);
            roleHierarchyRepository.delete(id);
            rolesPermissionsRepository.deleteByRole(id);
            return Right.apply(roleRepository.delete(id));
        });
    }

    /**
     * Checks uniqueness only when the code changes, so saving a role under its own code doesn't
     * trip EXIST against itself.
     */
    public AbstractEither<ErrorMessage, Long> update(long id, RoleUpdateForm roleUpdateForm) {
        return roleRepository.option(id).map(role -> {
            if (!role.getCode().equals(roleUpdateForm.getCode())) {
                return ifNotExist(roleUpdateForm.getCode(), () -> Right.apply(roleRepository.update(id, roleUpdateForm)));
            }
            return Right.apply(roleRepository.update(id, roleUpdateForm));
        }).getOrElse(() -> Left.apply(Role.Errors.NOT_FOUND));
    }

    /**
     * Replaces the stored creator with full user details when UserService finds them; if that
     * lookup fails, the role keeps its original creator object.
     */
    public AbstractEither<ErrorMessage, Role> get(long roleID) {
        return option(roleID).map(role -> {
            userService.detailOption(role.getCreateBy().getId())
                .ifRight(role::setCreateBy);
            return role;
        }).toRight(Role.Errors.NOT_FOUND);
    }

    /**
     * Lookup by code returns the repository row without the creator enrichment done by get(long).
     */
    public AbstractEither<ErrorMessage, Role> get(String roleCode) {
        return roleRepository.option(roleCode).toRight(Role.Errors.NOT_FOUND);
    }

    public AbstractOption<Role> option(long id) {
        return roleRepository.option(id);
    }

    /**
     * After paging, each role on the page gets one permission query and its first permission
     * attached.
     */
    public AbstractEither<ErrorMessage, PaginationData<Role>> list(RoleSearchForm roleSearchForm, AbstractOption<Long> createByOption, PaginationForm paginationForm) {
        return userHelperService.ifExist(createByOption, () -> {

            PaginationData<Role> roles = roleRepository.list(roleSearchForm, createByOption, paginationForm);
            roles.getData().forEach(role ->
                permissionService.list(role.getId()).ifRight(permissions -> {
                    // Null or empty lists are skipped, so get(0) never runs on an empty list and
                    // such roles keep their existing permission field.
                    if (permissions != null && !permissions.isEmpty()) {
                        role.setPermission(permissions.get(0));
                    }
                }));
            return Right.apply(roles);
        });
    }

    public AbstractEither<ErrorMessage, Long> count(RoleSearchForm roleSearchForm, AbstractOption<Long> createByOption) {
        return userHelperService.ifExist(createByOption,
            () -> Right.apply(roleRepository.count(roleSearchForm, createByOption))
        );
    }

    /**
     * Enables each id in order inside one transaction and always returns Right(1), not the number
     * of roles changed.
     */
    public AbstractEither<ErrorMessage, Integer> enable(IdsForm form) {
        return transactionTemplate.execute(status -> {
            Arrays.stream(form.getIds()).forEach(roleRepository::enable);
            return Right.apply(1);
        });
    }


    /**
     * Mirrors enable and also returns Right(1) however many ids were given, including none.
     */
    public AbstractEither<ErrorMessage, Integer> disabled(IdsForm form) {
        return transactionTemplate.execute(status -> {
            Arrays.stream(form.getIds()).forEach(roleRepository::disabled);
            return Right.apply(1);
        });
    }
}
