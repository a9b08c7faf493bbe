/*
 * Pairs a name with an int status and can be built empty or with both values. toString renders,
 * for example, the name "call" with status 1 as Function{name='call', status=1}.
 */
package app.model2;

public class NamedStatus {

    public String name;

    public int status;

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "Function{name='" + name + "', status=" + status + "}";
    }

    public NamedStatus() {
    }

    public NamedStatus(String name, int status) {
        this.name = name;
        this.status = status;
    }
}
