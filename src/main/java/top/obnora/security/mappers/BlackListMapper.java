/*
 * Row mapper that turns one joined result row into a BlackList record, delegating both embedded
 * users to UserMapper factories bound to this query's column names.
 */
package top.obnora.security.mappers;

import org.springframework.jdbc.core.RowMapper;

import top.obnora.security.models.BlackList;

public class BlackListMapper {
    public static final RowMapper<BlackList> DETAIL = (rs, index) -> {
        BlackList detail = new BlackList();
        // A NULL user_id leaves the listed user null, whereas the create_by mapper below always
        // returns a User, with id and name unset when create_by is NULL.
        detail.setUser(UserMapper.dynamicEssentialColumnsPackage("user_id", "user_name", "portrait").mapRow(rs,index));
        detail.setCreateAt(rs.getTimestamp("create_at").toLocalDateTime());
        detail.setCreateBy(UserMapper.dynamicEssentialColumns("create_by", "create_by_name").mapRow(rs,index));
        detail.setRemark(rs.getString("remark"));
        detail.setModule(rs.getString("module"));
        detail.setEntity(rs.getString("entity"));
        detail.setOperationCode(rs.getString("operation_code"));
        return detail;
    };
}
