// Stand-in for the maker's library top.obnora.jdbc, which is not available: query helpers for the
// repositories, on Spring's JdbcTemplate and NamedParameterJdbcTemplate.
package top.obnora.jdbc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

import top.obnora.core.AbstractOption;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;

public abstract class MysqlJDBCSupport {
  protected final JdbcTemplate db;
  protected final NamedParameterJdbcTemplate namedDB;

  protected MysqlJDBCSupport(JdbcTemplate db, NamedParameterJdbcTemplate namedDB) {
    this.db = db;
    this.namedDB = namedDB;
  }

  /**
   * The text wrapped for a contains-match with like.
   */
  public static String like(String text) {
    return "%" + text + "%";
  }

  /**
   * The first row, or an empty option when there is none.
   */
  protected <T> AbstractOption<T> option(String sql, RowMapper<T> mapper, MapSqlParameterSource params) {
    List<T> rows = namedDB.query(sql, params, mapper);
    return rows.isEmpty() ? AbstractOption.apply(null) : AbstractOption.apply(rows.getFirst());
  }

  protected <T> List<T> list(String sql, RowMapper<T> mapper, MapSqlParameterSource params) {
    return namedDB.query(sql, params, mapper);
  }

  protected <T> List<T> list(String sql, Class<T> type, MapSqlParameterSource params) {
    return namedDB.queryForList(sql, params, type);
  }

  protected <T> T object(String sql, Class<T> type, MapSqlParameterSource params) {
    return namedDB.queryForObject(sql, params, type);
  }

  protected int update(String sql, MapSqlParameterSource params) {
    return namedDB.update(sql, params);
  }

  protected int[] batchUpdate(String sql, List<MapSqlParameterSource> paramsList) {
    return namedDB.batchUpdate(sql, paramsList.toArray(new MapSqlParameterSource[0]));
  }

  /**
   * Runs an insert and gives the key that the database generated for the new row.
   */
  protected Number autoIncreaseInsert(String sql, MapSqlParameterSource params) {
    KeyHolder keyHolder = new GeneratedKeyHolder();
    namedDB.update(sql, params, keyHolder);
    return keyHolder.getKey();
  }

  /**
   * Runs the query for one page: the page's rows, taken with limit and offset.
   */
  protected <T> PaginationData<T> paged(String sql, RowMapper<T> mapper, MapSqlParameterSource params, PaginationForm form) {
    params.addValue("page_limit", form.getSize());
    params.addValue("page_offset", (long) (form.getPage() - 1) * form.getSize());
    List<T> rows = namedDB.query(sql + " limit :page_limit offset :page_offset", params, mapper);
    return new PaginationData<>(rows, form.getPage(), form.getSize());
  }

  /**
   * " and alias.column = :column" binding the value, or " and alias.column is null" when there is
   * none.
   */
  protected String nullable(String alias, String column, AbstractOption<?> option, MapSqlParameterSource params) {
    if (option.isDefined()) {
      params.addValue(column, option.get());
      return " and " + alias + "." + column + " = :" + column;
    }
    return " and " + alias + "." + column + " is null";
  }

  /**
   * Inserts the form's non-null fields into the table named after the form's class, and gives the
   * generated key.
   */
  protected long autoInsert(Object form) {
    MapSqlParameterSource params = new MapSqlParameterSource();
    List<String> columns = bindFields(form, params);
    String sql = "insert into `" + tableName(form) + "` (" + columns.stream().map(column -> "`" + column + "`").collect(Collectors.joining(", ")) +
        ") values (" + columns.stream().map(column -> ":" + column).collect(Collectors.joining(", ")) + ")";
    return autoIncreaseInsert(sql, params).longValue();
  }

  /**
   * Sets the form's non-null fields on the row with this id in the table named after the form's
   * class.
   */
  protected long autoUpdate(long id, Object form) {
    MapSqlParameterSource params = new MapSqlParameterSource("id", id);
    List<String> columns = bindFields(form, params);
    if (columns.isEmpty()) {
      return 0;
    }
    String sql = "update `" + tableName(form) + "` set " + columns.stream().map(column -> "`" + column + "` = :" + column).collect(Collectors.joining(", ")) +
        " where `id` = :id";
    return update(sql, params);
  }

  // ParametersForm.Create -> parameters, ThirdPartyAppForm.Update -> third_party_app
  private static String tableName(Object form) {
    Class<?> type = form.getClass().getEnclosingClass() != null ? form.getClass().getEnclosingClass() : form.getClass();
    return snakeCase(type.getSimpleName().replaceFirst("Form$", ""));
  }

  private static List<String> bindFields(Object form, MapSqlParameterSource params) {
    List<String> columns = new ArrayList<>();
    for (Field field : form.getClass().getDeclaredFields()) {
      if (field.isSynthetic()) {
        continue;
      }
      field.setAccessible(true);
      try {
        Object value = field.get(form);
        if (value != null) {
          String column = snakeCase(field.getName());
          params.addValue(column, value instanceof Enum<?> e ? e.name() : value);
          columns.add(column);
        }
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    return columns;
  }

  private static String snakeCase(String name) {
    return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
  }
}
