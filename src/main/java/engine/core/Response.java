package engine.core;

/**
 * A reply of fields separated by '~'.
 */
public final class Response {

    private String text;
    private int position = 0;

    public Response(String text) {
        this.text = text;
    }

    // The next field; past the last one, an empty field.
    public String next() {
        if (position > text.length()) {
            return "";
        }
        int end = text.indexOf('~', position);
        if (end < 0) {
            end = text.length();
        }
        String field = text.substring(position, end);
        position = end + 1;
        return field;
    }
}
