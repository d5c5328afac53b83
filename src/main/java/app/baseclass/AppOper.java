package app.baseclass;

/**
 * The app's action and data callbacks, implemented by its screens.
 */
public interface AppOper {
	/**
	 * An action of a control, or of another screen when self is null. Action 1 asks the home
	 * screen to switch to the section numbered by arg.
	 */
	public void OnAction(BaseControl self, int actionid, Object arg);

	/** Data for the screen has arrived. */
	public void dispatch(int OrderID, Object arg);
}
