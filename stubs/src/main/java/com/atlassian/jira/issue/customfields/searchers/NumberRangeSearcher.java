// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.issue.customfields.searchers;

import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.converters.DoubleConverter;
import com.atlassian.jira.issue.customfields.searchers.transformer.CustomFieldInputHelper;
import com.atlassian.jira.jql.operand.JqlOperandResolver;
import com.atlassian.jira.plugin.customfield.CustomFieldSearcherModuleDescriptor;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.FieldVisibilityManager;

/**
 * Searcher for number fields. The stand-in host runs the field's JQL clauses itself.
 */
public class NumberRangeSearcher implements CustomFieldSearcher {
    private CustomFieldSearcherModuleDescriptor descriptor;

    public NumberRangeSearcher(JqlOperandResolver jqlOperandResolver, DoubleConverter doubleConverter,
                               CustomFieldInputHelper customFieldInputHelper, I18nHelper.BeanFactory beanFactory,
                               FieldVisibilityManager fieldVisibilityManager) {
        // The stand-in host evaluates number clauses itself and needs none of these.
    }

    @Override
    public void init(CustomFieldSearcherModuleDescriptor customFieldSearcherModuleDescriptor) {
        this.descriptor = customFieldSearcherModuleDescriptor;
    }

    @Override
    public CustomFieldSearcherModuleDescriptor getDescriptor() {
        return descriptor;
    }
}
