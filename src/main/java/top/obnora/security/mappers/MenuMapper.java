/*
 * Maps a menu row, joined with its parent, operation and audit users, into a Menu. DEFAULT_FK
 * builds only the parent stub from parent_id and parent_name, and DETAIL nests that stub with
 * OperationMapper and UserMapper results read from the same row.
 */
package top.obnora.security.mappers;

import java.sql.Timestamp;

import org.springframework.jdbc.core.RowMapper;

import top.obnora.core.AbstractOption;
import top.obnora.security.SecurityConstants;
import top.obnora.security.models.Menu;

public class MenuMapper {
    public static final RowMapper<Menu> DEFAULT_FK = (rs, index) -> {
        Menu detail = new Menu();
        // getLong yields 0 when parent_id is NULL, so a top-level menu still gets a parent object,
        // with id 0 and a null name.
        detail.setId(rs.getLong("parent_id"));
        detail.setName(rs.getString("parent_name"));
        return detail;
    };
    public static final RowMapper<Menu> DETAIL = (rs, index) -> {
        Menu detail = new Menu();
        detail.setId(rs.getLong("id"));
        detail.setName(rs.getString("name"));
        detail.setParent(MenuMapper.DEFAULT_FK.mapRow(rs,index));
        detail.setSort(rs.getInt("sort"));
        detail.setRoute(rs.getString("router"));
        detail.setComponent(rs.getString("component"));
        // The type column must hold the exact name of a Menu.Type constant; valueOf throws on NULL
        // or unknown text.
        detail.setType(Menu.Type.valueOf(rs.getString("type")));
        // The embedded operation reads OPERATION_CODE, OPERATION_NAME, entity, entity_name, module
        // and module_name from this same row, so the menu query must select all of them.
        detail.setOperation(OperationMapper.DEFAULT_ESSENTIAL_FK.mapRow(rs, index));
        detail.setHidden(rs.getBoolean("is_hidden"));
        // Unlike type, status passes through AbstractOption first, so a missing status becomes
        // null instead of reaching valueOf.
        detail.setStatus(AbstractOption.apply(rs.getString("status"))
            .map(SecurityConstants.DataStatus::valueOf)
            .orNull());
        detail.setIcon(rs.getString("icon"));
        // create_by and update_by each go through dynamicEssentialColumns, which always returns a
        // User and leaves id and name unset when the id column is NULL.
        detail.setCreateBy(UserMapper.dynamicEssentialColumns("create_by", "create_by_name").mapRow(rs,index));
        detail.setCreateAt(AbstractOption.apply(rs.getTimestamp("create_at")).map(Timestamp::toLocalDateTime).orNull());
        detail.setUpdateBy(UserMapper.dynamicEssentialColumns("update_by", "update_by_name").mapRow(rs,index));
        detail.setUpdateAt(AbstractOption.apply(rs.getTimestamp("update_at")).map(Timestamp::toLocalDateTime).orNull());
        detail.setRemark(rs.getString("remark"));
        return detail;
    };
}
