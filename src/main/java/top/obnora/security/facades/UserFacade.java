/*
 * Exposes user sign-up, sign-in, profile reads and edits, paged searches, counts and bulk enable
 * or disable over UserService, UserHelperService and SessionService. Operations on other users are
 * gated by passing the service call as a supplier to SessionService.ifHasPermission, with the
 * caller's session id and a User.Rules constant. Sign-up, code sign-in, the essential lookups and
 * several lists skip that gate. The self-service edits take the target id from session.getUserId()
 * rather than from a parameter, and getDetail and update compare a given id with it to decide
 * whether the check applies.
 */
package top.obnora.security.facades;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import top.obnora.core.AbstractEither;
import top.obnora.core.AbstractOption;
import top.obnora.core.ErrorMessage;
import top.obnora.core.tuples.Tuple2;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.SecurityConstants;
import top.obnora.security.forms.IdsForm;
import top.obnora.security.forms.OperationForm;
import top.obnora.security.forms.SessionForm;
import top.obnora.security.forms.UserCodeSignInForm;
import top.obnora.security.forms.UserCodeSignUpForm;
import top.obnora.security.forms.UserForm;
import top.obnora.security.forms.UserSearchForm;
import top.obnora.security.models.Session;
import top.obnora.security.models.User;
import top.obnora.security.services.SessionService;
import top.obnora.security.services.UserHelperService;
import top.obnora.security.services.UserService;

@Named
public class UserFacade {
    private final UserService userService;
    private final UserHelperService userHelperService;
    private final SessionService sessionService;

    @Inject
    public UserFacade(UserService userService, UserHelperService userHelperService, SessionService sessionService) {
        this.userService = userService;
        this.userHelperService = userHelperService;
        this.sessionService = sessionService;
    }

    public AbstractEither<ErrorMessage, Tuple2<Long, String>> signup(UserCodeSignUpForm userForm, SessionForm sessionForm) {
        // Sign-up and code sign-in take no Session, so no permission gate applies, and the Tuple2
        // of a Long and a String comes back from the service unchanged.
        return this.userService.create(userForm, sessionForm);
    }

    // session user has create user permission
    public AbstractEither<ErrorMessage, Long> create(Session session, UserForm userForm) {
        // Unlike signup, this overload takes a UserForm and returns a Long, and it runs only
        // through the WRITE gate.
        return this.sessionService.ifHasPermission(session.getId(), User.Rules.WRITE, () -> this.userService.create(userForm));
    }

    public AbstractEither<ErrorMessage, Tuple2<Long, String>> codeSignIn(UserCodeSignInForm userCodeSignInForm, SessionForm sessionForm) {
        return this.userService.codeSignIn(userCodeSignInForm, sessionForm);
    }

    public AbstractEither<ErrorMessage, User> getEssential(long userId) {
        return this.userService.getEssential(userId);
    }

    public AbstractEither<ErrorMessage, User> getDetail(long userId) {
        // Unlike the two-argument getDetail below, this overload has no session and calls
        // detailOption directly.
        return this.userService.detailOption(userId);
    }

    // session user has get user detail permission, unless reading their own detail
    public AbstractEither<ErrorMessage, User> getDetail(Session session, long userID) {
        // For example, a session whose user id is 7 asking for user 7 goes straight to
        // detailOption, while asking for user 8 goes through the READ check first. Both values are
        // primitive longs, so this is a value comparison.
        if (session.getUserId() == userID)
            return this.userService.detailOption(userID);
        return this.sessionService.ifHasPermission(session.getId(), User.Rules.READ,
                () -> this.userService.detailOption(userID));
    }

    // session user has update user isEnable  permission
    public AbstractEither<ErrorMessage, Long> updateIsDisabled(Session session, long userID,
                                                               SecurityConstants.DataStatus status) {
        // Two gates nest here: the UPDATE_IS_DISABLED permission comes first, then
        // UserHelperService.ifExist for the target id, and the status change runs only inside both
        // suppliers.
        return this.sessionService.ifHasPermission(session.getId(), User.Rules.UPDATE_IS_DISABLED,
                () -> this.userHelperService.ifExist(userID, () -> this.userService.updateIsDisabled(userID, status)));
    }

    public AbstractEither<ErrorMessage, Long> updatePassword(Session session, String password, String newPassword) {
        // The old and new passwords go to the service with the session's own user id, so no
        // permission gate is involved.
        return this.userService.updatePassword(session.getUserId(), password, newPassword);
    }

    // session user has reset use password permission
    public AbstractEither<ErrorMessage, Long> resetPassword(Session session, long userId, AbstractOption<String> password) {
        // Unlike updatePassword, this targets any userId and takes the new password as an option
        // instead of needing the old one.
        return this.sessionService.ifHasPermission(session.getId(), User.Rules.RESET_PASSWORD,
                () -> this.userService.resetPassword(userId, password));
    }

    public AbstractEither<ErrorMessage, Long> updateName(Session session, String name) {
        // The gender argument here is always User.Gender.UN_KNOW, so a name change made through
        // this method also sends that gender value to the service.
        return this.userService.updateNameAndGender(session.getUserId(), name, User.Gender.UN_KNOW);
    }

    public AbstractEither<ErrorMessage, Long> updatePortrait(Session session, String portrait) {
        return this.userService.updatePortrait(session.getUserId(), portrait);
    }

    public AbstractEither<ErrorMessage, Long> updateNameAndPortrait(Session session, String name, String portrait) {
        return this.userService.updateNameAndPortrait(session.getUserId(), name, portrait);
    }

    // session user has write user permission, unless updating their own record
    public AbstractEither<ErrorMessage, Long> update(Session session, UserForm form, long id) {
        // Uses the same self-check as getDetail: when the id is the caller's own, the WRITE check
        // is skipped; otherwise the update is deferred to ifHasPermission.
        if (session.getUserId() == id)
            return this.userService.update(form, id);
        return this.sessionService.ifHasPermission(session.getId(), User.Rules.WRITE,
                () -> this.userService.update(form, id));
    }

    /**
     * ************************************************************************
     * user pagination list
     * <p>
     * *************************************************************************
     */


    // session user has read user detail  list  permission
    public AbstractEither<ErrorMessage, PaginationData<User>> detailList(Session session, UserSearchForm userSearchForm,
                                                                         PaginationForm form) {
        return this.sessionService.ifHasPermission(session.getId(), User.Rules.READ,
                () -> this.userService.detailList(userSearchForm, form));
    }

    //no permission control
    public AbstractEither<ErrorMessage, PaginationData<User>> userEssential(UserSearchForm userSearchForm,
                                                                            PaginationForm form) {
        // userEssential and essentialList both call the service without a session, so no
        // permission rule is applied to their results.
        return this.userService.userEssential(userSearchForm, form);
    }

    //todo 检测角色权限
    // session user has read user detail  list  permission
    public AbstractEither<ErrorMessage, PaginationData<User>> detailList(Session session, long roleId, UserSearchForm userSearchForm,
                                                                         PaginationForm form) {
        // The roleId narrows the listing, but the gate is the same User.Rules.READ used for the
        // unfiltered list.
        return this.sessionService.ifHasPermission(session.getId(), User.Rules.READ,
                () -> this.userService.detailList(roleId, userSearchForm, form));
    }

    public AbstractEither<ErrorMessage, PaginationData<User>> essentialList(UserSearchForm userSearchForm,
                                                                            PaginationForm form) {
        return this.userService.essentialList(userSearchForm, form);
    }

    public AbstractEither<ErrorMessage, PaginationData<User>> role4UserList(OperationForm operationForm,
                                                                            PaginationForm form) {
        return this.userService.role4UserList(operationForm, form);
    }

    public AbstractEither<ErrorMessage, PaginationData<User>> exceptSupporterList(UserSearchForm form, PaginationForm paginationForm) {
        return this.userService.exceptSupporterList(form, paginationForm);
    }

    /**
     * ************************************************************************
     * User count
     * <p>
     * *************************************************************************
     */


    // session user has read user detail  list  permission
    public AbstractEither<ErrorMessage, Long> count(Session session, UserSearchForm userSearchForm) {
        return this.sessionService.ifHasPermission(session.getId(), User.Rules.READ,
                () -> this.userService.count(userSearchForm));
    }

    // session user has read user detail  list  permission
    public AbstractEither<ErrorMessage, Long> count(Session session, long roleId, UserSearchForm userSearchForm) {
        // The two count overloads mirror the two detailList overloads, using the same READ gate
        // with and without a roleId, so a list page and its total are governed by one rule.
        return this.sessionService.ifHasPermission(session.getId(), User.Rules.READ,
                () -> this.userService.count(roleId, userSearchForm));
    }


    /**
     * ************************************************************************
     * multiple
     * <p>
     * *************************************************************************
     */


    // session user has update user isEnable  permission
    public AbstractEither<ErrorMessage, Integer> enabled(Session session, IdsForm form) {
        // enabled and disabled share the UPDATE_IS_DISABLED rule with updateIsDisabled, but they
        // act on an IdsForm, return an Integer and have no ifExist step.
        return this.sessionService.ifHasPermission(session.getId(), User.Rules.UPDATE_IS_DISABLED,
                () -> this.userService.enable(form));
    }

    // session user has update user isEnable  permission
    public AbstractEither<ErrorMessage, Integer> disabled(Session session, IdsForm form) {
        return this.sessionService.ifHasPermission(session.getId(), User.Rules.UPDATE_IS_DISABLED,
                () -> this.userService.disabled(form));
    }
}
