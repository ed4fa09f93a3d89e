/*
 * Drives the menu endpoints end to end. An admin builds a three-level chain plus a loose button,
 * then reads one entry, renames another and lists them both nested and flat. A user holding only
 * the menu read rule then checks which menus it reaches. Last come a delete and a create that must
 * be refused.
 */
package top.obnora.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.fasterxml.jackson.databind.JsonNode;

import jakarta.servlet.http.Cookie;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import top.obnora.security.models.Menu;

class MenuTest extends SecurityTestSupport {

  /**
   * Builds the JSON body for a menu tied to an operation code on an entity of the SECURITY module;
   * parentId places it in the tree.
   */
  private static Map<String, Object> menu(String name, String type, long parentId, String entity, String code) {
    return Map.of("name", name, "type", type, "parentId", parentId,
        "operationPkForm", Map.of("code", code, "entity", Map.of("module", "SECURITY", "entity", entity)));
  }

  @Test
  void menusNestedFlatAndReachedByRules() throws Exception {
    Cookie admin = admin();
    long root = postJson("/security/menu", admin, Map.of("name", "nest-root", "type", "MENU")).at("/data").asLong();
    long child = postJson("/security/menu", admin, menu("nest-child", "MENU", root, "MENU", "READ")).at("/data").asLong();
    long button = postJson("/security/menu", admin, menu("nest-button", "BUTTON", child, "USER", "WRITE")).at("/data").asLong();
    // free-button has no parent and lacks the nest- prefix, so the name filters below must leave
    // it out.
    postJson("/security/menu", admin, Map.of("name", "free-button", "type", "BUTTON"));

    JsonNode got = getJson("/security/menu/" + child, admin).at("/data");
    assertThat(got.at("/parent/name").asText()).isEqualTo("nest-root");
    assertThat(got.at("/operation/code").asText()).isEqualTo("READ");
    assertThat(got.at("/status").asText()).isEqualTo("ENABLE");

    call(put("/security/menu/" + button).contentType(MediaType.APPLICATION_JSON)
        .content(objectMapper.writeValueAsString(menu("nest-button2", "BUTTON", child, "USER", "WRITE"))), admin);
    assertThat(getJson("/security/menu/" + button, admin).at("/data/name").asText()).isEqualTo("nest-button2");

    JsonNode nested = getJson("/security/menus?name=nest-", admin).at("/data");
    // A single root comes back because nest-child and nest-button2 hang beneath nest-root once
    // MenuService nests them by parent id.
    assertThat(nested.size()).isEqualTo(1);
    assertThat(nested.at("/0/children/0/name").asText()).isEqualTo("nest-child");
    assertThat(nested.at("/0/children/0/children/0/name").asText()).isEqualTo("nest-button2");
    // The flat list returns all three nest- rows without nesting.
    assertThat(getJson("/security/flatten_menus?name=nest-", admin).at("/data").size()).isEqualTo(3);
    assertThat(getJson("/security/flatten_menus?name=nest-child&permissionId=1", admin).at("/data").toString())
        .contains("nest-child").doesNotContain("free-button");

    Cookie reader = userWith("menu_user", Menu.Rules.READ);
    String reached = getJson("/security/has-rule/menus", reader).at("/data").toString();
    // The reader holds only the menu read rule; the test expects it to reach nest-root, which has
    // no operation, and nest-child, tied to MENU READ, but not nest-button2, tied to USER WRITE.
    assertThat(reached).contains("nest-root", "nest-child").doesNotContain("nest-button2");
    JsonNode named = getJson("/security/has-rule/menus?name=nest-child", reader).at("/data");
    assertThat(named.size()).isEqualTo(1);
    assertThat(named.at("/0/name").asText()).isEqualTo("nest-child");

    call(delete("/security/menu/" + button), admin);
    // A deleted menu comes back as the NOT_FOUND that MenuService.get builds from an empty option.
    assertThat(getJson("/security/menu/" + button, admin).at("/error/code").asText()).isEqualTo(Menu.Errors.NOT_FOUND.getCode());
    // The reader lacks the rule needed to create, so the post is refused with PERMISSION_REQUIRED.
    assertThat(postJson("/security/menu", reader, Map.of("name", "x", "type", "MENU")).at("/error/code").asText()).isEqualTo("PERMISSION_REQUIRED");
  }
}
