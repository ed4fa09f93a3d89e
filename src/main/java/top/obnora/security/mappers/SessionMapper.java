/*
 * Maps one session row column by column into a Session, with no joins.
 */
package top.obnora.security.mappers;

import org.springframework.jdbc.core.RowMapper;

import top.obnora.security.models.Session;

public class SessionMapper {

    public static final RowMapper<Session> DETAIL = (rs, index) -> {
        Session detail = new Session();
        detail.setId(rs.getString("ID"));
        // getLong and getBoolean return 0 and false for SQL NULL, so userId and disabled never
        // come back null.
        detail.setUserId(rs.getLong("USER_ID"));
        detail.setSecret(rs.getString("SECRET"));
        detail.setApp(rs.getString("APP"));
        detail.setAccount(rs.getString("ACCOUNT"));
        detail.setClient(rs.getString("CLIENT"));
        detail.setIp(rs.getString("IP"));
        detail.setCreateAt(rs.getTimestamp("CREATE_AT").toLocalDateTime());
        // EXPIRE_TIME is read as a string, not converted like CREATE_AT.
        detail.setExpireTime(rs.getString("EXPIRE_TIME"));
        detail.setDisabled(rs.getBoolean("IS_DISABLED"));
        return detail;
    };
}
