/*
 * Manages user accounts on top of UserRepository: it creates users, updates profile fields and
 * passwords, signs users in and lists them. Passwords are stored as BCrypt hashes, and the
 * configured default password is used when none is given. Each sign-in method looks up the
 * password account by code, asks BlackListService about the SIGN_IN rule and checks the account
 * status, and the password variant also verifies the password. If those checks pass, it opens a
 * session through SessionService and returns the user id paired with the session id. Detail
 * queries add metadata from the injected ResultMap and roles from UsersRolesService to each User,
 * and multi-step writes run inside the SECURITY_TT TransactionTemplate.
 */
package top.obnora.security.services;

import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Supplier;

import org.mindrot.jbcrypt.BCrypt;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.transaction.support.TransactionTemplate;

import top.obnora.core.AbstractEither;
import top.obnora.core.AbstractOption;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Left;
import top.obnora.core.None;
import top.obnora.core.ResultMap;
import top.obnora.core.Right;
import top.obnora.core.Some;
import top.obnora.core.tuples.Tuple2;
import top.obnora.core.tuples.Tuples;
import top.obnora.core.util.StringUtil;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.SecurityConstants;
import top.obnora.security.forms.BlackListQueryForm;
import top.obnora.security.forms.CodesForm;
import top.obnora.security.forms.IdsForm;
import top.obnora.security.forms.OperationForm;
import top.obnora.security.forms.SessionForm;
import top.obnora.security.forms.UserCodeSignInForm;
import top.obnora.security.forms.UserCodeSignUpForm;
import top.obnora.security.forms.UserEssentialForm;
import top.obnora.security.forms.UserForm;
import top.obnora.security.forms.UserSearchForm;
import top.obnora.security.models.BlackList;
import top.obnora.security.models.User;
import top.obnora.security.models.UserPasswordAccount;
import top.obnora.security.repositories.UserRepository;

/**
 * 用户服务
 * - 变更用户信息
 * - 更改用户密码
 * - 登录
 * 账号和密码是典型的登录索
 *
 */
@Named
public class UserService {
  private final UserRepository userRepository;
  private final SessionService sessionService;
  private final UsersRolesService usersRolesService;
  private final UserHelperService userHelperService;
  private final TransactionTemplate transactionTemplate;
  /**
   * Per-user metadata keyed by user id. It is copied onto User objects by detailOption and by both
   * detailList variants.
   */
  private final ResultMap<Long> userMetaInfo;
  private final BlackListService blackListService;
  /**
   * Plain-text password from security.default_password. It is hashed with a fresh salt when a user
   * is created by mobile, when a UserForm has an empty password, or when a reset is given no
   * password.
   */
  private final String defaultPassword;

  @Inject
  public UserService(UserRepository userRepository,
                     SessionService sessionService,
                     UsersRolesService usersRolesService,
                     UserHelperService userHelperService,
                     @Named("SECURITY_TT") TransactionTemplate transactionTemplate,
                     ResultMap<Long> userMetaInfo,
                     BlackListService blackListService,
                     @Value("${security.default_password}") String defaultPassword) {
    this.userRepository = userRepository;
    this.sessionService = sessionService;
    this.usersRolesService = usersRolesService;
    this.userHelperService = userHelperService;
    this.transactionTemplate = transactionTemplate;
    this.userMetaInfo = userMetaInfo;
    this.blackListService = blackListService;
    this.defaultPassword = defaultPassword;
  }

  /**
   * code 已存在时直接返回 1，否则创建用户
   */
  public AbstractEither<ErrorMessage, Long> create(String code, String name) {
    // An existing code returns Right(1), which has the same shape as a successful insert. Only a
    // new code reaches the transactional insert, whose result comes from userRepository.create.
    if (userRepository.isCodeExist(code)) {
      return Right.apply(1L);
    }
    return transactionTemplate.execute(status -> Right.apply(userRepository.create(code, name)));
  }

  public AbstractEither<ErrorMessage, Long> createWithNullValue() {
    return transactionTemplate.execute(status -> Right.apply(userRepository.createWithNullValue()));
  }

  /**
   * code 或手机号已存在时直接返回 1，否则创建用户
   */
  public AbstractEither<ErrorMessage, Long> create(UserEssentialForm essentialForm) {
    // A duplicate code or a duplicate mobile returns Right(1). The mobile lookup runs only when
    // the code is new.
    if (userRepository.isCodeExist(essentialForm.getCode()) || userRepository.isMobileExist(essentialForm.getMobile())) {
      return Right.apply(1L);
    }
    return transactionTemplate.execute(status -> Right.apply(userRepository.create(essentialForm)));
  }

  public AbstractEither<ErrorMessage, Long> create(UserForm userForm) {

    // Mobile is checked before code, so a form that clashes on both reports MOBILE_EXIST.
    if (userRepository.isMobileExist(userForm.getMobile())) {
      return Left.apply(User.Errors.MOBILE_EXIST);
    }
    if (userRepository.isCodeExist(userForm.getCode())) {
      return Left.apply(User.Errors.CODE_EXIST);
    }

    // Generates a BCrypt salt with cost factor 10 from StringUtil.RANDOM. hashpw embeds the salt
    // in its output, so checkpw can verify later without a separately stored salt.
    String salt = BCrypt.gensalt(10, StringUtil.RANDOM);
    // An empty password is replaced by defaultPassword before hashing.
    if (StringUtil.isEmpty(userForm.getPassword())) {
      userForm.setPassword(defaultPassword);
    }
    String password = BCrypt.hashpw(userForm.getPassword(), salt);
    // Overwrites the form's plain password with its hash, so the repository stores only the hash.
    // The caller's form object also holds the hash after this call.
    userForm.setPassword(password);
    return transactionTemplate.execute(status -> Right.apply(userRepository.create(userForm)));
  }

  public AbstractEither<ErrorMessage, Long> update(UserForm form, long id) {
    // Loads the user through detailOption, so a missing id returns NOT_FOUND and nothing is
    // updated.
    return detailOption(id).fold(
      Left::apply,
      user -> {
        // The existence check runs only when the submitted mobile differs from the stored one, so
        // keeping the same number never clashes with the user's own record.
        AbstractOption<ErrorMessage> error = Some.apply(user.getMobile().orNull()).flatMap(mobile -> {
          if (Objects.equals(mobile, form.getMobile())) return None.apply();
          else {
            return userRepository.isMobileExist(form.getMobile()) ? Some.apply(User.Errors.MOBILE_EXIST) : None.apply();
          }
        });
        // 手机号冲突时不更新
        if (error.isDefined()) {
          return Left.apply(error.get());
        }
        return Right.apply(userRepository.update(form, id));
      });
  }


  /**
   * 注册后直接登录
   *
   * @param form
   * @param sessionForm
   */
  public AbstractEither<ErrorMessage, Tuple2<Long, String>> create(UserCodeSignUpForm form, SessionForm sessionForm) {
    // The duplicate-code check happens outside the transaction. signUp and the sign-in that
    // follows share one transaction.
    if (userRepository.isCodeExist(form.getCode())) {
      return Left.apply(User.Errors.CODE_EXIST);
    }

    return transactionTemplate.execute(status -> {
      String salt = BCrypt.gensalt(10, StringUtil.RANDOM);
      String password = BCrypt.hashpw(form.getPassword(), salt);
      userRepository.signUp(form.getCode(), form.getName(), password);
      // Passes the sign-up form to the password sign-in path. The submitted password is checked
      // against the hash just stored, and the blacklist and status checks apply before a session
      // is created.
      return codeSignIn(form, sessionForm);
    });

  }

  public AbstractEither<ErrorMessage, Long> createWithMobile(String name, String mobile) {
    if (userRepository.isMobileExist(mobile)) {
      return Left.apply(User.Errors.MOBILE_EXIST);
    }

    // A mobile-only sign-up always gets defaultPassword, hashed with a new salt.
    return transactionTemplate.execute(status -> {
      String salt = BCrypt.gensalt(10, StringUtil.RANDOM);
      String password = BCrypt.hashpw(defaultPassword, salt);
      return Right.apply(userRepository.signUpWithMobile(mobile, name, password));
    });
  }

  public AbstractEither<ErrorMessage, User> getEssential(long userID) {
    return userRepository.essentialOption(userID).toRight(User.Errors.NOT_FOUND);
  }

  public AbstractEither<ErrorMessage, User> getEssential(String code) {
    return userRepository.essentialOption(code).toRight(User.Errors.NOT_FOUND);
  }

  /**
   * Reset the password to the given one, or to the default value if none is given
   */
  public AbstractEither<ErrorMessage, Long> resetPassword(long userId, AbstractOption<String> passwordOpt) {
    // One salt is generated before the existence check and is used for either the supplied
    // password or the default. An unknown id returns NOT_FOUND and writes nothing.
    String salt = BCrypt.gensalt(10, StringUtil.RANDOM);
    if (userRepository.isExist(userId)) {
      // Some(password) hashes the given password. None falls through to getOrElse, which hashes
      // defaultPassword instead, so passing None resets the account to the default.
      return Right.apply(passwordOpt.map(password -> userRepository.updatePassword(userId, BCrypt.hashpw(password, salt))).getOrElse(() -> userRepository.updatePassword(userId, BCrypt.hashpw(defaultPassword, salt))));
    } else {
      return Left.apply(User.Errors.NOT_FOUND);
    }
  }

  /**
   * 校验旧密码正确后再更新
   *
   * @param userId
   * @param password
   * @param newPassword
   */
  public AbstractEither<ErrorMessage, Long> updatePassword(long userId, String password, String newPassword) {
    String salt = BCrypt.gensalt(10, StringUtil.RANDOM);
    // Verifies the old password by loading the user by id, then the password account by that
    // user's code, then running BCrypt.checkpw. A missing user and a missing account both become
    // false, so both report OLD_PASSWORD_INCORRECT rather than NOT_FOUND.
    boolean isOldPasswordCorrect = userRepository.detailOption(userId)
      .map(user -> userRepository.getPasswordAccountByCode(user.getCode())
        .map(account -> BCrypt.checkpw(password, account.getPassword())).getOrElse(false)).getOrElse(false);
    if (isOldPasswordCorrect) {
      return Right.apply(userRepository.updatePassword(userId, BCrypt.hashpw(newPassword, salt)));
    } else {
      return Left.apply(User.Errors.OLD_PASSWORD_INCORRECT);
    }
  }

  /**
   * 用户登录，结合黑名单判定是否可以登录
   *
   * @param userCodeSignInForm 登录用户Code
   * @param sessionForm        会话信息
   */
  public AbstractEither<ErrorMessage, Tuple2<Long, String>> codeSignIn(UserCodeSignInForm userCodeSignInForm, SessionForm sessionForm) {
    // An unknown code returns INCORRECT_ACCOUNT_OR_PASSWORD, the same error as a wrong password.
    AbstractOption<UserPasswordAccount> accountOption = userRepository.getPasswordAccountByCode(userCodeSignInForm.getCode());

    if (accountOption.isDefined()) {
      UserPasswordAccount account = accountOption.get();
      // A Left from getByRule means no SIGN_IN blacklist entry was found, so sign-in continues in
      // the first branch. A Right means the user is blacklisted and the result is
      // BlackList.Errors.HITED. The checks run in this order: blacklist, then disabled status,
      // then password.
      return blackListService.getByRule(account.getUserId(), User.Rules.SIGN_IN).fold(errorMessage -> {
          if (account.getStatus() == SecurityConstants.DataStatus.DISABLE) {
            return Left.apply(User.Errors.ACCOUNT_DISABLED);
          } else if (Objects.nonNull(account.getPassword()) && BCrypt.checkpw(userCodeSignInForm.getPassword(), account.getPassword())) {
            // Pairs the user id with the session id from SessionService. If session creation
            // fails, its Left passes through map unchanged.
            return sessionService.create(account.getUserId(), sessionForm)
              .map(sid -> Tuples.apply(account.getUserId(), sid));
          } else {
            return Left.apply(User.Errors.INCORRECT_ACCOUNT_OR_PASSWORD);
          }
        },
        blackList -> Left.apply(BlackList.Errors.HITED));
    } else {
      return Left.apply(User.Errors.INCORRECT_ACCOUNT_OR_PASSWORD);
    }
  }


  /**
   * 不需要验证密码登录
   *
   * @param code
   * @param sessionForm
   */
  public AbstractEither<ErrorMessage, Tuple2<Long, String>> codeSignIn(String code, SessionForm sessionForm) {
    // Signs in without any password check, so only the blacklist and the account status can block
    // it. Unlike the password variant, an unknown code here returns NOT_FOUND.
    AbstractOption<UserPasswordAccount> accountOption = userRepository.getPasswordAccountByCode(code);

    if (accountOption.isDefined()) {
      UserPasswordAccount account = accountOption.get();
      return blackListService.getByRule(account.getUserId(), User.Rules.SIGN_IN).fold(errorMessage -> {
        if (account.getStatus() == SecurityConstants.DataStatus.DISABLE) {
          return Left.apply(User.Errors.ACCOUNT_DISABLED);
        } else {
          return sessionService.create(account.getUserId(), sessionForm).map(sid -> Tuples.apply(account.getUserId(), sid));
        }
      }, blackList -> Left.apply(BlackList.Errors.HITED));
    } else {
      return Left.apply(User.Errors.NOT_FOUND);
    }
  }

  public AbstractEither<ErrorMessage, Tuple2<Long, String>> codeSignIn(String code, String name, SessionForm sessionForm) {
    AbstractOption<UserPasswordAccount> accountOption = userRepository.getPasswordAccountByCode(code);
    if (accountOption.isDefined()) {
      UserPasswordAccount account = accountOption.get();
      // The name must match exactly, since String.equals is case-sensitive, and name must not be
      // null because equals is called on it. A mismatch returns NOT_FOUND, the same as an unknown
      // code.
      if (name.equals(account.getName())) {
        return blackListService.getByRule(account.getUserId(), User.Rules.SIGN_IN).fold(errorMessage -> {
          if (account.getStatus() == SecurityConstants.DataStatus.DISABLE) {
            return Left.apply(User.Errors.ACCOUNT_DISABLED);
          } else {
            return sessionService.create(account.getUserId(), sessionForm).map(sid -> Tuples.apply(account.getUserId(), sid));
          }
        }, blackList -> Left.apply(BlackList.Errors.HITED));
      } else {
        return Left.apply(User.Errors.NOT_FOUND);
      }
    } else {
      return Left.apply(User.Errors.NOT_FOUND);
    }
  }


  public AbstractEither<ErrorMessage, User> detailOption(long userID) {
    // Fills in metadata and roles on the repository user. If the role lookup returns Left, roles
    // are left unset and the lookup still succeeds.
    return userRepository.detailOption(userID).map(user -> {
      user.setMeta(userMetaInfo.get(user.getId()));
      usersRolesService.list(user.getId()).ifRight(user::setRoles);
      return user;
    }).toRight(User.Errors.NOT_FOUND);
  }

  public AbstractEither<ErrorMessage, User> getUserByMobile(String mobile) {
    return userRepository.getAccountByMobile(mobile).toRight(User.Errors.NOT_FOUND);
  }

  public AbstractEither<ErrorMessage, Long> updateIsDisabled(long userID, SecurityConstants.DataStatus status) {
    return userHelperService.ifExist(userID, () -> Right.apply(userRepository.updateIsDisabled(userID, status)));
  }

  public AbstractEither<ErrorMessage, Long> updateNameAndGender(long userID, String name, User.Gender gender) {
    return userHelperService.ifExist(userID, () -> Right.apply(userRepository.updateNameAndGender(userID, name, gender)));
  }

  public AbstractEither<ErrorMessage, Long> updatePortrait(long userID, String portrait) {
    return userHelperService.ifExist(userID, () -> Right.apply(userRepository.updatePortrait(userID, portrait)));
  }

  public AbstractEither<ErrorMessage, Long> updateNameAndPortrait(long userID, String name, String portrait) {
    return userHelperService.ifExist(userID, () -> Right.apply(userRepository.updateNameAndPortrait(userID, name, portrait)));
  }

  public AbstractEither<ErrorMessage, Long> updateEmail(long userID, String email) {
    return userHelperService.ifExist(userID, () -> Right.apply(userRepository.updateEmail(userID, email)));
  }

  public AbstractEither<ErrorMessage, Long> updateMobile(long userID, String mobile) {
    return userHelperService.ifExist(userID, () -> Right.apply(userRepository.updateMobile(userID, mobile)));
  }

  public AbstractEither<ErrorMessage, PaginationData<User>> detailList(UserSearchForm userSearchForm, PaginationForm form) {
    PaginationData<User> users = userRepository.detailList(userSearchForm, form);
    // For each user on the page this sets blacklist entries (an empty list when the query returns
    // Left), metadata and roles. That means one blacklist query and one role query per row.
    users.getData().forEach(user -> {
      // 用户黑名单
      BlackListQueryForm queryForm = new BlackListQueryForm();
      queryForm.setUserId(user.getId());
      user.setBlacklist(blackListService.list(queryForm).fold(errorMessage -> Lists.newArrayList(), blackLists -> blackLists));
      user.setMeta(userMetaInfo.get(user.getId()));
      // 用户绑定角色
      usersRolesService.list(user.getId()).ifRight(user::setRoles);
    });
    return Right.apply(users);
  }

  public AbstractEither<ErrorMessage, PaginationData<User>> userEssential(UserSearchForm userSearchForm, PaginationForm form) {
    return Right.apply(userRepository.userEssential(userSearchForm, form));
  }

  /**
   * 按角色查询用户
   *
   * @param roleId
   * @param userSearchForm
   * @param form
   */
  public AbstractEither<ErrorMessage, PaginationData<User>> detailList(long roleId, UserSearchForm userSearchForm, PaginationForm form) {
    // Same enrichment as the other detailList, but without blacklist entries.
    PaginationData<User> users = userRepository.detailList(roleId, userSearchForm, form);
    users.getData().forEach(user -> {
      user.setMeta(userMetaInfo.get(user.getId()));
      usersRolesService.list(user.getId()).ifRight(user::setRoles);
    });
    return Right.apply(users);
  }

  public AbstractEither<ErrorMessage, PaginationData<User>> essentialList(UserSearchForm userSearchForm, PaginationForm form) {
    return Right.apply(userRepository.essentialList(userSearchForm, form));
  }

  public AbstractEither<ErrorMessage, PaginationData<User>> role4UserList(OperationForm operationForm, PaginationForm form) {
    return Right.apply(userRepository.role4UserList(operationForm, form));
  }

  public AbstractEither<ErrorMessage, PaginationData<User>> exceptSupporterList(UserSearchForm form, PaginationForm paginationForm) {
    return Right.apply(userRepository.exceptSupporterList(form, paginationForm));
  }

  public AbstractEither<ErrorMessage, Long> count(UserSearchForm userSearchForm) {
    return Right.apply(userRepository.count(userSearchForm));
  }

  public AbstractEither<ErrorMessage, Long> count(long roleId, UserSearchForm userSearchForm) {
    return Right.apply(userRepository.count(roleId, userSearchForm));
  }


  /**
   * 根据Codes对用户批量启用
   *
   * @param form 包含codes[] 数组
   */
  public AbstractEither<ErrorMessage, Integer> enable(CodesForm form) {
    return transactionTemplate.execute(status -> {
      // A code with no matching user is skipped without an error, and map is used only for its
      // side effect. The method returns Right(1) however many codes matched.
      Arrays.stream(form.getCodes()).forEach(code -> userRepository.essentialOption(code).map(user -> {
        userRepository.enable(user.getId());
        return user;
      }));
      return Right.apply(1);
    });
  }

  /**
   * 根据Codes对用户批量禁用
   *
   * @param form 包含codes[] 数组
   */
  public AbstractEither<ErrorMessage, Integer> disabled(CodesForm form) {
    return transactionTemplate.execute(status -> {
      // Same lookup as enable by codes. Unlike disabled(IdsForm), this does not disable the users'
      // sessions.
      Arrays.stream(form.getCodes()).forEach(code -> userRepository.essentialOption(code).map(user -> {
        userRepository.disabled(user.getId());
        return user;
      }));
      return Right.apply(1);
    });
  }

  /**
   * 根据id对用户批量启用
   *
   * @param form 包含 ids[] 数组
   */
  public AbstractEither<ErrorMessage, Integer> enable(IdsForm form) {
    return transactionTemplate.execute(status -> {
      // Ids go straight to the repository with no existence check.
      Arrays.stream(form.getIds()).forEach(userRepository::enable);
      return Right.apply(1);
    });
  }

  /**
   * 根据Id对用户批量禁用，并停用其会话
   *
   * @param form 包含 ids[]数组
   */
  public AbstractEither<ErrorMessage, Integer> disabled(IdsForm form) {
    return transactionTemplate.execute(status -> {
      // Each id is disabled and then its sessions are disabled, all inside one transaction
      // callback.
      Arrays.stream(form.getIds()).forEach(id -> {
        userRepository.disabled(id);
        sessionService.disableByUser(id);
      });
      return Right.apply(1);
    });
  }


  /**
   * An empty idOpt runs the supplier with no check. With an id, a missing user returns NOT_FOUND,
   * a status other than ENABLE returns STATUS_CONFLICT, and an enabled user gets the supplier's
   * result.
   */
  public <T> AbstractEither<ErrorMessage, T> ifEnable(AbstractOption<Long> idOpt, Supplier<AbstractEither<ErrorMessage, T>> supplier) {
    return idOpt.map(id -> userRepository.detailOption(id).map(user -> {
      if (user.getStatus() == SecurityConstants.DataStatus.ENABLE) {
        return supplier.get();
      } else {
        return Left.apply(User.Errors.STATUS_CONFLICT);
      }
    }).getOrElse(() -> Left.apply(User.Errors.NOT_FOUND))
    ).getOrElse(supplier);
  }

  public static void main(String[] args) {
    String salt = BCrypt.gensalt(10, StringUtil.RANDOM);
    String password = "Hello123!";
    String password2 = "$2a$10$xenUKOMnkF0Ru7/psYKuPOcsBPht.ckJnZSS7/2MyuvYvX0P5Ttl6";
    String hash = BCrypt.hashpw(password, salt);
    System.out.println(BCrypt.checkpw("Hello123!", password2));
    System.out.println(hash);
  }

}
