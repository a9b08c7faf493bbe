package data;

/** A web service answer: its result code (200 on success), message and data. */
public class HttpResponse<T> {

    public int code;
    public String message;
    public T data;

    public HttpResponse() {
    }

    public HttpResponse(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
