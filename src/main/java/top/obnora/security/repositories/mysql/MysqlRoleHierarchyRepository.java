/*
 * Stores edges between an upper role and a lower role, each with a depth and creator metadata, in
 * role_hierarchy. A pair of role IDs identifies an edge for existence checks and single deletes.
 * The single-ID delete removes every edge that touches the role on either side. uppers reads back
 * the upper roles of a lower role as full Role rows joined to their creator, with an optional name
 * filter.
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
import top.obnora.security.mappers.RoleMapper;
import top.obnora.security.models.Role;
import top.obnora.security.repositories.RoleHierarchyRepository;

@Named
public class MysqlRoleHierarchyRepository extends MysqlJDBCSupport implements RoleHierarchyRepository {
    @Inject
    protected MysqlRoleHierarchyRepository(@Named("SECURITY_DB") JdbcTemplate db, @Named("SECURITY_NAMED_DB") NamedParameterJdbcTemplate namedDB) {
        super(db, namedDB);
    }

    /**
     * Depth is stored as supplied; nothing here derives it or checks for an existing edge, so
     * callers that need uniqueness should check isExist first. The timestamp is converted with
     * Timestamp.valueOf for the JDBC bind.
     */
    @Override
    public void create(long upperRoleID, long lowerRoleID, int depth, long createBy) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("upper_role_id", upperRoleID);
        params.addValue("lower_role_id", lowerRoleID);
        params.addValue("depth", depth);
        params.addValue("create_by", createBy);
        params.addValue("create_at", Timestamp.valueOf(LocalDateTime.now()));

        String sql = "insert into role_hierarchy(upper_role_id, lower_role_id, create_at, create_by, depth)" +
                " values (:upper_role_id, :lower_role_id, :create_at, :create_by, :depth)";
        update(sql, params);
    }

    /**
     * Removes only edges that match both IDs, in that direction; the reversed pair is untouched.
     */
    @Override
    public void delete(long upperRoleID, long lowerRoleID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("upper_role_id", upperRoleID);
        params.addValue("lower_role_id", lowerRoleID);
        String sql = "delete from role_hierarchy where upper_role_id = :upper_role_id and lower_role_id = :lower_role_id";
        update(sql, params);
    }

    @Override
    public boolean isExist(long upperRoleID, long lowerRoleID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("upper_role_id", upperRoleID);
        params.addValue("lower_role_id", lowerRoleID);

        String sql = "select count(0) from role_hierarchy where upper_role_id = :upper_role_id and lower_role_id = :lower_role_id";
        return object(sql, Integer.class, params) > 0;
    }

    /**
     * Reports whether the role appears as an upper role in at least one edge. Edges where it is
     * only the lower role are not counted.
     */
    @Override
    public boolean isRelated(long upperRoleID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("upper_role_id", upperRoleID);
        String sql = "select count(0) from role_hierarchy where upper_role_id = :upper_role_id";
        return object(sql, Integer.class, params) > 0;
    }

    /**
     * Matches the role in either column, so a role being removed leaves no edge pointing to or
     * from it.
     */
    @Override
    public void delete(long roleID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("role_id", roleID);
        String sql = "delete from role_hierarchy where lower_role_id = :role_id or upper_role_id = :role_id";
        update(sql, params);
    }

    /**
     * Joins each edge's upper role to role and to its creator in user. distinct removes duplicate
     * rows when several edges reach the same upper role from this lower role. A role whose creator
     * row is missing is dropped by the join.
     */
    @Override
    public List<Role> uppers(long lowerRoleId, AbstractOption<String> nameLikeOption) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("lower_role_id", lowerRoleId);
        // region 构造查询条件
        String nameLikeCondition = nameLikeOption
                .map(nameLike -> {
                    params.addValue("name_like", like(nameLike));
                    return " and r.name like :name_like ";
                })
                .getOrElse("");
        // endregion
        String sql = "select distinct r.id, r.name, r.status,r.code,r.remark, r.create_at, u.id user_id, u.name user_name from role_hierarchy rh, role r, user u " +
                "where rh.upper_role_id = r.id and r.create_by = u.id and rh.lower_role_id = :lower_role_id " + nameLikeCondition;
        return list(sql, RoleMapper.DETAIL, params);
    }



}
