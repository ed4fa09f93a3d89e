/*
 * Maps a third-party application row to ThirdPartyApp, copying id, platform, app id and app secret
 * as stored, and converting create_at to LocalDateTime through AbstractOption so a missing
 * timestamp is not dereferenced.
 */
package top.obnora.security.mappers;

import java.sql.Timestamp;

import org.springframework.jdbc.core.RowMapper;

import top.obnora.core.AbstractOption;
import top.obnora.security.models.ThirdPartyApp;

public class ThirdPartyAppMapper {
    public static final RowMapper<ThirdPartyApp> DETAIL = (rs, rowNum) -> {
        ThirdPartyApp entity = new ThirdPartyApp();
        entity.setId(rs.getLong("id"));
        entity.setPlatform(rs.getString("platform"));
        entity.setAppId(rs.getString("app_id"));
        entity.setAppSecret(rs.getString("app_secret"));
        entity.setCreateAt(AbstractOption.apply(rs.getTimestamp("create_at")).map(Timestamp::toLocalDateTime).orNull());
        return entity;
    };
}
