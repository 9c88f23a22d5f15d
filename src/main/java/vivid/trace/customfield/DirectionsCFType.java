package vivid.trace.customfield;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.CalculatedCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.EnumSet;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Named;

import vivid.polypara.annotation.Constant;

/**
 * Type of the VTDirections custom field. An issue's value is computed, not stored: the bit mask
 * (see {@link Direction#encode}) of the directions the issue can be traced in, that is whether it
 * has a parent, sub-tasks, inward issue links and outward issue links. An issue with none of them
 * gets 0.
 */
@Named
public class DirectionsCFType extends CalculatedCFType<Double, Double>
{
    @Constant
    private static final String CUSTOM_FIELD_NAME = "VTDirections";

    private final IssueLinkManager issueLinkManager;

    @Inject
    public DirectionsCFType
        (@ComponentImport IssueLinkManager issueLinkManager
        )
    {
        this.issueLinkManager = Objects.requireNonNull(issueLinkManager);
    }

    /**
     * The VTDirections custom field, found by name, or null when there is none. With several of
     * that name, the first one the manager lists is returned.
     */
    public static CustomField getCustomField(CustomFieldManager customFieldManager)
    {
        for(CustomField customField : customFieldManager.getCustomFieldObjects())
        {
            if(CUSTOM_FIELD_NAME.equals(customField.getName()))
                return customField;
        }
        return null;
    }

    @Override
    public Double getValueFromIssue(CustomField field, Issue issue)
    {
        EnumSet<Direction> directions = EnumSet.noneOf(Direction.class);
        if(issue.getParentObject() != null)
            directions.add(Direction.PARENTS);
        if(!issue.getSubTaskObjects().isEmpty())
            directions.add(Direction.SUBTASKS);
        if(!issueLinkManager.getInwardLinks(issue.getId()).isEmpty())
            directions.add(Direction.INWARD_ISSUE_LINKS);
        if(!issueLinkManager.getOutwardLinks(issue.getId()).isEmpty())
            directions.add(Direction.OUTWARD_ISSUE_LINKS);
        return (double) Direction.encode(directions);
    }
}
