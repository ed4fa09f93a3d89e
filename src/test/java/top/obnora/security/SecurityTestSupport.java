/*
 * Base class for the security integration tests: it starts the whole application under the test
 * profile with MockMvc, so requests pass through the real request guard. send adds the
 * X-Requested-With header and an optional sid cookie; call requires a 200 and parses the body;
 * getJson and postJson build on call. signUp, signIn and admin get users and cookies through the
 * HTTP endpoints, while role and userWith set up roles and rules directly through services and
 * repositories, which need no signed-in caller.
 */
package top.obnora.security;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.Cookie;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import top.obnora.core.util.CryptographyUtil;
import top.obnora.security.forms.OperationForm;
import top.obnora.security.forms.RoleForm;
import top.obnora.security.forms.RuleForm;
import top.obnora.security.models.Role;
import top.obnora.security.models.Rule;
import top.obnora.security.models.Session;
import top.obnora.security.repositories.OperationRepository;
import top.obnora.security.services.PermissionService;
import top.obnora.security.services.RoleService;
import top.obnora.security.services.RuleService;
import top.obnora.security.services.SessionService;
import top.obnora.security.services.UsersRolesService;

/**
 * The program as its start joins it, on the test database; requests go through MockMvc with the
 * X-Requested-With header and, where given, a sid cookie from POST /session/sign_in.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class SecurityTestSupport {
  /**
   * Every user made by signUp gets this password, and tests pass it back to signIn.
   */
  protected static final String PASSWORD = "Secret123!";
  /**
   * security.default_password of the test profile.
   */
  protected static final String DEFAULT_PASSWORD = "Default123!";
  /**
   * Acting user id passed to the direct service calls in role and userWith.
   */
  private static final long ADMIN_ID = 1;

  @Autowired
  protected MockMvc mvc;
  @Autowired
  protected ObjectMapper objectMapper;
  @Autowired
  protected SessionService sessionService;
  @Autowired
  private RoleService roleService;
  @Autowired
  private PermissionService permissionService;
  @Autowired
  private RuleService ruleService;
  @Autowired
  private OperationRepository operationRepository;
  @Autowired
  private UsersRolesService usersRolesService;

  protected MvcResult send(MockHttpServletRequestBuilder request, Cookie sid) throws Exception {
    // The header is always added, so a test that needs it absent must call mvc itself.
    request.header(SecurityConstants.HTTP_HEADER_X_REQUESTED_WITH_KEY, SecurityConstants.HTTP_HEADER_X_REQUESTED_WITH_VALUE);
    if (sid != null) {
      request.cookie(sid);
    }
    // No expectations are set, so any status comes back; call does the checking.
    return mvc.perform(request).andReturn();
  }

  /**
   * The JSON body of a request that answered 200.
   */
  protected JsonNode call(MockHttpServletRequestBuilder request, Cookie sid) throws Exception {
    MvcResult result = send(request, sid);
    // Only non-200 statuses throw here; business errors arrive in a 200 body under /error, which
    // is why tests read /error/code.
    if (result.getResponse().getStatus() != 200) {
      throw new AssertionError(request + " answered " + result.getResponse().getStatus());
    }
    return objectMapper.readTree(result.getResponse().getContentAsString());
  }

  protected JsonNode getJson(String url, Cookie sid) throws Exception {
    return call(MockMvcRequestBuilders.get(url), sid);
  }

  protected JsonNode postJson(String url, Cookie sid, Object body) throws Exception {
    return call(MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON).content(objectMapper.writeValueAsString(body)), sid);
  }

  protected MvcResult signInResult(String code, String password) throws Exception {
    // No cookie is sent, and the body names the app as web.
    return send(MockMvcRequestBuilders.post("/session/sign_in").contentType(MediaType.APPLICATION_JSON)
        .content(objectMapper.writeValueAsString(Map.of("code", code, "password", password, "app", "web"))), null);
  }

  protected Cookie signIn(String code, String password) throws Exception {
    // Gives null when the response set no sid cookie, as after a wrong password.
    return signInResult(code, password).getResponse().getCookie(SecurityInterceptor.SID_COOKIE);
  }

  protected Cookie admin() throws Exception {
    return signIn("admin", DEFAULT_PASSWORD);
  }

  /**
   * Signs up a new user with PASSWORD and gives its id.
   */
  protected long signUp(String code) throws Exception {
    // The new user's id is read from the /data/_1 field of the answer.
    return postJson("/session/sign_up", null, Map.of("code", code, "password", PASSWORD, "app", "web", "name", code))
        .at("/data/_1").asLong();
  }

  protected Session session(Cookie sid) {
    // The cookie value is a signed token; the session id is taken out without checking the
    // signature and then looked up, and both results are unwrapped with get().
    return sessionService.get(CryptographyUtil.getMessageWithoutCheck(sid.getValue()).get()).get();
  }

  /**
   * A new role whose own permission holds these rules (their operations made where missing).
   */
  protected Role role(String code, Rule.Constant... rules) {
    RoleForm form = new RoleForm();
    form.setCode(code);
    form.setName(code);
    // The created role is read back by code, because create's result is not used here.
    roleService.create(form, ADMIN_ID);
    Role role = roleService.get(code).get();
    // Role creation gives the role a permission, and the first entry in its list is taken as the
    // one the rules go into.
    long permissionId = permissionService.list(role.getId()).get().getFirst().getId();
    for (Rule.Constant rule : rules) {
      OperationForm operation = OperationForm.apply(rule, rule.getOperationCode());
      // An operation is created only when it is missing, so a rule's operation can be reused
      // across calls without being inserted twice.
      if (!operationRepository.isExist(operation.toPkForm())) {
        operationRepository.create(operation);
      }
      ruleService.create(new RuleForm(permissionId, rule)).get();
    }
    return role;
  }

  /**
   * A new user holding a new role with these rules, signed in.
   */
  protected Cookie userWith(String code, Rule.Constant... rules) throws Exception {
    long userId = signUp(code);
    // The role is assigned before sign-in, so the session's frozen roles include it.
    usersRolesService.assign(userId, role(code + "_role", rules).getId(), ADMIN_ID).get();
    return signIn(code, PASSWORD);
  }
}
