/*
 * Module row mappers: DEFAULT_FK reads the module and module_name columns that a join adds to
 * another table's row, while DETAIL reads a module row's own MODULE and NAME columns.
 */
package top.obnora.security.mappers;

import org.springframework.jdbc.core.RowMapper;

import top.obnora.security.models.Module;

public class ModuleMapper {
    public static final RowMapper<Module> DEFAULT_FK = (rs, index) -> {
        Module detail = new Module();
        detail.setModule(rs.getString("module"));
        detail.setName(rs.getString("module_name"));
        return detail;
    };

    public static final RowMapper<Module> DETAIL = (rs, index) -> {
        Module detail = new Module();
        detail.setModule(rs.getString("MODULE"));
        detail.setName(rs.getString("NAME"));
        return detail;
    };
}
