package top.obnora.security.forms;

import lombok.Getter;
import lombok.Setter;

import top.obnora.core.AbstractOption;

/**
 * Forms of the parameters table; Create and Update are written by field name, so each field is a
 * column of that table in camel case.
 */
public class ParametersForm {

  @Getter
  @Setter
  public static class Create {
    private String name;
    private String key;
    private String value;
    private String remark;
    private Boolean isSystem;
  }

  /**
   * Update has no key or isSystem field, so neither can be changed through it.
   */
  @Getter
  @Setter
  public static class Update {
    private String name;
    private String value;
    private String remark;
  }

  /**
   * Only setters come from Lombok; the getters wrap each field in an AbstractOption. The flag is
   * named system here and isSystem in Create.
   */
  @Setter
  public static class Search {
    private String name;
    private String key;
    private String value;
    private Boolean system;

    public AbstractOption<String> getName() {
      return AbstractOption.apply(name);
    }

    public AbstractOption<String> getKey() {
      return AbstractOption.apply(key);
    }

    public AbstractOption<String> getValue() {
      return AbstractOption.apply(value);
    }

    public AbstractOption<Boolean> getSystem() {
      return AbstractOption.apply(system);
    }
  }
}
