/*
 * Tests permissions over HTTP: building them from menus, reading their rules, lists limited to
 * what a user created, linking them to roles, the guards on delete and on immutable permissions,
 * and editing the rules of one permission. Menus are made first because a permission built from
 * menu ids takes their operations as its rules. Later steps in each test depend on the links and
 * rules that earlier steps set up.
 */
package top.obnora.security;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import jakarta.servlet.http.Cookie;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import top.obnora.security.forms.PermissionForm;
import top.obnora.security.models.Permission;
import top.obnora.security.models.Role;
import top.obnora.security.models.Rule;
import top.obnora.security.services.PermissionService;

class PermissionTest extends SecurityTestSupport {
  @Autowired
  private PermissionService permissionService;

  /**
   * Builds the nested JSON that an operation key binds from; for example
   * operation("SECURITY","USER","READ") gives {code: READ, entity: {module: SECURITY, entity:
   * USER}}.
   */
  private static Map<String, Object> operation(String module, String entity, String code) {
    return Map.of("code", code, "entity", Map.of("module", module, "entity", entity));
  }

  /**
   * Creates a MENU-type entry tied to one SECURITY operation and returns its new id from /data.
   */
  private long menu(Cookie admin, String name, String entity, String code) throws Exception {
    return postJson("/security/menu", admin, Map.of("name", name, "type", "MENU", "operationPkForm", operation("SECURITY", entity, code)))
        .at("/data").asLong();
  }

  @Test
  void permissionsWithMenus() throws Exception {
    Cookie admin = admin();
    long userRead = menu(admin, "users", "USER", "READ");
    long userWrite = menu(admin, "new user", "USER", "WRITE");
    // Built from the two menus, so its rules hold both the READ and the WRITE operation, as the
    // rules check below shows.
    long id = postJson("/security/permission", admin, Map.of("name", "user admin", "module", "SECURITY", "menuIds", List.of(userRead, userWrite)))
        .at("/data").asLong();
    assertThat(getJson("/security/permission/" + id, admin).at("/data/name").asText()).isEqualTo("user admin");
    assertThat(getJson("/security/permission/" + id + "/rules", admin).at("/data").toString()).contains("\"WRITE\"", "\"READ\"");
    // The text filter finds the permission from the partial name "user adm", and the count
    // endpoint agrees with the page.
    assertThat(getJson("/security/permissions?text=user adm&module=SECURITY&page=1&size=10", admin).at("/data/data").size()).isEqualTo(1);
    assertThat(getJson("/security/permissions/count?text=user adm", admin).at("/data").asLong()).isEqualTo(1);
    // An unknown module answers the module NOT_FOUND code instead of an empty page.
    assertThat(getJson("/security/permissions?module=NONE&page=1&size=10", admin).at("/error/code").asText())
        .isEqualTo(top.obnora.security.models.Module.Errors.NOT_FOUND.getCode());

    // This user holds only the CREATE rule. Its list and count show just the permission it
    // created, and the admin's permission answers NOT_FOUND for both read and update, while it can
    // update its own.
    Cookie creator = userWith("permission_creator", Permission.Rules.CREATE);
    long own = postJson("/security/permission", creator, Map.of("name", "own", "module", "SECURITY", "menuIds", List.of())).at("/data").asLong();
    JsonNode owned = getJson("/security/permissions?page=1&size=100", creator).at("/data/data");
    assertThat(owned.size()).isEqualTo(1);
    assertThat(owned.at("/0/id").asLong()).isEqualTo(own);
    assertThat(getJson("/security/permissions/count", creator).at("/data").asLong()).isEqualTo(1);
    assertThat(getJson("/security/permission/" + id, creator).at("/error/code").asText()).isEqualTo(Permission.Errors.NOT_FOUND.getCode());
    assertThat(postJson("/security/permission/" + own, creator, Map.of("name", "own 2", "menuIds", List.of(userRead))).at("/success").asBoolean()).isTrue();
    assertThat(postJson("/security/permission/" + id, creator, Map.of("name", "x", "menuIds", List.of())).at("/error/code").asText())
        .isEqualTo(Permission.Errors.NOT_FOUND.getCode());

    // Saving with only the READ menu leaves one rule, which the count confirms.
    postJson("/security/permission/" + id, admin, Map.of("name", "user reader", "menuIds", List.of(userRead)));
    assertThat(getJson("/security/permission/" + id, admin).at("/data/name").asText()).isEqualTo("user reader");
    assertThat(getJson("/security/permission/" + id + "/rules/count", admin).at("/data").asLong()).isEqualTo(1);

    Role role = role("permission_holder");
    postJson("/security/permission/" + role.getId() + "/assign", admin, Map.of("ids", List.of(id)));
    JsonNode byRole = getJson("/security/permissions/by/" + role.getId(), admin).at("/data");
    assertThat(byRole.size()).isEqualTo(1);
    assertThat(byRole.at("/0/id").asLong()).isEqualTo(id);
    // The user signs in only after the role is assigned, so its session carries the role.
    postJson("/security/role/" + role.getId() + "/assign/" + signUp("permission_user"), admin, Map.of());
    Cookie holder = signIn("permission_user", PASSWORD);
    // Saving a permission that a signed-in user holds through a role ends that user's session, so
    // /session then answers 401.
    postJson("/security/permission/" + id, admin, Map.of("name", "user reader", "menuIds", List.of(userRead)));
    assertThat(send(MockMvcRequestBuilders.get("/session"), holder).getResponse().getStatus()).isEqualTo(401);
    // Without confirmationText the delete is refused with RELATED, and params list the linked
    // kinds in order, rules then roles.
    JsonNode related = postJson("/security/permission/" + id + "/delete", admin, Map.of()).at("/error");
    assertThat(related.at("/code").asText()).isEqualTo(Permission.Errors.RELATED.getCode());
    assertThat(related.at("/params").toString()).isEqualTo("[\"RULE\",\"ROLE\"]");
    // After the role link is removed, the delete with confirmationText=PERMISSION succeeds even
    // though one rule remains, and its rules count then answers NOT_FOUND.
    postJson("/security/permission/" + role.getId() + "/unassign", admin, Map.of("ids", List.of(id)));
    assertThat(getJson("/security/permissions/by/" + role.getId(), admin).at("/data").size()).isZero();

    assertThat(postJson("/security/permission/" + id + "/delete?confirmationText=PERMISSION", admin, Map.of()).at("/success").asBoolean()).isTrue();
    assertThat(getJson("/security/permission/" + id, admin).at("/error/code").asText()).isEqualTo(Permission.Errors.NOT_FOUND.getCode());
    assertThat(getJson("/security/permission/" + id + "/rules/count", admin).at("/error/code").asText()).isEqualTo(Permission.Errors.NOT_FOUND.getCode());
  }

  @Test
  void immutablePermissionsRefuseEveryChange() throws Exception {
    Cookie admin = admin();
    PermissionForm form = new PermissionForm();
    form.setName("fixed");
    form.setModule("SECURITY");
    form.setMenuIds(List.of());
    // Created through the service rather than HTTP, with the boolean argument true and acting id
    // 1; every change below is then refused with IMMUTABLE.
    long id = permissionService.create(form, true, 1).get();
    String immutable = Permission.Errors.IMMUTABLE.getCode();
    assertThat(postJson("/security/permission/" + id, admin, Map.of("name", "x", "menuIds", List.of())).at("/error/code").asText()).isEqualTo(immutable);
    assertThat(postJson("/security/permission/" + id + "/delete?confirmationText=PERMISSION", admin, Map.of()).at("/error/code").asText()).isEqualTo(immutable);
    // Adding a rule counts as a change too and is refused the same way.
    assertThat(postJson("/security/permission/rule", admin, Map.of("permissionID", id, "operation", operation("SECURITY", "USER", "READ")))
        .at("/error/code").asText()).isEqualTo(immutable);
    Role role = role("fixed_holder");
    assertThat(postJson("/security/permission/" + role.getId() + "/assign", admin, Map.of("ids", List.of(id))).at("/error/code").asText()).isEqualTo(immutable);
    // The refused assign leaves the role's permission list at one entry.
    assertThat(getJson("/security/permissions/by/" + role.getId(), admin).at("/data").size()).isEqualTo(1);
  }

  @Test
  void rulesOfAPermission() throws Exception {
    Cookie admin = admin();
    long id = postJson("/security/permission", admin, Map.of("name", "rules", "module", "SECURITY", "menuIds", List.of())).at("/data").asLong();
    // The first rule's id is kept so it can be updated and deleted later.
    long ruleId = postJson("/security/permission/rule", admin, Map.of("permissionID", id, "operation", operation("SECURITY", "USER", "READ")))
        .at("/data").asLong();
    postJson("/security/permission/rule", admin, Map.of("permissionID", id, "operation", operation("SECURITY", "MENU", "READ")));
    // The same operation again gives DUPLICATE, a module other than the permission's SECURITY
    // gives MODULE_CONFLICT, and an unknown code gives OPERATION_NOT_FOUND.
    assertThat(postJson("/security/permission/rule", admin, Map.of("permissionID", id, "operation", operation("SECURITY", "USER", "READ")))
        .at("/error/code").asText()).isEqualTo(Rule.Errors.DUPLICATE.getCode());
    assertThat(postJson("/security/permission/rule", admin, Map.of("permissionID", id, "operation", operation("OTHER", "USER", "READ")))
        .at("/error/code").asText()).isEqualTo(Rule.Errors.MODULE_CONFLICT.getCode());
    assertThat(postJson("/security/permission/rule", admin, Map.of("permissionID", id, "operation", operation("SECURITY", "USER", "NONE")))
        .at("/error/code").asText()).isEqualTo("OPERATION_NOT_FOUND");

    // With module and entity the list holds only USER READ (1); with module alone the count covers
    // both rules (2).
    assertThat(getJson("/security/permission/" + id + "/rules?module=SECURITY&entity=USER", admin).at("/data").size()).isEqualTo(1);
    assertThat(getJson("/security/permission/" + id + "/rules/count?module=SECURITY", admin).at("/data").asLong()).isEqualTo(2);

    // The update replaces the rule's operation in place: there is still one USER rule, now WRITE,
    // and the total stays 2.
    postJson("/security/permission/rule/" + ruleId, admin, Map.of("permissionID", id, "operation", operation("SECURITY", "USER", "WRITE")));
    JsonNode userRules = getJson("/security/permission/" + id + "/rules?module=SECURITY&entity=USER", admin).at("/data");
    assertThat(userRules.size()).isEqualTo(1);
    assertThat(userRules.at("/0/operation/code").asText()).isEqualTo("WRITE");
    // An update is checked for a module conflict just as a create is.
    assertThat(postJson("/security/permission/rule/" + userRules.at("/0/id").asLong(), admin, Map.of("permissionID", id, "operation", operation("OTHER", "USER", "READ")))
        .at("/error/code").asText()).isEqualTo(Rule.Errors.MODULE_CONFLICT.getCode());
    assertThat(getJson("/security/permission/" + id + "/rules/count", admin).at("/data").asLong()).isEqualTo(2);

    // Rules are deleted with a POST to their /delete path, which drops the count from 2 to 1.
    postJson("/security/permission/rule/" + userRules.at("/0/id").asLong() + "/delete", admin, Map.of());
    assertThat(getJson("/security/permission/" + id + "/rules/count", admin).at("/data").asLong()).isEqualTo(1);
  }
}
