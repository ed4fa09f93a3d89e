/*
 * Seeds the security catalogue with one module, seven entities under it, eleven operations and
 * seventeen rules, all bound to id 1L. init sends every insert through the four injected
 * repositories in a fixed order: the module first, then each entity followed by its operations,
 * then all the rules. Nothing checks whether a record already exists, so a second call repeats
 * every create call.
 */
package top.obnora.security;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import top.obnora.security.forms.EntityForm;
import top.obnora.security.forms.ModuleForm;
import top.obnora.security.forms.OperationForm;
import top.obnora.security.forms.RuleForm;
import top.obnora.security.models.Menu;
import top.obnora.security.models.Operation;
import top.obnora.security.models.Permission;
import top.obnora.security.models.Role;
import top.obnora.security.models.User;
import top.obnora.security.repositories.EntityRepository;
import top.obnora.security.repositories.ModuleRepository;
import top.obnora.security.repositories.OperationRepository;
import top.obnora.security.repositories.RuleRepository;

@Named
public class SecurityInitializer {

    private final ModuleRepository moduleRepository;

    private final EntityRepository entityRepository;

    private final OperationRepository operationRepository;

    private final RuleRepository ruleRepository;

    /**
     * The container injects the four repositories. They are the only state this class holds, and
     * only init uses them.
     */
    @Inject
    public SecurityInitializer(ModuleRepository moduleRepository,
                               EntityRepository entityRepository,
                               OperationRepository operationRepository,
                               RuleRepository ruleRepository) {
        this.moduleRepository = moduleRepository;
        this.entityRepository = entityRepository;
        this.operationRepository = operationRepository;
        this.ruleRepository = ruleRepository;
    }

    /**
     * The results of the create calls are never read, so the sequence continues whatever each one
     * returns. An exception thrown by a repository propagates and skips the inserts after it.
     */
    public void init() {
        // The module goes first, and every entity below refers to it through the same
        // SecurityConstants.MODULE key.
        moduleRepository.create(ModuleForm.apply(SecurityConstants.MODULE, "安全"));

        // Each block registers one entity by code and label, then the operations whose rule keys
        // come from the model of the same name. For example, the OPERATION entity is followed by
        // Operation.Rules.READ.
        entityRepository.create(EntityForm.apply(SecurityConstants.MODULE, "OPERATION", "操作"));
        operationRepository.create(OperationForm.apply(Operation.Rules.READ, "读取"));

        entityRepository.create(EntityForm.apply(SecurityConstants.MODULE, "PERMISSION", "权限"));
        operationRepository.create(OperationForm.apply(Permission.Rules.CREATE, "创建"));
        operationRepository.create(OperationForm.apply(Permission.Rules.READ, "查询"));
        operationRepository.create(OperationForm.apply(Permission.Rules.DELETE, "删除"));
        operationRepository.create(OperationForm.apply(Permission.Rules.UPDATE, "修改"));
        operationRepository.create(OperationForm.apply(Permission.Rules.ASSIGN, "授权"));

        // ROLE, RULE and SESSION get entity records here but no operations.
        entityRepository.create(EntityForm.apply(SecurityConstants.MODULE, "ROLE", "角色"));

        entityRepository.create(EntityForm.apply(SecurityConstants.MODULE, "RULE", "规则"));

        entityRepository.create(EntityForm.apply(SecurityConstants.MODULE, "SESSION", "会话"));

        entityRepository.create(EntityForm.apply(SecurityConstants.MODULE, "USER", "用户"));
        operationRepository.create(OperationForm.apply(User.Rules.WRITE, "创建"));
        operationRepository.create(OperationForm.apply(User.Rules.UPDATE_IS_DISABLED, "禁用"));
        operationRepository.create(OperationForm.apply(User.Rules.READ, "读取"));

        entityRepository.create(EntityForm.apply(SecurityConstants.MODULE, "MENU", "菜单"));
        operationRepository.create(OperationForm.apply(Menu.Rules.READ, "读取"));
        operationRepository.create(OperationForm.apply(Menu.Rules.CREATE, "创建"));

        // The seventeen rules cover the eleven operation keys above plus six keys that have no
        // operation record in this method. These are Role.Rules ASSIGN, DELETE, SSD_WRITE, CREATE
        // and READ, and User.Rules.RESET_PASSWORD.
        ruleRepository.create(new RuleForm(1L, Menu.Rules.READ));
        ruleRepository.create(new RuleForm(1L, Menu.Rules.CREATE));
        ruleRepository.create(new RuleForm(1L, Operation.Rules.READ));
        ruleRepository.create(new RuleForm(1L, Permission.Rules.CREATE));
        ruleRepository.create(new RuleForm(1L, Permission.Rules.READ));
        ruleRepository.create(new RuleForm(1L, Permission.Rules.DELETE));
        ruleRepository.create(new RuleForm(1L, Permission.Rules.UPDATE));
        ruleRepository.create(new RuleForm(1L, Permission.Rules.ASSIGN));
        ruleRepository.create(new RuleForm(1L, Role.Rules.ASSIGN));
        ruleRepository.create(new RuleForm(1L, Role.Rules.DELETE));
        ruleRepository.create(new RuleForm(1L, Role.Rules.SSD_WRITE));
        ruleRepository.create(new RuleForm(1L, Role.Rules.CREATE));
        ruleRepository.create(new RuleForm(1L, Role.Rules.READ));
        ruleRepository.create(new RuleForm(1L, User.Rules.READ));
        ruleRepository.create(new RuleForm(1L, User.Rules.WRITE));
        ruleRepository.create(new RuleForm(1L, User.Rules.RESET_PASSWORD));
        ruleRepository.create(new RuleForm(1L, User.Rules.UPDATE_IS_DISABLED));

    }

}
