/*
 * Collects the raw arguments of a relations JQL function in a Builder, then resolves and checks
 * them when a RelationsParameters is constructed. Each Builder setter only appends to a list, so
 * repeats are kept and reported later. The constructor calls the Builder's validate methods in a
 * fixed order, and each problem found is added to the optional MessageSet instead of being thrown:
 * a repeated parameter, an unknown or ambiguous name, a bad number, or a failing JQL query.
 * Artifact types and issue link types are looked up through the Factory's Jira managers and
 * combined under an additive or subtractive Mode. Seed issues are the issue literals followed by
 * the results of each JQL query.
 */
package vivid.trace.jql;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.user.ApplicationUser;

import io.vavr.Tuple2;
import io.vavr.collection.HashMultimap;
import io.vavr.collection.Multimap;
import io.vavr.collection.Traversable;
import io.vavr.control.Option;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import vivid.lib.Primitives;
import vivid.lib.jira.Jira;
import vivid.lib.messages.MessageSet;
import vivid.lib.messages.VTE10JqlFunctionAtLeastOneEffectiveDirection;
import vivid.lib.messages.VTE11JqlFunctionIntegerOutOfRange;
import vivid.lib.messages.VTE12JqlFunctionCouldNotGetSearchResults;
import vivid.lib.messages.VTE19InternalError;
import vivid.lib.messages.VTE1JqlFunctionParameterValuesNotFound;
import vivid.lib.messages.VTE32ArtifactTypeAmbiguous;
import vivid.lib.messages.VTE6JqlFunctionJqlQueryError;
import vivid.lib.messages.VTE7JqlFunctionParameterAtMostOnce;
import vivid.lib.messages.VTE8JqlFunctionIssueLinkTypeAmbiguous;
import vivid.lib.messages.VTW11JqlFunctionJqlQueryWarning;
import vivid.lib.messages.VTW16NoEffectiveIssueLinkTypes;
import vivid.lib.messages.VTW5JqlFunctionIssueLinkTypesWithoutDirection;
import vivid.trace.components.Factory;
import vivid.trace.customfield.Direction;

import static io.vavr.control.Option.of;
import static vivid.compatibility.jira.JiraAPI.searchIssueResults;
import static vivid.lib.jira.Jira.issueForArg;
import static vivid.lib.messages.MessageSet.addMessageTo;

/**
 * Validated parameters of the relations JQL functions, built from a {@link Builder}.
 * Validation problems are reported into the optional message set.
 */
public class RelationsParameters {
    public static final String ARTIFACT_TYPE_PARAMETER_NAME = "artifactType";
    public static final String DIRECTION_PARAMETER_NAME = "direction";
    public static final String DISTANCE_PARAMETER_NAME = "distance";
    public static final String INCLUSIVE_PARAMETER_NAME = "inclusive";
    public static final String ISSUE_LINK_TYPE_PARAMETER_NAME = "issueLinkType";
    public static final String JQL_PARAMETER_NAME = "jql";
    public static final String PROJECT_CONFIG_PARAMETER_NAME = "projectConfig";

    /**
     * Chooses how named values combine with the full set: ADDITIVE starts from nothing and adds
     * each named value, while SUBTRACTIVE starts from every known value and removes each named
     * one. When no mode is given, artifact types and issue link types fall back to SUBTRACTIVE.
     */
    public enum Mode {
        /** Include */
        ADDITIVE,
        /** Exclude */
        SUBTRACTIVE
    }

    private final boolean projectConfig;
    /**
     * Empty when no distance was given, when it was given more than once, or when it could not be
     * parsed as a non-negative int.
     */
    private final Option<Integer> distance;
    /**
     * Holds issue type IDs as strings, not names, because the validator converts every accepted
     * value to its ID.
     */
    private final Collection<String> effectiveArtifactTypes;
    private final Collection<Long> effectiveIssueLinkTypes;
    private final EnumSet<Direction> effectiveDirections;
    private final boolean inclusive;
    private final boolean isArtifactTypesFullComplement;
    private final boolean isDirectionsFullComplement;
    private final boolean isIssueLinkTypesFullComplement;
    /**
     * Reflects only whether any issue literal or JQL query was supplied, not whether any of them
     * resolved, so it can be true while seedIssues is empty.
     */
    private final boolean isSeedIssuesSpecified;
    private final Iterable<Issue> seedIssues;
    private final InclusiveStrategy inclusiveStrategy;

    /**
     * The order matters: directions are resolved before issue link types because
     * validateIssueLinkTypes uses them to decide its two warnings. Each full-complement flag is
     * computed after its effective set exists. Seed issues are resolved last, and their lookups
     * and searches run here at construction, so every message lands in messageSetOption before the
     * object is returned.
     */
    public RelationsParameters(final Builder builder, final Option<MessageSet> messageSetOption, final Factory f, final ApplicationUser searcher, final String functionName) {
        projectConfig = builder.validateProjectConfig(messageSetOption, functionName, f);
        distance = builder.validateDistance(messageSetOption, functionName, f);
        effectiveArtifactTypes = builder.validateArtifactTypes(messageSetOption, functionName, f);
        effectiveDirections = builder.validateDirections(messageSetOption, functionName, f);
        effectiveIssueLinkTypes = builder.validateIssueLinkTypes(effectiveDirections, f, messageSetOption, functionName);
        inclusive = builder.validateInclusive(messageSetOption, functionName, f);

        isArtifactTypesFullComplement = calculateIsArtifactTypesFullComplement(builder, effectiveArtifactTypes, f);
        isDirectionsFullComplement = calculateIsDirectionsFullComplement(effectiveDirections);
        isIssueLinkTypesFullComplement = calculateIsIssueLinkTypesFullComplement(builder, effectiveIssueLinkTypes, f);

        // Read from the builder's raw lists rather than from the resolved seeds, so an issue key
        // that fails to resolve still counts as specified.
        isSeedIssuesSpecified = !builder.issueLiterals.isEmpty() || !builder.jqlQueries.isEmpty();
        seedIssues = builder.validateSeedIssues(searcher, messageSetOption, f, functionName);

        inclusiveStrategy = builder.inclusiveStrategy;
    }

    /**
     * Keys the map by display name, so issue types sharing an exact name collapse to whichever ID
     * is put last. The validator uses this map's values view as its starting set.
     */
    private static Map<String, String> artifactTypesIdMap(final IssueTypeManager m) {
        final Collection<IssueType> issueTypes = Jira.allArtifactTypes(m);
        final Map<String, String> idMap = new HashMap<>();
        for (IssueType i : issueTypes) {
            idMap.put(i.getName(), i.getId());
        }
        return idMap;
    }

    /**
     * Unlike artifactTypesIdMap, this keeps every ID under its lowercased name in a
     * sequence-backed multimap, so a name shared by several types yields several IDs. For example,
     * types named "Bug" and "bug" both land under "bug", which lets the validator detect the
     * ambiguity.
     */
    private static Multimap<String, String> artifactTypesIdentifierMap(final IssueTypeManager m) {
        return HashMultimap
                .withSeq()
                .ofEntries(
                        io.vavr.collection.Stream
                                .ofAll(Jira.allArtifactTypes(m))
                                .flatMap(
                                        (issueType) ->
                                                io.vavr.collection.Stream.of(
                                                        new Tuple2<>(issueType.getName().toLowerCase(), issueType.getId())))
                );
    }

    /**
     * Returns true whenever no artifact type values were given, without looking at the mode or the
     * effective set. Otherwise the result is true only if the effective IDs match every type
     * reported by getIssueTypes.
     */
    private static boolean calculateIsArtifactTypesFullComplement(final Builder builder, final Collection<String> effectiveArtifactTypes, final Factory f) {
        if (builder.artifactTypes.isEmpty()) {
            return true;
        }

        final Collection<IssueType> all = f.issueTypeManager.getIssueTypes();

        // A size mismatch rules out full coverage before the per-ID check. For example, 6 known
        // types against 5 effective IDs gives false at once.
        if (all.size() != effectiveArtifactTypes.size()) {
            return false;
        }

        for (IssueType at : all) {
            if (!effectiveArtifactTypes.contains(at.getId())) {
                return false;
            }
        }
        return true;
    }

    private static boolean calculateIsDirectionsFullComplement(final EnumSet<Direction> effectiveDirections) {
        // True only when every Direction constant is present, for example after no direction mode
        // was given or after a SUBTRACTIVE mode with no direction values.
        return effectiveDirections.containsAll(EnumSet.allOf(Direction.class));
    }

    /**
     * Mirrors the artifact type check: no issue link type values gives true, and otherwise the
     * effective IDs must match every link type the manager returns, compared first by count and
     * then ID by ID.
     */
    private static boolean calculateIsIssueLinkTypesFullComplement(final Builder builder, final Collection<Long> effectiveIssueLinkTypes, final Factory f) {
        if (builder.issueLinkTypes.isEmpty()) {
            return true;
        }

        final Collection<IssueLinkType> all = f.issueLinkTypeManager.getIssueLinkTypes();

        if (all.size() != effectiveIssueLinkTypes.size()) {
            return false;
        }

        for (IssueLinkType ilt : all) {
            if (!effectiveIssueLinkTypes.contains(ilt.getId())) {
                return false;
            }
        }

        return true;
    }

    public Option<Integer> getDistance() {
        return distance;
    }

    public Collection<String> getEffectiveArtifactTypes() {
        return effectiveArtifactTypes;
    }

    public EnumSet<Direction> getEffectiveDirections() {
        return effectiveDirections;
    }

    public Collection<Long> getEffectiveIssueLinkTypes() {
        return effectiveIssueLinkTypes;
    }

    public InclusiveStrategy getInclusiveStrategy() {
        return inclusiveStrategy;
    }

    public Iterable<Issue> getSeedIssues() {
        return seedIssues;
    }

    public boolean isArtifactTypesFullComplement() {
        return isArtifactTypesFullComplement;
    }

    public boolean isDirectionsFullComplement() {
        return isDirectionsFullComplement;
    }

    public boolean isInclusive() {
        return inclusive;
    }

    public boolean isIssueLinkTypesFullComplement() {
        return isIssueLinkTypesFullComplement;
    }

    public boolean isProjectConfig() {
        return projectConfig;
    }

    public boolean isSeedIssuesSpecified() {
        return isSeedIssuesSpecified;
    }

    @Override
    public String toString() {
        return "RelationsParameters{" +
                "projectConfig=" + projectConfig +
                ", effectiveArtifactTypes=" + effectiveArtifactTypes +
                ", effectiveDirections=" + effectiveDirections +
                ", effectiveIssueLinkTypes=" + effectiveIssueLinkTypes +
                ", distance=" + distance +
                ", inclusive=" + inclusive +
                ", isSeedIssuesSpecified=" + isSeedIssuesSpecified() +
                ", seedIssues=" + seedIssues +
                '}';
    }

    /**
     * Accumulates raw function arguments in call order without checking them. Validation happens
     * only in build, through the RelationsParameters constructor, which reads these lists.
     */
    static public class Builder {
        private final List<Boolean> projectConfigs = new ArrayList<>();
        private final List<Mode> artifactTypeModes = new ArrayList<>();
        private final List<String> artifactTypes = new ArrayList<>();
        private final List<Mode> directionModes = new ArrayList<>();
        private final List<Direction> directions = new ArrayList<>();
        private final List<String> distances = new ArrayList<>();
        private final List<Boolean> inclusives = new ArrayList<>();
        /**
         * Package-visible, unlike most lists here, because the enclosing constructor reads it
         * directly to set isSeedIssuesSpecified.
         */
        final List<String> issueLiterals = new ArrayList<>();
        private final List<Mode> issueLinkTypeModes = new ArrayList<>();
        private final List<String> issueLinkTypes = new ArrayList<>();
        final List<String> jqlQueries = new ArrayList<>();

        /**
         * Not validated; it is passed by reference to the built parameters. It can be replaced
         * through setInclusiveStrategy before build is called.
         */
        InclusiveStrategy inclusiveStrategy = new DefaultInclusiveStrategy();

        /**
         * Each call appends rather than replaces, so calling this twice leaves two modes and makes
         * validateArtifactTypes report that the parameter may appear at most once.
         */
        public Builder artifactType(final Mode mode) {
            artifactTypeModes.add(mode);
            return this;
        }

        public Builder artifactType(final String t) {
            artifactTypes.add(t);
            return this;
        }

        public Builder direction(final Mode mode) {
            directionModes.add(mode);
            return this;
        }

        public Builder direction(final Direction d) {
            directions.add(d);
            return this;
        }

        public Builder distance(final String dist) {
            distances.add(dist);
            return this;
        }

        public Builder inclusive(final boolean val) {
            inclusives.add(val);
            return this;
        }

        public Builder issue(final String issue) {
            issueLiterals.add(issue);
            return this;
        }

        public Builder issueLinkType(final Mode mode) {
            issueLinkTypeModes.add(mode);
            return this;
        }

        public Builder issueLinkType(final String t) {
            issueLinkTypes.add(t);
            return this;
        }

        public Builder jql(final String query) {
            jqlQueries.add(query);
            return this;
        }

        public Builder projectConfig(final boolean val) {
            projectConfigs.add(val);
            return this;
        }

        /**
         * Runs every validation, including issue lookups and JQL searches as searcher. The builder
         * is not changed, so calling build again repeats all the work and adds the messages a
         * second time.
         */
        public RelationsParameters build(final Option<MessageSet> messageSetOption, final ApplicationUser searcher, final Factory f, final String functionName) {
            return new RelationsParameters(this, messageSetOption, f, searcher, functionName);
        }

        /**
         * Lists only the parameters that were supplied, so an empty builder prints as "Builder{}".
         */
        public String toString() {
            final List<String> m = new ArrayList<>();
            if (!projectConfigs.isEmpty()) {
                m.add("projectConfigs=" + projectConfigs);
            }
            if (!artifactTypeModes.isEmpty()) {
                m.add("artifactTypeModes=" + artifactTypeModes);
            }
            if (!artifactTypes.isEmpty()) {
                m.add("artifactTypes=" + artifactTypes);
            }
            if (!directionModes.isEmpty()) {
                m.add("directionModes=" + directionModes);
            }
            if (!directions.isEmpty()) {
                m.add("directions=" + directions);
            }
            if (!distances.isEmpty()) {
                m.add("distances=" + distances);
            }
            if (!inclusives.isEmpty()) {
                m.add("inclusives=" + inclusives);
            }
            if (!issueLiterals.isEmpty()) {
                m.add("issueLiterals=" + issueLiterals);
            }
            if (!issueLinkTypeModes.isEmpty()) {
                m.add("issueLinkTypeModes=" + issueLinkTypeModes);
            }
            if (!issueLinkTypes.isEmpty()) {
                m.add("issueLinkTypes=" + issueLinkTypes);
            }
            if (!jqlQueries.isEmpty()) {
                m.add("jqlQueries=" + jqlQueries);
            }
            return "Builder{" + String.join(", ", m) + '}';
        }

        /**
         * Compares every argument list, order included, but ignores inclusiveStrategy, so two
         * builders differing only in strategy are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Builder builder = (Builder) o;

            if (!projectConfigs.equals(builder.projectConfigs)) return false;
            if (!artifactTypeModes.equals(builder.artifactTypeModes)) return false;
            if (!artifactTypes.equals(builder.artifactTypes)) return false;
            if (!directionModes.equals(builder.directionModes)) return false;
            if (!directions.equals(builder.directions)) return false;
            if (!distances.equals(builder.distances)) return false;
            if (!inclusives.equals(builder.inclusives)) return false;
            if (!issueLinkTypeModes.equals(builder.issueLinkTypeModes)) return false;
            if (!issueLinkTypes.equals(builder.issueLinkTypes)) return false;
            if (!issueLiterals.equals(builder.issueLiterals)) return false;
            return jqlQueries.equals(builder.jqlQueries);
        }

        @Override
        public int hashCode() {
            // Covers the same lists as equals, combined with the usual multiply-by-31 fold. It
            // starts from directionModes rather than the first field, which is allowed as long as
            // the same lists are used.
            int result = directionModes.hashCode();
            result = 31 * result + projectConfigs.hashCode();
            result = 31 * result + artifactTypeModes.hashCode();
            result = 31 * result + artifactTypes.hashCode();
            result = 31 * result + directions.hashCode();
            result = 31 * result + distances.hashCode();
            result = 31 * result + inclusives.hashCode();
            result = 31 * result + issueLiterals.hashCode();
            result = 31 * result + issueLinkTypeModes.hashCode();
            result = 31 * result + issueLinkTypes.hashCode();
            result = 31 * result + jqlQueries.hashCode();
            return result;
        }

        /**
         * True if either a mode or a direction value was supplied, because either one alone
         * changes how validateDirections computes its result.
         */
        public boolean hasAnyDirection() {
            return !directionModes.isEmpty() || !directions.isEmpty();
        }

        public boolean hasAnyInclusive() {
            return !inclusives.isEmpty();
        }

        public boolean hasAnyIssueLiterals() {
            return !issueLiterals.isEmpty();
        }

        public boolean hasAnyJqlQueries() {
            return !jqlQueries.isEmpty();
        }

        public boolean hasAnySeedIssues() {
            return !issueLiterals.isEmpty() || !jqlQueries.isEmpty();
        }

        private static Map<String, Long> issueLinkTypesIdMap(final IssueLinkTypeManager m) {
            final Collection<IssueLinkType> issueLinkTypes = Jira.allIssueLinkTypes(m);
            final Map<String, Long> idMap = new HashMap<>();
            for (IssueLinkType i : issueLinkTypes) {
                idMap.put(i.getName(), i.getId());
            }
            return idMap;
        }

        /**
         * Puts three keys under each link type: its name and both of its directional phrases, all
         * lowercased. A type whose name equals one of its phrases, say "Blocks" with outward
         * "blocks", stores the same ID twice under "blocks"; validateIssueLinkTypes collapses that
         * into one interpretation.
         */
        private static Multimap<String, Long> issueLinkTypesIdentifierMap(final IssueLinkTypeManager m) {
            return HashMultimap
                    .withSeq()
                    .ofEntries(
                            io.vavr.collection.Stream
                                    .ofAll(Jira.allIssueLinkTypes(m))
                                    .flatMap(
                                            (issueLinkType) ->
                                                    io.vavr.collection.Stream.of(
                                                            new Tuple2<>(issueLinkType.getName().toLowerCase(), issueLinkType.getId()),
                                                            new Tuple2<>(issueLinkType.getInward().toLowerCase(), issueLinkType.getId()),
                                                            new Tuple2<>(issueLinkType.getOutward().toLowerCase(), issueLinkType.getId())))
                    );

        }

        public void setInclusiveStrategy(final InclusiveStrategy inclusiveStrategy) {
            this.inclusiveStrategy = inclusiveStrategy;
        }

        /**
         * Resolves each value first as an issue type ID and then, ignoring case, as a name. The
         * resolved IDs are combined with the starting set according to the single mode. An
         * ambiguous or unknown value adds a message and returns the starting set unchanged: all
         * type IDs for SUBTRACTIVE or no mode, and an empty list for ADDITIVE.
         */
        private Collection<String> validateArtifactTypes(final Option<MessageSet> messageSetOption, final String functionName, final Factory f) {
            final Map<String, String> issueTypeNameToIds = RelationsParameters.artifactTypesIdMap(f.issueTypeManager);
            Mode mode = Mode.SUBTRACTIVE;
            // The values view of a local map. It supports remove, which SUBTRACTIVE needs, and it
            // is replaced by a fresh ArrayList for ADDITIVE, since adding to a values view is not
            // supported.
            Collection<String> effectiveArtifactTypes = issueTypeNameToIds.values();

            if (artifactTypeModes.size() == 1) {
                mode = artifactTypeModes.get(0);
                switch (mode) {
                    case ADDITIVE:
                        effectiveArtifactTypes = new ArrayList<>();
                        break;
                    case SUBTRACTIVE:
                        effectiveArtifactTypes = issueTypeNameToIds.values();
                        break;
                }
            } else if (artifactTypeModes.size() > 1) {
                addMessageTo(messageSetOption, VTE7JqlFunctionParameterAtMostOnce.message(of(f.i18nResolver), functionName, ARTIFACT_TYPE_PARAMETER_NAME));
                // With more than one mode the values are not applied at all, so every artifact
                // type stays effective.
                return effectiveArtifactTypes;
            }

            final List<String> artifactTypeIds = new ArrayList<>();
            boolean hasAmbiguityErrors = false;
            final Collection<String> unknowns = new ArrayList<>();
            final Multimap<String, String> artifactTypeMap = RelationsParameters.artifactTypesIdentifierMap(f.issueTypeManager);
            for (String i : artifactTypes) {
                // An exact ID match wins over a name match, so a value that is both an ID and some
                // type's name resolves by ID.
                IssueType issueType = f.issueTypeManager.getIssueType(i);
                if (issueType != null) {
                    artifactTypeIds.add(issueType.getId());
                    continue;
                }

                final String at = i.toLowerCase();
                if (artifactTypeMap.containsKey(at)) {
                    final Option<Traversable<String>> valuesOpt = artifactTypeMap.get(at);
                    // A key that the map reports present but with no IDs is treated as an internal
                    // error, and the whole result becomes empty.
                    if (valuesOpt.isEmpty() || valuesOpt.get().size() == 0) {
                        addMessageTo(messageSetOption, VTE19InternalError.message(of(f.i18nResolver), "Unexpected condition: Artifact type \"" + at + "\" key doesn't map to any values."));
                        return Collections.emptyList();
                    } else if (valuesOpt.get().size() == 1) {
                        artifactTypeIds.add(valuesOpt.get().iterator().next());
                    } else {
                        // Resolution keeps going after an ambiguity so that each ambiguous value
                        // gets its own message. The TreeSet sorts the quoted candidates, for
                        // example "\"Bug\" (ID 1)" before "\"bug\" (ID 7)".
                        hasAmbiguityErrors = true;
                        final Set<String> ambiguities = new TreeSet<>();
                        for (String v : valuesOpt.get()) {
                            ambiguities.add("\"" + f.issueTypeManager.getIssueType(v).getName() + "\" (ID " + v + ")");
                        }

                        addMessageTo(messageSetOption, VTE32ArtifactTypeAmbiguous.message(of(f.i18nResolver), i, ambiguities));
                    }
                    continue;
                }
                unknowns.add(i);
            }

            // Ambiguity is checked before unknowns, so when both occur only the ambiguity messages
            // are reported.
            if (hasAmbiguityErrors) {
                return effectiveArtifactTypes;
            }

            if (!unknowns.isEmpty()) {
                addMessageTo(messageSetOption, VTE1JqlFunctionParameterValuesNotFound.message(of(f.i18nResolver), functionName, f.i18nResolver.getText("vivid.trace.phrase.artifact-types"), unknowns));
                return effectiveArtifactTypes;
            }

            // Removes repeated IDs, so naming the same type twice, or once by ID and once by name,
            // adds it only once in ADDITIVE mode.
            final Set<String> distinct = new HashSet<>(artifactTypeIds);

            for (String i : distinct) {
                switch (mode) {
                    case ADDITIVE:
                        effectiveArtifactTypes.add(i);
                        break;
                    case SUBTRACTIVE:
                        effectiveArtifactTypes.remove(i);
                        break;
                    default:
                        addMessageTo(messageSetOption, VTE19InternalError.message(of(f.i18nResolver), "Unknown mode found while calculating effective artifact types: '" + mode + "'"));
                        break;
                }
            }

            return effectiveArtifactTypes;
        }

        /**
         * Without a mode, every direction is effective and any direction values are ignored.
         * ADDITIVE keeps exactly the listed directions, while SUBTRACTIVE keeps their complement.
         * Repeated modes report an error and return all directions.
         */
        public EnumSet<Direction> validateDirections(final Option<MessageSet> messageSetOption, final String functionName, final Factory f) {
            EnumSet<Direction> effectiveDirections = EnumSet.allOf(Direction.class);
            if (directionModes.size() == 1) {
                final Mode mode = directionModes.get(0);
                if (mode == Mode.ADDITIVE) {
                    effectiveDirections = Primitives.copyOfEnumSet(Direction.class, directions);
                } else {
                    effectiveDirections = EnumSet.complementOf(Primitives.copyOfEnumSet(Direction.class, directions));
                }
            } else if (directionModes.size() > 1) {
                addMessageTo(messageSetOption, VTE7JqlFunctionParameterAtMostOnce.message(of(f.i18nResolver), functionName, DIRECTION_PARAMETER_NAME));
                return effectiveDirections;
            }

            // An empty set, for example SUBTRACTIVE with every direction listed, is reported as an
            // error but still returned, so callers get an empty set rather than a default.
            if (effectiveDirections.isEmpty()) {
                addMessageTo(messageSetOption, VTE10JqlFunctionAtLeastOneEffectiveDirection.message(of(f.i18nResolver), functionName, DIRECTION_PARAMETER_NAME));
            }

            return effectiveDirections;
        }

        /**
         * Parses the single value as an int. A negative number, non-numeric text, or a value
         * beyond int range all produce the same range message (0 to Integer.MAX_VALUE), because
         * NumberFormatException is an IllegalArgumentException. Zero is accepted.
         */
        private Option<Integer> validateDistance(final Option<MessageSet> messageSetOption, final String functionName, final Factory f) {
            if (distances.size() == 1) {
                try {
                    Integer i = Integer.parseInt(distances.get(0));
                    if (i < 0) {
                        // Routes negatives into the same catch as parse failures, so "-1" and
                        // "abc" get one identical message.
                        throw new IllegalArgumentException();
                    }
                    return Option.of(i);
                } catch (IllegalArgumentException e) {
                    addMessageTo(messageSetOption, VTE11JqlFunctionIntegerOutOfRange.message(of(f.i18nResolver), functionName, DISTANCE_PARAMETER_NAME, 0, Integer.MAX_VALUE));
                }
            } else if (distances.size() > 1) {
                addMessageTo(messageSetOption, VTE7JqlFunctionParameterAtMostOnce.message(of(f.i18nResolver), functionName, DISTANCE_PARAMETER_NAME));
            }
            return Option.none();
        }

        private boolean validateInclusive(final Option<MessageSet> messageSetOption, final String functionName, final Factory f) {
            // Defaults to true when the parameter is absent, and also stays true when it is
            // repeated.
            boolean v = true;
            if (inclusives.size() == 1) {
                v = inclusives.get(0);
            } else if (inclusives.size() > 1) {
                addMessageTo(messageSetOption, VTE7JqlFunctionParameterAtMostOnce.message(of(f.i18nResolver), functionName, INCLUSIVE_PARAMETER_NAME));
            }
            return v;
        }


        /**
         * Resolves each value first as a numeric link type ID, then by lowercased name or
         * directional phrase, and applies the mode as validateArtifactTypes does. It takes the
         * effective directions so it can warn when link types are set but no link direction is
         * effective, or when link directions are effective but no link type remains. Those
         * warnings appear only if every value resolved.
         */
        private Collection<Long> validateIssueLinkTypes(final EnumSet<Direction> effectiveDirections, final Factory f, final Option<MessageSet> messageSetOption, final String functionName) {
            final Map<String, Long> issueLinkTypeNameToIds = issueLinkTypesIdMap(f.issueLinkTypeManager);
            Mode mode = Mode.SUBTRACTIVE;
            Collection<Long> effectiveIssueLinkTypes = issueLinkTypeNameToIds.values();

            if (issueLinkTypeModes.size() == 1) {
                mode = issueLinkTypeModes.get(0);
                switch (mode) {
                    case ADDITIVE:
                        effectiveIssueLinkTypes = new ArrayList<>();
                        break;
                    case SUBTRACTIVE:
                        effectiveIssueLinkTypes = issueLinkTypeNameToIds.values();
                        break;
                }
            } else if (issueLinkTypeModes.size() > 1) {
                addMessageTo(messageSetOption, VTE7JqlFunctionParameterAtMostOnce.message(of(f.i18nResolver), functionName, ISSUE_LINK_TYPE_PARAMETER_NAME));
                return effectiveIssueLinkTypes;
            }

            final List<Long> issueLinkTypeIds = new ArrayList<>();
            boolean hasAmbiguityErrors = false;
            final Collection<String> unknowns = new ArrayList<>();
            final Multimap<String, Long> issueLinkTypeMap = issueLinkTypesIdentifierMap(f.issueLinkTypeManager);
            for (String i : issueLinkTypes) {
                // A value that parses as a number but names no existing link type falls through to
                // the text lookup, so it can still match a type whose name or phrase is that
                // number.
                final Long issueLinkTypeId = Primitives.asLong(i);
                if (issueLinkTypeId != null) {
                    final IssueLinkType issueLinkType = f.issueLinkTypeManager.getIssueLinkType(issueLinkTypeId);
                    if (issueLinkType != null) {
                        issueLinkTypeIds.add(issueLinkType.getId());
                        continue;
                    }
                }

                final String ilt = i.toLowerCase();
                if (issueLinkTypeMap.containsKey(ilt)) {
                    // Collapses the repeated IDs that arise when one link type is stored under the
                    // same key more than once, so only genuinely different types count as
                    // ambiguous.
                    final Set<Long> issueLinkTypeInterpretations = new TreeSet<>();
                    for (Long v : issueLinkTypeMap.get(ilt).get()) {
                        issueLinkTypeInterpretations.add(v);
                    }
                    if (issueLinkTypeInterpretations.isEmpty()) {
                        addMessageTo(messageSetOption, VTE19InternalError.message(of(f.i18nResolver), "Unexpected condition: Issue link type \"" + ilt + "\" key doesn't map to any values."));
                        return Collections.emptyList();
                    } else if (issueLinkTypeInterpretations.size() == 1) {
                        issueLinkTypeIds.add(issueLinkTypeInterpretations.iterator().next());
                    } else {
                        hasAmbiguityErrors = true;
                        // Collected into an unordered set, so unlike the artifact type message the
                        // candidates are not in sorted order.
                        final Set<String> ambiguities =
                                issueLinkTypeInterpretations
                                        .stream()
                                        .map((id) -> "\"" + f.issueLinkTypeManager.getIssueLinkType(id).getName() + "\" (ID " + id + ")")
                                        .collect(Collectors.toSet());

                        addMessageTo(messageSetOption, VTE8JqlFunctionIssueLinkTypeAmbiguous.message(of(f.i18nResolver), functionName, i, ambiguities));
                    }
                    continue;
                }
                unknowns.add(i);
            }

            if (hasAmbiguityErrors) {
                return effectiveIssueLinkTypes;
            }

            if (!unknowns.isEmpty()) {
                addMessageTo(messageSetOption, VTE1JqlFunctionParameterValuesNotFound.message(of(f.i18nResolver), functionName, f.i18nResolver.getText("vivid.trace.phrase.issue-link-types"), unknowns));
                return effectiveIssueLinkTypes;
            }

            final Set<Long> distinct = new HashSet<>(issueLinkTypeIds);

            for (Long i : distinct) {
                switch (mode) {
                    case ADDITIVE:
                        effectiveIssueLinkTypes.add(i);
                        break;
                    case SUBTRACTIVE:
                        effectiveIssueLinkTypes.remove(i);
                        break;
                    default:
                        addMessageTo(messageSetOption, VTE19InternalError.message(of(f.i18nResolver), "Unknown mode found while calculating effective issue link types: '" + mode + "'"));
                        break;
                }
            }

            final boolean isIssueLinksInDirections =
                    effectiveDirections.contains(Direction.INWARD_ISSUE_LINKS)
                            || effectiveDirections.contains(Direction.OUTWARD_ISSUE_LINKS);

            final boolean isIssueLinkTypesSpecified = !issueLinkTypeModes.isEmpty() || !issueLinkTypes.isEmpty();

            // Applies only when the caller mentioned link types but the directions exclude both
            // link directions, so the chosen link types cannot take effect. For example, naming
            // "blocks" while restricting directions to non-link ones triggers it.
            if (isIssueLinkTypesSpecified && !isIssueLinksInDirections && !effectiveIssueLinkTypes.isEmpty()) {
                addMessageTo(messageSetOption,
                        VTW5JqlFunctionIssueLinkTypesWithoutDirection.message(of(f.i18nResolver), functionName, effectiveDirections));
            }

            // Fires even if no link type parameter was given, for example when the system has no
            // link types at all while a link direction is effective.
            if (isIssueLinksInDirections && effectiveIssueLinkTypes.isEmpty()) {
                addMessageTo(messageSetOption,
                        VTW16NoEffectiveIssueLinkTypes.message(of(f.i18nResolver), functionName, effectiveDirections));
            }

            return effectiveIssueLinkTypes;
        }

        /**
         * Resolves each key or ID on its own and keeps those found. All failures are reported
         * together in one message instead of stopping at the first. The third argument to
         * issueForArg is passed unchanged.
         */
        static Iterable<Issue> validateIssueLiterals(final Collection<String> issuesKeysOrIDs, final ApplicationUser searcher, final Option<MessageSet> messageSetOption, final Factory f, final String functionName) {
            Collection<Issue> v = new ArrayList<>();
            final Collection<String> inError = new ArrayList<>();
            for (String i : issuesKeysOrIDs) {
                final Issue issue = issueForArg(i, searcher, false, f.jqlIssueSupport);
                if (issue != null) {
                    v.add(issue);
                } else {
                    inError.add(i);
                }
            }
            if (!inError.isEmpty()) {
                addMessageTo(messageSetOption, VTE1JqlFunctionParameterValuesNotFound.message(of(f.i18nResolver), functionName, f.i18nResolver.getText("vivid.trace.phrase.issues"), inError));
            }
            return v;
        }

        /**
         * Concatenates each query's results in query order without removing duplicates, so an
         * issue matched by two queries appears twice.
         */
        private static Iterable<Issue> validateJqlQueries(final Collection<String> jqlQueries, final ApplicationUser searcher, final Option<MessageSet> messageSetOption, final String functionName, final Factory f) {
            Collection<Issue> c = new ArrayList<>();
            for (String jqlQuery : jqlQueries) {
                final Collection<Issue> issues = validateJqlQuery(searcher, messageSetOption, functionName, f, jqlQuery);
                c.addAll(issues);
            }
            return c;
        }

        /**
         * Parses, then validates, then searches as searcher, and returns an empty list whenever a
         * step fails. When a message set is present, parse errors stop here and are reported.
         * Validation warnings are reported but the search still runs; validation errors stop it.
         */
        private static Collection<Issue> validateJqlQuery(final ApplicationUser searcher, final Option<MessageSet> messageSetOption, final String functionName, final Factory f, final String jqlQuery) {
            final SearchService.ParseResult parseResult = f.searchService.parseQuery(searcher, jqlQuery);

            final com.atlassian.jira.util.MessageSet parseResultErrors = parseResult.getErrors();
            if (parseResultErrors != null && parseResultErrors.hasAnyErrors() && messageSetOption.isDefined()) {
                addJiraValidationMessagesToMessageSet(messageSetOption, functionName, f, jqlQuery, parseResultErrors);
                return Collections.emptyList();
            }

            final com.atlassian.jira.util.MessageSet validateResult = f.searchService.validateQuery(searcher, parseResult.getQuery());
            if (validateResult != null && validateResult.hasAnyMessages() && messageSetOption.isDefined()) {
                addJiraValidationMessagesToMessageSet(messageSetOption, functionName, f, jqlQuery, validateResult);
                if (validateResult.hasAnyErrors()) {
                    return Collections.emptyList();
                }
            }

            try {
                // A null result and a SearchException are both turned into messages plus an empty
                // list, so a failing query never aborts the remaining queries.
                final List<Issue> issues = searchIssueResults(f.searchService, searcher, parseResult.getQuery());
                if (issues != null) {
                    return issues;
                }
                addMessageTo(messageSetOption, VTE19InternalError.message(of(f.i18nResolver), "Unhandled condition: Was expecting search results to return issues, but received null instead."));
                return Collections.emptyList();
            } catch (SearchException e) {
                addMessageTo(messageSetOption, VTE12JqlFunctionCouldNotGetSearchResults.message(of(f.i18nResolver), functionName,
                        f.i18nResolver.getText(
                                "vivid.trace.phrase.jql-query", jqlQuery), e.getLocalizedMessage()));
                return Collections.emptyList();
            }
        }

        /**
         * Converts Jira's messages one by one, adding all errors before all warnings and keeping
         * the query text in each message.
         */
        private static void addJiraValidationMessagesToMessageSet(final Option<MessageSet> messageSetOption, final String functionName, final Factory f, final String jqlQuery,
                                                                 final com.atlassian.jira.util.MessageSet jiraMessageSet) {
            for (String error : jiraMessageSet.getErrorMessages()) {
                addMessageTo(messageSetOption, VTE6JqlFunctionJqlQueryError.message(of(f.i18nResolver), functionName, jqlQuery, error));
            }

            for (String warning : jiraMessageSet.getWarningMessages()) {
                addMessageTo(messageSetOption, VTW11JqlFunctionJqlQueryWarning.message(of(f.i18nResolver), functionName, jqlQuery, warning));
            }
        }

        private boolean validateProjectConfig(final Option<MessageSet> messageSetOption, final String functionName, final Factory f) {
            // Defaults to false when absent and also when repeated; the repeat is still reported.
            boolean v = false;
            if (projectConfigs.size() == 1) {
                v = projectConfigs.get(0);
            } else if (projectConfigs.size() > 1) {
                addMessageTo(messageSetOption, VTE7JqlFunctionParameterAtMostOnce.message(of(f.i18nResolver), functionName, "projectConfig"));
            }
            return v;
        }

        /**
         * Both arguments are evaluated eagerly before concatenation, so every lookup and search
         * runs, and every message is added, at this call. Literal issues come first, followed by
         * JQL results in query order.
         */
        private Iterable<Issue> validateSeedIssues(final ApplicationUser searcher, final Option<MessageSet> messageSetOption, final Factory f, final String functionName) {
            return io.vavr.collection.Stream.concat(
                    validateIssueLiterals(issueLiterals, searcher, messageSetOption, f, functionName),
                    validateJqlQueries(jqlQueries, searcher, messageSetOption, functionName, f)
            );
        }
    }
}
