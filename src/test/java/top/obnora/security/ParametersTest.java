/*
 * Exercises the parameter endpoints end to end through the shared MockMvc helpers. An admin
 * creates a parameter, and the test then reads it by id and by key, updates its value, searches
 * the paged list with filters, and deletes it. The steps must run in this order, because each
 * check reads the state the step before it left.
 */
package top.obnora.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import jakarta.servlet.http.Cookie;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import top.obnora.security.models.Parameters;

class ParametersTest extends SecurityTestSupport {

  @Test
  void parameters() throws Exception {
    Cookie admin = admin();
    // The same form is posted twice, so the second post takes the duplicate-key path instead of
    // making a second row.
    Map<String, Object> form = Map.of("name", "Site name", "key", "site.name", "value", "Security", "isSystem", true);
    long id = postJson("/management/parameter", admin, form).at("/data").asLong();
    // A repeat with the same key answers the EXIST error code in a 200 body instead of a new id.
    assertThat(postJson("/management/parameter", admin, form).at("/error/code").asText()).isEqualTo(Parameters.Errors.EXIST.getCode());
    // userWith with no rules signs in a user whose role grants nothing, so the create is refused
    // with PERMISSION_REQUIRED.
    assertThat(postJson("/management/parameter", userWith("parameter_user"), form)
        .at("/error/code").asText()).isEqualTo("PERMISSION_REQUIRED");

    // These reads pass a null cookie and still answer data, so they need no session.
    assertThat(getJson("/management/parameter/" + id, null).at("/data/value").asText()).isEqualTo("Security");
    assertThat(getJson("/management/parameter/key?key=site.name", null).at("/data/id").asLong()).isEqualTo(id);
    assertThat(getJson("/parameter/key?key=site.name", null).at("/data/system").asBoolean()).isTrue();
    assertThat(getJson("/parameter/key?key=none", null).at("/error/code").asText()).isEqualTo(Parameters.Errors.NOT_FOUND.getCode());

    // The update body carries only value; the name check two lines down shows the fields left out
    // are kept.
    call(put("/management/parameter/" + id).contentType(MediaType.APPLICATION_JSON)
        .content(objectMapper.writeValueAsString(Map.of("value", "Safe"))), admin);
    assertThat(getJson("/management/parameter/" + id, null).at("/data/value").asText()).isEqualTo("Safe");
    assertThat(getJson("/management/parameter/" + id, null).at("/data/name").asText()).isEqualTo("Site name");

    // Filters combine; name and value match on a leading part ("Site", "Saf"), while system=false
    // leaves out this system parameter and gives zero rows.
    assertThat(getJson("/management/parameters?key=site.name&page=1&size=10", null).at("/data/data").size()).isEqualTo(1);
    assertThat(getJson("/management/parameters?name=Site&value=Saf&system=true&page=1&size=10", null).at("/data/data/0/id").asLong()).isEqualTo(id);
    assertThat(getJson("/management/parameters?key=site.name&system=false&page=1&size=10", null).at("/data/data").size()).isZero();

    // The delete is a DELETE request that carries its ids as a JSON list in the body.
    call(delete("/management/parameter").contentType(MediaType.APPLICATION_JSON)
        .content(objectMapper.writeValueAsString(Map.of("ids", List.of(id)))), admin);
    assertThat(getJson("/management/parameter/" + id, null).at("/error/code").asText()).isEqualTo(Parameters.Errors.NOT_FOUND.getCode());
  }
}
