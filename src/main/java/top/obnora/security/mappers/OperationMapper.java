/*
 * Operation row mappers that both attach the owning entity, and through it the module, via
 * EntityMapper.DEFAULT_FK on the same row.
 */
package top.obnora.security.mappers;

import org.springframework.jdbc.core.RowMapper;

import top.obnora.security.models.Operation;

public class OperationMapper {
    public static final RowMapper<Operation> DETAIL = (rs, index) -> {
      Operation detail = new Operation();
      detail.setCode(rs.getString("code"));
      detail.setName(rs.getString("name"));
      detail.setEntity(EntityMapper.DEFAULT_FK.mapRow(rs, index));
      return detail;
    };

    public static final RowMapper<Operation> DEFAULT_ESSENTIAL_FK = (rs, index) -> {
        Operation detail = new Operation();
        // Reads OPERATION_-prefixed columns so an operation can be embedded in menu or rule rows,
        // where code and name belong to the outer record.
        detail.setCode(rs.getString("OPERATION_CODE"));
        detail.setName(rs.getString("OPERATION_NAME"));
        detail.setEntity(EntityMapper.DEFAULT_FK.mapRow(rs, index));
        return detail;
    };
}
