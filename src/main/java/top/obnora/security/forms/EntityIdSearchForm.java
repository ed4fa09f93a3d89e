/*
 * Takes an optional module, entity and business id and resolves them to the most specific scope
 * given. ifValid rejects a scope that lacks a required parent part, a non-numeric id, or a scope
 * its validator refuses. Otherwise it returns the supplier's result. accept then passes that same
 * scope to one of three consumers, so ifValid is expected to run first.
 */
package top.obnora.security.forms;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.obnora.core.AbstractEither;
import top.obnora.core.AbstractOption;
import top.obnora.core.ErrorMessage;
import top.obnora.core.Left;
import top.obnora.security.models.Entity;

public class EntityIdSearchForm {

  private static final Logger LOGGER = LoggerFactory.getLogger(EntityIdSearchForm.class);
  private String entity;
  private String module;
  /**
   * Kept as text so the parse, and any NumberFormatException, happens in getEntityBusinessId.
   */
  private String entityBusinessId;

  /**
   * Set to true only after ifValid passes; accept reads it but still proceeds when it is false.
   */
  private boolean isValid = false;

  public EntityIdSearchForm() {
  }

  public AbstractOption<String> getModule() {
    return AbstractOption.apply(this.module);
  }

  public void setModule(String module) {
    this.module = module;
  }

  public AbstractOption<String> getEntity() {
    return AbstractOption.apply(this.entity);
  }

  public void setEntity(String entity) {
    this.entity = entity;
  }

  public AbstractOption<Long> getEntityBusinessId() {
    // Non-numeric text such as "12a" throws NumberFormatException, which ifValid turns into an
    // entity not-found error.
    return AbstractOption.apply(this.entityBusinessId).map(Long::valueOf);
  }

  public void setEntityBusinessId(String entityBusinessId) {
    this.entityBusinessId = entityBusinessId;
  }

  public <T> AbstractEither<ErrorMessage, T> ifValid(
      Function<String, Boolean> moduleValidator,
      Function<EntityPkForm, Boolean> entityValidator,
      Function<EntityIdPkForm, Boolean> entityBusinessIdValidator,
      Supplier<AbstractEither<ErrorMessage, T>> supplier) {
    var moduleOption = this.getModule();
    var entityOption = this.getEntity();
    AbstractOption<Long> entityBusinessIdOption;
    try {
      entityBusinessIdOption = this.getEntityBusinessId();
    } catch (NumberFormatException e) {
      return Left.apply(Entity.Errors.NOT_FOUND);
    }

    // Checks run most specific first. A business id needs both entity and module; for example, id
    // "7" with an entity but no module returns the module not-found error.
    if (entityBusinessIdOption.isDefined()) {
      if (entityOption.isEmpty()) {
        return Left.apply(Entity.Errors.NOT_FOUND);
      }

      if (moduleOption.isEmpty()) {
        return Left.apply(top.obnora.security.models.Module.Errors.NOT_FOUND);
      }

      if (!entityBusinessIdValidator.apply(EntityIdPkForm.apply(
          moduleOption.get(),
          entityOption.get(),
          entityBusinessIdOption.get()
      ))) {
        return Left.apply(Entity.Errors.NOT_FOUND);
      }
    } else if (entityOption.isDefined()) {
      if (moduleOption.isEmpty()) {
        return Left.apply(top.obnora.security.models.Module.Errors.NOT_FOUND);
      }

      if (!entityValidator.apply(EntityPkForm.apply(moduleOption.get(), entityOption.get()))) {
        return Left.apply(Entity.Errors.NOT_FOUND);
      }
    } else if (moduleOption.isDefined()) {
      if (!moduleValidator.apply(moduleOption.get())) {
        return Left.apply(top.obnora.security.models.Module.Errors.NOT_FOUND);
      }
    }
    isValid = true;
    return supplier.get();
  }

  public void accept(
      Consumer<String> moduleConsumer,
      Consumer<EntityPkForm> entityConsumer,
      Consumer<EntityIdPkForm> entityBusinessIdConsumer) {

    // Logs a fresh exception to record the caller's stack, but does not stop the dispatch below.
    if (!isValid) {
      LOGGER.error("validation required", new Exception());
    }

    var moduleOption = this.getModule();
    var entityOption = this.getEntity();
    var entityBusinessIdOption = this.getEntityBusinessId();

    // get() is called on the parent parts without checks, relying on ifValid having rejected
    // incomplete combinations.
    if (entityBusinessIdOption.isDefined()) {
      entityBusinessIdConsumer.accept(EntityIdPkForm.apply(
          moduleOption.get(),
          entityOption.get(),
          entityBusinessIdOption.get()
      ));
    } else if (entityOption.isDefined()) {
      entityConsumer.accept(EntityPkForm.apply(moduleOption.get(), entityOption.get()));
    } else if (moduleOption.isDefined()) {
      moduleConsumer.accept(moduleOption.get());
    }
  }
}
