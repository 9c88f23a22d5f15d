/*
 * Holds the "project" context key constant; the private constructor blocks instantiation.
 */
package vivid.trace.conditions;

import vivid.polypara.annotation.Constant;

public class Static
{
    private Static() { }

    @Constant
    static final String PROJECT_CONTEXT_KEY = "project";
}
