// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.query.operand;

import java.util.Objects;

/**
 * A single literal: a number or a text.
 */
public class SingleValueOperand implements Operand {
    private final Long longValue;
    private final String stringValue;

    /**
     * A null number is stored unchecked in this stub, unlike Jira, which rejects null here.
     */
    public SingleValueOperand(Long longValue) {
        this.longValue = longValue;
        this.stringValue = null;
    }

    /**
     * A null text is stored unchecked in this stub, unlike Jira, which rejects null here.
     */
    public SingleValueOperand(String stringValue) {
        this.longValue = null;
        this.stringValue = stringValue;
    }

    public Long getLongValue() {
        return longValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    @Override
    public String getName() {
        return "SingleValueOperand";
    }

    @Override
    public String getDisplayString() {
        return longValue != null ? longValue.toString() : "\"" + stringValue + "\"";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SingleValueOperand)) return false;
        SingleValueOperand that = (SingleValueOperand) o;
        return Objects.equals(longValue, that.longValue) && Objects.equals(stringValue, that.stringValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(longValue, stringValue);
    }
}
