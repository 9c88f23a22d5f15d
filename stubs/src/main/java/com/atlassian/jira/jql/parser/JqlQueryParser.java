// Stand-in for the host's API (Jira): only the members this add-on calls.
package com.atlassian.jira.jql.parser;

import com.atlassian.query.Query;

/**
 * Parses JQL text.
 */
public interface JqlQueryParser {
    Query parseQuery(String jqlQuery) throws JqlParseException;
}
