/*
 * Role row mappers: DETAIL reads a full role row plus its creator, ESSENTIAL reads only a role's
 * own ID and NAME, and DEFAULT_ESSENTIAL_FK reads the ROLE_-prefixed id and name that a join adds
 * to another table's row.
 */
package top.obnora.security.mappers;

import org.springframework.jdbc.core.RowMapper;

import top.obnora.security.SecurityConstants;
import top.obnora.security.models.Role;
import top.obnora.security.models.User;

public class RoleMapper {
    private static final RowMapper<User> CREATOR = UserMapper.dynamicEssentialColumns("USER_ID", "USER_NAME");

    public static final RowMapper<Role> DETAIL = (rs, index) -> {
        Role detail = new Role();
        detail.setId(rs.getLong("ID"));
        detail.setCode(rs.getString("code"));
        detail.setName(rs.getString("NAME"));
        // status must hold an exact DataStatus constant name; valueOf throws on NULL or unknown
        // text, with no AbstractOption guard here.
        detail.setStatus(SecurityConstants.DataStatus.valueOf(rs.getString("status")));
        detail.setCreateAt(rs.getTimestamp("CREATE_AT").toLocalDateTime());
        detail.setRemark(rs.getString("remark"));
        // Creator id and name come from USER_ID and USER_NAME; a NULL USER_ID yields an empty User
        // rather than null.
        detail.setCreateBy(CREATOR.mapRow(rs, index));
        return detail;
    };

    public static final RowMapper<Role> ESSENTIAL = (rs, index) -> {
        Role detail = new Role();
        detail.setId(rs.getLong("ID"));
        detail.setName(rs.getString("NAME"));
        return detail;
    };

    public static final RowMapper<Role> DEFAULT_ESSENTIAL_FK = (rs, index) -> {
        Role detail = new Role();
        detail.setId(rs.getLong("ROLE_ID"));
        detail.setName(rs.getString("ROLE_NAME"));
        return detail;
    };
}
