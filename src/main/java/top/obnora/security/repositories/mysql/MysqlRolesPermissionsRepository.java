/*
 * Manages the roles_permissions link table that ties permissions to roles and records who made
 * each link and when. Writers insert or delete link rows by role, by permission or by the pair.
 * Readers count links, or load the linked permissions or roles by joining to their tables. Each
 * method binds named parameters and runs through helpers inherited from MysqlJDBCSupport on the
 * SECURITY_DB templates.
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
import top.obnora.security.mappers.PermissionMapper;
import top.obnora.security.mappers.RoleMapper;
import top.obnora.security.models.Permission;
import top.obnora.security.models.Role;
import top.obnora.security.repositories.RolesPermissionsRepository;

@Named
public class MysqlRolesPermissionsRepository extends MysqlJDBCSupport implements RolesPermissionsRepository {

    @Inject
    protected MysqlRolesPermissionsRepository(@Named("SECURITY_DB") JdbcTemplate db, @Named("SECURITY_NAMED_DB") NamedParameterJdbcTemplate namedDB) {
        super(db, namedDB);
    }

    @Override
    public long assign(long roleID, long permissionID, long assignBy) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("role_id", roleID);
        params.addValue("permission_id", permissionID);
        params.addValue("assign_by", assignBy);
        // assign_at is bound as a java.sql.Timestamp of the current local time.
        params.addValue("assign_at", Timestamp.valueOf(LocalDateTime.now()));
        String sql =  "insert into roles_permissions(role_id, permission_id, assign_at, assign_by) values " +
                "(:role_id, :permission_id, :assign_at, :assign_by)";
        // Returns update's result; no generated key is read for a link row.
        return update(sql, params);
    }

    @Override
    public long unassign(long roleID, long permissionID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("role_id", roleID);
        params.addValue("permission_id", permissionID);
        String sql = "delete from roles_permissions where role_id = :role_id and permission_id = :permission_id";
        // Only the given pair is removed; the role's other permissions stay linked.
        return this.update(sql, params);
    }

    @Override
    public void deleteByRole(long roleID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("role_id", roleID);
        String sql = "delete from roles_permissions where role_id = :role_id";
        // Removes every link of the role; the affected-row result is discarded.
        this.update(sql, params);
    }

    @Override
    public void deleteByPermission(long permissionID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("permission_id", permissionID);
        String sql = "delete from roles_permissions where permission_id = :permission_id";
        // Removes every link to the permission from all roles; the result is discarded.
        this.update(sql, params);
    }

    @Override
    public boolean isExist(long roleID, long permissionID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("role_id", roleID);
        params.addValue("permission_id", permissionID);
        String sql = "select count(0) from roles_permissions where role_id = :role_id and permission_id = :permission_id";
        // True when at least one link exists for the pair; assign makes no such check itself.
        return this.object(sql, Integer.class, params) > 0;
    }

    @Override
    public boolean isRoleRelated(long roleID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("role_id", roleID);
        String sql = "select count(0) from roles_permissions where role_id = :role_id";
        // Same query as count(roleID), reduced to a boolean.
        return this.object(sql, Integer.class, params) > 0;
    }

    @Override
    public boolean isPermissionRelated(long permissionID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("permission_id", permissionID);
        String sql = "select count(0) from roles_permissions where permission_id = :permission_id";
        // True when any role is linked to the permission.
        return this.object(sql, Integer.class, params) > 0;
    }

    @Override
    public List<Permission> list(long roleID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("role_id", roleID);
        // Joins the permission, its creator in user and its module; all joins are inner, so a link
        // whose permission, creator or module row is missing is dropped.
        String sql = "select p.id,p.name, p.module, m.name module_name, p.is_immutable, p.create_at, u.id user_id, u.name user_name " +
                "from roles_permissions rp, permission p, user u, module m " +
                "where rp.permission_id = p.id and p.create_by = u.id and p.module = m.module and rp.role_id = :role_id";
        return this.list(sql, PermissionMapper.DETAIL, params);
    }

    @Override
    public List<Role> listRole(long permissionId) {
        MapSqlParameterSource params =new MapSqlParameterSource();
        params.addValue("permissionId",permissionId);
        // Only id and name are selected, for RoleMapper.ESSENTIAL; the user join adds no columns
        // but still drops roles whose create_by has no user row.
        String sql = "select p.id,p.name " +
                "from roles_permissions rp, role p, user u " +
                "where rp.ROLE_ID = p.id and p.create_by = u.id  and rp.PERMISSION_ID = :permissionId";
        return this.list(sql,RoleMapper.ESSENTIAL,params);
    }

    @Override
    public long count(long roleID) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("role_id", roleID);
        String sql = "select count(0) from roles_permissions where role_id = :role_id";
        // Counts link rows for the role, which is the number of permissions assigned to it.
        return this.object(sql, Long.class, params);
    }

}
