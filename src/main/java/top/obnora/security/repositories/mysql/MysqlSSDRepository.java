/*
 * Persists and queries directed pairs of role ids in the ssd table through the named-parameter
 * helpers inherited from MysqlJDBCSupport. create and delete work on one pair given as
 * (this_role_id, that_role_id). listThatRoles reads pairs forward from one role.
 * listIncompatibility and isExist instead start from the roles a user holds in users_roles and
 * keep the pairs whose that_role_id matches. The list queries join role and user so that each Role
 * is built by RoleMapper.DETAIL along with its creator's id and name.
 */
package top.obnora.security.repositories.mysql;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import top.obnora.jdbc.MysqlJDBCSupport;
import top.obnora.security.mappers.RoleMapper;
import top.obnora.security.models.Role;
import top.obnora.security.repositories.SSDRepository;

@Named
public class MysqlSSDRepository extends MysqlJDBCSupport implements SSDRepository {

    /**
     * Picks the security database templates by bean name and hands both to the base class, whose
     * update, list and object helpers every method here uses.
     */
    @Inject
    protected MysqlSSDRepository(@Named("SECURITY_DB")JdbcTemplate db, @Named("SECURITY_NAMED_DB") NamedParameterJdbcTemplate namedDB) {
        super(db, namedDB);
    }

    @Override
    public int create(long thisRoleId, long thatRoleId, long createBy) {
        // The pair is stored in the order given, so create(1, 2) is found by listThatRoles(1) but
        // not by listThatRoles(2). create_at comes from the application clock, not from the
        // database.
        String sql = "insert into ssd (this_role_id, that_role_id,create_at,create_by) values (:thisRoleId, :thatRoleId,:createAt,:createBy)";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("thisRoleId", thisRoleId);
        params.addValue("thatRoleId", thatRoleId);
        params.addValue("createAt", LocalDateTime.now());
        params.addValue("createBy", createBy);
        return update(sql, params);
    }

    @Override
    public List<Role> listThatRoles(long thisRoleId) {
        // Left joins keep an ssd row even when its role or creator row is missing, and those
        // columns then come back null. The creator's id and name are aliased as user_id and
        // user_name.
        String sql = "select r.id, r.name, r.status,r.code,r.remark, r.create_at, r.create_by user_id,u.name user_name from ssd ssd" +
                " left join role r on ssd.that_role_id = r.id" +
                " left join user u on r.create_by = u.id" +
                " where this_role_id = :thisRoleId";
        MapSqlParameterSource param = new MapSqlParameterSource("thisRoleId", thisRoleId);
        return list(sql, RoleMapper.DETAIL, param);
    }

    @Override
    public List<Role> listIncompatibility(long userId, long thatRoleId) {
        // Joins on this_role_id, so the result is the user's own roles that are paired with
        // thatRoleId. For example, if the user holds roles 1 and 3 and the pairs are (1,5) and
        // (2,5), then thatRoleId 5 yields only role 1.
        String sql = "select r.id, r.name, r.status,r.code,r.remark, r.create_at, r.create_by user_id,u.name user_name from ssd ssd" +
                " left join role r on ssd.this_role_id = r.id" +
                " left join user u on r.create_by = u.id" +
                " where ssd.this_role_id in (select role_id from users_roles ur where ur.user_id = :userId)" +
                " and ssd.that_role_id = :thatRoleId";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("userId", userId);
        params.addValue("thatRoleId", thatRoleId);
        return list(sql, RoleMapper.DETAIL, params);
    }

    @Override
    public int delete(long thisRoleId, long thatRoleId) {
        // Both ids must match in their stored order, so delete(2, 1) does not remove a pair
        // created as (1, 2). The count returned is 0 when no such pair exists.
        String sql = "delete from ssd where this_role_id = :thisRoleId and that_role_id = :thatRoleId";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("thisRoleId", thisRoleId);
        params.addValue("thatRoleId", thatRoleId);
        return update(sql, params);
    }

    @Override
    public boolean isExist(long userId, long thatRoleId) {
        // Uses the same filter as listIncompatibility but without the joins, so it is true exactly
        // when that list would be non-empty.
        String sql = "select count(0) from ssd ssd where ssd.this_role_id in (select role_id from users_roles ur where ur.user_id = :userId) and ssd.that_role_id = :thatRoleId";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("userId", userId);
        params.addValue("thatRoleId", thatRoleId);
        return object(sql, Integer.class, params) > 0;
    }
}
