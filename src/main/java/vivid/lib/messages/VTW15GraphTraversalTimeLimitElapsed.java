/*
 * Builds the coded warning that graph traversal used up its time limit, showing that limit in
 * seconds.
 */
package vivid.lib.messages;

import com.atlassian.sal.api.message.I18nResolver;

import io.vavr.control.Option;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import vivid.lib.I18n;

public class VTW15GraphTraversalTimeLimitElapsed extends CodedMessage {
    private static final String I18N_KEY = "vivid.trace.warning.vtw-15-issue-relation-graph-graph-traversal-time-limit-elapsed";
    private static final VTW15GraphTraversalTimeLimitElapsed M = new VTW15GraphTraversalTimeLimitElapsed();

    private VTW15GraphTraversalTimeLimitElapsed() {}

    public static Message message(
            Option<I18nResolver> i18nResolver,
            int milliseconds) {
        return new Message.MessageBuilder(
                M.getMessageType(),
                I18n.getText(
                        i18nResolver,
                        I18N_KEY,
                        formatInSeconds(milliseconds)
                )
        )
                .code(M.getMessageCode())
                .build();
    }

    /**
     * Divides by 1000.0 to keep the fraction and prints at most three decimals, rounding half up
     * and dropping trailing zeros, with the default locale's decimal separator. For example, 1500
     * becomes 1.5, 2000 becomes 2 and 1234 becomes 1.234.
     */
    private static String formatInSeconds(int milliseconds) {
        DecimalFormat df = new DecimalFormat("#.###");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(milliseconds / 1000.0);
    }
}
