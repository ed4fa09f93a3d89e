/*
 * Maps one parameter row to Parameters field by field; id stays a string, create_at is converted
 * only when present via AbstractOption, and is_system becomes false when NULL because getBoolean
 * returns false for SQL NULL.
 */
package top.obnora.security.mappers;

import java.sql.Timestamp;

import org.springframework.jdbc.core.RowMapper;

import top.obnora.core.AbstractOption;
import top.obnora.security.models.Parameters;

public class ParametersMapper {
    public static final RowMapper<Parameters> DETAIL = (rs, index) -> {
        Parameters entity = new Parameters();
        entity.setId(rs.getString("id"));
        entity.setName(rs.getString("name"));
        entity.setKey(rs.getString("key"));
        entity.setValue(rs.getString("value"));
        entity.setRemark(rs.getString("remark"));
        entity.setCreateAt(AbstractOption.apply(rs.getTimestamp("create_at")).map(Timestamp::toLocalDateTime).orNull());
        entity.setSystem(rs.getBoolean("is_system"));
        return entity;
    };
}
