/*
 * Names the stages of a playlist manager's load, podcast expansion and save, each with its
 * outcome.
 */
package net.mireria.freequran;

/**
 * A playlist manager's status, stored by name in its preferences (STATUS) and sent in its
 * broadcasts. UNKNOWN: nothing stored yet.
 */
public enum CacheError
{
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
