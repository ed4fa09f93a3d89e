/*
 * Checks the module, entity and operation endpoints against the seeded security data. It covers
 * filters and paging on the module and entity lists, and operation listing and grouping for an
 * admin versus a user holding only the menu read rule. It also walks each branch of the
 * search-form validation that the operation queries share.
 */
package top.obnora.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;

import jakarta.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import top.obnora.security.facades.OperationFacade;
import top.obnora.security.forms.EntityForm;
import top.obnora.security.forms.ModuleForm;
import top.obnora.security.forms.OperationForm;
import top.obnora.security.models.Entity;
import top.obnora.security.models.Menu;
import top.obnora.security.repositories.EntityRepository;
import top.obnora.security.repositories.ModuleRepository;

class ModuleOperationTest extends SecurityTestSupport {
  @Autowired
  private OperationFacade operationFacade;
  @Autowired
  private ModuleRepository moduleRepository;
  @Autowired
  private EntityRepository entityRepository;

  @Test
  void modulesAndEntitiesWithTheirFilters() throws Exception {
    // In the seeded data exactly one module name contains 安, and none contains "none".
    assertThat(getJson("/security/modules?nameLikeOption=安&page=1&size=10", null).at("/data/data").size()).isEqualTo(1);
    assertThat(getJson("/security/modules?nameLikeOption=none&page=1&size=10", null).at("/data/data").size()).isZero();
    assertThat(getJson("/security/modules/count?nameLikeOption=none", null).at("/data").asLong()).isZero();
    // page=0 is rejected with BINDING_ERROR, so pages count from 1.
    assertThat(getJson("/security/modules?page=0&size=10", null).at("/error/code").asText()).isEqualTo("BINDING_ERROR");

    JsonNode users = getJson("/security/entities?nameLikeOption=用户&moduleOption=SECURITY&page=1&size=10", null).at("/data/data");
    assertThat(users.size()).isEqualTo(1);
    assertThat(users.at("/0/entity").asText()).isEqualTo("USER");
    assertThat(users.at("/0/module/name").asText()).isEqualTo("安全");
    // size=2 caps the page at two rows, which needs at least two entities to exist.
    assertThat(getJson("/security/entities?page=1&size=2", null).at("/data/data").size()).isEqualTo(2);
    assertThat(getJson("/security/entities/count?moduleOption=NONE", null).at("/data").asLong()).isZero();
  }

  @Test
  void operationsForAReaderAndForOthers() throws Exception {
    Cookie admin = admin();
    call(post("/security/operation").param("code", "EXPORT").param("name", "导出")
        .param("module", "SECURITY").param("entity", "USER"), admin);
    assertThat(getJson("/security/operations?module=SECURITY&entity=USER", admin).at("/data").toString()).contains("EXPORT");
    // group keys by module and then by entity code; in the seed data SECURITY's MENU entity holds
    // two operations.
    JsonNode group = getJson("/security/operations/group?module=SECURITY", admin).at("/data/SECURITY");
    assertThat(group.at("/USER").toString()).contains("EXPORT");
    assertThat(group.at("/MENU").size()).isEqualTo(2);

    // A page of 100 must hold every operation assigned to the admin, so the paged size equals the
    // count.
    long all = getJson("/security/operations/current_assigned/count", admin).at("/data").asLong();
    assertThat(getJson("/security/operations/current_assigned?page=1&size=100", admin).at("/data/data").size()).isEqualTo((int) all);
    assertThat(all).isGreaterThan(1);

    // A STORE module with its own MENU entity is added, so the reader's single result can be shown
    // to be SECURITY's MENU, named 菜单, and not STORE's.
    moduleRepository.create(ModuleForm.apply("STORE", "商店"));
    entityRepository.create(EntityForm.apply("STORE", "MENU", "store menu"));
    Cookie menuReader = userWith("menu_reader", Menu.Rules.READ);
    JsonNode assigned = getJson("/security/operations/current_assigned?page=1&size=10", menuReader).at("/data/data");
    assertThat(assigned.size()).isEqualTo(1);
    assertThat(assigned.at("/0/code").asText()).isEqualTo("READ");
    assertThat(assigned.at("/0/entity/entity").asText()).isEqualTo("MENU");
    assertThat(assigned.at("/0/entity/name").asText()).isEqualTo("菜单");
    // The reader has no rule on SECURITY USER, so the filtered count is zero rather than an error.
    assertThat(getJson("/security/operations/current_assigned/count?module=SECURITY&entity=USER", menuReader).at("/data").asLong()).isZero();
    assertThat(getJson("/security/operations", menuReader).at("/error/code").asText()).isEqualTo("PERMISSION_REQUIRED");
    assertThat(call(post("/security/operation").param("code", "IMPORT").param("name", "导入")
        .param("module", "SECURITY").param("entity", "USER"), menuReader).at("/error/code").asText()).isEqualTo("PERMISSION_REQUIRED");
    // Update and delete are called on the facade directly with the reader's session, bypassing
    // HTTP, and both must be refused with PERMISSION_REQUIRED.
    OperationForm form = OperationForm.apply(Menu.Rules.READ, "x");
    assertThat(operationFacade.update(session(menuReader), 1, form).getLeft().getCode()).isEqualTo("PERMISSION_REQUIRED");
    assertThat(operationFacade.delete(session(menuReader), 1).getLeft().getCode()).isEqualTo("PERMISSION_REQUIRED");
    assertThat(getJson("/security/operations?module=SECURITY&entity=OPERATION", admin).at("/data/0/code").asText()).isEqualTo("READ");
  }

  /**
   * Walks each mix of module, entity and entityBusinessId; an empty error code means the query
   * succeeded.
   */
  @Test
  void searchFormValidationBranches() throws Exception {
    Cookie admin = admin();
    String module = top.obnora.security.models.Module.Errors.NOT_FOUND.getCode();
    String entity = Entity.Errors.NOT_FOUND.getCode();
    assertThat(error("?module=SECURITY", admin)).isEmpty();
    assertThat(error("?module=NONE", admin)).isEqualTo(module);
    // An entity with no module fails on the module check, so the module is validated before the
    // entity.
    assertThat(error("?entity=USER", admin)).isEqualTo(module);
    assertThat(error("?module=SECURITY&entity=NONE", admin)).isEqualTo(entity);
    assertThat(error("?module=SECURITY&entity=USER", admin)).isEmpty();
    // A business id needs an entity: with only a module it fails as entity NOT_FOUND, even though
    // OperationService accepts any business id value.
    assertThat(error("?module=SECURITY&entityBusinessId=7", admin)).isEqualTo(entity);
    assertThat(error("?entity=USER&entityBusinessId=7", admin)).isEqualTo(module);
    assertThat(error("?module=SECURITY&entity=USER&entityBusinessId=7", admin)).isEmpty();
  }

  /**
   * at() on a missing /error/code node gives a missing node whose asText is empty, which is what
   * the success cases compare against.
   */
  private String error(String query, Cookie sid) throws Exception {
    return getJson("/security/operations" + query, sid).at("/error/code").asText();
  }
}
