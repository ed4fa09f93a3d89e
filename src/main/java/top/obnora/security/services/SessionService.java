/*
 * Creates, looks up, disables and checks login sessions, and answers permission questions for a
 * session id. create resolves the user's roles plus every role above them in the hierarchy, stores
 * them against the new session and returns a signed token. The if* methods take the protected
 * action as a function or supplier and run it only after their check passes; otherwise they return
 * a Left error. hasPermission lets holders of the configured admin role code pass every check, and
 * the other permission helpers build on it.
 */
package top.obnora.security.services;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.core.env.Environment;
import org.springframework.transaction.support.TransactionTemplate;

import top.obnora.core.AbstractEither;
import top.obnora.core.AbstractOption;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Left;
import top.obnora.core.None;
import top.obnora.core.Right;
import top.obnora.core.util.CryptographyUtil;
import top.obnora.core.util.DateUtil;
import top.obnora.core.util.StringUtil;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.forms.RuleForm;
import top.obnora.security.forms.SessionForm;
import top.obnora.security.forms.SessionQueryForm;
import top.obnora.security.models.BlackList;
import top.obnora.security.models.HasRule;
import top.obnora.security.models.Permission;
import top.obnora.security.models.Role;
import top.obnora.security.models.Rule;
import top.obnora.security.models.Session;
import top.obnora.security.repositories.RoleHierarchyRepository;
import top.obnora.security.repositories.RolesRulesRepository;
import top.obnora.security.repositories.SessionRepository;
import top.obnora.security.repositories.SessionsRolesRepository;
import top.obnora.security.repositories.UsersRolesRepository;

@Named
public class SessionService {

    private final RolesRulesRepository rolesRulesRepository;
    private final SessionRepository sessionRepository;
    private final UsersRolesRepository usersRolesRepository;
    /**
     * The "SECURITY_TT" template, used so that create writes the session row and its role links
     * together.
     */
    private final TransactionTemplate transactionTemplate;
    private final SessionsRolesRepository sessionsRolesRepository;
    private final RoleHierarchyRepository roleHierarchyRepository;
    private final BlackListService blackListService;
    /**
     * Read only for the optional "security.admin_role_code" property in hasPermission.
     */
    private final Environment environment;
    private final UserHelperService userHelperService;

    @Inject
    public SessionService(RolesRulesRepository rolesRulesRepository,
                          SessionRepository sessionRepository,
                          UsersRolesRepository usersRolesRepository,
                          @Named("SECURITY_TT") TransactionTemplate transactionTemplate,
                          SessionsRolesRepository sessionsRolesRepository,
                          RoleHierarchyRepository roleHierarchyRepository,
                          BlackListService blackListService,
                          Environment environment,
                          UserHelperService userHelperService) {
        this.rolesRulesRepository = rolesRulesRepository;
        this.sessionRepository = sessionRepository;
        this.usersRolesRepository = usersRolesRepository;
        this.transactionTemplate = transactionTemplate;
        this.sessionsRolesRepository = sessionsRolesRepository;
        this.roleHierarchyRepository = roleHierarchyRepository;
        this.blackListService = blackListService;
        this.environment = environment;
        this.userHelperService = userHelperService;
    }

    public AbstractEither<ErrorMessage, PaginationData<Session>> list(SessionQueryForm queryForm, PaginationForm paginationForm) {
        return Right.apply(sessionRepository.list(queryForm, paginationForm));
    }

    /**
     * A missing session is reported as Permission.Errors.NOT_FOUND, not Session.Errors.NOT_FOUND.
     */
    public AbstractEither<ErrorMessage, Session> get(String id) {
        return sessionRepository.option(id)
                .toRight(Permission.Errors.NOT_FOUND);
    }

    public AbstractEither<ErrorMessage, Long> disable(Session session) {
        return Right.apply(
          sessionRepository.disable(session.getId())
        );
    }

    public AbstractEither<ErrorMessage, Long> disable(String id) {
        return Right.apply(
                sessionRepository.disable(id)
        );
    }

    public AbstractEither<ErrorMessage, Long> disableByUser(long userId) {
        return Right.apply(
                sessionRepository.disableByUser(userId)
        );
    }

    /**
     * create a login session
     *
     * @param userId      the current user's id
     * @param sessionForm session information
     * @return return signature token
     */
    public AbstractEither<ErrorMessage, String> create(long userId, SessionForm sessionForm) {
        return transactionTemplate.execute(status -> {

            // A set, so a role reached through several paths up the hierarchy is stored only once.
            HashSet<Long> roleIds = Sets.newHashSet();

            // Work list for a depth-first walk upward from the user's directly assigned roles.
            Stack<Long> partialRoleIds = new Stack<>();

            partialRoleIds.addAll(usersRolesRepository.list(userId).stream().map(Role::getId).collect(Collectors.toList()));

            while (!partialRoleIds.empty()) {

                long roleId = partialRoleIds.pop();
                roleIds.add(roleId);

                // Pushes the upper roles so that they are expanded in turn. For example, direct
                // role 3 with uppers(3)={2} and uppers(2)={1} yields roleIds {3, 2, 1}.
                partialRoleIds.addAll(roleHierarchyRepository.uppers(roleId, None.apply()).stream().map(Role::getId).collect(Collectors.toList()));
            }

            // Each session gets its own 128-character hex secret, which is stored with it and used
            // to sign the token.
            String secret = StringUtil.secureRandom(128, StringUtil.Encoder.HEX);
            String sid = sessionRepository.create(userId, sessionForm, secret);

            // Must follow sessionRepository.create, because the role links need the sid it
            // returns.
            sessionsRolesRepository.create(sid, roleIds);

            // The caller receives only this token, built from the sid and the secret; the secret
            // itself is never returned.
            return Right.apply(CryptographyUtil.signAsToken(sid, secret));
        });
    }

    /**
     * Checks run in order: a missing or disabled session gives NOT_FOUND, and only after that is
     * expiry tested. The expiry time is createAt plus the duration parsed from expireTime. For
     * example, created at 10:00 with a 30-minute duration, it expires at 10:30, and a call at
     * 10:31 returns EXPIRED.
     */
    public <T> AbstractEither<ErrorMessage, T> ifValid(String sessionID, Function<Session, AbstractEither<ErrorMessage, T>> function) {
        AbstractOption<Session> sessionOption = sessionRepository.option(sessionID);
        // Session exists and is valid
        if (sessionOption.isDefined() && !sessionOption.get().isDisabled()) {
            // Session not expired
            Duration expireDuration = DateUtil.getDuration(sessionOption.get().getExpireTime());
            LocalDateTime expireAt = sessionOption.get()
                    .getCreateAt()
                    .plus(expireDuration);
            if (expireAt.isBefore(LocalDateTime.now())) {
                return Left.apply(Session.Errors.EXPIRED);
            }

            return function.apply(sessionOption.get());
        }
        return Left.apply(Session.Errors.NOT_FOUND);
    }

    /**
     * A blacklist entry for the session's user under this rule yields HITED and the supplier is
     * skipped. With no entry, getOrElse runs the supplier. An unknown session id yields Session
     * NOT_FOUND.
     */
    public <T> AbstractEither<ErrorMessage, T> ifHasBlackList(String sessionID, Rule.Constant constant, Supplier<AbstractEither<ErrorMessage, T>> supplier) {
        return sessionRepository.option(sessionID)
                .map(session ->
                        blackListService.getByRule(session.getUserId(), constant)
                                .map(blackList -> Left.apply(BlackList.Errors.HITED)
                                        )
                                .getOrElse(supplier)
                )
                .getOrElse(() -> Left.apply(Session.Errors.NOT_FOUND));
    }

    public <T> AbstractEither<ErrorMessage, T> ifHasPermission(String sessionID, Rule.Constant constant, Supplier<AbstractEither<ErrorMessage, T>> supplier) {

        if (hasPermission(sessionID, constant)) {
            return supplier.get();
        }
        // The missing constant is attached under the "require" parameter so the error names it.
        return Left.apply(Permission.Errors.REQUIRED.applyParameter("require", constant));
    }

    public <T> AbstractEither<ErrorMessage, T> ifHasOneOfPermission(String sessionID, Rule.Constant[] constants, Supplier<AbstractEither<ErrorMessage, T>> supplier) {
        if (hasOneOfPermission(sessionID, constants)) {
            return supplier.get();
        }
        return Left.apply(Permission.Errors.REQUIRED.applyParameter("require_one_of", constants));
    }

    /**
     * Stops at the first constant granted. An empty array gives false.
     */
    public boolean hasOneOfPermission(String sessionID, Rule.Constant[] constants) {
        for (Rule.Constant constant : constants) {
            if (hasPermission(sessionID, constant)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every constant must be granted. An empty array gives true, since allMatch holds for an empty
     * stream.
     */
    public boolean hasAllPermission(String sessionID, Rule.Constant[] constants) {
        return Arrays.stream(constants).allMatch(constant -> hasPermission(sessionID, constant));
    }

    /**
     * When the admin property is set, an unknown session id gives false. A user who directly holds
     * the admin role code gets true for any constant. Otherwise the role-rule repository decides.
     * When the property is absent, the repository is asked directly, without looking up the
     * session.
     */
    public boolean hasPermission(String sessionID, Rule.Constant constant) {
        return AbstractOption.apply(environment.getProperty("security.admin_role_code")).map(administratorRoleCode ->
                get(sessionID).fold(errorMessage -> false, session -> {
                    if (userHelperService.isContainsRoleCode(session.getUserId(), administratorRoleCode)) {
                        return true;
                    }
                    return rolesRulesRepository.hasPermission(sessionID, constant);
                })
        ).getOrElse(() -> rolesRulesRepository.hasPermission(sessionID, constant));
    }

    /**
     * Goes straight to the repository for each form, so the admin-role shortcut in hasPermission
     * does not apply here. Results keep the order of ruleForms.
     */
    public List<HasRule> hasPermissions(String sessionID, List<RuleForm> ruleForms) {
        List<HasRule> hasRules = Lists.newArrayListWithCapacity(ruleForms.size());

        ruleForms.forEach(ruleForm -> {
            HasRule rule = HasRule.apply(ruleForm);
            rule.setHasPermission(rolesRulesRepository.hasPermission(sessionID, ruleForm.toConstant()));
            hasRules.add(rule);
        });

        return hasRules;
    }
}
