/*
 * Checks the data the seed runner puts into an empty database through the HTTP endpoints: the
 * module list, the entity count, operations, permission rules and the admin's session. It then
 * runs the seed again and checks that nothing was added. A second test fetches a captcha and
 * decodes its image.
 */
package top.obnora.security;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.DefaultApplicationArguments;

class StartTest extends SecurityTestSupport {
  @Autowired
  private ApplicationRunner securitySeed;

  @Test
  void emptyDatabaseIsSeededOnceAndTheAdministratorSignsIn() throws Exception {
    var admin = admin();
    // The first two calls pass null instead of the admin session, while the later ones are made as
    // admin.
    assertThat(getJson("/security/modules?page=1&size=10", null).at("/data/data/0/module").asText()).isEqualTo("SECURITY");
    assertThat(getJson("/security/entities/count?moduleOption=SECURITY", null).at("/data").asLong()).isEqualTo(7);
    assertThat(getJson("/security/operations?module=SECURITY", admin).at("/data").size()).isGreaterThanOrEqualTo(11);
    assertThat(getJson("/security/permission/1/rules/count", admin).at("/data").asLong()).isEqualTo(17);
    JsonNode detail = getJson("/session", admin).at("/data");
    assertThat(detail.at("/code").asText()).isEqualTo("admin");
    assertThat(detail.at("/roles/0/code").asText()).isEqualTo("ADMINISTRATOR");

    // The role count is read before the second seed run, so the check after it compares against
    // the seeded state rather than a fixed number.
    long roles = getJson("/security/roles/count", admin).at("/data").asLong();
    // Running the seed again must change neither the 17 rules nor the role count read above.
    securitySeed.run(new DefaultApplicationArguments());
    assertThat(getJson("/security/permission/1/rules/count", admin).at("/data").asLong()).isEqualTo(17);
    assertThat(getJson("/security/roles/count", admin).at("/data").asLong()).isEqualTo(roles);
  }

  @Test
  void captchaIsAPngThatDecodes() throws Exception {
    JsonNode captcha = getJson("/captcha", null).at("/data");
    assertThat(captcha.at("/key").asText()).isNotEmpty();
    // ImageIO.read gives null for bytes no reader can decode, so a bad image fails this test at
    // getWidth.
    var image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(captcha.at("/image").asText())));
    assertThat(image.getWidth()).isPositive();
  }
}
