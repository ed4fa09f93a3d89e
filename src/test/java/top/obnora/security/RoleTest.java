/*
 * Tests the role endpoints: create and update through form parameters, listing and counting,
 * enable and disable, assigning roles to users, unique codes, and mutual exclusion between roles.
 * Role create and update post form fields rather than JSON, so they go through call directly
 * instead of postJson.
 */
package top.obnora.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;

import jakarta.servlet.http.Cookie;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import top.obnora.security.models.Role;

class RoleTest extends SecurityTestSupport {

  /**
   * Sends code and name as request parameters instead of a JSON body.
   */
  private JsonNode createRole(Cookie admin, String code, String name) throws Exception {
    return call(post("/security/role").param("code", code).param("name", name), admin);
  }

  private JsonNode updateRole(Cookie admin, long id, String code, String name) throws Exception {
    return call(post("/security/role/" + id).param("code", code).param("name", name), admin);
  }

  @Test
  void rolesAndTheirUsers() throws Exception {
    Cookie admin = admin();
    assertThat(createRole(admin, "editor", "Editor").at("/success").asBoolean()).isTrue();
    JsonNode listed = getJson("/security/roles?code=editor&page=1&size=10", admin).at("/data/data/0");
    long id = listed.at("/id").asLong();
    // Creating a role also creates its own permission, named after the role name plus a fixed
    // suffix, and the listing shows it.
    assertThat(listed.at("/permission/name").asText()).isEqualTo("Editor权限");
    JsonNode role = getJson("/security/role/" + id, admin).at("/data");
    assertThat(role.at("/code").asText()).isEqualTo("editor");
    // createBy records the signed-in account that made the role.
    assertThat(role.at("/createBy/code").asText()).isEqualTo("admin");

    updateRole(admin, id, "writer", "Writer");
    assertThat(getJson("/security/role/" + id, admin).at("/data/name").asText()).isEqualTo("Writer");
    assertThat(getJson("/security/roles/count?name=Writer", admin).at("/data").asLong()).isEqualTo(1);
    // An empty code fails validation and answers BINDING_ERROR.
    assertThat(createRole(admin, "", "x").at("/error/code").asText()).isEqualTo("BINDING_ERROR");

    // Once disabled, the role is left out of the enable list and its count, while the full list
    // still shows it with status DISABLE.
    postJson("/security/role/disabled", admin, Map.of("ids", List.of(id)));
    assertThat(getJson("/security/roles/enable?code=writer&page=1&size=10", admin).at("/data/data").size()).isZero();
    assertThat(getJson("/security/roles/enable/count?code=writer", admin).at("/data").asLong()).isZero();
    assertThat(getJson("/security/roles?code=writer&page=1&size=10", admin).at("/data/data/0/status").asText()).isEqualTo("DISABLE");
    postJson("/security/role/enable", admin, Map.of("ids", List.of(id)));
    assertThat(getJson("/security/roles/enable/count?code=writer", admin).at("/data").asLong()).isEqualTo(1);

    long userId = signUp("writer_user");
    Cookie before = signIn("writer_user", PASSWORD);
    // Assigning a role ends the user's existing session with 401; a fresh sign-in then carries the
    // role.
    postJson("/security/role/" + id + "/assign/" + userId, admin, Map.of());
    assertThat(send(MockMvcRequestBuilders.get("/session"), before).getResponse().getStatus()).isEqualTo(401);
    Cookie user = signIn("writer_user", PASSWORD);
    assertThat(getJson("/session", user).at("/data/roles/0/code").asText()).isEqualTo("writer");
    postJson("/security/role/" + id + "/unassign/" + userId, admin, Map.of());
    // Unassigning takes effect at the next sign-in, which shows no roles.
    assertThat(getJson("/session", signIn("writer_user", PASSWORD)).at("/data/roles").size()).isZero();

    postJson("/security/role/" + id + "/delete", admin, Map.of());
    assertThat(getJson("/security/role/" + id, admin).at("/error/code").asText()).isEqualTo(Role.Errors.NOT_FOUND.getCode());
  }

  @Test
  void roleCodesAreUnique() throws Exception {
    Cookie admin = admin();
    createRole(admin, "unique_a", "A");
    createRole(admin, "unique_b", "B");
    // A taken code gives EXIST on create, and also on an update to another role's code, while an
    // update that keeps the role's own code succeeds.
    assertThat(createRole(admin, "unique_a", "again").at("/error/code").asText()).isEqualTo(Role.Errors.EXIST.getCode());
    long b = getJson("/security/roles?code=unique_b&page=1&size=10", admin).at("/data/data/0/id").asLong();
    assertThat(updateRole(admin, b, "unique_a", "B").at("/error/code").asText()).isEqualTo(Role.Errors.EXIST.getCode());
    assertThat(updateRole(admin, b, "unique_b", "B renamed").at("/success").asBoolean()).isTrue();
  }

  @Test
  void mutuallyExclusiveRoles() throws Exception {
    Cookie admin = admin();
    Role a = role("exclusive_a");
    Role b = role("exclusive_b");
    // repel marks the two roles as mutually exclusive, and a's ssd list then names b.
    postJson("/security/role/" + a.getId() + "/repel/" + b.getId(), admin, Map.of());
    assertThat(getJson("/security/roles/" + a.getId() + "/ssd", admin).at("/data/0/id").asLong()).isEqualTo(b.getId());

    long userId = signUp("exclusive_user");
    postJson("/security/role/" + a.getId() + "/assign/" + userId, admin, Map.of());
    // The user already holds a, so b is refused with INCOMPATIBILITY, and params.roles names the
    // conflicting code; assigning a again gives EXIST.
    JsonNode refused = postJson("/security/role/" + b.getId() + "/assign/" + userId, admin, Map.of()).at("/error");
    assertThat(refused.at("/code").asText()).isEqualTo(Role.Errors.INCOMPATIBILITY.getCode());
    assertThat(refused.at("/params/roles/0").asText()).isEqualTo("exclusive_a");
    assertThat(postJson("/security/role/" + a.getId() + "/assign/" + userId, admin, Map.of()).at("/error/code").asText())
        .isEqualTo(Role.Errors.EXIST.getCode());

    // reconcile removes the link, after which b can be assigned.
    postJson("/security/role/" + a.getId() + "/reconcile/" + b.getId(), admin, Map.of());
    assertThat(getJson("/security/roles/" + a.getId() + "/ssd", admin).at("/data").size()).isZero();
    assertThat(postJson("/security/role/" + b.getId() + "/assign/" + userId, admin, Map.of()).at("/success").asBoolean()).isTrue();
  }
}
