package app.message;

/**
 * A message that holds only a type; toXml returns null instead of building the envelope, and
 * setData discards its argument.
 */
public class TypedMsg extends BaseMsg {

    private static final long serialVersionUID = 1L;


    public TypedMsg(MsgType type) {
        this.type = type;
    }

    public void appendFields(StringBuilder xml) {
    }

    @Override
    public String toXml() {
        return null;
    }

    public void setData(String data) {
        
    }
}
