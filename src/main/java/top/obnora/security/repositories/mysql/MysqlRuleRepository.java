/*
 * Stores rules, each tying a permission to one operation of an entity in a module, optionally
 * narrowed to an entity business id. Reads join rule to operation, entity and module for display
 * names, and to permission and that permission's creator in user, then map rows with
 * RuleMapper.DETAIL. Listing and counting by permission share
 * moduleEntityBusinessIDSearchFormProcessor so both filter alike. Listing by user or role finds
 * rules through subqueries on roles_permissions and users_roles.
 */
package top.obnora.security.repositories.mysql;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import top.obnora.core.AbstractOption;
import top.obnora.jdbc.MysqlJDBCSupport;
import top.obnora.security.forms.EntityIdSearchForm;
import top.obnora.security.forms.RuleForm;
import top.obnora.security.mappers.RuleMapper;
import top.obnora.security.models.Rule;
import top.obnora.security.repositories.RuleRepository;

@Named
public class MysqlRuleRepository extends MysqlJDBCSupport implements RuleRepository {

    @Inject
    protected MysqlRuleRepository(@Named("SECURITY_DB") JdbcTemplate db, @Named("SECURITY_NAMED_DB") NamedParameterJdbcTemplate namedDB) {
        super(db, namedDB);
    }

    @Override
    public boolean isExist(long id) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("ID", id);
        String sql = "SELECT COUNT(0) FROM RULE WHERE ID = :ID";
        // True when a rule row has this id.
        return object(sql, Integer.class, params) > 0;
    }

    @Override
    public boolean isFormExist(RuleForm form) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("permissionId", form.getPermissionID());
        // Module and entity are read from the operation's entity, so a form whose operation or
        // entity is null throws here.
        params.addValue("module", form.getOperation().getEntity().getModule());
        params.addValue("entity", form.getOperation().getEntity().getEntity());
        params.addValue("code", form.getOperation().getCode());
        // entity_business_id is not compared, so two rules that differ only in business id count
        // as the same form.
        String sql = "select count(0) from rule where permission_id = :permissionId and module = :module " +
                "and entity = :entity and operation_code = :code";
        return object(sql, Integer.class, params) > 0;
    }

    @Override
    public long create(RuleForm form) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("permission_id", form.getPermissionID());
        params.addValue("module", form.getOperation().getEntity().getModule());
        params.addValue("entity", form.getOperation().getEntity().getEntity());
        // An absent business id is stored as NULL through orNull.
        params.addValue("entity_business_id", form.getEntityBusinessID().orNull());
        params.addValue("operation_code", form.getOperation().getCode());
        params.addValue("create_at", Timestamp.valueOf(LocalDateTime.now()));
        String sql = "insert into rule ( permission_id, module, entity, entity_business_id, operation_code, create_at) values " +
                "( :permission_id, :module, :entity, :entity_business_id, :operation_code, :create_at)";
        // The generated rule id is returned as a long.
        return autoIncreaseInsert(sql, params).longValue();
    }

    @Override
    public long delete(long id) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", id);
        String sql = "delete from rule where id = :id";
        // Deletes one rule by id and returns update's result.
        return update(sql, params);
    }

    @Override
    public long deleteByPermission(long permissionID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("permission_id", permissionID);
        String sql = "delete from rule where permission_id = :permission_id";
        // Removes every rule of the permission in one statement.
        return this.update(sql, params);
    }

    @Override
    public boolean isPermissionRelated(long permissionID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("permission_id", permissionID);
        String sql = "select count(0) from rule where permission_id = :permission_id";
        // True when any rule belongs to the permission.
        return this.object(sql, Long.class, params) > 0;
    }

    @Override
    public AbstractOption<Rule> option(long id) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", id);
        // The user columns describe the permission's creator, because user is joined on
        // p.create_by; all joins are inner, so a rule whose operation, entity, module, permission
        // or creator row is missing is not returned.
        String sql = "select r.id, r.permission_id,p.name permission_name, r.module, m.name module_name, r.entity, e.name entity_name, r.entity_business_id, " +
                "r.operation_code, o.name operation_name, u.id user_id, u.name user_name, r.create_at "
                + "from rule r join operation o on r.operation_code = o.code and r.module = o.module and r.entity = o.entity " +
                "join permission p on p.id = r.permission_id join user u on p.create_by = u.id " +
                "join entity e on o.entity = e.entity and o.module = e.module join module m on e.module = m.module " +
                "where r.id = :id";
        return this.option(sql, RuleMapper.DETAIL, params);
    }

    @Override
    public List<Rule> list(long permissionID, EntityIdSearchForm entityIdSearchForm) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("permission_id", permissionID);
        StringBuilder sb = new StringBuilder();
        // The helper appends and-prefixed module and entity filters to sb and binds their
        // parameters, so its text can follow the permission_id predicate directly.
        this.moduleEntityBusinessIDSearchFormProcessor(entityIdSearchForm, sb, params);
        String sql = "select r.id, r.permission_id,p.name permission_name, r.module, m.name module_name, r.entity, e.name entity_name, r.entity_business_id, " +
                "r.operation_code, o.name operation_name, u.id user_id, u.name user_name, r.create_at "
                + "from rule r join operation o on r.operation_code = o.code and r.module = o.module and r.entity = o.entity " +
                "join permission p on p.id = r.permission_id join user u on p.create_by = u.id " +
                "join entity e on o.entity = e.entity and o.module = e.module join module m on e.module = m.module " +
                "where r.permission_id = :permission_id" + sb;
        return this.list(sql, RuleMapper.DETAIL, params);
    }

    @Override
    public long count(long permissionID, EntityIdSearchForm entityIdSearchForm) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("permission_id", permissionID);
        StringBuilder sb = new StringBuilder();
        this.moduleEntityBusinessIDSearchFormProcessor(entityIdSearchForm, sb, params);
        // Counts rule rows with the same filters as list but without its joins, so a rule that
        // list would drop for a missing joined row is still counted here.
        String sql = "select count(0) from rule r where r.permission_id = :permission_id" + sb.toString();
        return this.object(sql, Long.class, params);
    }

    @Override
    public List<Rule> list(AbstractOption<Long> userIdOption, AbstractOption<Long> roleIdOption) {
        // The statement stops at r.permission_id so that an in subquery for a role or a user can
        // follow it.
        String sql = "select r.id, r.permission_id,p.name permission_name, r.module, m.name module_name, r.entity, e.name entity_name, r.entity_business_id, " +
                "r.operation_code, o.name operation_name, u.id user_id, u.name user_name, r.create_at "
                + "from rule r join operation o on r.operation_code = o.code and r.module = o.module and r.entity = o.entity " +
                "join permission p on p.id = r.permission_id join user u on p.create_by = u.id " +
                "join entity e on o.entity = e.entity and o.module = e.module join module m on e.module = m.module " +
                "where r.permission_id ";
        MapSqlParameterSource params = new MapSqlParameterSource();
        // With a role id, keeps rules whose permission is assigned to that role in
        // roles_permissions.
        String condition = roleIdOption.map(roleId -> {
            params.addValue("roleId", roleId);
            return " in (select permission_id from roles_permissions " +
                    " where role_id = :roleId)";
        }).getOrElse("");

        // With a user id, keeps rules whose permission is assigned to any role the user holds in
        // users_roles.
        condition += userIdOption.map(userId -> {
            params.addValue("user_id", userId);
            return " in (select permission_id from roles_permissions " +
                    " where role_id in (select role_id from users_roles where user_id = :user_id))";
        }).getOrElse("");
        return this.list(sql + condition, RuleMapper.DETAIL, params);
    }

    // Appends module / entity filters for the search form; business-id forms add no condition
    private void moduleEntityBusinessIDSearchFormProcessor(EntityIdSearchForm entityIdSearchForm, StringBuilder sb, MapSqlParameterSource params) {
        // Each handler binds exactly the parameter names its appended text uses, and the entity
        // form filters on module as well as entity.
        entityIdSearchForm.accept(module -> {
            params.addValue("module", module);
            sb.append(" and r.module = :module ");
        }, entityPKForm -> {
            params.addValue("entity", entityPKForm.getEntity());
            params.addValue("module", entityPKForm.getModule());
            sb.append(" and r.module = :module ");
            sb.append(" and r.entity = :entity ");
        }, entityBusinessIDForm -> {
        });
    }

}
