/*
 * Immutable value key that pairs a component name with an integer id; equality and hashing both
 * use the two fields, so it can key hash-based maps.
 */
package activitytracking;

public class ComponentIdentity {
  public final String componentName;
  public final int uniqueId;

  public ComponentIdentity(String componentName, int uniqueId) {
    this.componentName = componentName;
    this.uniqueId = uniqueId;
  }

  public String getComponentName() {
    return componentName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || ComponentIdentity.class != o.getClass()) return false;

    ComponentIdentity that = (ComponentIdentity) o;

    if (uniqueId != that.uniqueId) return false;
    return componentName != null
        ? componentName.equals(that.componentName)
        : that.componentName == null;
  }

  @Override
  public int hashCode() {
    // A null name hashes as 0, e.g. name null and id 7 gives 31 * 0 + 7 = 7; equals likewise
    // treats two null names as equal.
    int result = componentName != null ? componentName.hashCode() : 0;
    result = 31 * result + uniqueId;
    return result;
  }

  @Override
  public String toString() {
    return "ComponentIdentity{"
        + "componentName='"
        + componentName
        + '\''
        + ", uniqueId="
        + uniqueId
        + '}';
  }
}
