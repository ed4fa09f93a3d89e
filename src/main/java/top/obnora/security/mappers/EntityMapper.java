/*
 * Two Entity row mappers that differ only in column names: DEFAULT_FK reads the entity and
 * entity_name columns a join adds to another row, DETAIL reads an entity row's own ENTITY and
 * NAME; both take the parent module from module and module_name.
 */
package top.obnora.security.mappers;

import org.springframework.jdbc.core.RowMapper;

import top.obnora.security.models.Entity;

public class EntityMapper {
    public static final RowMapper<Entity> DEFAULT_FK = (rs, index) -> {
      Entity detail = new Entity();
      detail.setEntity(rs.getString("entity"));
      detail.setName(rs.getString("entity_name"));
      detail.setModule(ModuleMapper.DEFAULT_FK.mapRow(rs, index));
      return detail;
    };

    public static final RowMapper<Entity> DETAIL = (rs, index) -> {
      Entity detail = new Entity();
      detail.setEntity(rs.getString("ENTITY"));
      detail.setName(rs.getString("NAME"));
      detail.setModule(ModuleMapper.DEFAULT_FK.mapRow(rs, index));
      return detail;
    };
}
