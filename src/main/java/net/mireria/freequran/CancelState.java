/*
 * Tracks one file transfer from IDLE through READING or WRITING to its end.
 */
package net.mireria.freequran;

/**
 * The state of one PlaylistFile read or write. The main thread sets CANCELLED in the file's
 * public state field; the worker thread polls it and stops.
 */
public enum CancelState
{
	IDLE,
	READING,
	WRITING,
	DONE,
	FAILED,
	CANCELLED
}
