package app.model2;

/**
 * Has no setters and is not Serializable; fields are filled by direct assignment.
 */
public class StatusInfo {
    public String label ;
    public int count ;
    public String code;

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public String getCode() {
        return code;
    }
}
