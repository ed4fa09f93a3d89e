/*
 * Permission row mappers at three levels of detail: DETAIL for a permission's own row with its
 * creator, and two foreign-key forms keyed by PERMISSION_ID that embed a permission in another
 * record, one also reading permission_name. Each takes module fields from ModuleMapper.DEFAULT_FK.
 */
package top.obnora.security.mappers;

import org.springframework.jdbc.core.RowMapper;

import top.obnora.security.models.Permission;
import top.obnora.security.models.User;

public class PermissionMapper {
    /**
     * Shared creator mapper reading USER_ID and USER_NAME, so a DETAIL query must alias the
     * creator columns that way.
     */
    private static final RowMapper<User> CREATOR = UserMapper.dynamicEssentialColumns("USER_ID", "USER_NAME");

    public static final RowMapper<Permission> DETAIL = (rs, index) -> {
        Permission detail = new Permission();
        detail.setId(rs.getLong("id"));
        detail.setName(rs.getString("name"));
        detail.setModule(ModuleMapper.DEFAULT_FK.mapRow(rs, index));
        detail.setImmutable(rs.getBoolean("is_immutable"));
        detail.setCreateBy(CREATOR.mapRow(rs, index));
        detail.setCreateAt(rs.getTimestamp("create_at").toLocalDateTime());
        return detail;
    };

    public static final RowMapper<Permission> DEFAULT_ESSENTIAL_FK = (rs, index) -> {
        Permission detail = new Permission();
        detail.setId(rs.getLong("PERMISSION_ID"));
        detail.setModule(ModuleMapper.DEFAULT_FK.mapRow(rs, index));
        return detail;
    };

    public static final RowMapper<Permission> DEFAULT_ESSENTIAL_FK_WITH_NAME = (rs, index) -> {
        Permission detail = new Permission();
        detail.setId(rs.getLong("PERMISSION_ID"));
        detail.setName(rs.getString("permission_name"));
        detail.setModule(ModuleMapper.DEFAULT_FK.mapRow(rs, index));
        return detail;
    };
}
