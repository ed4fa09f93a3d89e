/*
 * Maintains the users_roles link table through the named-parameter helpers of MysqlJDBCSupport.
 * assign and unassign add or remove one user-role pair, deleteByUser and deleteByRole clear every
 * link on one side, and the exist checks count rows. list and listUsers read the roles linked to a
 * user or the users linked to a role. Each method binds its values into a fresh
 * MapSqlParameterSource whose keys match the :placeholders in its SQL.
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

import top.obnora.jdbc.MysqlJDBCSupport;
import top.obnora.security.mappers.RoleMapper;
import top.obnora.security.mappers.UserMapper;
import top.obnora.security.models.Role;
import top.obnora.security.models.User;
import top.obnora.security.repositories.UsersRolesRepository;

@Named
public class MysqlUsersRolesRepository extends MysqlJDBCSupport implements UsersRolesRepository {

  @Inject
  protected MysqlUsersRolesRepository(
    @Named("SECURITY_DB") JdbcTemplate db,
    @Named("SECURITY_NAMED_DB") NamedParameterJdbcTemplate namedDB) {
    super(db, namedDB);
  }

  /**
   * Records who assigned the role and when, using application local time; the insert goes through
   * update, so the result is what update reports rather than a generated key. Nothing here checks
   * for an existing pair, which isExist can detect first.
   */
  @Override
  public long assign(long userID, long roleID, long assignBy) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("user_id", userID);
    params.addValue("role_id", roleID);
    params.addValue("assign_by", assignBy);
    params.addValue("assign_at", Timestamp.valueOf(LocalDateTime.now()));
    final String sql = "insert into users_roles(user_id, role_id, assign_at, assign_by) " +
      "values (:user_id, :role_id, :assign_at, :assign_by)";
    return update(sql, params);
  }

  @Override
  public long unassign(long userID, long roleID) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("user_id", userID);
    params.addValue("role_id", roleID);
    final String sql = "delete from users_roles where user_id = :user_id and role_id = :role_id";
    return update(sql, params);
  }

  /**
   * Removes all roles of one user; deleteByRole does the same for all users of a role, and
   * isRoleRelated can check for such links beforehand.
   */
  @Override
  public long deleteByUser(long userID) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("user_id", userID);
    final String sql = "delete from users_roles where user_id = :user_id";
    return update(sql, params);
  }

  @Override
  public long deleteByRole(long roleID) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("role_id", roleID);
    final String sql = "delete from users_roles where role_id = :role_id";
    return update(sql, params);
  }

  @Override
  public boolean isExist(long userID, long roleID) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("user_id", userID);
    params.addValue("role_id", roleID);
    final String sql = "select count(0) from users_roles where user_id = :user_id and role_id = :role_id";
    return object(sql, Integer.class, params) > 0;
  }

  @Override
  public boolean isRoleRelated(long roleID) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("role_id", roleID);
    final String sql = "select count(0) from users_roles where role_id = :role_id";
    return object(sql, Integer.class, params) > 0;
  }

  @Override
  public List<Role> list(long userID) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("user_id", userID);

    final String userRolesSql = "select ur.role_id from users_roles ur where ur.user_id = :user_id";
    // The derived table result_id holds the user's role ids. Each role is joined to the user who
    // created it, so user_id and user_name describe the role's creator, and a role whose create_by
    // matches no user row is left out.
    final String sql = "select r.id, r.name, r.status,r.code,r.remark, r.create_at, u.id user_id, u.name user_name " +
      "from (" + userRolesSql + " ) result_id, role r, user u where r.create_by = u.id and r.id = result_id.role_id";
    return list(sql, RoleMapper.DETAIL, params);
  }

  @Override
  public List<User> listUsers(long roleId) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("role_id", roleId);

    final String userRolesSql = "select ur.user_id from users_roles ur where ur.role_id = :role_id";
    // Here the alias r names the user table, and ESSENTIAL reads only id and name for each user
    // linked to the role.
    final String sql = "select r.id, r.name from (" + userRolesSql + " ) result_id, user r where" +
      " r.id = result_id.user_id";
    return list(sql, UserMapper.ESSENTIAL, params);
  }
}
