/*
 * Reads and writes rows of the user table through the named-parameter helpers inherited from
 * MysqlJDBCSupport. Each method fills a MapSqlParameterSource, builds SQL whose :placeholders
 * match the added keys, and passes both to option, object, update, autoIncreaseInsert or paged,
 * with a UserMapper row mapper where rows are read. The search methods share
 * SEARCH_FORM_CONDITION, which appends optional filters to the SQL and registers their values in
 * the given parameter source as a side effect. Because of that side effect, the source it fills
 * must be the same one later handed to the query. Single-row lookups return an AbstractOption, and
 * list lookups return PaginationData.
 */
package top.obnora.security.repositories.mysql;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.function.BiFunction;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import top.obnora.core.AbstractOption;
import top.obnora.jdbc.MysqlJDBCSupport;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.SecurityConstants;
import top.obnora.security.forms.OperationForm;
import top.obnora.security.forms.UserEssentialForm;
import top.obnora.security.forms.UserForm;
import top.obnora.security.forms.UserSearchForm;
import top.obnora.security.mappers.UserMapper;
import top.obnora.security.models.User;
import top.obnora.security.models.UserPasswordAccount;
import top.obnora.security.repositories.UserRepository;

@Named
public class MysqlUserRepository extends MysqlJDBCSupport implements UserRepository {


  /**
   * Builds zero or more " AND ..." fragments in the order code, name, status, adding the matching
   * key to params for each present field; an absent field adds neither text nor parameter. For
   * example, a form with only name "ab" and status ENABLE yields " AND u.name like :name AND
   * u.status = :status", with name bound to like("ab") and status to "ENABLE". The fragments use
   * alias u and start with AND, so the caller's SQL must alias the user table as u and already
   * contain a WHERE clause.
   */
  public static BiFunction<MapSqlParameterSource, UserSearchForm, String> SEARCH_FORM_CONDITION = (params, form) -> {
    String condition = form.getCode().map(code -> {
      params.addValue("code", like(code));
      return " AND u.code like :code";
    }).getOrElse("");

    condition += form.getName().map(name -> {
      params.addValue("name", like(name));
      return " AND u.name like :name";
    }).getOrElse("");

    condition += form.getStatus().map(status -> {
      // The enum constant's name is bound, so the status column is compared as text such as
      // ENABLE.
      params.addValue("status", status.name());
      return " AND u.status = :status";
    }).getOrElse("");

    return condition;
  };


  /**
   * Both templates are the beans named SECURITY_DB and SECURITY_NAMED_DB, passed unchanged to
   * MysqlJDBCSupport.
   */
  @Inject
  protected MysqlUserRepository(@Named("SECURITY_DB") JdbcTemplate db, @Named("SECURITY_NAMED_DB") NamedParameterJdbcTemplate namedDB) {
    super(db, namedDB);
  }

  /**
   * Matches the code exactly and selects the stored password and status along with the identity
   * columns, all read by PASSWORD_ACCOUNT.
   */
  @Override
  public AbstractOption<UserPasswordAccount> getPasswordAccountByCode(String code) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("code", code);
    final String sql = "select u.id, u.code, u.name, u.password, u.create_at,u.status from user u where  u.code = :code";
    return option(sql, UserMapper.PASSWORD_ACCOUNT, params);
  }

  @Override
  public AbstractOption<User> getAccountByMobile(String mobile) {
    final MapSqlParameterSource params = new MapSqlParameterSource("mobile", mobile);
    final String sql = "select id, name from user where mobile = :mobile";
    return option(sql, UserMapper.ESSENTIAL, params);
  }

  /**
   * enable and disabled run the same statement and differ only in the DataStatus name bound to
   * :status; the int from update is returned as is.
   */
  @Override
  public int enable(long id) {
    String sql = "update user set status=:status where id =:id";
    MapSqlParameterSource param = new MapSqlParameterSource("id", id);
    param.addValue("status", SecurityConstants.DataStatus.ENABLE.name());
    return update(sql, param);
  }

  @Override
  public int disabled(long id) {
    String sql = "update user set status=:status where id =:id";
    MapSqlParameterSource param = new MapSqlParameterSource("id", id);
    param.addValue("status", SecurityConstants.DataStatus.DISABLE.name());
    return update(sql, param);
  }

  @Override
  public long updateCode(long userID, String code) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("user_id", userID);
    params.addValue("code", code);
    final String sql = "update user set code = :code where id = :user_id";
    return update(sql, params);
  }

  @Override
  public long updatePassword(long userID, String password) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("user_id", userID);
    params.addValue("password", password);
    final String sql = "update user set password = :password where id = :user_id";
    return update(sql, params);
  }

  /**
   * These exist checks count matching rows and compare with zero, so any number of duplicates
   * still reads as true; object must yield a non-null Integer, because it is unboxed for the
   * comparison.
   */
  @Override
  public boolean isExist(long userID) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("user_id", userID);
    final String sql = "select count(0) from user where id = :user_id";
    return object(sql, Integer.class, params) > 0;
  }

  @Override
  public boolean isCodeExist(String code) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("code", code);
    final String sql = "select count(0) from user where code = :code";
    return object(sql, Integer.class, params) > 0;
  }

  @Override
  public AbstractOption<User> essentialOptionWithRole(long userId) {
    final MapSqlParameterSource params = new MapSqlParameterSource("userId", userId);
    final String sql = "select id, name from user where id = :userId";
    return option(sql, UserMapper.ESSENTIAL, params);
  }

  @Override
  public boolean isMobileExist(String mobile) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("mobile", mobile);
    final String sql = "select count(0) from user where mobile = :mobile";
    return object(sql, Integer.class, params) > 0;
  }

  @Override
  public boolean isEmailExist(String email) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("email", email);
    final String sql = "select count(0) from user where email = :email";
    return object(sql, Integer.class, params) > 0;
  }

  /**
   * create_at gets the application's current local time as a Timestamp rather than a database-side
   * value; status is not listed, so the row takes the column default.
   */
  @Override
  public long create(String code, String name) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("code", code);
    params.addValue("name", name);
    params.addValue("create_at", Timestamp.valueOf(LocalDateTime.now()));
    final String sql = "insert into user( code, name, create_at) values (:code, :name,:create_at)";
    return autoIncreaseInsert(sql, params).longValue();
  }

  /**
   * Inserts a row with only status ENABLE and the current time, leaving code, name and the other
   * columns to the table defaults.
   */
  @Override
  public long createWithNullValue() {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("status", SecurityConstants.DataStatus.ENABLE.name());
    params.addValue("createAt", LocalDateTime.now());
    final String sql = "insert into user( status,create_at) values (:status,:createAt)";
    return autoIncreaseInsert(sql, params).longValue();
  }

  @Override
  public long create(UserEssentialForm essentialForm) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("code", essentialForm.getCode());
    params.addValue("name", essentialForm.getName());
    params.addValue("portrait", essentialForm.getPortrait());
    params.addValue("mobile", essentialForm.getMobile());
    params.addValue("email", essentialForm.getEmail());
    // An absent gender is bound as an empty string here, whereas create(UserForm) binds null for
    // the same case.
    params.addValue("gender", essentialForm.getGender().map(Enum::name).getOrElse(""));
    params.addValue("create_at", Timestamp.valueOf(LocalDateTime.now()));
    final String sql = "insert into user( code, name,portrait,mobile,email,gender, create_at) " +
        "values (:code, :name,:portrait,:mobile,:email,:gender,:create_at)";
    return autoIncreaseInsert(sql, params).longValue();
  }

  @Override
  public long create(UserForm form) {
    // Unlike create(String, String) and create(UserEssentialForm), this insert stores the password
    // and sets status to ENABLE.
    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("code", form.getCode());
    params.addValue("name", form.getName());
    params.addValue("email", form.getEmail());
    params.addValue("mobile", form.getMobile());
    params.addValue("password", form.getPassword());
    params.addValue("gender", form.getGender().map(User.Gender::name).orNull());
    params.addValue("status", SecurityConstants.DataStatus.ENABLE.name());
    params.addValue("portrait", form.getPortrait());
    // createAt and updateAt come from two separate now() calls, so they can differ slightly.
    params.addValue("createAt", LocalDateTime.now());
    params.addValue("updateAt", LocalDateTime.now());
    final String sql = "INSERT INTO user( code, name, email, password, mobile,  gender, status,portrait, " +
        "create_at, update_at) VALUES (:code,:name,:email,:password,:mobile,:gender,:status,:portrait,:createAt,:updateAt)";
    return autoIncreaseInsert(sql, params).longValue();
  }

  /**
   * 使用账号和密码注册
   */
  @Override
  public long signUp(String code, String name, String password) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("code", code);
    params.addValue("name", name);
    params.addValue("password", password);
    params.addValue("create_at", Timestamp.valueOf(LocalDateTime.now()));
    // status is not inserted, so unlike signUpWithMobile the new row relies on the column default.
    final String sql = "insert into user( code, name,password, create_at) values (:code, :name,:password,:create_at)";
    return autoIncreaseInsert(sql, params).longValue();
  }

  /**
   * 使用手机号注册
   */
  @Override
  public long signUpWithMobile(String mobile, String name, String password) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    // The mobile number doubles as the code, so signing up with mobile 12345 creates a row whose
    // code and mobile are both 12345, and isCodeExist("12345") then reports true.
    params.addValue("code", mobile);
    params.addValue("mobile", mobile);
    params.addValue("name", name);
    params.addValue("password", password);
    params.addValue("status", SecurityConstants.DataStatus.ENABLE.name());
    params.addValue("create_at", Timestamp.valueOf(LocalDateTime.now()));
    final String sql = "insert into user( code,mobile, name,password, create_at,status) values (:code,:mobile, :name,:password,:create_at,:status)";
    return autoIncreaseInsert(sql, params).longValue();
  }

  @Override
  public long update(UserForm form, long id) {
    // code, password and status are not touched; update_at is refreshed on every call.
    final String sql = "update user set name=:name,email=:email,mobile=:mobile,gender=:gender," +
        "update_at=:updateAt,portrait=:portrait where id = :id";

    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("name", form.getName());
    params.addValue("email", form.getEmail());
    params.addValue("portrait", form.getPortrait());
    params.addValue("mobile", form.getMobile());
    // map and getOrElse run only for their side effect: a present gender binds its name and an
    // absent one binds UN_KNOW, so :gender is always set, and a form without gender overwrites any
    // stored gender.
    form.getGender().map(gender -> {
      params.addValue("gender", gender.name());
      return gender;
    }).getOrElse(() -> {
      params.addValue("gender", User.Gender.UN_KNOW.name());
      return User.Gender.UN_KNOW;
    });

    params.addValue("updateAt", LocalDateTime.now());
    params.addValue("id", id);
    return update(sql, params);
  }

  /**
   * Full profile by id, read with DETAIL; the password column is not selected.
   */
  @Override
  public AbstractOption<User> detailOption(long userID) {
    final MapSqlParameterSource params = new MapSqlParameterSource("userId", userID);
    final String sql = "select u.id,u.code, u.name,u.email,u.mobile,u.gender,u.birth,u.portrait,u.status, " +
        "u.create_at,u.update_at,u.portrait " +
      "from user u where u.id = :userId";
    return option(sql, UserMapper.DETAIL, params);
  }

  @Override
  public AbstractOption<User> essentialOption(long userID) {
    final MapSqlParameterSource params = new MapSqlParameterSource("user_id", userID);
    final String sql = "select id, name, portrait from user where id = :user_id";
    // The mapper is built from the same three column names the query selects, so the two lists
    // must be changed together.
    return option(sql, UserMapper.dynamicEssentialColumnsPackage("id", "name", "portrait"), params);
  }

  @Override
  public AbstractOption<User> essentialOption(String code) {
    final MapSqlParameterSource params = new MapSqlParameterSource("code", code);
    final String sql = "select id, name from user where code = :code";
    return option(sql, UserMapper.ESSENTIAL, params);
  }

  /**
   * Binds any DataStatus name, so it serves both enabling and disabling; a null status throws
   * NullPointerException before any SQL runs.
   */
  @Override
  public long updateIsDisabled(long userID, SecurityConstants.DataStatus status) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("user_id", userID);
    params.addValue("status", status.name());
    final String sql = "update user set status = :status where id = :user_id";
    return update(sql, params);
  }

  @Override
  public long updateNameAndGender(long userID, String name, User.Gender gender) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("user_id", userID);
    params.addValue("name", name);
    // gender must be non-null because name() is called on it; update_at is left unchanged, unlike
    // in updateBirthAndGender.
    params.addValue("gender", gender.name());
    final String sql = "update user set name = :name,gender=:gender where id = :user_id";
    return update(sql, params);
  }

  @Override
  public long updateBirthAndGender(long userID, LocalDate birth, User.Gender gender) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("user_id", userID);
    // birth is bound as a LocalDate, and update_at is refreshed alongside it.
    params.addValue("birth", birth);
    params.addValue("gender", gender.name());
    params.addValue("updateAt", LocalDateTime.now());
    final String sql = "update user set birth = :birth,gender=:gender,update_at = :updateAt where id = :user_id";
    return update(sql, params);
  }

  /**
   * updateEmail, updatePortrait and updateMobile each change one column and leave update_at
   * unchanged; none checks for duplicates, which callers can test first with isEmailExist or
   * isMobileExist.
   */
  @Override
  public long updateEmail(long userID, String email) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("user_id", userID);
    params.addValue("email", email);
    final String sql = "update user set email = :email where id = :user_id";
    return update(sql, params);
  }

  @Override
  public long updatePortrait(long userID, String portrait) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("user_id", userID);
    params.addValue("portrait", portrait);
    final String sql = "update user set portrait = :portrait where id = :user_id";
    return update(sql, params);
  }

  @Override
  public long updateNameAndPortrait(long userID, String name, String portrait) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("user_id", userID);
    params.addValue("name", name);
    params.addValue("portrait", portrait);
    final String sql = "update user set portrait = :portrait, name=:name where id = :user_id";
    return update(sql, params);
  }

  @Override
  public long updateMobile(long userID, String mobile) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("user_id", userID);
    params.addValue("mobile", mobile);
    final String sql = "update user set mobile = :mobile where id = :user_id";
    return update(sql, params);
  }

  @Override
  public PaginationData<User> detailList(UserSearchForm userSearchForm, PaginationForm form) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    // WHERE 1=1 lets the SEARCH_FORM_CONDITION fragments be appended as AND clauses even when
    // there are none; the lambda runs during concatenation, so params is filled before paged runs.
    // Newest rows come first.
    final String sql = "select u.id,u.code, u.name,u.email, u.password, u.mobile, u.gender,u.birth, u.status," +
        "u.portrait, u.create_at, u.update_at from user u WHERE 1=1 " +
        SEARCH_FORM_CONDITION.apply(params, userSearchForm) +
        " order by u.create_at desc";
    return paged(sql, UserMapper.DETAIL, params, form);
  }

  /**
   * 用户基本信息列表
   *
   * @param userSearchForm - 查询表单
   * @param form           - 页码
   * @return {@link PaginationData}<{@link User}>
   */
  @Override
  public PaginationData<User> userEssential(UserSearchForm userSearchForm, PaginationForm form) {
    // Only the name filter applies here; code and status in the form are ignored, and no order is
    // given.
    String sql = "SELECT id,`name`,portrait FROM `user` where 1 = 1";
    MapSqlParameterSource params = new MapSqlParameterSource();
    sql += userSearchForm.getName().map(name -> {
      params.addValue("name", like(name));
      return " AND name like :name";
    }).getOrElse("");
    return paged(sql, UserMapper.dynamicEssentialColumnsPackage("id", "name", "portrait"), params, form);
  }

  @Override
  public PaginationData<User> detailList(long roleId, UserSearchForm userSearchForm, PaginationForm form) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("roleId", roleId);
    // The LEFT JOIN acts as an inner join because WHERE requires ur.role_id to equal :roleId; the
    // form's filters follow as further AND clauses.
    final String sql = "select u.id,u.code, u.name,u.email, u.password, u.mobile, u.gender,u.birth, u.status," +
            " u.portrait, u.create_at, u.update_at from user u LEFT JOIN users_roles ur ON u.id = ur.user_id WHERE ur.role_id=:roleId" +
            SEARCH_FORM_CONDITION.apply(params, userSearchForm) +
            " order by u.create_at desc";
    return paged(sql, UserMapper.DETAIL, params, form);
  }

  @Override
  public PaginationData<User> essentialList(UserSearchForm userSearchForm, PaginationForm form) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    // Uses the same filters as detailList but selects only id and name, with no ordering, read
    // with ESSENTIAL.
    final String sql = "select id, name from user u where 1 = 1 " + SEARCH_FORM_CONDITION.apply(params, userSearchForm);
    return paged(sql, UserMapper.ESSENTIAL, params, form);
  }

  @Override
  public PaginationData<User> role4UserList(OperationForm form, PaginationForm paginationForm) {
    // Walks rule to roles_permissions to users_roles to user, returning users who hold any role
    // that carries a permission whose rule matches the form's module, entity and operation code. A
    // user with two such roles appears once, because the outer query filters with IN rather than a
    // join.
    String sql = "SELECT u.id, u.`name`, u.`code`, u.email, u.mobile, u.gender, u.birth, u.portrait, u.`status`," +
        " u.create_at, u.create_by, u.update_at, u.update_by FROM `user` u  WHERE u.id IN ( SELECT ur.user_id FROM " +
        "users_roles ur WHERE ur.role_id IN ( SELECT rp.role_id FROM roles_permissions rp WHERE rp.PERMISSION_ID" +
        " IN ( SELECT r.permission_id FROM rule r WHERE r.module = :module AND r.entity = :entity " +
        "AND r.operation_code = :code )))";
    MapSqlParameterSource params = new MapSqlParameterSource();
    // A null or blank name adds no filter; a name with surrounding spaces passes the check but is
    // bound untrimmed, so " ab " searches with like(" ab ").
    if (null != form.getName() && !form.getName().trim().isEmpty()) {
      sql += " and u.name like :name";
      params.addValue("name", like(form.getName()));
    }
    params.addValue("module", form.getModule());
    params.addValue("entity", form.getEntity());
    params.addValue("code", form.getCode());
    return paged(sql, UserMapper.DETAIL, params, paginationForm);
  }

  @Override
  public PaginationData<User> exceptSupporterList(UserSearchForm form, PaginationForm paginationForm) {
    // Excludes every user holding a role with a permission whose rule is module IM, entity
    // MESSAGE, operation CREATE; these values are fixed in the SQL, not taken from the form.
    String sql = "SELECT u.id, u.`name`, u.`code`, u.email, u.mobile, u.gender, u.birth, u.portrait, u.`status`," +
        " u.create_at, u.create_by, u.update_at, u.update_by FROM `user` u  WHERE u.id not in" +
        " (select id from user where id in(select user_id from users_roles" +
        " where role_id in (select role_id from roles_permissions where PERMISSION_ID" +
        " in(select permission_id from rule r where module='IM' and entity='MESSAGE" +
        "' and operation_code='CREATE'))))";
    MapSqlParameterSource params = new MapSqlParameterSource();
    // Optional id and name filters then narrow the remaining users; the form's status is not
    // applied.
    sql += form.getId().map(id -> {
      params.addValue("id", id);
      return " AND u.id = :id";
    }).getOrElse("");
    sql += form.getName().map(name -> {
      params.addValue("name", like(name));
      return " AND u.name like :name";
    }).getOrElse("");
    return paged(sql, UserMapper.DETAIL, params, paginationForm);
  }

  @Override
  public long count(UserSearchForm userSearchForm) {
    final MapSqlParameterSource params = new MapSqlParameterSource();
    final String sql = "select count(0) from user u where 1 = 1 " + SEARCH_FORM_CONDITION.apply(params, userSearchForm);
    return object(sql, Long.class, params);
  }

  @Override
  public long count(long roleId, UserSearchForm userSearchForm) {
    final MapSqlParameterSource params = new MapSqlParameterSource("roleId", roleId);
    // Joins users_roles in the FROM list, so each user is counted once per users_roles row linking
    // them to roleId.
    final String sql = "select count(0) from user u,users_roles ur  where u.id=ur.user_id and ur.role_id=:roleId "
      + SEARCH_FORM_CONDITION.apply(params, userSearchForm);
    return object(sql, Long.class, params);
  }



}
