/*
 * The one hook the history model asks before it records a choice.
 */
package net.mireria.freequran;

/** May take over a choice made in ChooserHistoryModel; true means the model records nothing. */
interface ChoiceFilter {
    boolean isChoiceHandled();
}
