// Stand-in for the host's API (Jira): only the members the host's search uses.
package com.atlassian.query.operand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A list of values, written "(a, b)".
 */
public class MultiValueOperand implements Operand {
    private final List<Operand> values;

    public MultiValueOperand(List<? extends Operand> values) {
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
    }

    public List<Operand> getValues() {
        return values;
    }

    @Override
    public String getName() {
        return "MultiValueOperand";
    }

    @Override
    public String getDisplayString() {
        return values.stream().map(Operand::getDisplayString).collect(Collectors.joining(", ", "(", ")"));
    }
}
