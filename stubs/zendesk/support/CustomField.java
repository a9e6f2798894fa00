// Stand-in for Zendesk Support's CustomField: one id/value field attached to a support request.
package zendesk.support;

public class CustomField {
    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String toString() { return id + "=" + value; }
}
