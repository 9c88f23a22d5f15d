/*
 * Lists the three setting scopes twice: as a package-private enum and as public string constants
 * with the same values.
 */
package vivid.trace.data;

import vivid.polypara.annotation.Constant;

public class SettingScope {
    private SettingScope() { }

    enum Scope {
        ADDON("addon"),
        PROJECT("project"),
        USER("user");

        /**
         * String form of the scope, equal to the matching public constant below.
         */
        private final String value;

        Scope(String value) {
            this.value = value;
        }
    }

    @Constant
    public static final String ADDON_SCOPE = "addon";
    @Constant
    public static final String PROJECT_SCOPE = "project";
    @Constant
    public static final String USER_SCOPE = "user";
}
