package vivid.trace.jql;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.IntStream;

/**
 * Hands the lexer lowercase characters, so the grammar's lowercase keywords match in any case.
 * Token text is read from the data as given, so it keeps its original case.
 */
public class CaseInsensitiveANTLRInputStream
		extends ANTLRInputStream
{
	public CaseInsensitiveANTLRInputStream( final String input ) {
		super( input );
	}

	@Override
	public int LA( final int i ) {
		final int c = super.LA( i );
		return c == IntStream.EOF || c == 0 ? c : Character.toLowerCase( c );
	}
}
