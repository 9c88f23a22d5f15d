// Stand-in for the host (Jira): JQL parsing, validation, sanitising and search over the in-memory data.
package host;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.jql.operand.JqlOperandResolver;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.parser.JqlParseException;
import com.atlassian.jira.jql.parser.JqlQueryParser;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.plugin.jql.function.ClauseSanitisingJqlFunction;
import com.atlassian.jira.plugin.jql.function.JqlFunction;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.MessageSetImpl;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;
import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.MultiClause;
import com.atlassian.query.clause.OrClause;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.clause.TerminalClauseImpl;
import com.atlassian.query.operand.FunctionOperand;
import com.atlassian.query.operand.MultiValueOperand;
import com.atlassian.query.operand.Operand;
import com.atlassian.query.operand.SingleValueOperand;
import com.atlassian.query.operator.Operator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JQL over the host's data, in the subset the add-on uses: the fields {@code project},
 * {@code key} (also {@code issuekey}, {@code issue}), {@code issuetype} and {@code cf[ID]};
 * the operators {@code =}, {@code !=}, {@code in}, {@code not in}; AND, OR and parentheses;
 * registered JQL functions as operands. As in Jira, a search does not validate: callers validate
 * first, which runs each function's {@code validate}, and the search then asks the functions for
 * their values. A search finds only the issues the searcher may browse.
 */
public class HostSearch implements SearchService, JqlQueryParser, JqlOperandResolver {
    private static final Pattern CUSTOM_FIELD = Pattern.compile("cf\\[(\\d+)\\]", Pattern.CASE_INSENSITIVE);

    private final HostServices host;
    /** The registered JQL functions by lower-case name. */
    private final Map<String, JqlFunction> functions = new ConcurrentHashMap<>();

    public HostSearch(HostServices host) {
        this.host = host;
    }

    /** Makes a JQL function module callable by its name, in any case. */
    public void register(JqlFunction function) {
        functions.put(function.getFunctionName().toLowerCase(Locale.ROOT), function);
    }

    @Override
    public SearchResults search(ApplicationUser searcher, Query query, PagerFilter pager) throws SearchException {
        // The pager is ignored and every matching issue comes back, while Jira's search returns
        // only the page the PagerFilter asks for.
        Predicate<Issue> matches = query.getWhereClause() == null ? i -> true : predicate(query.getWhereClause(), searcher);
        PermissionManager permissions = (PermissionManager) host.services().get(PermissionManager.class);
        List<Issue> found = new ArrayList<>();
        for (HostData.Issue i : host.data().issues) {
            Issue issue = host.issue(i);
            if (permissions.hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, searcher) && matches.test(issue)) {
                found.add(issue);
            }
        }
        return new SearchResults(found);
    }

    @Override
    public ParseResult parseQuery(ApplicationUser searcher, String query) {
        MessageSet errors = new MessageSetImpl();
        try {
            return new ParseResult(parseQuery(query), errors);
        } catch (JqlParseException e) {
            errors.addErrorMessage(e.getMessage());
            return new ParseResult(null, errors);
        }
    }

    /** Unknown fields and functions are errors; each function call adds the messages of its {@code validate}. */
    @Override
    public MessageSet validateQuery(ApplicationUser searcher, Query query) {
        MessageSet messages = new MessageSetImpl();
        // Nothing beyond fields and functions is checked here, while Jira also reports operators a
        // field does not support and values that name nothing, such as an unknown project key.
        if (query.getWhereClause() != null) {
            validate(query.getWhereClause(), searcher, messages);
        }
        return messages;
    }

    private void validate(Clause clause, ApplicationUser searcher, MessageSet messages) {
        if (clause instanceof MultiClause) {
            for (Clause c : ((MultiClause) clause).getClauses()) {
                validate(c, searcher, messages);
            }
            return;
        }
        TerminalClause terminal = (TerminalClause) clause;
        if (field(terminal.getName()) == null) {
            messages.addErrorMessage(noField(terminal.getName()));
        }
        if (terminal.getOperand() instanceof FunctionOperand) {
            FunctionOperand operand = (FunctionOperand) terminal.getOperand();
            JqlFunction function = function(operand);
            if (function == null) {
                messages.addErrorMessage(noFunction(operand));
            } else {
                MessageSet result = function.validate(searcher, operand, terminal);
                result.getErrorMessages().forEach(messages::addErrorMessage);
                result.getWarningMessages().forEach(messages::addWarningMessage);
            }
        }
    }

    /** Each function call goes through the function's {@code sanitiseOperand}; an unchanged query comes back as it is. */
    @Override
    public Query sanitiseSearchQuery(ApplicationUser searcher, Query query) {
        Clause where = query.getWhereClause();
        Clause sanitised = where == null ? null : sanitise(where, searcher);
        return sanitised == where ? query : new QueryImpl(sanitised, null);
    }

    private Clause sanitise(Clause clause, ApplicationUser searcher) {
        if (clause instanceof MultiClause) {
            List<Clause> clauses = new ArrayList<>();
            boolean changed = false;
            for (Clause c : ((MultiClause) clause).getClauses()) {
                Clause s = sanitise(c, searcher);
                changed |= s != c;
                clauses.add(s);
            }
            return !changed ? clause : clause instanceof AndClause ? new AndClause(clauses) : new OrClause(clauses);
        }
        TerminalClause terminal = (TerminalClause) clause;
        if (terminal.getOperand() instanceof FunctionOperand) {
            FunctionOperand operand = (FunctionOperand) terminal.getOperand();
            JqlFunction function = function(operand);
            if (function instanceof ClauseSanitisingJqlFunction) {
                FunctionOperand sanitised = ((ClauseSanitisingJqlFunction) function).sanitiseOperand(searcher, operand);
                if (!sanitised.equals(operand)) {
                    return new TerminalClauseImpl(terminal.getName(), terminal.getOperator(), sanitised);
                }
            }
        }
        return clause;
    }

    /** The text the query was parsed from, or else the query written out. */
    @Override
    public String getJqlString(Query query) {
        return query.getQueryString() != null ? query.getQueryString() : query.toString();
    }

    @Override
    public Query parseQuery(String jqlQuery) throws JqlParseException {
        return new QueryImpl(new Parser(jqlQuery).parse(), jqlQuery);
    }

    private Predicate<Issue> predicate(Clause clause, ApplicationUser searcher) throws SearchException {
        if (clause instanceof MultiClause) {
            boolean and = clause instanceof AndClause;
            Predicate<Issue> p = i -> and;
            for (Clause c : ((MultiClause) clause).getClauses()) {
                p = and ? p.and(predicate(c, searcher)) : p.or(predicate(c, searcher));
            }
            return p;
        }
        TerminalClause terminal = (TerminalClause) clause;
        BiPredicate<Issue, Object> field = field(terminal.getName());
        if (field == null) {
            throw new SearchException(noField(terminal.getName()));
        }
        List<Object> values = values(terminal, searcher);
        Predicate<Issue> any = issue -> values.stream().anyMatch(v -> field.test(issue, v));
        // An issue whose field has no value, such as an unset custom field, fails every literal,
        // so != and not in match it here, while Jira's != and not in leave out issues whose field
        // is empty.
        return terminal.getOperator() == Operator.EQUALS || terminal.getOperator() == Operator.IN ? any : any.negate();
    }

    /** The literals of the clause's operand: Longs and Strings; a function's are the Longs of its QueryLiterals. */
    private List<Object> values(TerminalClause terminal, ApplicationUser searcher) throws SearchException {
        Operand operand = terminal.getOperand();
        List<Object> values = new ArrayList<>();
        if (operand instanceof FunctionOperand) {
            JqlFunction function = function((FunctionOperand) operand);
            if (function == null) {
                throw new SearchException(noFunction((FunctionOperand) operand));
            }
            for (QueryLiteral literal : function.getValues(() -> searcher, (FunctionOperand) operand, terminal)) {
                // Only each QueryLiteral's Long is kept, so a function that returns string
                // literals gives null values here, while Jira would match on the strings.
                values.add(literal.getLongValue());
            }
        } else {
            List<Operand> operands = new ArrayList<>();
            if (operand instanceof MultiValueOperand) {
                operands.addAll(((MultiValueOperand) operand).getValues());
            } else {
                operands.add(operand);
            }
            for (Operand o : operands) {
                SingleValueOperand single = (SingleValueOperand) o;
                values.add(single.getLongValue() != null ? single.getLongValue() : single.getStringValue());
            }
        }
        return values;
    }

    /** Whether an issue's value of the field is the literal (a Long or a String); null for an unknown field. */
    private BiPredicate<Issue, Object> field(String name) {
        switch (name.toLowerCase(Locale.ROOT)) {
            case "project":
                return (i, v) -> v instanceof Long ? i.getProjectObject().getId().equals(v)
                    : i.getProjectObject().getKey().equalsIgnoreCase((String) v) || i.getProjectObject().getName().equalsIgnoreCase((String) v);
            case "key":
            case "issuekey":
            case "issue":
                return (i, v) -> v instanceof Long ? i.getId().equals(v) : i.getKey().equalsIgnoreCase((String) v);
            case "issuetype":
                return (i, v) -> i.getIssueTypeId().equals(v.toString()) || i.getIssueType().getName().equalsIgnoreCase(v.toString());
            default:
                Matcher m = CUSTOM_FIELD.matcher(name);
                HostData.CustomFieldData data = m.matches() ? host.data().customField(Long.parseLong(m.group(1))) : null;
                if (data == null) {
                    return null;
                }
                // The field's type computes each issue's value.
                CustomField field = host.customField(data);
                return (i, v) -> {
                    Object value = i.getCustomFieldValue(field);
                    // The value is always cast to Number, so only numeric custom fields can be
                    // searched here, while Jira compares other field types by their own rules.
                    return value != null && ((Number) value).doubleValue() == Double.parseDouble(v.toString());
                };
        }
    }

    /** The registered function an operand calls; function names are case-insensitive. */
    private JqlFunction function(FunctionOperand operand) {
        return functions.get(operand.getName().toLowerCase(Locale.ROOT));
    }

    private static String noField(String name) {
        return "Field '" + name + "' does not exist or you do not have permission to view it.";
    }

    private static String noFunction(FunctionOperand operand) {
        return "Unable to find JQL function '" + operand.getDisplayString() + "'.";
    }

    /**
     * Reads JQL text by recursive descent. Values and function arguments are words or quoted
     * strings ("..." or '...', with backslash escapes); an unquoted whole number is a Long.
     */
    private static class Parser {
        private static final String SPECIAL = "()[],=!<>~\"'|&{}";

        private final String text;
        private int pos;
        private boolean quoted;

        Parser(String text) {
            this.text = text == null ? "" : text;
        }

        /** The where clause, or null for an empty query. */
        Clause parse() throws JqlParseException {
            if (atEnd()) {
                return null;
            }
            Clause clause = or();
            if (!atEnd()) {
                // ORDER BY is not read, so a query ending in it fails here, though Jira accepts
                // it.
                throw expecting("AND, OR or the end of the query");
            }
            return clause;
        }

        private Clause or() throws JqlParseException {
            List<Clause> clauses = new ArrayList<>();
            do {
                clauses.add(and());
            } while (keyword("or"));
            return clauses.size() == 1 ? clauses.get(0) : new OrClause(clauses);
        }

        private Clause and() throws JqlParseException {
            List<Clause> clauses = new ArrayList<>();
            do {
                clauses.add(terminal());
            } while (keyword("and"));
            return clauses.size() == 1 ? clauses.get(0) : new AndClause(clauses);
        }

        private Clause terminal() throws JqlParseException {
            if (symbol("(")) {
                Clause clause = or();
                expect(")");
                return clause;
            }
            String field = value("a field name");
            if (field.equalsIgnoreCase("cf") && symbol("[")) {
                field = "cf[" + value("a custom field id") + "]";
                expect("]");
            }
            Operator operator;
            if (symbol("=")) {
                operator = Operator.EQUALS;
            } else if (symbol("!=")) {
                operator = Operator.NOT_EQUALS;
            } else if (keyword("in")) {
                operator = Operator.IN;
            } else if (keyword("not")) {
                if (!keyword("in")) {
                    throw expecting("'in'");
                }
                operator = Operator.NOT_IN;
            } else {
                // Jira's other operators, such as >, <, ~, is and was, end in this error here.
                throw expecting("an operator");
            }
            return new TerminalClauseImpl(field, operator, operand());
        }

        private Operand operand() throws JqlParseException {
            if (symbol("(")) {
                List<Operand> values = new ArrayList<>();
                do {
                    values.add(single(value("a value")));
                } while (symbol(","));
                expect(")");
                return new MultiValueOperand(values);
            }
            String value = value("a value, list or function");
            if (!quoted && symbol("(")) {
                List<String> args = new ArrayList<>();
                if (!symbol(")")) {
                    do {
                        args.add(value("a function argument"));
                    } while (symbol(","));
                    expect(")");
                }
                return new FunctionOperand(value, args);
            }
            return single(value);
        }

        private SingleValueOperand single(String value) {
            return !quoted && value.matches("-?\\d+") ? new SingleValueOperand(Long.valueOf(value)) : new SingleValueOperand(value);
        }

        /** A word or a quoted string; {@link #quoted} tells which. */
        private String value(String what) throws JqlParseException {
            if (atEnd()) {
                throw expecting(what);
            }
            char c = text.charAt(pos);
            quoted = c == '"' || c == '\'';
            StringBuilder value = new StringBuilder();
            if (quoted) {
                int start = pos++;
                while (pos < text.length() && text.charAt(pos) != c) {
                    if (text.charAt(pos) == '\\' && pos + 1 < text.length()) {
                        pos++;
                    }
                    value.append(text.charAt(pos++));
                }
                if (pos >= text.length()) {
                    pos = start;
                    throw new JqlParseException("Error in the JQL Query: The quoted string starting at character " + (start + 1) + " is not closed.");
                }
                pos++;
            } else {
                while (pos < text.length() && isWordChar(text.charAt(pos))) {
                    value.append(text.charAt(pos++));
                }
                if (value.length() == 0) {
                    throw expecting(what);
                }
            }
            return value.toString();
        }

        private static boolean isWordChar(char c) {
            return !Character.isWhitespace(c) && SPECIAL.indexOf(c) < 0;
        }

        private boolean symbol(String s) {
            if (!atEnd() && text.startsWith(s, pos)) {
                pos += s.length();
                return true;
            }
            return false;
        }

        private boolean keyword(String k) {
            if (atEnd()) {
                return false;
            }
            int end = pos + k.length();
            if (text.regionMatches(true, pos, k, 0, k.length()) && (end == text.length() || !isWordChar(text.charAt(end)))) {
                pos = end;
                return true;
            }
            return false;
        }

        private void expect(String s) throws JqlParseException {
            if (!symbol(s)) {
                throw expecting("'" + s + "'");
            }
        }

        /** Skips white space; true at the end of the text. */
        private boolean atEnd() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
            return pos >= text.length();
        }

        private JqlParseException expecting(String what) {
            if (atEnd()) {
                return new JqlParseException("Error in the JQL Query: Expecting " + what + " but reached the end of the query.");
            }
            int end = pos;
            while (end < text.length() && isWordChar(text.charAt(end))) {
                end++;
            }
            String got = text.substring(pos, Math.max(end, pos + 1));
            return new JqlParseException("Error in the JQL Query: Expecting " + what + " but got '" + got + "'. (line 1, character " + (pos + 1) + ")");
        }
    }
}
