package app.viewmodel;

import androidx.annotation.Nullable;

import java.io.Closeable;

/**
 * A simple base class that also implements closable.
 */
public abstract class CloseableViewModel implements Closeable {

  public static class EmptyTag {
  }

  /**
   * One shared instance, since EmptyTag holds no state.
   */
  private static final EmptyTag EMPTY = new EmptyTag();

  /**
   * Identifies an instance by name, tag and an optional qualifier.
   */
  public static final class Key {
    final String name;
    final String tag;
    @Nullable
    final String qualifier;

    public Key(String name, String tag, @Nullable String qualifier) {
      this.name = name;
      this.tag = tag;
      this.qualifier = qualifier;
    }

    /**
     * Leaves qualifier null.
     */
    public Key(String name, String tag) {
      this(name, tag, null);
    }
  }

  private static final FakeDebugger mFakeDebugger = new FakeDebugger();

  /**
   * Protected, so instances come from subclasses.
   */
  protected CloseableViewModel() {
  }

  /**
   * By default, close is a no-op!
   */
  @Override public void close() {
  }

  /**
   * Builder whose setters do nothing and return the builder itself.
   */
  public static abstract class Builder<T extends CloseableViewModel> {

    public Builder() {
    }

    /**
     * Key, capacity and version are accepted for chaining but discarded. build never sees them.
     */
    public Builder<T> setKey(Key key) {
      return this;
    }

    public Builder<T> setCapacity(int capacity) {
      return this;
    }

    public Builder<T> setVersion(int version) {
      return this;
    }

    /**
     * Each subclass decides how its instance is created.
     */
    public abstract T build();
  }
}
