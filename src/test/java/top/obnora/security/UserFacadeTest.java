/*
 * Drives UserFacade with an admin session and with an ordinary user's own session. It covers
 * creation with unique code and mobile, detail, search, count and essential lists, and listing by
 * role after assignment through UsersRolesFacade. It also covers disabling, which ends a live
 * session and blocks sign-in. Self-service changes by the account owner are checked together with
 * PERMISSION_REQUIRED refusals for other accounts.
 */
package top.obnora.security;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import top.obnora.core.None;
import top.obnora.core.Some;
import top.obnora.repository.PaginationForm;
import top.obnora.security.facades.UserFacade;
import top.obnora.security.facades.UsersRolesFacade;
import top.obnora.security.forms.IdsForm;
import top.obnora.security.forms.UserEssentialForm;
import top.obnora.security.forms.UserForm;
import top.obnora.security.forms.UserSearchForm;
import top.obnora.security.models.Role;
import top.obnora.security.models.Session;
import top.obnora.security.models.User;
import top.obnora.security.services.UserService;

class UserFacadeTest extends SecurityTestSupport {
  @Autowired
  private UserFacade userFacade;
  @Autowired
  private UsersRolesFacade usersRolesFacade;
  @Autowired
  private UserService userService;

  /**
   * The name is set equal to the code, which the search by name at 214 relies on. mobile may be
   * null.
   */
  private static UserForm userForm(String code, String mobile) {
    UserForm form = new UserForm();
    form.setCode(code);
    form.setName(code);
    form.setMobile(mobile);
    return form;
  }

  @Test
  void managingUsers() throws Exception {
    Session admin = session(admin());
    long id = userFacade.create(admin, userForm("managed", "13900000001")).get();
    // A new code with a taken mobile gives MOBILE_EXIST, and a taken code with a new mobile gives
    // CODE_EXIST.
    assertThat(userFacade.create(admin, userForm("managed2", "13900000001")).getLeft()).isEqualTo(User.Errors.MOBILE_EXIST);
    assertThat(userFacade.create(admin, userForm("managed", "13900000002")).getLeft()).isEqualTo(User.Errors.CODE_EXIST);
    // getMobile returns an option, hence the second get.
    assertThat(userFacade.getDetail(admin, id).get().getMobile().get()).isEqualTo("13900000001");

    UserSearchForm search = new UserSearchForm();
    search.setCode("managed");
    assertThat(userFacade.detailList(admin, search, new PaginationForm()).get().getData()).extracting(User::getId).containsExactly(id);
    assertThat(userFacade.count(admin, search).get()).isEqualTo(1);
    PaginationForm all = new PaginationForm();
    // A page size of 1000 lets the unfiltered essential list hold every user on one page, so
    // contains can find the new one.
    all.setSize(1000);
    assertThat(userFacade.essentialList(new UserSearchForm(), all).get().getData()).extracting(User::getId).contains(id);
    assertThat(userFacade.essentialList(search, all).get().getData()).extracting(User::getId).containsExactly(id);
    UserEssentialForm essential = new UserEssentialForm();
    essential.setCode("managed");
    essential.setMobile("13900000003");
    // A second "managed" is created through the service rather than the facade, and the facade
    // count for that code stays at one.
    userService.create(essential);
    assertThat(userFacade.count(admin, search).get()).isEqualTo(1);
    UserSearchForm byName = new UserSearchForm();
    byName.setName("managed");
    assertThat(userFacade.userEssential(byName, new PaginationForm()).get().getData()).extracting(User::getId).containsExactly(id);

    // The role is created fresh, so after the assignment it holds only this user, and both the
    // role-scoped list and count return exactly it.
    Role role = role("managed_role");
    usersRolesFacade.assign(admin, id, role.getId()).get();
    assertThat(userFacade.detailList(admin, role.getId(), new UserSearchForm(), new PaginationForm()).get().getData())
        .extracting(User::getId).containsExactly(id);
    assertThat(userFacade.count(admin, role.getId(), new UserSearchForm()).get()).isEqualTo(1);

    // Users created without a password sign in with DEFAULT_PASSWORD. The session is taken before
    // disabling, so the 401 below shows that disabling ends a session already open, and a new
    // sign-in then returns null.
    var sid = signIn("managed", DEFAULT_PASSWORD);
    IdsForm ids = new IdsForm();
    ids.setIds(new Long[] {id});
    userFacade.disabled(admin, ids).get();
    assertThat(send(MockMvcRequestBuilders.get("/session"), sid).getResponse().getStatus()).isEqualTo(401);
    assertThat(signIn("managed", DEFAULT_PASSWORD)).isNull();
    userFacade.enabled(admin, ids).get();
    assertThat(signIn("managed", DEFAULT_PASSWORD)).isNotNull();
    // The single-user status update is checked through getDetail without a session.
    userFacade.updateIsDisabled(admin, id, SecurityConstants.DataStatus.DISABLE).get();
    assertThat(userFacade.getDetail(id).get().getStatus()).isEqualTo(SecurityConstants.DataStatus.DISABLE);
  }

  @Test
  void ownAccount() throws Exception {
    Session admin = session(admin());
    long id = userFacade.create(admin, userForm("own_account", null)).get();
    // Some carries the new password. Passing None at 259 instead restores DEFAULT_PASSWORD, as the
    // sign-in at 260 shows.
    userFacade.resetPassword(admin, id, Some.apply("Reset123!")).get();
    Session own = session(signIn("own_account", "Reset123!"));

    // A wrong old password is refused, and the right one lets the new password sign in.
    assertThat(userFacade.updatePassword(own, "wrong", "Changed123!").getLeft()).isEqualTo(User.Errors.OLD_PASSWORD_INCORRECT);
    userFacade.updatePassword(own, "Reset123!", "Changed123!").get();
    assertThat(signIn("own_account", "Changed123!")).isNotNull();

    userFacade.create(admin, userForm("mobile_owner", "13900000011")).get();
    // The owner may not take a mobile another user holds, and may not update id 1, which is not
    // this account.
    assertThat(userFacade.update(own, userForm("own_account", "13900000011"), id).getLeft()).isEqualTo(User.Errors.MOBILE_EXIST);
    assertThat(userFacade.update(own, userForm("own_account", null), 1).getLeft().getCode()).isEqualTo("PERMISSION_REQUIRED");
    // The results of these two calls are not checked. Their effect is read back through getDetail,
    // where gender, never set, stays UN_KNOW.
    userFacade.updateName(own, "Own name");
    userFacade.updatePortrait(own, "portrait.png");
    User detail = userFacade.getDetail(own, id).get();
    assertThat(detail.getName()).isEqualTo("Own name");
    assertThat(detail.getPortrait()).isEqualTo("portrait.png");
    assertThat(detail.getGender()).isEqualTo(User.Gender.UN_KNOW);
    assertThat(userFacade.getEssential(id).get().getName()).isEqualTo("Own name");

    // The owner's session may not read another user's detail, create users or reset another user's
    // password.
    assertThat(userFacade.getDetail(own, 1).getLeft().getCode()).isEqualTo("PERMISSION_REQUIRED");
    assertThat(userFacade.create(own, userForm("by_own", null)).getLeft().getCode()).isEqualTo("PERMISSION_REQUIRED");
    assertThat(userFacade.resetPassword(own, 1, Some.apply("x")).getLeft().getCode()).isEqualTo("PERMISSION_REQUIRED");
    userFacade.resetPassword(admin, id, None.apply()).get();
    assertThat(signIn("own_account", DEFAULT_PASSWORD)).isNotNull();
  }
}
