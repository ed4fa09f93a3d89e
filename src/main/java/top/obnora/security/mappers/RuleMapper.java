/*
 * Builds a Rule from one joined row, embedding the named permission and the operation with its
 * entity and module, all read from the same result set through the foreign-key mappers of the
 * other classes.
 */
package top.obnora.security.mappers;

import org.springframework.jdbc.core.RowMapper;

import top.obnora.core.AbstractOption;
import top.obnora.security.models.Rule;
import top.obnora.security.models.User;

public class RuleMapper {
    public static final RowMapper<Rule> DETAIL = (rs, index) -> {
        Rule detail = new Rule();
        detail.setId(rs.getLong("ID"));
        detail.setPermission(PermissionMapper.DEFAULT_ESSENTIAL_FK_WITH_NAME.mapRow(rs, index));
        detail.setOperation(OperationMapper.DEFAULT_ESSENTIAL_FK.mapRow(rs, index));
        // ENTITY_BUSINESS_ID stays wrapped in AbstractOption on the Rule instead of being
        // unwrapped to a plain string.
        detail.setEntityBusinessId(AbstractOption.apply(rs.getString("ENTITY_BUSINESS_ID")));
        detail.setCreateAt(rs.getTimestamp("CREATE_AT").toLocalDateTime());
        return detail;
    };

    private static final RowMapper<User> CREATOR = UserMapper.dynamicEssentialColumns("USER_ID", "USER_NAME");
}
