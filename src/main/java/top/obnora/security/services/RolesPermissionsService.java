/*
 * Links roles to permissions through single assign, bulk replace, bulk unassign and listing. Every
 * assign path first refuses a pair that is already linked, then refuses missing or immutable
 * permissions through PermissionService.getIfExist. Bulk operations run in the SECURITY_TT
 * transaction template. Role existence is not checked by any method here.
 */
package top.obnora.security.services;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;
import java.util.function.Supplier;

import org.springframework.transaction.support.TransactionTemplate;

import top.obnora.core.AbstractEither;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Left;
import top.obnora.core.Right;
import top.obnora.security.forms.IdsForm;
import top.obnora.security.models.Permission;
import top.obnora.security.repositories.RolesPermissionsRepository;

@Named
public class RolesPermissionsService {
    private final RolesPermissionsRepository rolesPermissionsRepository;
    private final PermissionService permissionService;
    private final TransactionTemplate transactionTemplate;

    @Inject
    public RolesPermissionsService(RolesPermissionsRepository rolesPermissionsRepository,
                                   PermissionService permissionService,
                                   @Named("SECURITY_TT") TransactionTemplate transactionTemplate) {
        this.rolesPermissionsRepository = rolesPermissionsRepository;
        this.permissionService = permissionService;
        this.transactionTemplate = transactionTemplate;
    }


    /**
     * Order of checks: existing link gives EXIST, missing permission gives NOT_FOUND, immutable
     * permission gives IMMUTABLE; only then is the link written.
     */
    public AbstractEither<ErrorMessage, Long> assign(long roleId, long permissionId, long assignBy) {
        return ifNotExist(roleId, permissionId, () ->
            permissionService.getIfExist(permissionId, permission -> {
                if (permission.isImmutable()) {
                    return Left.apply(Permission.Errors.IMMUTABLE);
                }
                return Right.apply(rolesPermissionsRepository.assign(roleId, permissionId, assignBy));
            }));
    }

    /**
     * Always returns Right; it reads straight from the link repository.
     */
    public AbstractEither<ErrorMessage, List<Permission>> list(long roleId) {
        return Right.apply(rolesPermissionsRepository.list(roleId));
    }

    /**
     * Replaces the role's whole permission set: every link is deleted first, then each id is
     * assigned in form order. Because the deletes come first, ifNotExist can fail only on
     * duplicate ids in the form; for ids [3, 3] the second 3 gives EXIST.
     */
    public AbstractEither<ErrorMessage, Long> assign(long roleId, IdsForm form, long assignBy) {
        return transactionTemplate.execute(status -> {
            rolesPermissionsRepository.deleteByRole(roleId);
            for (Long permissionId : form.getIds()) {
                AbstractEither<ErrorMessage, Long> either =
                    ifNotExist(roleId, permissionId, () ->
                        permissionService.getIfExist(permissionId, permission -> {
                            if (permission.isImmutable()) {
                                return Left.apply(Permission.Errors.IMMUTABLE);
                            }
                            return Right.apply(rolesPermissionsRepository.assign(roleId, permissionId, assignBy));
                        }));
                if (either.isLeft()) {
                    // Returns the first failure and marks rollback-only, so the deletes and
                    // earlier assigns are undone.
                    status.setRollbackOnly();
                    return either;
                }
            }
            return Right.apply(1L);
        });
    }

    /**
     * Stops at the first missing or immutable permission and returns its error. It doesn't set
     * rollback-only, so unassigns already made for earlier ids are kept.
     */
    public AbstractEither<ErrorMessage, Long> unassign(long roleId, IdsForm form) {
        return transactionTemplate.execute(status -> {
            for (Long permissionId : form.getIds()) {
                AbstractEither<ErrorMessage, Long> either =
                    permissionService.getIfExist(permissionId, permission -> {
                        if (permission.isImmutable()) {
                            return Left.apply(Permission.Errors.IMMUTABLE);
                        }
                        return Right.apply(rolesPermissionsRepository.unassign(roleId, permissionId));
                    });

                if (either.isLeft()) {
                    return either;
                }
            }
            return Right.apply(1L);
        });
    }

    /**
     * Inverted guard: the supplier runs only when the role-permission pair is not yet linked; an
     * existing link gives Permission EXIST.
     */
    public <T> AbstractEither<ErrorMessage, T> ifNotExist(long roleId, long permissionId,
                                                          Supplier<AbstractEither<ErrorMessage, T>> supplier) {
        if (rolesPermissionsRepository.isExist(roleId, permissionId)) {
            return Left.apply(Permission.Errors.EXIST);
        }
        return supplier.get();
    }
}
