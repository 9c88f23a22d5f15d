// Stand-in for the host's API (SAL): only the members this add-on calls.
package com.atlassian.sal.api.transaction;

/**
 * Work run inside one transaction.
 */
public interface TransactionCallback<T> {
    T doInTransaction();
}
