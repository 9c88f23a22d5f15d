package vivid.trace.accesscontrols;

import io.vavr.collection.HashMap;
import io.vavr.control.Option;

import vivid.polypara.annotation.Constant;
import vivid.trace.components.Factory;

/**
 * Wraps the <code>system</code> security principals.
 *
 * <p>
 * Rules:
 * <ul>
 *     <li><code>everyone</code> and <code>signed-in-users</code> are matched
 *     case-insensitively.</li>
 *     <li><code>everyone</code> accepts any user and will accept null;
 *     <code>signed-in-users</code> accepts only an active, signed-in user</li>
 * </ul>
 */
@SuppressWarnings( "SpellCheckingInspection" )
class SystemACPrincipal implements ACPrincipal {
	@Constant static final String TYPE_system = "system";
	@Constant static final String ID_everyone = "everyone";
	@Constant static final String ID_signed_in_users = "signed-in-users";
	/**
	 * Marks a resource's membership as explicitly defined but empty.<br>
	 * Setting this as the only member effectively hides the resource from everyone.
	 */
	@Constant static final String ID_defined = "defined";

	/**
	 * i18n keys for translation into locale-local human readable text.
	 */
	private static final HashMap<String, String> SECURITY_PRINCIPAL_NAME_I18N_KEYS = HashMap.of(
		ID_everyone, "vivid.trace.access.principal.everyone",
		ID_signed_in_users, "vivid.trace.access.principal.signed-in-users"
	);

	@Override
	public Option<String> nameFor( String id, Option<Factory> factory ) {
		// Without a factory the id itself serves as the name.
		if ( factory.isEmpty() ) return Option.of( id );

		// The id is lowercased to keep lookup case-insensitive. "defined" has no i18n key, so it
		// gives none and callers show the id.
		return SECURITY_PRINCIPAL_NAME_I18N_KEYS.get( id.toLowerCase() )
			.map( k -> factory.get().i18nResolver.getText( k ) );
	}

	@Override
	public boolean isEqual( String id, Context context ) {
		// Any id other than these two, including "defined", matches nobody. That is what lets the
		// empty marker hide a resource.
		if ( ID_everyone.equalsIgnoreCase( id ) ) return true;
		if ( ID_signed_in_users.equalsIgnoreCase( id ) ) {
			return context.user != null && context.user.isActive();
		}
		return false;
	}

	@Override
	public String getKey() { return TYPE_system; }
}
