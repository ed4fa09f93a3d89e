/*
 * Manages permission records: creating them from a form that also turns chosen menus into rules,
 * guarded deletion and update, lookups, paged listing and counting. Each method returns an
 * AbstractEither with an ErrorMessage on the left. The guard helpers run their callback only when
 * the permission row is found and otherwise yield NOT_FOUND. Writes that touch several
 * repositories go through the SECURITY_TT transaction template, so changes to permissions, rules,
 * role links and sessions happen together. Delete and update refuse immutable permissions before
 * writing anything.
 */
package top.obnora.security.services;

import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.springframework.transaction.support.TransactionTemplate;

import top.obnora.core.AbstractEither;
import top.obnora.core.AbstractOption;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Left;
import top.obnora.core.Right;
import top.obnora.core.util.StringUtil;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.PermissionForm;
import top.obnora.security.forms.PermissionSearchForm;
import top.obnora.security.forms.PermissionUpdateForm;
import top.obnora.security.forms.RuleForm;
import top.obnora.security.models.Permission;
import top.obnora.security.repositories.MenuRepository;
import top.obnora.security.repositories.PermissionRepository;
import top.obnora.security.repositories.RolesPermissionsRepository;
import top.obnora.security.repositories.RuleRepository;
import top.obnora.service.InstanceGetter;

@Named
public class PermissionService {
    private final PermissionRepository permissionRepository;
    private final RolesPermissionsRepository rolesPermissionsRepository;
    private final RuleRepository ruleRepository;
    private final UserHelperService userHelperService;
    private final ModuleService moduleService;
    /**
     * Template qualified as SECURITY_TT; create, update and delete with deleteRelated wrap their
     * multi-repository writes in it.
     */
    private final TransactionTemplate transactionTemplate;
    private final SessionHelperService sessionHelperService;
    /**
     * Read only by create and update, to turn menu ids into the operations that rules are built
     * from.
     */
    private final MenuRepository menuRepository;

    @Inject
    public PermissionService(PermissionRepository permissionRepository,
                             RolesPermissionsRepository rolesPermissionsRepository,
                             RuleRepository ruleRepository,
                             UserHelperService userHelperService,
                             ModuleService moduleService,
                             @Named("SECURITY_TT")
                             TransactionTemplate transactionTemplate,
                             SessionHelperService sessionHelperService,
                             MenuRepository menuRepository) {
        this.permissionRepository = permissionRepository;
        this.rolesPermissionsRepository = rolesPermissionsRepository;
        this.ruleRepository = ruleRepository;
        this.userHelperService = userHelperService;
        this.moduleService = moduleService;
        this.transactionTemplate = transactionTemplate;
        this.sessionHelperService = sessionHelperService;
        this.menuRepository = menuRepository;
    }

    /**
     * Checks existence without loading the row; for a missing id the supplier is never called, so
     * its side effects don't happen.
     */
    public <T> AbstractEither<ErrorMessage, T> ifExist(long permissionID, Supplier<AbstractEither<ErrorMessage, T>> supplier) {
        if (permissionRepository.isExist(permissionID)) {
            return supplier.get();
        }
        return Left.apply(Permission.Errors.NOT_FOUND);
    }

    /**
     * Loads the permission and passes it to the function; it returns the same NOT_FOUND as
     * ifExist, so callers can't tell which guard failed.
     */
    public <T> AbstractEither<ErrorMessage, T> getIfExist(long permissionID, Function<Permission, AbstractEither<ErrorMessage, T>> function) {
        AbstractOption<Permission> permissionOption = permissionRepository.option(permissionID);
        if (permissionOption.isDefined()) {
            return function.apply(permissionOption.get());
        }
        return Left.apply(Permission.Errors.NOT_FOUND);
    }

    /**
     * Looks up by id and creator together, so a permission made by another user gives NOT_FOUND
     * rather than a separate ownership error.
     */
    public <T> AbstractEither<ErrorMessage, T> ifCreatedBy(long permissionID, long createBy, Function<Permission, AbstractEither<ErrorMessage, T>> function) {
        AbstractOption<Permission> permissionOption = permissionRepository.option(permissionID, createBy);
        if (permissionOption.isDefined()) {
            return function.apply(permissionOption.get());
        }
        return Left.apply(Permission.Errors.NOT_FOUND);
    }

    /**
     * Checks run from the outside in: the creator must exist, then the form's module, and only
     * then does the transaction open. A failing check returns its Left without writing anything;
     * on success the Right holds the new permission id.
     */
    public AbstractEither<ErrorMessage, Long> create(PermissionForm permissionForm, boolean isImmutable, long createBy) {
        return userHelperService.ifExist(createBy,
            () -> moduleService.ifExist(permissionForm.getModule(), () -> transactionTemplate.execute(status -> {
                    long permissionId = permissionRepository.create(permissionForm, isImmutable, createBy);
                    // Menu ids with no menu are skipped silently, and a menu adds a rule only when
                    // it has an operation with a non-empty code. map is used only for this side
                    // effect, and its result is discarded.
                    permissionForm.getMenuIds().forEach(menuId -> menuRepository.option(menuId).map(menu -> {
                        if (menu.getOperation() != null && StringUtil.isNoneEmpty(menu.getOperation().getCode())) {
                            ruleRepository.create(new RuleForm(permissionId, menu.getOperation()));
                        }
                        return menu;
                    }));

                    // Right is returned even if no menu produced a rule; an empty menu id list
                    // creates a permission with no rules.
                    return Right.apply(permissionId);
                })
            ));
    }

    /**
     * The InstanceGetter resolves the permission, using get for an id. With deleteRelated false,
     * deletion is refused while any rule or role link still references the permission.
     */
    public AbstractEither<ErrorMessage, Long> delete(InstanceGetter<Long, Permission> instance, boolean deleteRelated) {
        return instance.get(this::get).flatMap(permission -> {
            if (permission.isImmutable()) {
                return Left.apply(Permission.Errors.IMMUTABLE);
            }
            if (deleteRelated) {
                return transactionTemplate.execute(status -> {
                    // Sessions are disabled and role links and rules are removed before the
                    // permission row itself, all in one transaction.
                    sessionHelperService.disableByPermission(permission.getId());
                    rolesPermissionsRepository.deleteByPermission(permission.getId());
                    ruleRepository.deleteByPermission(permission.getId());
                    return Right.apply(permissionRepository.delete(permission.getId()));
                });
            }

            // Collects the names of the referencing kinds so the RELATED error can report them
            // together; a permission used by both a rule and a role gives ["RULE", "ROLE"].
            List<String> relatedModules = Lists.newArrayListWithCapacity(2);
            if (ruleRepository.isPermissionRelated(permission.getId())) {
                relatedModules.add("RULE");
            }

            if (rolesPermissionsRepository.isPermissionRelated(permission.getId())) {
                relatedModules.add("ROLE");
            }

            if (!relatedModules.isEmpty()) {
                return Left.apply(Permission.Errors.RELATED.apply(relatedModules));
            }

            // Reached only when nothing references the permission; this single delete runs outside
            // the transaction template.
            return Right.apply(permissionRepository.delete(permission.getId()));
        });
    }

    /**
     * Replaces the rule set instead of merging: every existing rule of the permission is deleted
     * and rebuilt from the form's menu ids, and its sessions are disabled, before the row is
     * updated.
     */
    public AbstractEither<ErrorMessage, Long> update(InstanceGetter<Long, Permission> instance, PermissionUpdateForm form) {
        return instance.get(this::get).flatMap(permission -> {
            if (permission.isImmutable()) {
                return Left.apply(Permission.Errors.IMMUTABLE);
            }
            return transactionTemplate.execute(status -> {
                ruleRepository.deleteByPermission(permission.getId());
                sessionHelperService.disableByPermission(permission.getId());
                // Same menu-to-rule conversion as create; unknown menu ids and menus without an
                // operation code add no rule.
                form.getMenuIds().forEach(menuId -> menuRepository.option(menuId).map(menu -> {
                    if (menu.getOperation() != null && StringUtil.isNoneEmpty(menu.getOperation().getCode())) {
                        ruleRepository.create(new RuleForm(permission.getId(), menu.getOperation()));
                    }
                    return menu;
                }));
                return Right.apply(permissionRepository.update(permission.getId(), form));
            });
        });
    }

    /**
     * Passed as the lookup function to InstanceGetter in delete and update.
     */
    public AbstractEither<ErrorMessage, Permission> get(long id) {
        return permissionRepository.option(id).toRight(Permission.Errors.NOT_FOUND);
    }

    /**
     * Both the search form's module and the optional creator are checked before the repository
     * query runs.
     */
    public AbstractEither<ErrorMessage, PaginationData<Permission>> list(PermissionSearchForm permissionSearchForm, AbstractOption<Long> createByOption, PaginationForm paginationForm) {
        return moduleService.ifExist(permissionSearchForm.getModule(),
            () -> userHelperService.ifExist(createByOption,
                () -> Right.apply(permissionRepository.list(permissionSearchForm, createByOption, paginationForm))
            ));
    }

    /**
     * Always returns Right; the role id is not checked for existence.
     */
    public AbstractEither<ErrorMessage, List<Permission>> list(long roleId) {
        return Right.apply(permissionRepository.list(roleId));
    }


    /**
     * Uses the same module and creator checks as the paged list, so a count and its list fail on
     * the same inputs.
     */
    public AbstractEither<ErrorMessage, Long> count(PermissionSearchForm permissionSearchForm, AbstractOption<Long> createByOption) {
        return moduleService.ifExist(permissionSearchForm.getModule(),
            () -> userHelperService.ifExist(createByOption,
                () -> Right.apply(permissionRepository.count(permissionSearchForm, createByOption))
            ));
    }

}
