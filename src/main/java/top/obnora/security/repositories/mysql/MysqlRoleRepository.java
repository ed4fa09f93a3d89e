/*
 * Stores and queries roles in the role table through named-parameter SQL, with each method filling
 * a MapSqlParameterSource and handing the SQL and parameters to a helper inherited from
 * MysqlJDBCSupport. Reads join role to user on create_by, so each Role carries its creator's id
 * and name, mapped by RoleMapper.DETAIL. The search methods build optional filter fragments and
 * bind their parameters in the same step, so list and count apply the same filters. New roles
 * start as ENABLE, and enable and disabled rewrite only that status column.
 */
package top.obnora.security.repositories.mysql;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.time.LocalDateTime;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import top.obnora.core.AbstractOption;
import top.obnora.jdbc.MysqlJDBCSupport;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.SecurityConstants;
import top.obnora.security.forms.RoleForm;
import top.obnora.security.forms.RoleSearchForm;
import top.obnora.security.forms.RoleUpdateForm;
import top.obnora.security.mappers.RoleMapper;
import top.obnora.security.models.Role;
import top.obnora.security.repositories.RoleRepository;

@Named
public class MysqlRoleRepository extends MysqlJDBCSupport implements RoleRepository {

    /**
     * Both templates come from the SECURITY_DB and SECURITY_NAMED_DB beans and are handed to the
     * support class, which runs every query below.
     */
    @Inject
    protected MysqlRoleRepository(@Named("SECURITY_DB") JdbcTemplate db,
                                  @Named("SECURITY_NAMED_DB") NamedParameterJdbcTemplate namedDB) {
        super(db, namedDB);
    }

    @Override
    public long create(RoleForm roleForm, long createBy) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("name", roleForm.getName());
        // Status is always the ENABLE name on creation; nothing in the form decides it.
        params.addValue("status", SecurityConstants.DataStatus.ENABLE.name());
        params.addValue("code", roleForm.getCode());
        params.addValue("remark", roleForm.getRemark());
        params.addValue("create_at", LocalDateTime.now());
        params.addValue("create_by", createBy);
        String sql = "insert into role( name, status,code,remark, create_at, create_by) values( :name, :status,:code,:remark, :create_at, :create_by)";
        // The Number from autoIncreaseInsert is narrowed to long and returned as the new role's
        // id.
        return this.autoIncreaseInsert(sql, params).longValue();
    }

    @Override
    public long delete(long roleID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", roleID);
        // Only the role row is deleted; its roles_permissions links are left for
        // MysqlRolesPermissionsRepository.deleteByRole to remove.
        String sql = "delete from role where id = :id";
        return this.update(sql, params);
    }

    @Override
    public long update(long roleID, RoleUpdateForm roleUpdateForm) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", roleID);
        params.addValue("code", roleUpdateForm.getCode());
        params.addValue("remark", roleUpdateForm.getRemark());
        params.addValue("name", roleUpdateForm.getName());
        // Name, code and remark are overwritten together, so a null field in the form is written
        // as null; status, create_at and create_by keep their values.
        String sql = "update role set name = :name,code=:code,remark=:remark where id = :id";
        return this.update(sql, params);
    }

    @Override
    public AbstractOption<Role> option(long roleID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", roleID);
        // The inner join with user means a role whose create_by has no matching user row is not
        // found; create_by is aliased user_id and the creator's name user_name for
        // RoleMapper.DETAIL.
        String sql = "select r.id, r.name, r.status,r.code,r.remark, r.create_at, r.create_by user_id,u.name user_name from role r,user u where r.create_by=u.id and r.id = :id";
        return this.option(sql, RoleMapper.DETAIL, params);
    }

    @Override
    public AbstractOption<Role> option(String roleCode) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("code", roleCode);
        // Same query as the id lookup, keyed on an exact code instead.
        String sql = "select r.id, r.name, r.status,r.code,r.remark, r.create_at, r.create_by user_id,u.name user_name from role r,user u where r.create_by=u.id and r.code = :code";
        return this.option(sql, RoleMapper.DETAIL, params);
    }

    @Override
    public boolean isExist(long roleID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", roleID);
        String sql = "select count(0) from role where id = :id";
        // count(0) counts matching rows, so any count above zero means the role exists.
        return this.object(sql, Integer.class, params) > 0;
    }

    @Override
    public boolean isExist(String code) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("code", code);
        String sql = "select count(0) from role where code = :code";
        // Same count test keyed on code instead of id.
        return this.object(sql,Integer.class,params)>0;
    }

    @Override
    public PaginationData<Role> list(RoleSearchForm roleSearchForm, AbstractOption<Long> createByOption, PaginationForm paginationForm) {
        MapSqlParameterSource params = new MapSqlParameterSource();

        // When a filter is present it binds its parameter and returns an and-prefixed fragment;
        // when it is absent getOrElse gives an empty string, so a fragment and its parameter
        // always appear together or not at all.
        String nameLikeCondition = roleSearchForm.getName().map(nameLike -> {
            params.addValue("name_like", like(nameLike));
            return " and r.name like :name_like ";
        }).getOrElse("");

        String statusCondition = roleSearchForm.getStatus().map(status -> {
            params.addValue("status", status.name());
            return " and r.status = :status ";
        }).getOrElse("");

        // The creator filter comes from createByOption rather than the search form, so callers can
        // restrict by creator on their own.
        String createByCondition = createByOption.map(createBy -> {
            params.addValue("create_by", createBy);
            return " and r.create_by = :create_by ";
        }).getOrElse("");

        String codeCondition=roleSearchForm.getCode().map(code->{
            // The code filter goes through like as well, so it matches by LIKE pattern, unlike the
            // exact match in option(String).
            params.addValue("code",like(code));
            return " and r.code like :code ";
        }).getOrElse("");

        // Fragments are appended after r.create_by=u.id, which is why each one starts with and;
        // rows come newest first by create_at.
        String sql = "select r.id, r.name, r.status,r.code,r.remark, r.create_at, r.create_by user_id,u.name user_name" +
                " from role r,user u where r.create_by=u.id " + nameLikeCondition + statusCondition + createByCondition +codeCondition+ " order by r.create_at desc";
        // paged applies paginationForm to this query and maps each row with RoleMapper.DETAIL.
        return this.paged(sql, RoleMapper.DETAIL, params, paginationForm);
    }

    @Override
    public long count(RoleSearchForm roleSearchForm, AbstractOption<Long> createByOption) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        // Builds the same filters as list, with the same parameter names, so a count follows the
        // list's filtering.
        String nameLikeCondition = roleSearchForm.getName().map(nameLike -> {
            params.addValue("name_like", like(nameLike));
            return " and r.name like :name_like ";
        }).getOrElse("");

        String statusCondition = roleSearchForm.getStatus().map(status -> {
            params.addValue("status", status.name());
            return " and r.status = :status ";
        }).getOrElse("");

        String createByCondition = createByOption.map(createBy -> {
            params.addValue("create_by", createBy);
            return " AND r.create_by = :create_by ";
        }).getOrElse("");

        String codeCondition=roleSearchForm.getCode().map(code->{
            params.addValue("code",like(code));
            return " AND r.code like :code ";
        }).getOrElse("");

        // where 1 = 1 gives the and-prefixed fragments a predicate to follow; no user join is made
        // here, so a role whose creator has no user row is counted but not listed.
        String sql = "select count(0) from role r where 1 = 1 "
                + nameLikeCondition + statusCondition +
                createByCondition+codeCondition;
        return this.object(sql, Long.class, params);
    }

    @Override
    public int enable(long id) {
        // Writes the ENABLE name and returns update's result.
        String sql = "update role set status=:status where id =:id";
        MapSqlParameterSource param = new MapSqlParameterSource("id", id);
        param.addValue("status", SecurityConstants.DataStatus.ENABLE.name());
        return update(sql, param);
    }

    @Override
    public int disabled(long id) {
        // Same statement as enable, writing the DISABLE name instead.
        String sql = "update role set status=:status where id =:id";
        MapSqlParameterSource param = new MapSqlParameterSource("id", id);
        param.addValue("status", SecurityConstants.DataStatus.DISABLE.name());
        return update(sql, param);
    }
}
