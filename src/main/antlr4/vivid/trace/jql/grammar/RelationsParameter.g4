/*
 * One argument of a relations JQL function, such as "ABC-1", "direction not in (parents, subtasks)"
 * or "artifactType in (Bug, \"Sub-task\")". The lexer reads a CaseInsensitiveANTLRInputStream,
 * which hands it lowercase characters, so the keywords below are written in lowercase and match
 * in any case; token text keeps the case as written.
 */
grammar RelationsParameter;

parameter
    : artifacttype_p EOF                                    # ArtifactTypeParameter
    | direction_p EOF                                       # DirectionParameter
    | distance_p EOF                                        # DistanceParameter
    | inclusive_p EOF                                       # InclusiveParameter
    | issuelinktype_p EOF                                   # IssueLinkTypeParameter
    | issue_p EOF                                           # IssueParameter
    | jql_p EOF                                             # JqlParameter
    | projectconfig_p EOF                                   # ProjectConfigParameter
    ;

artifacttype_p
    : ARTIFACTTYPE ( EQ | IN ) artifacttypes                # ArtifactTypeAdditive
    | ARTIFACTTYPE ( NEQ | NOT IN ) artifacttypes           # ArtifactTypeSubtractive
    ;

artifacttypes
    : artifacttype
    | '(' artifacttype ( ',' artifacttype )* ')'
    ;

artifacttype
    : string
    ;

direction_p
    : DIRECTION ( EQ | IN ) directions                      # DirectionAdditive
    | DIRECTION ( NEQ | NOT IN ) directions                 # DirectionSubtractive
    ;

directions
    : direction
    | '(' direction ( ',' direction )* ')'
    ;

direction
    : INWARD                                                # DirectionInward
    | OUTWARD                                               # DirectionOutward
    | PARENTS                                               # DirectionParents
    | SUBTASKS                                              # DirectionSubtasks
    ;

// Any value is taken here; RelationsParameters reports one that is not a distance.
distance_p
    : DISTANCE EQ string
    ;

inclusive_p
    : INCLUSIVE EQ yesval                                   # InclusiveYes
    | INCLUSIVE EQ noval                                    # InclusiveNo
    ;

issuelinktype_p
    : ISSUELINKTYPE ( EQ | IN ) issuelinktypes              # IssueLinkTypeAdditive
    | ISSUELINKTYPE ( NEQ | NOT IN ) issuelinktypes         # IssueLinkTypeSubtractive
    ;

issuelinktypes
    : issuelinktype
    | '(' issuelinktype ( ',' issuelinktype )* ')'
    ;

issuelinktype
    : string
    ;

// An issue key or an issue id.
issue_p
    : ISSUEKEY
    | NUMBER
    ;

jql_p
    : JQL EQ jqlquery
    ;

// The rest of the argument, whatever its tokens.
jqlquery
    : .+?
    ;

projectconfig_p
    : PROJECTCONFIG EQ APPLY                                # ProjectConfigApply
    | PROJECTCONFIG EQ IGNORE                               # ProjectConfigIgnore
    ;

noval
    : NO
    | FALSE
    ;

string
    : WORD
    | QUOTED
    | NUMBER
    | ISSUEKEY
    ;

yesval
    : YES
    | TRUE
    ;

// Keywords come before WORD, so a keyword wins over a WORD of the same length.
APPLY : 'apply' ;
ARTIFACTTYPE : 'artifacttype' ;
DIRECTION : 'direction' ;
DISTANCE : 'distance' ;
FALSE : 'false' ;
IGNORE : 'ignore' ;
IN : 'in' ;
INCLUSIVE : 'inclusive' ;
INWARD : 'inward' ;
ISSUELINKTYPE : 'issuelinktype' ;
JQL : 'jql' ;
NO : 'no' ;
NOT : 'not' ;
OUTWARD : 'outward' ;
PARENTS : 'parents' ;
PROJECTCONFIG : 'projectconfig' ;
SUBTASKS : 'subtasks' ;
TRUE : 'true' ;
YES : 'yes' ;

EQ : '=' ;
NEQ : '!=' ;

ISSUEKEY : [a-z] [a-z0-9_]* '-' [0-9]+ ;
NUMBER : [0-9]+ ;
QUOTED : '"' ~["]* '"' | '\'' ~[']* '\'' ;
WORD : ~[ \t\r\n(),="'!]+ ;

WS : [ \t\r\n]+ -> skip ;

// Anything else, so that any JQL query after "jql =" can be tokenized.
ANY : . ;
