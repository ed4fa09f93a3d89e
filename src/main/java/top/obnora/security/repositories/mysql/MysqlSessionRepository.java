/*
 * Stores login sessions in the session table, each keyed by a random UUID string generated at
 * creation. list builds its where clause from whichever optional filters the query form carries
 * and returns one page ordered newest first. option loads a single session by id. disable and
 * disableByUser set is_disabled instead of deleting rows, so disabled sessions can still be read
 * back through list and option.
 */
package top.obnora.security.repositories.mysql;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.UUID;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import top.obnora.core.AbstractOption;
import top.obnora.jdbc.MysqlJDBCSupport;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.SessionForm;
import top.obnora.security.forms.SessionQueryForm;
import top.obnora.security.mappers.SessionMapper;
import top.obnora.security.models.Session;
import top.obnora.security.repositories.SessionRepository;

@Named
public class MysqlSessionRepository extends MysqlJDBCSupport implements SessionRepository {

    @Inject
    protected MysqlSessionRepository(@Named("SECURITY_DB") JdbcTemplate db, @Named("SECURITY_NAMED_DB") NamedParameterJdbcTemplate namedDB) {
        super(db, namedDB);
    }

    @Override
    public String create(long userId, SessionForm sessionForm, String secret) {
        // The id is generated here rather than by the database, so it can be returned to the
        // caller without reading the row back.
        LocalDateTime now = LocalDateTime.now();
        MapSqlParameterSource params = new MapSqlParameterSource();
        String id = UUID.randomUUID().toString();
        params.addValue("id", id);
        params.addValue("user_id", userId);
        params.addValue("secret", secret);
        params.addValue("app", sessionForm.getApp());
        // The account is stored as its name(), which is also the form the account filter in list
        // compares against.
        params.addValue("account", sessionForm.getAccount().name());
        params.addValue("client", sessionForm.getClient());
        params.addValue("ip", sessionForm.getIp());
        params.addValue("expire_time", sessionForm.getExpireTime());
        params.addValue("create_at", Timestamp.valueOf(now));
        // Every new session starts enabled, and only the disable methods below change this flag.
        params.addValue("is_disabled", false);
        String sql = "insert into session(id, user_id, secret, app, account, client, ip, expire_time, create_at, is_disabled)" +
                " values (:id, :user_id, :secret, :app, :account, :client, :ip, :expire_time, :create_at, :is_disabled)";
        this.update(sql, params);
        return id;
    }

    @Override
    public PaginationData<Session> list(SessionQueryForm queryForm, PaginationForm paginationForm) {
        // "where 1=1" lets each optional filter be appended as " and ..." whether or not an
        // earlier filter was present.
        String sql = "select s.id, s.user_id, s.secret, s.app, s.account, s.client, s.ip, s.create_at, s.expire_time, s.is_disabled" +
                " from session s left join user u on s.user_id = u.id where 1=1";
        MapSqlParameterSource params = new MapSqlParameterSource();
        // The lambda only runs when the app value is present, so a parameter is added exactly when
        // its condition is appended and the SQL and params stay in step. An absent value adds an
        // empty string.
        sql = sql + queryForm.getApp().map(app -> {
            params.addValue("app", app);
            return " and s.app = :app";
        }).getOrElse("");
        sql = sql + queryForm.getAccount().map(account -> {
            params.addValue("account", account.name());
            return " and s.account = :account";
        }).getOrElse("");
        sql = sql + queryForm.getUserId().map(userId -> {
            params.addValue("user_id", userId);
            return " and s.user_id = :user_id";
        }).getOrElse("");
        // The order is fixed before paging, so each page is a stable slice of the newest sessions
        // as paginationForm asks.
        sql = sql + " order by s.create_at desc";
        return this.paged(sql, SessionMapper.DETAIL, params, paginationForm);
    }

    @Override
    public AbstractOption<Session> option(String sessionId) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", sessionId);
        String sql = "select id, user_id, app, account, client, ip, create_at, secret, expire_time, is_disabled" +
                " from session where id = :id";
        return this.option(sql, SessionMapper.DETAIL, params);
    }

    @Override
    public long disable(String sessionId) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", sessionId);
        // This is a soft disable: the row stays in place. The returned value is the affected row
        // count, which is 0 for an unknown id.
        String sql = "update session set is_disabled = true where id = :id";
        return this.update(sql, params);
    }

    @Override
    public long disableByUser(long userId) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("userId", userId);
        // Disables every session of the user in one statement, so the count can be 0 or any
        // number.
        String sql = "update session set is_disabled = true where user_id = :userId";
        return this.update(sql, params);
    }
}
