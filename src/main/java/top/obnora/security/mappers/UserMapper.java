/*
 * Central source of User row mappers, shared by the other mappers wherever a user is embedded.
 * DETAIL and PASSWORD_ACCOUNT read a user's own columns, while the static factories return mappers
 * bound to caller-chosen column names so one piece of logic serves any join alias. Every factory
 * first tests the id column with getObject(id, Long.class), since getLong would report 0 for NULL;
 * dynamicEssentialColumns then returns an empty User, while the other factories return null.
 */
package top.obnora.security.mappers;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Objects;

import org.springframework.jdbc.core.RowMapper;

import top.obnora.core.AbstractOption;
import top.obnora.security.SecurityConstants;
import top.obnora.security.models.User;
import top.obnora.security.models.UserPasswordAccount;

/**
 * 用户Mapper，统一接收各类查询及外键关联中的用户数据信息
 */
public class UserMapper {

  /**
   * 详情数据库字段构建Mapper，一般用于构建Detail类对象
   */
  public static final RowMapper<User> DETAIL =  (rs, index) -> {
    User detail = new User();
    // ID is read with getLong, so a NULL id would surface as 0; DETAIL expects a real user row.
    detail.setId(rs.getLong("ID"));
    detail.setCode(rs.getString("code"));
    detail.setName(rs.getString("name"));
    // email and mobile stay wrapped in AbstractOption, while gender, status and the timestamps are
    // unwrapped to null when missing; birth stays a raw string.
    detail.setEmail(AbstractOption.apply(rs.getString("email")));
    detail.setMobile(AbstractOption.apply(rs.getString("mobile")));
    // gender must be NULL or an exact User.Gender constant name; any other text makes valueOf
    // throw.
    detail.setGender(AbstractOption.apply(rs.getString("gender")).map(User.Gender::valueOf).orNull());
    detail.setPortrait(rs.getString("portrait"));
    detail.setBirth(rs.getString("birth"));
    detail.setStatus(AbstractOption.apply(rs.getString("status")).map(SecurityConstants.DataStatus::valueOf).orNull());
    detail.setUpdateAt(AbstractOption.apply(rs.getTimestamp("update_at")).map(Timestamp::toLocalDateTime).orNull());
    detail.setCreateAt(AbstractOption.apply(rs.getTimestamp("create_at")).map(Timestamp::toLocalDateTime).orNull());
    return detail;
  };

  /**
   * 核心必要信息，一般用于构建用户名称+ID所需
   */
  public static final RowMapper<User> ESSENTIAL = dynamicEssentialColumns("ID", "NAME");

  /**
   * 关联映射中，未指定具体归档逻辑的情况下适用
   */
  public static final RowMapper<User> DEFAULT_ESSENTIAL_FK = dynamicEssentialColumns("USER_ID", "USER_NAME");

  /**
   * 用户ID、用户名称和电话
   */
  public static final RowMapper<User> DEFAULT_FK_WITH_MOBILE = dynamicColumnsWithMobile("USER_ID", "USER_NAME", "USER_MOBILE");

  /**
   * 与DEFAULT_FK_WITH_MOBILE使用相同的字段映射：用户ID、用户名称和电话
   */
  public static final RowMapper<User> DEFAULT_FK_WITH_DEPARTMENT = dynamicColumnsWithMobile("USER_ID", "USER_NAME", "USER_MOBILE");

  /**
   * 用户ID、用户名称和电话、头像
   */
  public static final RowMapper<User> DEFAULT_FK_WITH_MOBILE_PORTRAIT = dynamicColumnsWithMobileAndPortrait("USER_ID", "USER_NAME", "USER_MOBILE", "USER_PORTRAIT");

  /**
   * 用户ID、用户名称和电话、头像、创建时间
   */
  public static final RowMapper<User> DEFAULT_FK_WITH_MOBILE_PORTRAIT_CREATE_AT = dynamicColumnsWithMobileAndPortraitAndCreateAt("USER_ID", "USER_NAME", "USER_MOBILE", "USER_PORTRAIT", "USER_CREATE_AT");

  /**
   * 密码帐户构建Mapper
   */
  public static final RowMapper<UserPasswordAccount> PASSWORD_ACCOUNT = (rs, index) -> {
    UserPasswordAccount account = new UserPasswordAccount();
    account.setUserId(rs.getLong("ID"));
    account.setName(rs.getString("NAME"));
    account.setPassword(rs.getString("PASSWORD"));
    // Unlike DETAIL, status and CREATE_AT have no null guard, so the query must supply a valid
    // DataStatus name and a non-NULL CREATE_AT.
    account.setStatus(SecurityConstants.DataStatus.valueOf(rs.getString("status")));
    account.setCreateAt(rs.getTimestamp("CREATE_AT").toLocalDateTime());
    return account;
  };

  /**
   * 用户核心必要信息特化Mapper，用于获取指定前缀的用户ID和用户名称字段，一般用于非规范Select字段下使用。
   * @param id 用户ID字段名
   * @param name 用户名称字段
   */
  public static RowMapper<User> dynamicEssentialColumns(String id, String name) {
    return (rs, index) -> {
      User user = new User();
      // Checking getObject first matters because getLong returns 0 for SQL NULL; for example, a
      // LEFT JOIN with no matching creator leaves USER_ID NULL and this returns new User() with id
      // and name unset, never null.
      if (Objects.nonNull(rs.getObject(id, Long.class))) {
        user.setId(rs.getLong(id));
        user.setName(rs.getString(name));
      }
      return user;
    };
  }

  /**
   * 用户ID和用户名称，ID字段为空时返回null
   */
  public static RowMapper<User> dynamicEssentialColumnsPackage(String id, String name) {
    return (rs, rowNum) -> {
      User user = null;
      // Here a NULL id yields null instead of an empty User, so callers can test absence directly;
      // the id is re-read as a boxed Long.
      if (Objects.nonNull(rs.getObject(id, Long.class))) {
        user = new User();
        user.setId(rs.getObject(id, Long.class));
        user.setName(rs.getString(name));
      }
      return  user;
    };
  }
  /**
   * 用户ID、用户名称和头像，ID字段为空时返回null
   */
  public static RowMapper<User> dynamicEssentialColumnsPackage(String id, String name,String portrait) {
    // Same null rule as the two-column variant, with the portrait column read as well.
    return (rs, rowNum) -> {
      User user = null;
      if (Objects.nonNull(rs.getObject(id, Long.class))) {
        user = new User();
        user.setId(rs.getObject(id, Long.class));
        user.setName(rs.getString(name));
        user.setPortrait(rs.getString(portrait));
      }
      return  user;
    };
  }

  /**
   * 用户核心必要信息特化Mapper，用于获取指定前缀的用户ID、用户名称和电话字段，一般用于非规范Select字段下使用。
   * @param id 用户ID字段名
   * @param name 用户名称字段
   * @param mobile 电话字段
   */
  public static RowMapper<User> dynamicColumnsWithMobile(String id, String name, String mobile) {
    return (rs, index) -> {
      User user = null;
      // Returns null when the id is NULL; mobile is kept wrapped in AbstractOption as in DETAIL.
      if (Objects.nonNull(rs.getObject(id, Long.class))) {
        user = new User();
        user.setId(rs.getLong(id));
        user.setName(rs.getString(name));
        user.setMobile(AbstractOption.apply(rs.getString(mobile)));
      }
      return user;
    };
  }

  /**
   * 用户核心必要信息特化Mapper，用于获取指定前缀的用户ID、用户名称、电话和头像字段，一般用于非规范Select字段下使用。
   * @param id 用户ID字段名
   * @param name 用户名称字段
   * @param mobile 电话字段
   * @param portrait 头像字段
   */
  public static RowMapper<User> dynamicColumnsWithMobileAndPortrait(String id, String name, String mobile, String portrait) {
    return (rs, index) -> {
      User user = null;
      // Same null rule as dynamicColumnsWithMobile, plus the portrait column.
      if (Objects.nonNull(rs.getObject(id, Long.class))) {
        user = new User();
        user.setId(rs.getLong(id));
        user.setName(rs.getString(name));
        user.setMobile(AbstractOption.apply(rs.getString(mobile)));
        user.setPortrait(rs.getString(portrait));
      }
      return user;
    };
  }

  /**
   * 用户ID、用户名称、电话、头像和创建时间，ID字段为空时返回null
   */
  public static RowMapper<User> dynamicColumnsWithMobileAndPortraitAndCreateAt(String id, String name, String mobile, String portrait, String createAt) {
    return (rs, index) -> {
      // The id travels inside AbstractOption, so the user is built only when the id column holds a
      // value, and orNull returns null otherwise.
      return  AbstractOption.apply(rs.getObject(id, Long.class)).map(userId -> {
        User user = new User();
        try {
          user.setId(userId);
          user.setName(rs.getString(name));
          user.setMobile(AbstractOption.apply(rs.getString(mobile)));
          user.setPortrait(rs.getString(portrait));
         // createAt is dereferenced without a null check, so a present user needs a non-NULL
         // create time column.
         user.setCreateAt(rs.getTimestamp(createAt).toLocalDateTime());
         return user;
        } catch (SQLException ex) {
          throw new RuntimeException(ex);
        }
      }).orNull();
    };
  }
}
