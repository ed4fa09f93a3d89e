/*
 * Manages the rules that tie a permission to an operation. Create checks, in order, that the
 * permission exists, isn't immutable, shares the operation's module, has no identical rule yet,
 * and that the operation exists. Delete refuses rules whose permission is immutable, and update
 * chains delete then create inside one SECURITY_TT transaction. Listing and counting check the
 * permission and the entity search form before querying.
 */
package top.obnora.security.services;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;
import java.util.function.Function;

import org.springframework.transaction.support.TransactionTemplate;

import top.obnora.core.AbstractEither;
import top.obnora.core.AbstractOption;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Left;
import top.obnora.core.Right;
import top.obnora.security.forms.EntityIdSearchForm;
import top.obnora.security.forms.RuleForm;
import top.obnora.security.models.Permission;
import top.obnora.security.models.Rule;
import top.obnora.security.repositories.RuleRepository;
import top.obnora.service.InstanceGetter;

@Named
public class RuleService {
    private final RuleRepository ruleRepository;
    private final PermissionService permissionService;
    private final OperationService operationService;
    private final ModuleService moduleService;
    private final EntityService entityService;
    private final TransactionTemplate transactionTemplate;

    @Inject
    public RuleService(RuleRepository ruleRepository,
                       PermissionService permissionService,
                       OperationService operationService,
                       ModuleService moduleService,
                       EntityService entityService,
                       @Named("SECURITY_TT")
                       TransactionTemplate transactionTemplate) {
        this.ruleRepository = ruleRepository;
        this.permissionService = permissionService;
        this.operationService = operationService;
        this.moduleService = moduleService;
        this.entityService = entityService;
        this.transactionTemplate = transactionTemplate;
    }

    /**
     * Loads the rule and passes it to the function; a missing id gives Rule NOT_FOUND without
     * calling it.
     */
    public <T> AbstractEither<ErrorMessage, T> getIfExist(long ruleId, Function<Rule, AbstractEither<ErrorMessage, T>> function) {
        AbstractOption<Rule> ruleOption = ruleRepository.option(ruleId);
        if (ruleOption.isDefined()) {
            return function.apply(ruleOption.get());
        }
        return Left.apply(Rule.Errors.NOT_FOUND);
    }

    public AbstractEither<ErrorMessage, Long> create(RuleForm ruleForm) {
        return permissionService.getIfExist(ruleForm.getPermissionID(), permission -> {
            if (permission.isImmutable()) {
                return Left.apply(Permission.Errors.IMMUTABLE);
            }

            // Compares the module of the operation's entity with the permission's module; an
            // operation whose entity is in module A can't be added to a permission in module B.
            if (!ruleForm.getOperation().getEntity().getModule().equals(permission.getModule().getModule())) {
                return Left.apply(Rule.Errors.MODULE_CONFLICT);
            }

            // A form matching an existing rule gives DUPLICATE before the operation is checked.
            if (ruleRepository.isFormExist(ruleForm)) {
                return Left.apply(Rule.Errors.DUPLICATE);
            }
            // Operation existence is checked last, after the module comparison has already read
            // through getOperation().getEntity().
            return operationService.ifExist(ruleForm.getOperation(), () -> Right.apply(ruleRepository.create(ruleForm)));
        });
    }

    /**
     * Immutability comes from the owning permission, not from the rule.
     */
    public AbstractEither<ErrorMessage, Long> delete(InstanceGetter<Long, Rule> instance) {
        return instance.get(this::get).flatMap(rule -> {
            if (rule.getPermission().isImmutable()) {
                return Left.apply(Permission.Errors.IMMUTABLE);
            }
            return Right.apply(ruleRepository.delete(rule.getId()));
        });
    }


    /**
     * Update works as delete-then-create inside one transaction. A failed delete or a failed
     * create marks the transaction for rollback.
     */
    public AbstractEither<ErrorMessage, Long> update(RuleForm form, long id) {
        // A missing rule gives NOT_FOUND and an immutable permission gives IMMUTABLE; either goes
        // to the left branch, which rolls back.
        return transactionTemplate.execute(status -> getIfExist(id, rule ->
            delete(InstanceGetter.applyInstance(rule))).fold(errorMessage -> {
            status.setRollbackOnly();
            return Left.apply(errorMessage);
        }, res -> {
            // create re-runs every check against the new form, whose permission may differ from
            // the old rule's. On success the caller gets the id of the new rule, not the old id.
            AbstractEither<ErrorMessage, Long> created = create(form);
            if (created.isLeft()) {
                status.setRollbackOnly();
            }
            return created;
        }));
    }


    public AbstractEither<ErrorMessage, Rule> get(long ruleID) {
        return ruleRepository.option(ruleID).toRight(Rule.Errors.NOT_FOUND);
    }


    /**
     * Module and entity ids are checked through their services, and the business-id predicate
     * accepts every value. The query runs only after the permission exists.
     */
    public AbstractEither<ErrorMessage, List<Rule>> list(long permissionID, EntityIdSearchForm entityIdSearchForm) {
        return permissionService.ifExist(permissionID,
            () -> entityIdSearchForm.ifValid(moduleService::isExist,
                entityService::isExist,
                entityBusinessId -> true,
                () -> Right.apply(ruleRepository.list(permissionID, entityIdSearchForm)))
        );
    }

    /**
     * No validation; both options go unchanged to the repository.
     */
    public AbstractEither<ErrorMessage, List<Rule>> list(AbstractOption<Long> userIdOption, AbstractOption<Long> roleIdOption) {
        return Right.apply(ruleRepository.list(userIdOption, roleIdOption));
    }

    /**
     * Uses the same checks as list, so a count and its list fail on the same inputs.
     */
    public AbstractEither<ErrorMessage, Long> count(long permissionID, EntityIdSearchForm entityIdSearchForm) {
        return permissionService.ifExist(permissionID,
            () -> entityIdSearchForm.ifValid(moduleService::isExist,
                entityService::isExist,
                entityBusinessId -> true,
                () -> Right.apply(ruleRepository.count(permissionID, entityIdSearchForm)))
        );
    }
}
