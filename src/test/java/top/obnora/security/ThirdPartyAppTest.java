/*
 * Registers a third-party app through the facade when its id is not yet known, and trades the app
 * id and secret for a signature over HTTP. It then sends "appId:signature" in the Authorization
 * header to the external user endpoints. The tests cover disabling and enabling a user from the
 * app, refusals for bad headers and credentials, and creating, updating, searching and deleting
 * apps as admin, with a permission refusal for an ordinary user.
 */
package top.obnora.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import top.obnora.repository.PaginationForm;
import top.obnora.security.facades.ThirdPartyAppFacade;
import top.obnora.security.forms.IdsForm;
import top.obnora.security.forms.ThirdPartyAppForm;
import top.obnora.security.models.Session;
import top.obnora.security.models.ThirdPartyApp;
import top.obnora.security.models.User;

class ThirdPartyAppTest extends SecurityTestSupport {
  // SignatureUtil accepts this app id alone.
  private static final String APP_ID = "YOUR_APP_ID";
  /**
   * The secret is 40 ASCII characters, so 40 bytes in UTF-8, and every app created here uses it.
   */
  private static final String SECRET = "a-third-party-app-secret-of-40-bytes-000";

  @Autowired
  private ThirdPartyAppFacade thirdPartyAppFacade;

  /**
   * A Left from the probe means no app with this id is registered yet, so one is created as admin
   * first. A later call finds it and skips creation. Then the signature is fetched over HTTP with
   * no session.
   */
  private String signature() throws Exception {
    if (thirdPartyAppFacade.generateSignature(token(APP_ID)).isLeft()) {
      ThirdPartyAppForm.Create form = new ThirdPartyAppForm.Create();
      form.setPlatform("web");
      form.setAppId(APP_ID);
      form.setAppSecret(SECRET);
      // get throws NoSuchElementException when create returns a Left, so a refused creation fails
      // the test here.
      thirdPartyAppFacade.create(session(admin()), form).get();
    }
    return postJson("/third-party-app/generate-signature", null, Map.of("appId", APP_ID, "appSecret", SECRET)).at("/data").asText();
  }

  private static ThirdPartyAppForm.Token token(String appId) {
    ThirdPartyAppForm.Token token = new ThirdPartyAppForm.Token();
    token.setAppId(appId);
    token.setAppSecret(SECRET);
    return token;
  }

  /**
   * Gives only the POST with the JSON body {"codes": [code]}. Callers add the Authorization
   * header.
   */
  private MockHttpServletRequestBuilder external(String path, String code) throws Exception {
    return post("/external/user/" + path).contentType(MediaType.APPLICATION_JSON)
        .content(objectMapper.writeValueAsString(Map.of("codes", List.of(code))));
  }

  @Test
  void appDisablesAndEnablesUsers() throws Exception {
    String authorization = APP_ID + ":" + signature();
    signUp("external_user");
    // No user session is passed, only the app's Authorization header, whose value is the app id, a
    // colon and the signature.
    call(external("disabled", "external_user").header("Authorization", authorization), null);
    // The raw result is read so the body can be searched for the disabled-account error code.
    assertThat(signInResult("external_user", PASSWORD).getResponse().getContentAsString()).contains(User.Errors.ACCOUNT_DISABLED.getCode());
    call(external("enable", "external_user").header("Authorization", authorization), null);
    assertThat(signIn("external_user", PASSWORD)).isNotNull();
  }

  @Test
  void externalGuardRefusals() throws Exception {
    String signature = signature();
    // No user "x" is signed up here, so a valid header gets past the guard and the call fails with
    // 400, not 401.
    assertThat(mvc.perform(external("enable", "x").header("Authorization", APP_ID + ":" + signature)).andReturn().getResponse().getStatus())
        .isEqualTo(400);
    // The four headers are empty, missing the colon, naming an unknown app, and carrying a
    // signature with one extra character. Each must give 401, and the header is used as the
    // assertion's label.
    for (String authorization : List.of("", APP_ID + signature, "UNKNOWN:" + signature, APP_ID + ":" + signature + "x")) {
      assertThat(send(external("enable", "x").header("Authorization", authorization), null).getResponse().getStatus())
          .as(authorization).isEqualTo(401);
    }
    // An unknown app id and a wrong secret give the same NOT_FOUND code, so the response does not
    // tell the two apart.
    assertThat(postJson("/third-party-app/generate-signature", null, Map.of("appId", "UNKNOWN", "appSecret", SECRET)).at("/error/code").asText())
        .isEqualTo(ThirdPartyApp.Errors.NOT_FOUND.getCode());
    assertThat(postJson("/third-party-app/generate-signature", null, Map.of("appId", APP_ID, "appSecret", SECRET + "x")).at("/error/code").asText())
        .isEqualTo(ThirdPartyApp.Errors.NOT_FOUND.getCode());
    // Leaving out appSecret fails request binding before any lookup.
    assertThat(postJson("/third-party-app/generate-signature", null, Map.of("appId", APP_ID)).at("/error/code").asText()).isEqualTo("BINDING_ERROR");
  }

  @Test
  void managingApps() throws Exception {
    Session admin = session(admin());
    ThirdPartyAppForm.Create create = new ThirdPartyAppForm.Create();
    create.setPlatform("android");
    create.setAppId("managed_app");
    create.setAppSecret(SECRET);
    long id = thirdPartyAppFacade.create(admin, create).get();
    assertThat(thirdPartyAppFacade.get(id).get().getAppId()).isEqualTo("managed_app");

    ThirdPartyAppForm.Update update = new ThirdPartyAppForm.Update();
    update.setPlatform("ios");
    // Only the platform is set, and the check below shows that fields left unset, such as the app
    // id, keep their values.
    thirdPartyAppFacade.update(admin, id, update).get();
    assertThat(thirdPartyAppFacade.get(id).get().getAppId()).isEqualTo("managed_app");
    ThirdPartyAppForm.Search search = new ThirdPartyAppForm.Search();
    search.setPlatform("ios");
    // Searching by the new platform finds exactly this app, which shows the update stored "ios".
    assertThat(thirdPartyAppFacade.pageList(admin, search, new PaginationForm()).get().getData())
        .extracting(ThirdPartyApp::getId).containsExactly(id);

    IdsForm ids = new IdsForm();
    ids.setIds(new Long[] {id});
    // delete gives the number of apps removed, here 1, and get then returns a Left.
    assertThat(thirdPartyAppFacade.delete(admin, ids).get()).isEqualTo(1);
    assertThat(thirdPartyAppFacade.get(id).isLeft()).isTrue();
    assertThat(thirdPartyAppFacade.create(session(userWith("app_user")), create).getLeft().getCode()).isEqualTo("PERMISSION_REQUIRED");
  }
}
