package vivid.trace.jql.grammar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Base class of the rule contexts of the generated RelationsParameterParser (the grammar's
 * contextSuperClass). The parser is generated without a listener, because
 * RelationsParameterListener and RelationsParameterBaseListener are kept in this source tree,
 * and so its contexts lack their own dispatch; here context class XContext calls the listener's
 * enterX and exitX.
 */
public class RelationsParameterRuleContext
		extends ParserRuleContext
{
	public RelationsParameterRuleContext() {
	}

	public RelationsParameterRuleContext( final ParserRuleContext parent, final int invokingStateNumber ) {
		super( parent, invokingStateNumber );
	}

	@Override
	public void enterRule( final ParseTreeListener listener ) {
		dispatch( "enter", listener );
	}

	@Override
	public void exitRule( final ParseTreeListener listener ) {
		dispatch( "exit", listener );
	}

	private void dispatch( final String prefix, final ParseTreeListener listener ) {
		if( !(listener instanceof RelationsParameterListener) ) {
			return;
		}
		final String name = getClass().getSimpleName().replaceFirst( "Context$", "" );
		final Method method;
		try {
			method = RelationsParameterListener.class.getMethod( prefix + name, getClass() );
		} catch( NoSuchMethodException e ) {
			// The context of a rule with labelled alternatives has no listener method; its
			// alternatives' contexts do.
			return;
		}
		try {
			method.invoke( listener, this );
		} catch( IllegalAccessException e ) {
			throw new IllegalStateException( e );
		} catch( InvocationTargetException e ) {
			if( e.getCause() instanceof RuntimeException ) {
				throw (RuntimeException) e.getCause();
			}
			if( e.getCause() instanceof Error ) {
				throw (Error) e.getCause();
			}
			throw new IllegalStateException( e.getCause() );
		}
	}
}
