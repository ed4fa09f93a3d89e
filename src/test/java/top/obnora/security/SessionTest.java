/*
 * Tests sessions over HTTP: sign-up, sign-in and sign-out, a blacklist entry that blocks sign-in,
 * the request guard's refusal of missing headers and of forged, expired or disabled sessions, a
 * user's own session endpoints and permission checks, and how a session's roles are fixed at
 * sign-in. Some setup goes straight to services and repositories, which skips the endpoints'
 * permission checks. The checks on a cookie are made at the point the test reaches, because
 * earlier steps change which sessions stay valid.
 */
package top.obnora.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;

import jakarta.servlet.http.Cookie;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import top.obnora.core.util.CryptographyUtil;
import top.obnora.security.forms.BlackListQueryForm;
import top.obnora.security.forms.SessionForm;
import top.obnora.security.models.AbstractUserAccount;
import top.obnora.security.models.BlackList;
import top.obnora.security.models.Operation;
import top.obnora.security.models.Role;
import top.obnora.security.models.Session;
import top.obnora.security.models.User;
import top.obnora.security.repositories.RoleHierarchyRepository;
import top.obnora.security.repositories.UsersRolesRepository;
import top.obnora.security.services.BlackListService;
import top.obnora.security.services.UserService;

class SessionTest extends SecurityTestSupport {
  @Autowired
  private UsersRolesRepository usersRolesRepository;
  @Autowired
  private BlackListService blackListService;
  @Autowired
  private UserService userService;
  @Autowired
  private RoleHierarchyRepository roleHierarchyRepository;

  /**
   * Returns only the status, for requests expected to fail, since call would throw on anything but
   * 200.
   */
  private int status(MockHttpServletRequestBuilder request, Cookie sid) throws Exception {
    return send(request, sid).getResponse().getStatus();
  }

  /**
   * Asks whether the session holds READ on SECURITY/OPERATION; the query parameters bind to the
   * nested operation fields.
   */
  private boolean hasOperationRead(Cookie sid) throws Exception {
    return getJson("/session/has_permission?operation.code=READ&operation.entity.module=SECURITY&operation.entity.entity=OPERATION", sid)
        .at("/data").asBoolean();
  }

  @Test
  void signUpSignInAndSignOut() throws Exception {
    long id = signUp("alice");
    // Signing up an existing code gives CODE_EXIST.
    assertThat(postJson("/session/sign_up", null, Map.of("code", "alice", "password", "x", "app", "web")).at("/error/code").asText())
        .isEqualTo(User.Errors.CODE_EXIST.getCode());

    MvcResult wrong = signInResult("alice", "wrong");
    // A failed sign-in sets no cookie and reports the error code in the body.
    assertThat(wrong.getResponse().getCookie("sid")).isNull();
    assertThat(wrong.getResponse().getContentAsString()).contains(User.Errors.INCORRECT_ACCOUNT_OR_PASSWORD.getCode());
    assertThat(signInResult("", PASSWORD).getResponse().getContentAsString()).contains("BINDING_ERROR", "\"code\"");

    Cookie sid = signIn("alice", PASSWORD);
    assertThat(getJson("/session", sid).at("/data/id").asLong()).isEqualTo(id);
    MvcResult signOut = send(post("/session/sign_out"), sid);
    // Sign-out answers a sid cookie with max age 0, which clears it, and the old cookie then gets
    // 401.
    assertThat(signOut.getResponse().getCookie("sid").getMaxAge()).isZero();
    assertThat(status(get("/session"), sid)).isEqualTo(401);
  }

  @Test
  void blackListedUserCannotSignIn() throws Exception {
    long id = signUp("blocked");
    // The entry blocks only the SIGN_IN operation of SECURITY/USER.
    postJson("/black_list", admin(), Map.of("userId", id, "remark", "blocked",
        "pkForms", List.of(Map.of("code", "SIGN_IN", "entity", Map.of("module", "SECURITY", "entity", "USER")))));
    MvcResult refused = signInResult("blocked", PASSWORD);
    assertThat(refused.getResponse().getCookie("sid")).isNull();
    assertThat(refused.getResponse().getContentAsString()).contains(BlackList.Errors.HITED.getCode());
    // The mobile is set so the query can match it: the prefix "1370000000" of "13700000009",
    // together with the name, finds exactly this entry.
    userService.updateMobile(id, "13700000009");
    BlackListQueryForm query = new BlackListQueryForm();
    query.setName("blocked");
    query.setMobile("1370000000");
    assertThat(blackListService.list(query).get()).extracting(entry -> entry.getUser().getId()).containsExactly(id);
    assertThat(postJson("/black_list", admin(), Map.of("userId", 0)).at("/error/code").asText()).isEqualTo("BINDING_ERROR");
  }

  @Test
  void requestGuard() throws Exception {
    // Sent through mvc directly without X-Requested-With, this answers 400, while /captcha still
    // answers 200; without a cookie /session gives 401 and the optional handler reports false
    // rather than refusing.
    assertThat(mvc.perform(get("/security/modules")).andReturn().getResponse().getStatus()).isEqualTo(400);
    assertThat(mvc.perform(get("/captcha")).andReturn().getResponse().getStatus()).isEqualTo(200);
    assertThat(status(get("/session"), null)).isEqualTo(401);
    assertThat(getJson("/test/optional_session", null).at("/data").asBoolean()).isFalse();

    long userId = signUp("guarded");
    Cookie sid = signIn("guarded", PASSWORD);
    assertThat(getJson("/test/optional_session", sid).at("/data").asBoolean()).isTrue();

    String sessionId = CryptographyUtil.getMessageWithoutCheck(sid.getValue()).get();
    // The real session id signed with another secret is refused with 401, the sid cookie is
    // cleared, and the optional handler sees no session.
    Cookie forged = new Cookie("sid", CryptographyUtil.signAsToken(sessionId, "not the session's secret"));
    MvcResult refused = send(get("/session"), forged);
    assertThat(refused.getResponse().getStatus()).isEqualTo(401);
    assertThat(refused.getResponse().getCookie("sid").getMaxAge()).isZero();
    assertThat(getJson("/test/optional_session", forged).at("/data").asBoolean()).isFalse();

    SessionForm form = new SessionForm();
    form.setApp("web");
    form.setAccount(AbstractUserAccount.Type.PASSWORD);
    // A zero duration makes the session expire at once, and the 1.1 s sleep moves past the expiry
    // before the check.
    form.setExpireTime("PT0S");
    Cookie expired = new Cookie("sid", sessionService.create(userId, form).get());
    Thread.sleep(1100);
    assertThat(status(get("/session"), expired)).isEqualTo(401);

    // Disabling the session on the server makes the original, genuine cookie answer 401.
    sessionService.disable(sessionId);
    assertThat(status(get("/session"), sid)).isEqualTo(401);
  }

  @Test
  void ownSession() throws Exception {
    Cookie admin = admin();
    // A second admin session, disabled below while the first stays valid.
    Cookie other = admin();
    Role role = role("reader", Operation.Rules.READ);
    long userId = signUp("reader_user");
    postJson("/security/role/" + role.getId() + "/assign/" + userId, admin, Map.of());
    Cookie sid = signIn("reader_user", PASSWORD);

    postJson("/session/update_info", sid, Map.of("name", "Reader", "mobile", "13800000000"));
    assertThat(getJson("/session", sid).at("/data/name").asText()).isEqualTo("Reader");
    // The singular and plural update_info paths both change the name.
    postJson("/sessions/update_info", sid, Map.of("name", "Reader2"));
    assertThat(getJson("/session", sid).at("/data/name").asText()).isEqualTo("Reader2");

    assertThat(getJson("/session/has_rules", sid).at("/data").toString()).contains("\"code\":\"READ\"", "OPERATION");
    // Rules limited to one role list just that role's single rule.
    assertThat(getJson("/sessions/" + role.getId() + "/has_rules", sid).at("/data").size()).isEqualTo(1);
    assertThat(hasOperationRead(sid)).isTrue();
    // Indexed parameters bind a list, and the answers come back in the same order: OPERATION READ
    // is held, USER READ is not, because the role grants only the first.
    JsonNode hasRules = call(get("/sessions/has_permissions")
        .param("ruleForms[0].operation.code", "READ").param("ruleForms[0].operation.entity.module", "SECURITY")
        .param("ruleForms[0].operation.entity.entity", "OPERATION")
        .param("ruleForms[1].operation.code", "READ").param("ruleForms[1].operation.entity.module", "SECURITY")
        .param("ruleForms[1].operation.entity.entity", "USER"), sid).at("/data");
    assertThat(hasRules.at("/0/hasPermission").asBoolean()).isTrue();
    assertThat(hasRules.at("/1/hasPermission").asBoolean()).isFalse();

    // The reader lacks the rule to list sessions, while the admin's list for that user holds two.
    assertThat(getJson("/sessions?userId=" + userId + "&page=1&size=10", sid).at("/error/code").asText())
        .isEqualTo("PERMISSION_REQUIRED");
    JsonNode sessions = getJson("/sessions?userId=" + userId + "&page=1&size=10", admin).at("/data/data");
    assertThat(sessions.size()).isEqualTo(2);

    postJson("/session/disable/" + session(other).getId(), admin, Map.of());
    assertThat(status(get("/session"), other)).isEqualTo(401);
    assertThat(status(get("/session"), admin)).isEqualTo(200);
  }

  @Test
  void administratorRoleShortcutAppliesToHasPermissionOnly() throws Exception {
    Cookie admin = admin();
    // The admin gets true from has_permission for SESSION READ but false from has_permissions for
    // the same rule, and can still list sessions.
    assertThat(getJson("/session/has_permission?operation.code=READ&operation.entity.module=SECURITY&operation.entity.entity=SESSION", admin)
        .at("/data").asBoolean()).isTrue();
    assertThat(call(get("/session/has_permissions").param("ruleForms[0].operation.code", "READ")
        .param("ruleForms[0].operation.entity.module", "SECURITY").param("ruleForms[0].operation.entity.entity", "SESSION"), admin)
        .at("/data/0/hasPermission").asBoolean()).isFalse();
    assertThat(getJson("/sessions?page=1&size=1", admin).at("/success").asBoolean()).isTrue();
  }

  @Test
  void sessionRolesAreFrozenAtSignInAndExpandedThroughTheHierarchy() throws Exception {
    long userId = signUp("frozen");
    Cookie before = signIn("frozen", PASSWORD);
    Role upper = role("upper", Operation.Rules.READ);
    Role lower = role("lower");
    // The role is assigned through the repository after the first sign-in. Neither the old session
    // nor a new one gains READ, because lower holds no rules.
    usersRolesRepository.assign(userId, lower.getId(), 1);
    assertThat(hasOperationRead(before)).isFalse();
    assertThat(hasOperationRead(signIn("frozen", PASSWORD))).isFalse();

    // Once the hierarchy row links upper and lower, a fresh sign-in gains READ through upper,
    // while the session opened earlier keeps the roles it had when it was made.
    roleHierarchyRepository.create(upper.getId(), lower.getId(), 1, 1);
    assertThat(hasOperationRead(signIn("frozen", PASSWORD))).isTrue();
    assertThat(hasOperationRead(before)).isFalse();
  }
}
