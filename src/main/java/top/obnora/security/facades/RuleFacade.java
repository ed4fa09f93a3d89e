/*
 * Routes rule operations to RuleService, and several of them are wrapped in
 * PermissionService.getIfExist so that the rule work runs inside a callback keyed by a permission
 * id. Delete nests two lookups: it fetches the rule by id, then looks up that rule's permission
 * id, and deletes the rule only inside the innermost callback. Every result comes back as an
 * AbstractEither holding either an ErrorMessage or the payload.
 */
package top.obnora.security.facades;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

import top.obnora.core.AbstractEither;
import top.obnora.core.AbstractOption;
import top.obnora.core.ErrorMessage;
import top.obnora.security.forms.EntityIdSearchForm;
import top.obnora.security.forms.RuleForm;
import top.obnora.security.models.Rule;
import top.obnora.security.models.Session;
import top.obnora.security.services.PermissionService;
import top.obnora.security.services.RuleService;
import top.obnora.service.InstanceGetter;

@Named
public class RuleFacade {
    private final RuleService ruleService;
    private final PermissionService permissionService;

    @Inject
    public RuleFacade(RuleService ruleService, PermissionService permissionService) {
        this.ruleService = ruleService;
        this.permissionService = permissionService;
    }

    public AbstractEither<ErrorMessage, Long> create(Session session, RuleForm ruleForm) {
        // The permission id is read from the form itself, so the create callback is tied to
        // whichever permission the form names.
        return this.permissionService.getIfExist(ruleForm.getPermissionID(), permission -> this.ruleService.create(ruleForm));
    }

    public AbstractEither<ErrorMessage, Long> update(Session session, RuleForm ruleForm, long id) {
        return this.ruleService.update(ruleForm, id);
    }

    public AbstractEither<ErrorMessage, Long> delete(Session session, long ruleId) {
        // The order of these lookups is fixed because the permission id to look up is read from
        // rule.getPermission(), so the rule must be obtained first. The rule handed to delete
        // passes through InstanceGetter.applyInstance before the call.
        return this.ruleService.getIfExist(ruleId, rule -> this.permissionService.getIfExist(rule.getPermission().getId(), permission -> this.ruleService.delete(InstanceGetter.applyInstance(rule))));
    }

    public AbstractEither<ErrorMessage, List<Rule>> list(Session session, long permissionID, EntityIdSearchForm entityIdSearchForm) {
        return this.permissionService.getIfExist(permissionID, permission -> this.ruleService.list(permissionID, entityIdSearchForm));
    }

    public AbstractEither<ErrorMessage, List<Rule>> list(AbstractOption<Long> userIdOption, AbstractOption<Long> roleIdOption) {
        return this.ruleService.list(userIdOption, roleIdOption);
    }

    public AbstractEither<ErrorMessage, Long> count(Session session, long permissionID, EntityIdSearchForm entityIdSearchForm) {
        return this.permissionService.getIfExist(permissionID, permission -> this.ruleService.count(permissionID, entityIdSearchForm));
    }
}
