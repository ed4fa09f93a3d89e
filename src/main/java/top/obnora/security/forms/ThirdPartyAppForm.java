package top.obnora.security.forms;

import jakarta.validation.constraints.NotEmpty;

import lombok.Getter;
import lombok.Setter;

import top.obnora.core.AbstractOption;

/**
 * Forms of the third_party_app table; Create and Update are written by field name, so each field
 * is a column of that table in camel case.
 */
public class ThirdPartyAppForm {

  @Getter
  @Setter
  public static class Create {
    private String platform;
    private String appId;
    private String appSecret;
  }

  /**
   * Update has the same fields as Create, and neither has validation constraints.
   */
  @Getter
  @Setter
  public static class Update {
    private String platform;
    private String appId;
    private String appSecret;
  }

  @Setter
  public static class Search {
    private String platform;
    private String appId;

    public AbstractOption<String> getPlatform() {
      return AbstractOption.apply(platform);
    }

    public AbstractOption<String> getAppId() {
      return AbstractOption.apply(appId);
    }
  }

  /**
   * Token is the only form here with constraints: appId and appSecret must both be non-empty when
   * validated.
   */
  @Getter
  @Setter
  public static class Token {
    @NotEmpty
    private String appId;

    @NotEmpty
    private String appSecret;
  }
}
