package app.model2;

/**
 * Has no setters; fields are filled by direct assignment. Serializable: PersonDetailActivity
 * reads it from its intent's extra "near".
 */
public class StatusInfo implements java.io.Serializable {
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
