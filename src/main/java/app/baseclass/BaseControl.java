package app.baseclass;

/**
 * A control of the app's screens that reports its actions through AppOper.OnAction.
 */
public interface BaseControl {
}
