/*
 * Declares user storage: lookups by code, mobile or id, each returning an option, and existence
 * checks on id, code, mobile and email. It also covers several ways to create a user, each
 * returning a long, field-by-field updates, and paged lists with matching counts, some of them
 * taking a role id.
 */
package top.obnora.security.repositories;

import java.time.LocalDate;

import top.obnora.core.AbstractOption;
import top.obnora.repository.PaginationData;
import top.obnora.repository.PaginationForm;
import top.obnora.security.SecurityConstants;
import top.obnora.security.forms.OperationForm;
import top.obnora.security.forms.UserEssentialForm;
import top.obnora.security.forms.UserForm;
import top.obnora.security.forms.UserSearchForm;
import top.obnora.security.models.User;
import top.obnora.security.models.UserPasswordAccount;

public interface UserRepository {
    AbstractOption<UserPasswordAccount> getPasswordAccountByCode(String code);

    AbstractOption<User> getAccountByMobile(String mobile);

    /**
     * Two ways to change the disabled flag sit side by side: these int-returning calls, and
     * updateIsDisabled, which takes the status as a value.
     */
    int enable(long id);

    int disabled(long id);

    long updateCode(long userID, String code);

    long updatePassword(long userID, String password);

    boolean isExist(long userID);

    boolean isCodeExist(String code);

    AbstractOption<User> essentialOptionWithRole(long userId);

    boolean isMobileExist(String mobile);

    boolean isEmailExist(String email);

    /**
     * Creation comes in several shapes: from a code and a name, with no arguments, from either
     * form, or by sign-up with a password keyed by code or by mobile; each returns a long.
     */
    long create(String code, String name);

    long createWithNullValue();

    long create(UserEssentialForm essentialForm);

    long create(UserForm form);

    long signUp(String code, String name, String password);

    long signUpWithMobile(String mobile, String name, String password);

    long update(UserForm form, long id);

    AbstractOption<User> detailOption(long userID);

    AbstractOption<User> essentialOption(long userID);

    AbstractOption<User> essentialOption(String code);

    long updateIsDisabled(long userID, SecurityConstants.DataStatus status);

    long updateNameAndGender(long userID, String name, User.Gender gender);

    long updateBirthAndGender(long userID, LocalDate birth, User.Gender gender);

    long updateEmail(long userID, String email);

    long updatePortrait(long userID, String portrait);

    long updateNameAndPortrait(long userID, String name, String portrait);

    long updateMobile(long userID, String mobile);

    PaginationData<User> detailList(UserSearchForm userSearchForm, PaginationForm form);

    PaginationData<User> userEssential(UserSearchForm userSearchForm, PaginationForm form);

    /**
     * The role-id variants of detailList and count pair up, just as detailList and count pair
     * without a role.
     */
    PaginationData<User> detailList(long roleId, UserSearchForm userSearchForm, PaginationForm form);

    PaginationData<User> essentialList(UserSearchForm userSearchForm, PaginationForm form);

    PaginationData<User> role4UserList(OperationForm form, PaginationForm paginationForm);

    PaginationData<User> exceptSupporterList(UserSearchForm form, PaginationForm paginationForm);

    long count(UserSearchForm userSearchForm);

    long count(long roleId, UserSearchForm userSearchForm);
}
