/*
 * Reads and writes menu rows on the security data source through named-parameter SQL. Listing and
 * single lookup share one select that left-joins the operation, module, entity, creator, updater
 * and parent menu, so a name comes back null wherever a link is missing. Both map rows with
 * MenuMapper.DETAIL. Creation and update bind the same form fields, defaulting the status to
 * ENABLE and writing null module, entity and operation code when the form carries no operation.
 * Deletion removes one row by id.
 */
package top.obnora.security.repositories.mysql;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import top.obnora.core.AbstractOption;
import top.obnora.jdbc.MysqlJDBCSupport;
import top.obnora.security.SecurityConstants;
import top.obnora.security.forms.MenuForm;
import top.obnora.security.forms.MenuSearchForm;
import top.obnora.security.forms.OperationPkForm;
import top.obnora.security.mappers.MenuMapper;
import top.obnora.security.models.Menu;
import top.obnora.security.repositories.MenuRepository;

/**
 * 菜单查询服务实现
 */
@Named
public class MysqlMenuRepository extends MysqlJDBCSupport implements MenuRepository {
    @Inject
    protected MysqlMenuRepository(@Named("SECURITY_DB") JdbcTemplate db, @Named("SECURITY_NAMED_DB") NamedParameterJdbcTemplate namedDB) {
        super(db, namedDB);
    }

    @Override
    public List<Menu> list(MenuSearchForm searchForm) {
        // The operation join matches code, entity and module together, and the entity join matches
        // entity and module. The where 1=1 lets each filter below begin with and.
        String sql = "select m.id,m.name,m.is_hidden,m.parent_id,m.type,parent.name parent_name,m.sort,m.router,m.component,m.module,mo.name module_name,m.entity,e.name entity_name,m.operate_code operation_code," +
                "o.name operation_name,m.status,m.icon,m.create_by,createBy.name create_by_name,m.create_at,m.update_by,updateBy.name update_by_name,m.update_at,m.remark from menu m left join operation o " +
                " on m.operate_code = o.code and o.entity = m.entity and m.module = o.module " +
                " left join module mo on m.module = mo.module left join entity e on m.entity = e.entity and e.module = m.module left join user createBy on m.create_by = createBy.id " +
                "left join user updateBy on m.update_by = updateBy.id left join menu parent on m.parent_id = parent.id " +
                "where 1=1";
        MapSqlParameterSource params = new MapSqlParameterSource();
        // Each filter appends its clause and binds its parameter only when the search form holds
        // that value, so with nothing set every menu is listed in sort order.
        sql += searchForm.getName().map(name -> {
                    params.addValue("name", like(name));
                    return " and m.name like :name";
                })
                .getOrElse("");
        sql += searchForm.getParentId().map(parentId -> {
                    params.addValue("parentId", parentId);
                    return " and m.parent_id = :parentId";
                })
                .getOrElse("");
        // With a session id, a menu is kept when roles_rules_view has a row for its exact module,
        // entity and operation code under a role linked to that session in sessions_roles. A menu
        // is also kept when it has no module, entity or operation code at all, so such unbound
        // menus appear for every session.
        sql += searchForm.getSessionId().map(sessionId -> {
                    params.addValue("sessionId", sessionId);
                    return "  and (exists(select module from roles_rules_view rrv, sessions_roles sr where " +
                            "rrv.operation_code = m.operate_code and rrv.entity = m.entity and rrv.module = m.module " +
                            "and rrv.role_id = sr.role_id and sr.session_id = :sessionId) " +
                            "or (m.module is null and m.entity is null and m.operate_code is null))";
                })
                .getOrElse("");
        sql += searchForm.getPermissionId().map(permissionId -> {
                    params.addValue("permissionId", permissionId);
                    // Because and binds tighter than or in SQL, a menu passes when a rule for this
                    // permission id matches its module, entity and operation code. It also passes
                    // when it has no operation binding and its type is BUTTON.
                    return "  and (exists(select r.module from rule r where r.operation_code = m.operate_code and r.entity = m.entity and r.module = m.module " +
                            "and r.permission_id = :permissionId) or " +
                            "(m.module is null and m.entity is null and m.operate_code is null) and m.type = 'BUTTON')";
                })
                .getOrElse("");
        // Ordering is appended after all filters, so it stays the last clause of the statement.
        sql += " order by sort";
        return list(sql, MenuMapper.DETAIL, params);
    }

    @Override
    public AbstractOption<Menu> option(long id) {
        // This is the same select as in list, narrowed to one id, with no session or permission
        // filter.
        String sql = "select m.id,m.name,m.is_hidden,m.parent_id,m.type,parent.name parent_name,m.sort,m.router,m.component,m.module,mo.name module_name,m.entity,e.name entity_name,m.operate_code operation_code," +
                "o.name operation_name,m.status,m.icon,m.create_by,createBy.name create_by_name,m.create_at,m.update_by,updateBy.name update_by_name,m.update_at,m.remark from menu m " +
                "left join operation o  on m.operate_code = o.code and o.entity = m.entity and m.module = o.module  " +
                "left join module mo on m.module = mo.module " +
                "left join entity e on m.entity = e.entity and e.module = m.module " +
                "left join user createBy on m.create_by = createBy.id " +
                "left join user updateBy on m.update_by = updateBy.id " +
                "left join menu parent on m.parent_id = parent.id " +
                "where m.id = :id";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", id);
        return option(sql, MenuMapper.DETAIL, params);
    }

    @Override
    public Long create(long createBy, MenuForm menuForm) {
        String sql = "insert into menu(name, parent_id, sort, router,component,type, module, entity, operate_code, icon, create_by, create_at, remark,is_hidden,status)" +
                " values (:name,:parentId,:sort,:router,:component,:type,:module,:entity,:operateCode,:icon,:createBy,:createAt,:remark,:isHidden,:status)";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("name", menuForm.getName());
        params.addValue("parentId", menuForm.getParentId());
        params.addValue("sort", menuForm.getSort());
        params.addValue("router", menuForm.getRoute());
        // getType() must not be null, because name() is called on it directly. The enum name is
        // what gets stored.
        params.addValue("type", menuForm.getType().name());
        params.addValue("component", menuForm.getComponent());
        params.addValue("isHidden", menuForm.isHidden());
        // A missing status is stored as ENABLE; otherwise the status's enum name is written.
        params.addValue("status", menuForm.getStatus() == null ? SecurityConstants.DataStatus.ENABLE.name() : menuForm.getStatus().name());
        // The map and getOrElse pair is used only for its side effects, and the returned form is
        // discarded. Exactly one branch binds module, entity and operateCode. The null branch is
        // needed because every named placeholder in the statement must have a bound value.
        menuForm.getOperationPkForm()
                .map(operationPkForm -> {
                    params.addValue("module", operationPkForm.getEntity().getModule());
                    params.addValue("entity", operationPkForm.getEntity().getEntity());
                    params.addValue("operateCode", operationPkForm.getCode());
                    return operationPkForm;
                })
                .getOrElse(() -> {
                    params.addValue("module", null);
                    params.addValue("entity", null);
                    params.addValue("operateCode", null);
                    return new OperationPkForm();
                });
        params.addValue("icon", menuForm.getIcon());
        params.addValue("createBy", createBy);
        // create_at is set here from the clock, while update_by and update_at are left out of the
        // insert.
        params.addValue("createAt", LocalDateTime.now());
        params.addValue("remark", menuForm.getRemark());
        // The number returned by autoIncreaseInsert is handed back as a long.
        return autoIncreaseInsert(sql, params).longValue();
    }

    @Override
    public int update(long id, long updateBy, MenuForm menuForm) {
        // Every listed column is overwritten, so a form that leaves a field null clears it.
        // create_by and create_at are not touched.
        String sql = "update menu set name = :name,is_hidden = :isHidden,parent_id = :parentId,sort = :sort,router = :router,component = :component,type=:type,module = :module,entity = :entity,operate_code = :operateCode,status=:status," +
                "icon = :icon,update_by = :updateBy,update_at = :updateAt,remark = :remark where id = :id";
        MapSqlParameterSource params = new MapSqlParameterSource("id", id);
        params.addValue("name", menuForm.getName());
        params.addValue("parentId", menuForm.getParentId());
        params.addValue("sort", menuForm.getSort());
        params.addValue("component", menuForm.getComponent());
        params.addValue("router", menuForm.getRoute());
        params.addValue("type", menuForm.getType().name());
        params.addValue("isHidden", menuForm.isHidden());
        params.addValue("status", menuForm.getStatus()==null? SecurityConstants.DataStatus.ENABLE.name():menuForm.getStatus().name());

        // As in create, null bindings for module, entity and operateCode clear the menu's
        // operation when the form carries none.
        menuForm.getOperationPkForm()
                .map(operationPkForm -> {
                    params.addValue("module", operationPkForm.getEntity().getModule());
                    params.addValue("entity", operationPkForm.getEntity().getEntity());
                    params.addValue("operateCode", operationPkForm.getCode());
                    return operationPkForm;
                })
                .getOrElse(() -> {
                    params.addValue("module", null);
                    params.addValue("entity", null);
                    params.addValue("operateCode", null);
                    return new OperationPkForm();
                });
        params.addValue("icon", menuForm.getIcon());
        params.addValue("updateBy", updateBy);
        params.addValue("updateAt", LocalDateTime.now());
        params.addValue("remark", menuForm.getRemark());
        return update(sql, params);
    }

    @Override
    public int delete(long id) {
        // Only this row is deleted; this statement leaves rows whose parent_id points at it as
        // they are.
        String sql = "delete from menu where id = :id";
        MapSqlParameterSource params = new MapSqlParameterSource("id", id);
        return update(sql, params);
    }
}
